/*
 * Domain, language and timeout are stored but never read in this stub.
 */
package net.consentmanager.sdk.consentlayer.model;

/** Stand-in for the consent manager's shared configuration (the consent manager is not served). */
public class CmpConfig {
    public static final CmpConfig INSTANCE = new CmpConfig();
    private String id;
    private String domain;
    private String appName;
    private String language;
    private int timeout;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
