package com.melleria.sdk.plug.view;

import android.app.Activity;

/**
 * The privacy dialog after login, for a user who has not agreed yet.
 */
public class SeaLoginPrivacyProtocolDialog extends PrivacyProtocolDialog {
    public SeaLoginPrivacyProtocolDialog(Activity activity) {
        super(activity, "lt_privacy_login_protocol", "lt_privacy_agree", "lt_privacy_disagree");
    }
}
