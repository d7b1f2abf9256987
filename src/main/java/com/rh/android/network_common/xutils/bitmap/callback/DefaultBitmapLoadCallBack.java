/*
 * Puts each stage of an image load into a View: the config's loading drawable at start, then a
 * BitmapDrawable of the loaded bitmap, or the drawable given on failure. All three paths go
 * through setDrawable, which picks the image slot of an ImageView and the background of any other
 * view.
 */
package com.rh.android.network_common.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.rh.android.network_common.xutils.bitmap.BitmapDisplayConfig;

/**
 * Shows the loading image, then the bitmap or the failed image, in the container: as its image
 * when it is an ImageView, else as its background. A null drawable changes nothing.
 */
public class DefaultBitmapLoadCallBack<T extends View> {
    public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
        setDrawable(container, config.getLoadingDrawable());
    }

    /**
     * Progress is ignored here; the method body is empty and can be overridden.
     */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
        // The bitmap is wrapped with the container's resources, and a newly made drawable is never
        // null, so a completed load always replaces what is shown.
        setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
    }

    /**
     * The failure drawable comes in as an argument, not from a BitmapDisplayConfig.
     */
    public void onLoadFailed(T container, String uri, Drawable drawable) {
        setDrawable(container, drawable);
    }

    private void setDrawable(T container, Drawable drawable) {
        // Returning early keeps whatever the view shows now; for example, a config without a
        // loading drawable leaves the old image in place.
        if (drawable == null) return;
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }
}
