/*
 * Wraps the pixel width and height from the display metrics of the context's resources into one
 * android.util.Size.
 */
package com.rh.android.network_common.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

public class BitmapCommonUtils {
    /**
     * The display's size in pixels.
     */
    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, as the Size(width, height) constructor expects.
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
