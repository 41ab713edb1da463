/*
 * Declares this package's C2D_MESSAGE permission name as a constant for code that references it.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.alrovio.mobile.android.common.alrovio.truelifetv.fw.permission.C2D_MESSAGE";
    }
}
