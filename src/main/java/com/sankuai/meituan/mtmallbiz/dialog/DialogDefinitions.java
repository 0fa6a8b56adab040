/*
 * Holds the shared alert types. ViewSlot names where a custom view may go, SlotView pairs a view
 * with its top margin, and AlertParams carries everything the Builder sets and CommonAlertDialog
 * reads.
 */
package com.sankuai.meituan.mtmallbiz.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量、数据类
 */
class DialogDefinitions {

    /**
     * 弹窗可插入view位置
     */
    public enum ViewSlot {
        /**
         * AlertDialogs fills only TITLE_TOP; CommonAlertDialog reads all four slots.
         */
        TITLE_TOP,
        TITLE_MESSAGE,
        MESSAGE_BUTTON,
        BUTTON_BOTTOM
    }

    /**
     * 弹窗插入的view数据类
     */
    public static class SlotView {

        public View view;
        /**
         * Read only for the TITLE_TOP slot, where a value above zero moves the view out above the
         * card.
         */
        public int topMargin;

        public static SlotView create(View view, int topMargin) {
            SlotView slotView = new SlotView();
            slotView.view = view;
            slotView.topMargin = topMargin;
            return slotView;
        }
    }

    /**
     * 弹窗参数类
     */
    public static class AlertParams {

        public Context context;
        public boolean cancelable;

        public CharSequence title;
        public CharSequence message;
        public CharSequence neutralText;
        public CharSequence positiveText;
        public CharSequence negativeText;

        public DialogInterface.OnClickListener neutralListener;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;

        /**
         * Holds one view per slot; putting a slot again replaces its view.
         */
        public Map<ViewSlot, SlotView> customViews = new HashMap<>();

        public AlertParams(Context context) {
            this.context = context;
            // Dialogs are cancelable unless the Builder turns it off.
            this.cancelable = true;
        }
    }
}
