package com.alrovio.mobile.android.media;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f020167;
		public static final int wrapper_play_bt_back = 0x7f020224;
		public static final int wrapper_play_bt_next = 0x7f020227;
		public static final int wrapper_play_bt_pause = 0x7f020228;
		public static final int wrapper_play_bt_play = 0x7f020229;
	}
	public static final class id {
		public static final int LinearLayout1 = 0x7f0b0129;
		public static final int btnClose = 0x7f0b0046;
		public static final int btnGenLive = 0x7f0b0148;
		public static final int btnGenMV = 0x7f0b0149;
		public static final int btnGenMusic = 0x7f0b014a;
		public static final int btnGo = 0x7f0b014b;
		public static final int btnNext = 0x7f0b01bd;
		public static final int btnPause = 0x7f0b0151;
		public static final int btnPlay = 0x7f0b0150;
		public static final int btnStop = 0x7f0b0152;
		public static final int imgCover = 0x7f0b01b3;
		public static final int logMessage = 0x7f0b0146;
		public static final int pgbPlayControl = 0x7f0b022d;
		public static final int progress_small = 0x7f0b010d;
		public static final int seekBar = 0x7f0b014f;
		public static final int txtDecs = 0x7f0b014d;
		public static final int txtDesc = 0x7f0b022c;
		public static final int txtSDK = 0x7f0b0145;
		public static final int txtState = 0x7f0b014c;
		public static final int txtTime = 0x7f0b014e;
		public static final int txtTitle = 0x7f0b0045;
		public static final int txt_content_id = 0x7f0b013e;
		public static final int txt_content_type = 0x7f0b0143;
		public static final int txt_device = 0x7f0b0141;
		public static final int txt_lifestyle = 0x7f0b0144;
		public static final int txt_product_id = 0x7f0b013f;
		public static final int txt_project_id = 0x7f0b0140;
		public static final int txt_scope = 0x7f0b0142;
		public static final int videoview_loading = 0x7f0b007f;
		public static final int videoview_videoplayer = 0x7f0b02fa;
		public static final int viewGenerateZone = 0x7f0b0147;
		public static final int zoneContent = 0x7f0b022b;
	}
	public static final class layout {
		public static final int form_input = 0x7f03003b;
		public static final int form_input_service = 0x7f03003c;
		public static final int player_mini_noti = 0x7f03006c;
		public static final int vdo_streaming_display = 0x7f030097;
		public static final int videoplayer_activity = 0x7f030099;
	}
	public static final class string {
		public static final int app_name_display = 0x7f09004d;
		public static final int str_loading = 0x7f09004c;
		public static final int version_code = 0x7f09004b;
	}
	public static final class style {
		public static final int AppTheme = 0x7f080060;
	}
}
