/*
 * A plain holder filled from the settings JSON by GsonUtils; it has no setters, so values change
 * only by replacing the whole object through ConfigService.setConfigInfo.
 */
package com.melleria.base;

import com.melleria.base.entity.CloudTranslateConfig;
import com.melleria.base.entity.EuropeCmpConfig;
import com.melleria.base.entity.SdkIntegrationDetectorPlatformConfig;
import com.melleria.base.entity.YidunRiskConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings file (assets/melleria_config.json): the plug classes to register, optional
 * server addresses, and the online-config sections.
 */
public class SdkConfig implements IConfig {
    /**
     * new SdkConfig(), the fallback when the settings file is unreadable, starts with this empty
     * list, so no plugs are registered.
     */
    private List<String> plugs = new ArrayList<>();
    private String payDomain;
    private String shushuUrl;
    /**
     * When blank or the text "null", getRegion uses CompanyentityPlugin's resolver URL instead.
     */
    private String ipResolverUrl;
    private SdkIntegrationDetectorPlatformConfig sdkIntegrationDetectorPlatformConfig;
    private CloudTranslateConfig cloudTranslateConfig;
    private EuropeCmpConfig europeCmpConfig;
    private YidunRiskConfig yidunRiskConfig;

    public List<String> getPlugs() {
        return plugs;
    }

    public String getPayDomain() {
        return payDomain;
    }

    public String getShushuUrl() {
        return shushuUrl;
    }

    public String getIpResolverUrl() {
        return ipResolverUrl;
    }

    @Override
    public SdkIntegrationDetectorPlatformConfig getSdkIntegrationDetectorPlatformConfig() {
        return sdkIntegrationDetectorPlatformConfig;
    }

    @Override
    public CloudTranslateConfig getCloudTranslateConfig() {
        return cloudTranslateConfig;
    }

    @Override
    public EuropeCmpConfig getEuropeCmpConfig() {
        return europeCmpConfig;
    }

    @Override
    public YidunRiskConfig getYidunRiskConfig() {
        return yidunRiskConfig;
    }
}
