package com.melleria.sdk.overseaui.base;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The SDK's dialogs over an activity: push shows one over the last, pop dismisses the top one.
 */
public class DialogStack {
    private static final DialogStack INSTANCE = new DialogStack();
    private final Deque<Dialog> mDialogs = new ArrayDeque<>();

    public static DialogStack getInstance() {
        return INSTANCE;
    }

    public void push(Dialog dialog, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mDialogs.push(dialog);
        dialog.show();
    }

    public void pop(Activity activity) {
        Dialog dialog = mDialogs.poll();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
