/*
 * Keeps one lazily created instance that owns at most one ProgressDialog at a time: showDialog
 * builds a new dialog only when none is showing, and dismissDialog drops it so the next show
 * creates a fresh one for the activity it is given.
 */
package com.rh.android.network_common.view;

import android.app.Activity;
import android.app.ProgressDialog;

import com.rh.android.network_common.Interface.ILoadinDialog;

/**
 * The default loading dialog: one shared ProgressDialog.
 */
public class CommonLoadingDialog implements ILoadinDialog {
    private static CommonLoadingDialog instance;

    private ProgressDialog dialog;

    public static CommonLoadingDialog getInstanceDialog() {
        if (instance == null) {
            instance = new CommonLoadingDialog();
        }
        return instance;
    }

    @Override
    public void showDialog(Activity context, String message) {
        // A second show while one is up is ignored, so the first message stays and the new
        // activity is not used.
        if (isShow()) return;
        dialog = new ProgressDialog(context);
        if (message != null) dialog.setMessage(message);
        dialog.show();
    }

    @Override
    public void showDialog(Activity context) {
        showDialog(context, null);
    }

    @Override
    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismissDialog(Activity activity) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
