/*
 * A singleton that lets a window lay out into the cutout area on short edges; below API 28 the
 * call changes nothing.
 */
package com.melleria.sdk.notch;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /** Lets the window's content use the area beside a display cutout. */
    public void setDisplayInNotch(Window window) {
        // layoutInDisplayCutoutMode exists only from Android 9, API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // setAttributes applies the edited params; changing the object from getAttributes
            // alone does not update the window.
            window.setAttributes(params);
        }
    }
}
