/*
 * Keeps at most one ProgressDialog in a static field. show closes any open dialog before it opens
 * a new one, and dismiss closes the dialog and forgets it. Because the field is static, it holds
 * the last dialog, and with it that dialog's activity, until dismiss runs.
 */
package com.melleria.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The SDK's one waiting dialog.
 */
public class ProgressUtil {
    private static ProgressDialog mDialog;

    public static void showTip(Activity activity, String text) {
        show(activity, text, null);
    }

    public static void show(Activity activity, String text, DialogInterface.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The old dialog is closed first, so it is not left on screen with no reference to it.
        dismiss();
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(text);
        // The dialog can be cancelled only when there is a listener; showTip passes null, so the
        // back key cannot close it.
        mDialog.setCancelable(cancelListener != null);
        mDialog.setOnCancelListener(cancelListener);
        mDialog.show();
    }

    public static void dismiss() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception ignored) {
                // its window is already gone
            }
            // The field is cleared even when dismiss threw, so the next show starts fresh.
            mDialog = null;
        }
    }

    /** The payment tip is the same waiting dialog. */
    public static void dismissPayTip() {
        dismiss();
    }
}
