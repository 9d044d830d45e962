package com.sollato.twopointzero;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon_new=0x7f020000;
        public static final int background_new=0x7f020001;
        public static final int black_white_gradient_rectangle=0x7f020002;
        public static final int blue_white_gradient_rectangle=0x7f020003;
        public static final int d_scan_icon_new=0x7f020004;
        public static final int sollato_tab_new=0x7f020005;
        public static final int home_screen_new_proper=0x7f020006;
        public static final int icon_change_location=0x7f020007;
        public static final int icon_change_location_rollover=0x7f020008;
        public static final int icon_get_quote=0x7f020009;
        public static final int icon_get_quote_rollover=0x7f02000a;
        public static final int icon_track_parcel=0x7f02000b;
        public static final int icon_track_parcel_rollover=0x7f02000c;
        public static final int icon_tracking_history=0x7f02000d;
        public static final int icon_tracking_history_rollover=0x7f02000e;
        public static final int launcher_icon_new=0x7f02000f;
        public static final int p_scan_icon_new=0x7f020010;
        public static final int status_bar_icon_new=0x7f020011;
        public static final int status_bar_icon_reverse_new=0x7f020012;
        public static final int t_scan_icon_new=0x7f020013;
    }
    public static final class id {
        public static final int LinearLayout2=0x7f040000;
        public static final int RelativeLayout1=0x7f040004;
        public static final int change_location_imageview=0x7f040013;
        public static final int change_location_textview=0x7f040014;
        public static final int country_button=0x7f040005;
        public static final int get_quote_imageview=0x7f040010;
        public static final int get_quote_textview=0x7f040011;
        public static final int linearLayout1=0x7f04000b;
        public static final int linearLayout2=0x7f040008;
        public static final int linearLayout3=0x7f04000f;
        public static final int linearLayout4=0x7f040012;
        public static final int psc_from_edittext=0x7f04001a;
        public static final int psc_multiplesuburbs_listview=0x7f040018;
        public static final int psc_postcode_edittext=0x7f04001c;
        public static final int psc_quote_button=0x7f04001e;
        public static final int psc_result_listview=0x7f040019;
        public static final int psc_suburb_edittext=0x7f04001b;
        public static final int psc_weight_edittext=0x7f04001d;
        public static final int pushnotification_settings_button=0x7f04002e;
        public static final int pushnotifications_enable_checkbox=0x7f04001f;
        public static final int pushnotifications_register_button=0x7f040020;
        public static final int pushnotifications_status_text=0x7f040021;
        public static final int subtitle_textview=0x7f040017;
        public static final int tab_imageview=0x7f040016;
        public static final int tableLayout1=0x7f040006;
        public static final int tableRow1=0x7f040007;
        public static final int tableRow2=0x7f04000e;
        public static final int textView1=0x7f040025;
        public static final int title_textview=0x7f040015;
        public static final int track_history_item_arrow=0x7f040003;
        public static final int track_history_item_date=0x7f040001;
        public static final int track_history_item_labelno=0x7f040002;
        public static final int track_history_listview=0x7f040022;
        public static final int track_label_number_edittext=0x7f04002c;
        public static final int track_parcel_imageview=0x7f040009;
        public static final int track_parcel_textview=0x7f04000a;
        public static final int track_result_email_button=0x7f040029;
        public static final int track_result_item_arrow=0x7f040028;
        public static final int track_result_item_date=0x7f040024;
        public static final int track_result_item_description=0x7f040027;
        public static final int track_result_item_franchise=0x7f040026;
        public static final int track_result_item_icon=0x7f040023;
        public static final int track_result_listview=0x7f04002a;
        public static final int track_search_label_button=0x7f04002d;
        public static final int track_signature_imageview=0x7f04002b;
        public static final int tracking_history_imageview=0x7f04000c;
        public static final int tracking_history_textview=0x7f04000d;
    }
    public static final class layout {
        public static final int twopointzero_history_item=0x7f030000;
        public static final int twopointzero_home_view_layout=0x7f030001;
        public static final int twopointzero_psc_multiplesuburbs_list_item=0x7f030002;
        public static final int twopointzero_psc_multiplesuburbs_view_layout=0x7f030003;
        public static final int twopointzero_psc_result_view_layout=0x7f030004;
        public static final int twopointzero_psc_view_layout=0x7f030005;
        public static final int twopointzero_pushnotification_settings_layout=0x7f030006;
        public static final int twopointzero_tracktrace_history_view_layout=0x7f030007;
        public static final int twopointzero_tracktrace_result_item=0x7f030008;
        public static final int twopointzero_tracktrace_result_view_layout=0x7f030009;
        public static final int twopointzero_tracktrace_signature_view_layout=0x7f03000a;
        public static final int twopointzero_tracktrace_view_layout=0x7f03000b;
    }
}
