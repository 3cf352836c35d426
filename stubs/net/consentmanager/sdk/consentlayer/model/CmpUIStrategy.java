package net.consentmanager.sdk.consentlayer.model;

/** Stand-in for how the consent layer shows (the consent manager is not served). */
public enum CmpUIStrategy {
    DIALOG
}
