package net.consentmanager.sdk.consentlayer.model.valueObjects;

/** Stand-in for the consent layer's buttons (the consent manager is not served). */
public enum CmpButtonEvent {
    AcceptAll, RejectAll, Save, Close
}
