package net.consentmanager.sdk.consentlayer.model.valueObjects;

/** Stand-in for Google consent mode's status (the consent manager is not served). */
public enum ConsentStatus {
    GRANTED, DENIED
}
