package com.alrovio.mobile.android.access_blocking;

public final class R {
	public static final class layout {
		public static final int custom_dialog=0x7f03002f;
	}
}
