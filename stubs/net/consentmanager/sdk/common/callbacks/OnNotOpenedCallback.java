package net.consentmanager.sdk.common.callbacks;

/** Stand-in for the consent manager's listener (the consent manager is not served). */
public interface OnNotOpenedCallback {
    void onConsentLayerNotOpened();
}
