package com.alrovio.mobile.android.components.camera;

public final class R {
    public static final class drawable {
        public static final int bg_bar=0x7f020087;
        public static final int bg_btn_slide=0x7f020088;
        public static final int bg_silde_btn=0x7f02009b;
        public static final int btn_camera=0x7f0200ae;
        public static final int btn_slide=0x7f0200ce;
        public static final int btn_vdo=0x7f0200de;
        public static final int ic_launcher=0x7f020167;
        public static final int icon=0x7f020189;
        public static final int icon_camera=0x7f02018c;
        public static final int icon_vdo=0x7f020196;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0b0129;
        public static final int btnDone=0x7f0b022a;
        public static final int btnRetake=0x7f0b0229;
        public static final int img=0x7f0b0228;
        public static final int imgRec=0x7f0b0225;
        public static final int preview=0x7f0b0223;
        public static final int recZone=0x7f0b0224;
        public static final int takepicture=0x7f0b0227;
        public static final int txtRec=0x7f0b0226;
        public static final int view1=0x7f0b0047;
    }
    public static final class layout {
        public static final int photo_camera=0x7f03006a;
        public static final int photo_preview=0x7f03006b;
    }
    public static final class string {
        public static final int app_name=0x7f09004a;
        public static final int dir_path_main=0x7f0900d1;
        public static final int dir_path_photos=0x7f0900d2;
        public static final int dir_path_videos=0x7f0900d3;
    }
}
