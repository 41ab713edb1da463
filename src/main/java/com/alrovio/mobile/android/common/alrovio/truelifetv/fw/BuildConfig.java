package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
