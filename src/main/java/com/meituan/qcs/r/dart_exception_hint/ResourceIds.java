/*
 * Exposes this module's R layout, view id and style ids again as static final fields grouped by
 * resource kind, so the views read them from one place.
 */
package com.meituan.qcs.r.dart_exception_hint;

/**
 * The resources of the exception banner and dialog, by the names the views read them.
 */
public final class ResourceIds {

    /**
     * Layouts of the banner hint, the dialog frame and the dialog's text content.
     */
    public static final class Layout {
        public static final int layout_banner_hint = R.layout.layout_banner_hint;
        public static final int layout_dialog = R.layout.layout_dialog;
        public static final int layout_dialog_text_content = R.layout.layout_dialog_text_content;
    }

    /**
     * Ids of the banner's error text and of the dialog's title, content areas and continue and
     * cancel buttons.
     */
    public static final class Id {
        public static final int tv_error = R.id.tv_error;
        public static final int dialog_content = R.id.dialog_content;
        public static final int dialog_content_remind = R.id.dialog_content_remind;
        public static final int qcs_dialog_title = R.id.qcs_dialog_title;
        public static final int qcs_dialog_btn_continue = R.id.qcs_dialog_btn_continue;
        public static final int qcs_dialog_btn_cancel = R.id.qcs_dialog_btn_cancel;
        public static final int qcs_dialog_content_container = R.id.qcs_dialog_content_container;
    }

    public static final class Style {
        public static final int QcsDialogThemeStyle = R.style.QcsDialogThemeStyle;
    }
}
