/*
 * Callbacks for a request's lifecycle, each given an identifier string: start, cancel, success
 * with a response, or failure.
 */
package com.rh.android.network_common.Interface;

public interface IHttpCallBack {
    void onStartCallBack(String identifier);            //开始请求后回调

    void onCancelCallBack(String identifier);       //取消请求后回调
    <T> void onSuccessCallBack(T response, String identifier);  //成功后回调
    void onFailureCallBack(String failureMsg, String identifier);//失败回调
}
