/*
 * get answers from the caller's ImageCache when it can. Otherwise it tells the listener to show
 * its placeholder and queues a DefaultImageRequest; on success it stores the bitmap in the cache
 * before passing it on, while failures go straight to the listener as the request's error
 * listener. getImageListener maps these outcomes onto an ImageView.
 */
package com.rh.android.network_common.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rh.android.network_common.bean.ImageRequestBean;
import com.rh.android.network_common.volley.DefaultImageRequest;
import com.rh.android.network_common.volley.RequestQueue;
import com.rh.android.network_common.volley.Response;
import com.rh.android.network_common.volley.VolleyError;

/**
 * Loads images through the queue, from the cache when it holds them.
 */
public class ImageLoader {
    private final RequestQueue requestQueue;
    private final ImageCache cache;

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * onResponse(null) means loading; onErrorResponse, failed.
     */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(Bitmap bitmap);
    }

    public ImageLoader(RequestQueue requestQueue, ImageCache cache) {
        this.requestQueue = requestQueue;
        this.cache = cache;
    }

    /**
     * The default image while loading, the bitmap when it comes, the error image on failure; a
     * resource id of 0 sets none.
     */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Null is the loading signal from get, so the placeholder is set only then; with
                // id 0 the view keeps what it showed.
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // With id 0 a failure leaves the current image, which may be the placeholder.
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    public void get(final String url, final ImageListener listener) {
        // A cache hit is delivered synchronously, and nothing is queued.
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            listener.onResponse(cached);
            return;
        }
        // Sent before queuing so the placeholder is up before any result can arrive.
        listener.onResponse(null);
        // Only the URL is set; decode config, size limits, headers and timeout stay at the bean's
        // defaults.
        ImageRequestBean<Bitmap> bean = new ImageRequestBean<>(Bitmap.class);
        bean.setUrl(url);
        requestQueue.add(new DefaultImageRequest(bean, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Runs on the delivery thread, so cache writes and view updates happen there.
                cache.putBitmap(url, bitmap);
                listener.onResponse(bitmap);
            }
        }, listener));
    }
}
