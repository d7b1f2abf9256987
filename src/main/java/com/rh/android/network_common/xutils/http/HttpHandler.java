/*
 * Links one RequestCallBack to a cancel flag and a Handler on the main looper. cancel() sets the
 * flag and calls onCancelled. post() sends work to the main thread and drops it if the flag is set
 * by the time it runs.
 */
package com.rh.android.network_common.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.rh.android.network_common.xutils.http.callback.RequestCallBack;

/**
 * The handle of one transfer. After cancel() the transfer stops and no other callback follows
 * onCancelled.
 */
public class HttpHandler<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callBack;
    /**
     * volatile, so a cancel made on one thread is seen by posted actions and by isCancelled() on
     * other threads.
     */
    private volatile boolean cancelled;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public void cancel() {
        // The check makes repeated cancel() calls from one thread fire onCancelled only once.
        if (!cancelled) {
            cancelled = true;
            callBack.onCancelled();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Runs action on the main thread, unless the transfer is cancelled by then.
     */
    public void post(final Runnable action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the message runs, not when it was posted, so a cancel
                // between the two drops the action.
                if (!cancelled) action.run();
            }
        });
    }
}
