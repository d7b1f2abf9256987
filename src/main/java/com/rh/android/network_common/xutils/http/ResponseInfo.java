/*
 * An immutable wrapper that carries one transfer's result to RequestCallBack.onSuccess.
 */
package com.rh.android.network_common.xutils.http;

public class ResponseInfo<T> {
    /** The reply's text, or the downloaded File. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
