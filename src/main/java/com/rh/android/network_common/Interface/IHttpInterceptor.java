/*
 * Hooks that transform the raw request bytes before sending and the response bytes after
 * receiving.
 */
package com.rh.android.network_common.Interface;

/**
 * 拦截器
 */
public interface IHttpInterceptor {
    byte[] responseProcess(byte[] response);            //返回数据处理
    byte[] requestProcess(byte[] request);              //发送数据处理
}
