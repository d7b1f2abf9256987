/*
 * Holds the engine-type codes and the HTTP method choices, and keeps one shared loading dialog
 * that is created the first time it is needed.
 */
package com.rh.android.network_common.constant;

import com.rh.android.network_common.Interface.ILoadinDialog;
import com.rh.android.network_common.view.CommonLoadingDialog;

public class NetworkConstant {

    public static final int VOLLEY_TYPE = 100;
    public static final int XUTILS_TYPE = 101;


    public enum HttpMethod {POST, GET}

    private static ILoadinDialog dialog;

    public static ILoadinDialog getDialog() {
        // The default dialog is only created when nothing was set, so a dialog set earlier through
        // setDialog wins.
        if (dialog == null) {
            dialog = CommonLoadingDialog.getInstanceDialog();
        }
        return dialog;
    }

    public static void setDialog(ILoadinDialog dialog) {
        NetworkConstant.dialog = dialog;
    }
}
