package net.consentmanager.sdk.common.callbacks;

import net.consentmanager.sdk.common.CmpError;

/** Stand-in for the consent manager's listener (the consent manager is not served). */
public interface OnErrorCallback {
    void onErrorOccurred(CmpError error, String message);
}
