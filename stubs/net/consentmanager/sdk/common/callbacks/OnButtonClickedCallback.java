package net.consentmanager.sdk.common.callbacks;

import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent;

/** Stand-in for the consent manager's listener (the consent manager is not served). */
public interface OnButtonClickedCallback {
    void onButtonClicked(CmpButtonEvent event);
}
