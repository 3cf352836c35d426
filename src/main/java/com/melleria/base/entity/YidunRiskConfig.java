/*
 * Settings section read through IConfig.getYidunRiskConfig; every value, switches and timeout
 * included, is kept as the text read from the settings.
 */
package com.melleria.base.entity;

public class YidunRiskConfig {
    private String riskSwitch;
    private String deviceSwitch;
    private String productId;
    private String serverType;
    private String riskGameKey;
    private String deviceBusinessId;
    private String riskBusinessId;
    private String safeCommOutTime;
    private String reportUrl;

    public String getRiskSwitch() {
        return riskSwitch;
    }

    public String getDeviceSwitch() {
        return deviceSwitch;
    }

    public String getProductId() {
        return productId;
    }

    public String getServerType() {
        return serverType;
    }

    public String getRiskGameKey() {
        return riskGameKey;
    }

    public String getDeviceBusinessId() {
        return deviceBusinessId;
    }

    public String getRiskBusinessId() {
        return riskBusinessId;
    }

    public String getSafeCommOutTime() {
        return safeCommOutTime;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    /**
     * Prints five of the nine fields; riskGameKey, the two business ids and safeCommOutTime are
     * left out of this text.
     */
    @Override
    public String toString() {
        return "YidunRiskConfig{productId=" + productId + ", serverType=" + serverType + ", riskSwitch=" + riskSwitch
                + ", deviceSwitch=" + deviceSwitch + ", reportUrl=" + reportUrl + "}";
    }
}
