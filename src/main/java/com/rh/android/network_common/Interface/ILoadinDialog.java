/*
 * Loading-dialog contract: BaseManagment shows it for each request and dismisses it once no
 * pending request needs it.
 */
package com.rh.android.network_common.Interface;

import android.app.Activity;

/**
 * 加载框Dialog接口
 * 实现此接口显示和隐藏加载框
 */
public interface ILoadinDialog {
    /**
     * 显示Dialog
     */
    void showDialog(Activity context,String message);
    void showDialog(Activity context);

    boolean isShow();
    /**
     * 隐藏Dialog
     */
    void dismissDialog(Activity activity);
}
