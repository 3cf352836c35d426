/*
 * Settings section read through IConfig.getEuropeCmpConfig: a text switch, two domain fields and a
 * code id, all kept as the text read, null when absent.
 */
package com.melleria.base.entity;

public class EuropeCmpConfig {
    private String openSwitch;
    private String iphelperosDomain;
    private String codeId;
    private String domain;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public String getIphelperosDomain() {
        return iphelperosDomain;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getDomain() {
        return domain;
    }
}
