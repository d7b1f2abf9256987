/*
 * Custom conversion of response text into the caller's result type.
 */
package com.rh.android.network_common.Interface;

public interface IHttpParseObject<T> {
    /**解析数据*/
    T parseObject(String json);

}
