/*
 * Sets up the privacy dialog with the common read-protocol text and the agree and disagree labels.
 */
package com.melleria.sdk.plug.view;

import android.app.Activity;

/**
 * The first-launch privacy dialog.
 */
public class SeaPolicyProtocolsDialog extends PrivacyProtocolDialog {
    public SeaPolicyProtocolsDialog(Activity activity) {
        super(activity, "lt_privacy_common_read_protocol", "lt_privacy_agree", "lt_privacy_disagree");
    }
}
