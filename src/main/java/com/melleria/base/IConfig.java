/*
 * The settings sections plugs read, as typed objects; SdkConfig serves them from the settings
 * file, and a section absent there comes back null.
 */
package com.melleria.base;

import com.melleria.base.entity.CloudTranslateConfig;
import com.melleria.base.entity.EuropeCmpConfig;
import com.melleria.base.entity.SdkIntegrationDetectorPlatformConfig;
import com.melleria.base.entity.YidunRiskConfig;

/**
 * The online-config sections that plugs read.
 */
public interface IConfig {
    SdkIntegrationDetectorPlatformConfig getSdkIntegrationDetectorPlatformConfig();

    CloudTranslateConfig getCloudTranslateConfig();

    EuropeCmpConfig getEuropeCmpConfig();

    YidunRiskConfig getYidunRiskConfig();
}
