package com.alrovio.mobile.android.qrcode;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020189;
        public static final int shopper_icon=0x7f0201ff;
    }
    public static final class string {
        public static final int app_name=0x7f09004a;
        public static final int button_custom_product_search=0x7f0900ab;
        public static final int button_google_shopper=0x7f0900ac;
        public static final int button_ok=0x7f0900a5;
        public static final int button_share_by_email=0x7f0900a9;
        public static final int button_share_by_sms=0x7f0900aa;
        public static final int button_web_search=0x7f0900a8;
        public static final int hello=0x7f0900a3;
        public static final int history_clear_text=0x7f0900b5;
        public static final int history_email_title=0x7f0900b6;
        public static final int history_send=0x7f0900b4;
        public static final int history_title=0x7f0900b3;
        public static final int menu_about=0x7f0900b7;
        public static final int menu_display_qrcode=0x7f0900bb;
        public static final int menu_help=0x7f0900b8;
        public static final int menu_history=0x7f0900b9;
        public static final int menu_settings=0x7f0900a1;
        public static final int menu_share=0x7f0900ba;
        public static final int msg_bulk_mode_scanned=0x7f0900bc;
        public static final int msg_camera_framework_bug=0x7f0900bd;
        public static final int msg_default_format=0x7f0900b0;
        public static final int msg_default_meta=0x7f0900af;
        public static final int msg_default_status=0x7f0900b2;
        public static final int msg_default_time=0x7f0900ad;
        public static final int msg_default_type=0x7f0900ae;
        public static final int msg_unmount_usb=0x7f0900b1;
        public static final int preferences_actions_title=0x7f0900be;
        public static final int preferences_bulk_mode_summary=0x7f0900bf;
        public static final int preferences_bulk_mode_title=0x7f0900c0;
        public static final int preferences_copy_to_clipboard_title=0x7f0900c1;
        public static final int preferences_custom_product_search_summary=0x7f0900c2;
        public static final int preferences_custom_product_search_title=0x7f0900c3;
        public static final int preferences_decode_1D_title=0x7f0900c4;
        public static final int preferences_decode_Data_Matrix_title=0x7f0900c5;
        public static final int preferences_decode_QR_title=0x7f0900c6;
        public static final int preferences_display_qrcode=0x7f0900cb;
        public static final int preferences_front_light_summary=0x7f0900c7;
        public static final int preferences_front_light_title=0x7f0900c8;
        public static final int preferences_general_title=0x7f0900c9;
        public static final int preferences_name=0x7f0900ca;
        public static final int preferences_play_beep_title=0x7f0900cc;
        public static final int preferences_result_title=0x7f0900cd;
        public static final int preferences_scanning_title=0x7f0900ce;
        public static final int preferences_vibrate_title=0x7f0900cf;
        public static final int result_text=0x7f0900d0;
    }
    public static final class id {
        public static final int auto_focus=0x7f0b0038;
        public static final int barcode_image_view=0x7f0b0084;
        public static final int contents_text_view=0x7f0b008d;
        public static final int decode=0x7f0b0039;
        public static final int decode_failed=0x7f0b003a;
        public static final int decode_succeeded=0x7f0b003b;
        public static final int encode_failed=0x7f0b003c;
        public static final int encode_succeeded=0x7f0b003d;
        public static final int format_text_view=0x7f0b0086;
        public static final int format_text_view_label=0x7f0b0085;
        public static final int launch_product_query=0x7f0b003e;
        public static final int meta_text_view=0x7f0b008c;
        public static final int meta_text_view_label=0x7f0b008b;
        public static final int preview_view=0x7f0b0081;
        public static final int qrcode_view=0x7f0b024c;
        public static final int quit=0x7f0b003f;
        public static final int restart_preview=0x7f0b0040;
        public static final int result_button_view=0x7f0b008e;
        public static final int result_view=0x7f0b0083;
        public static final int return_scan_result=0x7f0b0041;
        public static final int search_book_contents_failed=0x7f0b0042;
        public static final int search_book_contents_succeeded=0x7f0b0043;
        public static final int shopper_button=0x7f0b008f;
        public static final int status_view=0x7f0b0090;
        public static final int time_text_view=0x7f0b008a;
        public static final int time_text_view_label=0x7f0b0089;
        public static final int type_text_view=0x7f0b0088;
        public static final int type_text_view_label=0x7f0b0087;
        public static final int viewfinder_view=0x7f0b0082;
    }
    public static final class color {
        public static final int contents_text=0x7f0a0024;
        public static final int encode_view=0x7f0a0025;
        public static final int help_button_view=0x7f0a0026;
        public static final int help_view=0x7f0a0027;
        public static final int possible_result_points=0x7f0a0028;
        public static final int result_image_border=0x7f0a0029;
        public static final int result_minor_text=0x7f0a002a;
        public static final int result_points=0x7f0a002b;
        public static final int result_text=0x7f0a002c;
        public static final int result_view=0x7f0a002d;
        public static final int sbc_header_text=0x7f0a002e;
        public static final int sbc_header_view=0x7f0a002f;
        public static final int sbc_layout_view=0x7f0a0031;
        public static final int sbc_list_item=0x7f0a0030;
        public static final int sbc_page_number_text=0x7f0a0032;
        public static final int sbc_snippet_text=0x7f0a0033;
        public static final int share_text=0x7f0a0034;
        public static final int share_view=0x7f0a0035;
        public static final int status_text=0x7f0a0037;
        public static final int status_view=0x7f0a0036;
        public static final int transparent=0x7f0a0038;
        public static final int viewfinder_frame=0x7f0a0039;
        public static final int viewfinder_laser=0x7f0a003a;
        public static final int viewfinder_mask=0x7f0a003b;
    }
    public static final class layout {
        public static final int capture=0x7f03001c;
        public static final int main=0x7f03004f;
        public static final int qrcodewriter=0x7f030070;
    }
    public static final class raw {
        public static final int beep=0x7f070000;
    }
    public static final class styleable {
        public static final int[] ViewfinderView = {  };
    }
    public static final class xml {
        public static final int preferences=0x7f060000;
    }
}
