/*
 * Holds int constants in the nested StringRes2 class; ImageLoaderAdapter passes some of them to
 * getString to build failure messages.
 */
package com.sankuai.waimai.image;

public final class ResourceIds {

    /**
     * Only load_fail_desc_type_illegal_argument and load_fail_desc_type_unknown are read in this
     * document. The first is used when no request could be built, and the second when a
     * bitmap-only load fails.
     */
    public static final class StringRes2 {

        /**
         * These values are never compared here, only passed to getString, so each one used must
         * name a string that the object returned by a_2.a() can resolve.
         */
        public static final int abc_action_bar_home_description = 2131820560;
        public static final int abc_action_bar_up_description = 2131820561;
        public static final int abc_action_menu_overflow_description = 2131820562;
        public static final int abc_action_mode_done = 2131820563;
        public static final int abc_activity_chooser_view_see_all = 2131820564;
        public static final int abc_activitychooserview_choose_application = 2131820565;
        public static final int abc_capital_off = 2131820566;
        public static final int abc_capital_on = 2131820567;
        public static final int abc_font_family_body_1_material = 2131820568;
        public static final int abc_font_family_body_2_material = 2131820569;
        public static final int abc_font_family_button_material = 2131820570;
        public static final int abc_font_family_caption_material = 2131820571;
        public static final int abc_font_family_display_1_material = 2131820572;
        public static final int abc_font_family_display_2_material = 2131820573;
        public static final int abc_font_family_display_3_material = 2131820574;
        public static final int abc_font_family_display_4_material = 2131820575;
        public static final int abc_font_family_headline_material = 2131820576;
        public static final int abc_font_family_menu_material = 2131820577;
        public static final int abc_font_family_subhead_material = 2131820578;
        public static final int abc_font_family_title_material = 2131820579;
        public static final int abc_search_hint = 2131820590;
        public static final int abc_searchview_description_clear = 2131820591;
        public static final int abc_searchview_description_query = 2131820592;
        public static final int abc_searchview_description_search = 2131820593;
        public static final int abc_searchview_description_submit = 2131820594;
        public static final int abc_searchview_description_voice = 2131820595;
        public static final int abc_shareactionprovider_share_with = 2131820596;
        public static final int abc_shareactionprovider_share_with_application = 2131820597;
        public static final int abc_toolbar_collapse_description = 2131820598;
        public static final int app_name = 2131820613;
        /**
         * Read in loadRequest for the message of the IllegalArgumentException that goes to the
         * error callback and to the error listener with type 1.
         */
        public static final int load_fail_desc_type_illegal_argument = 2131820965;
        /**
         * Read by BitmapCallback.onBitmapFailed for the message of the exception given to the
         * error callback with type 0.
         */
        public static final int load_fail_desc_type_unknown = 2131820966;
        public static final int search_menu_title = 2131821286;
        public static final int status_bar_notification_info_overflow = 2131821319;
    }
}
