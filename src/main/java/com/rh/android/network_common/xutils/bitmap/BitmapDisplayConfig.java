/*
 * Holds, immutably, the four display settings for one image: the drawable shown while loading, the
 * one shown after a failure, the Bitmap.Config and the largest Size. The constructor sets all four
 * and the getters only return them.
 */
package com.rh.android.network_common.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;

/**
 * How one image is shown: its loading and failed images, decode config and largest size.
 */
public class BitmapDisplayConfig {
    /**
     * May be null; DefaultBitmapLoadCallBack.onLoadStarted then leaves the container's current
     * image as it is.
     */
    private final Drawable loadingDrawable;
    private final Drawable loadFailedDrawable;
    private final Bitmap.Config bitmapConfig;
    /**
     * Nothing here checks this value, so null or any dimensions are stored exactly as passed.
     */
    private final Size bitmapMaxSize;

    public BitmapDisplayConfig(Drawable loadingDrawable, Drawable loadFailedDrawable, Bitmap.Config bitmapConfig, Size bitmapMaxSize) {
        this.loadingDrawable = loadingDrawable;
        this.loadFailedDrawable = loadFailedDrawable;
        this.bitmapConfig = bitmapConfig;
        this.bitmapMaxSize = bitmapMaxSize;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public Size getBitmapMaxSize() {
        return bitmapMaxSize;
    }
}
