/*
 * display freezes the current defaults into a BitmapDisplayConfig, reports the start, and serves
 * from the memory cache when it can. Otherwise a shared pool downloads the URI, decodes and scales
 * it with DefaultImageRequest.decodeBitmap, and posts the outcome to the main thread, where the
 * cache is filled and the callback hears of completion or failure. The pool is static but cache
 * and handler are per instance, so instances share threads, not bitmaps.
 */
package com.rh.android.network_common.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.util.Size;
import android.view.View;

import com.rh.android.network_common.volley.DefaultImageRequest;
import com.rh.android.network_common.xutils.bitmap.BitmapDisplayConfig;
import com.rh.android.network_common.xutils.bitmap.callback.BitmapLoadFrom;
import com.rh.android.network_common.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views off the main thread, with a memory cache by uri. Each display takes
 * the defaults configured at the time of the call.
 */
public class BitmapUtils {
    /**
     * Static, so all instances together run at most three downloads at once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Entries are counted, not bytes: at most 20 bitmaps are kept, whatever their size.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<>(20);
    private final Context context;
    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config bitmapConfig;
    /**
     * Null means no size limit.
     */
    private Size bitmapMaxSize;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /** 0 sets none. */
    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    /** 0 sets none. */
    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    public void configDefaultBitmapMaxSize(Size maxSize) {
        bitmapMaxSize = maxSize;
    }

    public <T extends View> void display(final T container, final String uri, final DefaultBitmapLoadCallBack<T> callBack) {
        // Drawables are resolved now and kept in the config, so later configDefault calls do not
        // change a load already started.
        final BitmapDisplayConfig config = new BitmapDisplayConfig(getDrawable(loadingImage), getDrawable(loadFailedImage), bitmapConfig, bitmapMaxSize);
        // Called on the caller's thread before the cache lookup, so it is heard even on a hit.
        callBack.onLoadStarted(container, uri, config);
        // Keyed by the uri alone, so the same URI under a different size or config reuses the
        // first bitmap cached for it.
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Size maxSize = config.getBitmapMaxSize();
                // new URL accepts only schemes Java knows, such as http, https or file; others
                // throw MalformedURLException and end as a load failure.
                try (InputStream in = new URL(uri).openStream()) {
                    // A null maxSize becomes 0 on both sides, which decodeBitmap treats as no
                    // limit.
                    bitmap = DefaultImageRequest.decodeBitmap(in.readAllBytes(), config.getBitmapConfig(),
                            maxSize == null ? 0 : maxSize.getWidth(), maxSize == null ? 0 : maxSize.getHeight());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An I/O error and bytes that are no image both leave null, which the main-thread
                // runnable reports as a failure.
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                        } else {
                            // Only successes are cached, so a failed URI is fetched again on the
                            // next display.
                            memoryCache.put(uri, result);
                            callBack.onLoadCompleted(container, uri, result, config, BitmapLoadFrom.URI);
                        }
                    }
                });
            }
        });
    }

    private Drawable getDrawable(int resId) {
        // 0 gives null without asking the context, so an unset default means no drawable.
        return resId == 0 ? null : context.getDrawable(resId);
    }
}
