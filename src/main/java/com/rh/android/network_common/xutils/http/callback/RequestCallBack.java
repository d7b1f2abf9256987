/*
 * A base class for transfer listeners. Subclasses must implement onSuccess and onFailure. onStart,
 * onCancelled and onLoading do nothing unless overridden.
 */
package com.rh.android.network_common.xutils.http.callback;

import com.rh.android.network_common.xutils.exception.HttpException;
import com.rh.android.network_common.xutils.http.ResponseInfo;

/**
 * Callbacks of one transfer, all on the main thread: onStart, onLoading as bytes go up or come
 * in, then onSuccess, onFailure or onCancelled.
 */
public abstract class RequestCallBack<T> {
    public void onStart() {
    }

    public void onCancelled() {
    }

    /**
     * isUploading tells whether total and current count bytes sent or bytes received.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
