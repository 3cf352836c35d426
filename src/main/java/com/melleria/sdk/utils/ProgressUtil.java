package com.melleria.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The SDK's one waiting dialog.
 */
public class ProgressUtil {
    private static ProgressDialog sDialog;

    public static void showTip(Activity activity, String text) {
        show(activity, text, null);
    }

    public static void show(Activity activity, String text, DialogInterface.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        sDialog = new ProgressDialog(activity);
        sDialog.setMessage(text);
        sDialog.setCancelable(cancelListener != null);
        sDialog.setOnCancelListener(cancelListener);
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (Exception ignored) {
                // its window is already gone
            }
            sDialog = null;
        }
    }

    /** The payment tip is the same waiting dialog. */
    public static void dismissPayTip() {
        dismiss();
    }
}
