package com.alrovio.mobile.android.viewcommon;

public final class R {
    public static final class array {
        public static final int list_topic=0x7f0f0000;
    }
    public static final class drawable {
        public static final int arrow=0x7f020078;
        public static final int bg=0x7f020083;
        public static final int border_rounded_edges=0x7f0200a2;
        public static final int bt_back=0x7f0200a4;
        public static final int green_button_gradient=0x7f020151;
        public static final int green_gradient=0x7f020152;
        public static final int header_bg=0x7f02015c;
        public static final int profile_separator=0x7f0201e3;
        public static final int profile_separator_frame=0x7f0201e4;
    }
    public static final class id {
        public static final int ImageView01=0x7f0b012b;
        public static final int LinearLayout1=0x7f0b0129;
        public static final int View01=0x7f0b0049;
        public static final int btnCallSupport=0x7f0b004b;
        public static final int btnClose=0x7f0b0046;
        public static final int btnFeedback=0x7f0b004a;
        public static final int btnSend=0x7f0b012c;
        public static final int imgIcon=0x7f0b0044;
        public static final int profile_setting_displayname_button=0x7f0b0130;
        public static final int profile_setting_lifestyle_setting_button=0x7f0b0132;
        public static final int profile_setting_mystuff_text=0x7f0b0136;
        public static final int profile_setting_payment_setting_button=0x7f0b0134;
        public static final int profilesetting_header_frame=0x7f0b012a;
        public static final int profilesetting_profile_info_frame=0x7f0b012d;
        public static final int profilesetting_profile_privacy_setting=0x7f0b0137;
        public static final int spnTopic=0x7f0b012e;
        public static final int txtAccount=0x7f0b013d;
        public static final int txtAndroidVersion=0x7f0b0135;
        public static final int txtAppName=0x7f0b0138;
        public static final int txtAppVersion=0x7f0b0139;
        public static final int txtCN=0x7f0b013a;
        public static final int txtDetail=0x7f0b0048;
        public static final int txtDevice=0x7f0b0133;
        public static final int txtMessage=0x7f0b0131;
        public static final int txtNetwork=0x7f0b013b;
        public static final int txtSSOID=0x7f0b013c;
        public static final int txtTitle=0x7f0b0045;
        public static final int txtWarnning=0x7f0b012f;
        public static final int view1=0x7f0b0047;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int feedback=0x7f03003a;
        public static final int main=0x7f03004f;
    }
    public static final class string {
        public static final int api_feedback=0x7f0900a7;
        public static final int app_name=0x7f09004a;
        public static final int button_call_support=0x7f0900a6;
        public static final int button_feedback=0x7f0900a4;
        public static final int button_ok=0x7f0900a5;
        public static final int hello=0x7f0900a3;
    }
}
