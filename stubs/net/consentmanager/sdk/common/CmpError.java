package net.consentmanager.sdk.common;

/** Stand-in for the consent manager's error kinds (the consent manager is not served). */
public enum CmpError {
    ConsentLayerError
}
