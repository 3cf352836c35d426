package com.melleria.sdk.plug.view;

import android.app.Activity;

/**
 * The account center's privacy dialog: keep the agreement, or withdraw it.
 */
public class AccountCenterPrivacyDialog extends PrivacyProtocolDialog {
    public AccountCenterPrivacyDialog(Activity activity) {
        super(activity, "lt_privacy_account_center_protocol", "lt_privacy_keep", "lt_privacy_withdraw");
    }
}
