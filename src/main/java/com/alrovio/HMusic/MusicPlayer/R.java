package com.alrovio.HMusic.MusicPlayer;

public final class R {
    public static final class dimen {
        public static final int padding_large=0x7f0e001e;
        public static final int padding_medium=0x7f0e001d;
        public static final int padding_small=0x7f0e001c;
    }
    public static final class drawable {
        public static final int bt_back=0x7f0200a4;
        public static final int bt_share=0x7f0200a8;
        public static final int cover=0x7f020143;
        public static final int ic_action_search=0x7f020164;
        public static final int ic_launcher=0x7f020167;
        public static final int icmpmove=0x7f02016f;
        public static final int px_wrapper_play_bar_bg=0x7f0201e9;
        public static final int px_wrapper_play_control_bg=0x7f0201ea;
        public static final int px_wrapper_play_footer_bg=0x7f0201eb;
        public static final int seekbar_progress=0x7f0201f6;
        public static final int seekbar_progress_bg=0x7f0201f7;
        public static final int wrapper_play_bar_bg=0x7f020223;
        public static final int wrapper_play_bt_back=0x7f020224;
        public static final int wrapper_play_bt_download=0x7f020225;
        public static final int wrapper_play_bt_history=0x7f020226;
        public static final int wrapper_play_bt_next=0x7f020227;
        public static final int wrapper_play_bt_pause=0x7f020228;
        public static final int wrapper_play_bt_play=0x7f020229;
        public static final int wrapper_play_control_bg=0x7f02022a;
        public static final int wrapper_play_cover_bg=0x7f02022b;
        public static final int wrapper_play_download=0x7f02022c;
        public static final int wrapper_play_download_bar=0x7f02022d;
        public static final int wrapper_play_download_bt=0x7f02022e;
        public static final int wrapper_play_footer_bg=0x7f02022f;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0b0129;
        public static final int btnBack=0x7f0b01bc;
        public static final int btnBaiMon=0x7f0b02b0;
        public static final int btnBrit=0x7f0b02b2;
        public static final int btnCat=0x7f0b02b1;
        public static final int btnDownload=0x7f0b01c0;
        public static final int btnHistory=0x7f0b01bf;
        public static final int btnK=0x7f0b02b3;
        public static final int btnKong=0x7f0b02af;
        public static final int btnNext=0x7f0b01bd;
        public static final int btnPageBack=0x7f0b01ae;
        public static final int btnPlay=0x7f0b0150;
        public static final int btnShare=0x7f0b01b0;
        public static final int btnSoe=0x7f0b02ae;
        public static final int coverLayout=0x7f0b01b1;
        public static final int coverflow=0x7f0b01b7;
        public static final int footerLayout=0x7f0b01be;
        public static final int headerLayout=0x7f0b01ad;
        public static final int imageView1=0x7f0b01b6;
        public static final int imgCover=0x7f0b01b3;
        public static final int item=0x7f0b01b2;
        public static final int menu_settings=0x7f0b030c;
        public static final int pgAudio=0x7f0b01b9;
        public static final int playBarLayout=0x7f0b01b8;
        public static final int playControlLayout=0x7f0b01bb;
        public static final int txtAudioTime=0x7f0b01ba;
        public static final int txtDescAudio=0x7f0b01b5;
        public static final int txtPageTitle=0x7f0b01af;
        public static final int txtTitleAudio=0x7f0b01b4;
        public static final int view1=0x7f0b0047;
    }
    public static final class layout {
        public static final int music_history=0x7f030056;
        public static final int music_history_item=0x7f030057;
        public static final int music_player=0x7f030058;
        public static final int sample_call_musicplayer=0x7f03008a;
    }
    public static final class menu {
        public static final int music_player=0x7f100001;
    }
    public static final class string {
        public static final int app_name=0x7f09004a;
        public static final int hello_world=0x7f0900a0;
        public static final int menu_settings=0x7f0900a1;
        public static final int title_activity_music_player=0x7f0900a2;
    }
    public static final class style {
        public static final int AppTheme=0x7f080060;
    }
}
