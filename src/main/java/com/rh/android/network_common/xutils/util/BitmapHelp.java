/*
 * Creates one BitmapUtils on the first call and returns that same instance to every later caller.
 */
package com.rh.android.network_common.xutils.util;

import android.content.Context;

import com.rh.android.network_common.xutils.BitmapUtils;

public class BitmapHelp {
    private static BitmapUtils bitmapUtils;

    /**
     * The one shared BitmapUtils.
     */
    public static BitmapUtils getBitmapUtils(Context appContext) {
        // Only the first call's context is used; later calls ignore their argument.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext);
        }
        return bitmapUtils;
    }
}
