/*
 * Request settings whose type is fixed to VOLLEY_TYPE (100) when the bean is built.
 */
package com.rh.android.network_common.bean;

import com.rh.android.network_common.constant.NetworkConstant;

public class VolleyHttpBean<T> extends HttpRequestBean<T> {
    public VolleyHttpBean(Class<T> t) {
        super(t);
        type= NetworkConstant.VOLLEY_TYPE;
    }

}
