/*
 * Cloud translation section of the settings, read through IConfig; its on/off switch is kept as
 * text, not a boolean.
 */
package com.melleria.base.entity;

public class CloudTranslateConfig {
    private String openSwitch;
    private String url;
    private String secretId;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public String getUrl() {
        return url;
    }

    public String getSecretId() {
        return secretId;
    }
}
