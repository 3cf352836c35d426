package net.consentmanager.sdk.consentlayer.model.valueObjects;

/** Stand-in for Google consent mode's types (the consent manager is not served). */
public enum ConsentType {
    AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION, ANALYTICS_STORAGE
}
