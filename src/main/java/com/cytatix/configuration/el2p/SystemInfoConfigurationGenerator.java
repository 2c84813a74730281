/*
 * Builds the device's system-information and region settings from the system-management section of
 * an El2p configuration. generateConfiguration reads the request through getConfigRequest and
 * copies its five system-information fields into a ConfigSystemInfo. It stores that result on the
 * object returned by getDeviceConfig. Region settings are stored as well, but only when a region
 * configuration is present. Nothing is written if the section, or its system information, is
 * missing.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigRegionSettings;
import com.cytatix.model.sunrise.config.ConfigSystemInfo;
import com.cytatix.model.sunrise.config.SunriseConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * generate device config for system info from El2p config
 */
public class SystemInfoConfigurationGenerator extends ConfigurationGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(SystemInfoConfigurationGenerator.class);

    public SystemInfoConfigurationGenerator(SunriseConfig sunriseConfig,
                                            El2pConfiguration el2pConfiguration) {
        super(sunriseConfig, el2pConfiguration);
    }

    @Override
    public void generateConfiguration() {

        // Get the SystemManagement section of the El2p config
        El2pConfiguration.SystemManagement systemManagement = getConfigRequest().getSystemManagement();

        // Region configuration is skipped here too, even when it is present, because the method
        // returns before reading it.
        if (systemManagement == null || systemManagement.getSystemInformation() == null) {
            LOG.info("No System Information rows found in config...");
            return;
        }

        El2pConfiguration.SystemInformation systemInformation = systemManagement.getSystemInformation();
        ConfigSystemInfo configSystemInfo = getConfigSystemInfo(systemInformation);
        getDeviceConfig().setConfigSystemInfo(configSystemInfo);

        El2pConfiguration.RegionConfiguration regionConfiguration = systemManagement.getRegionConfiguration();
        // Without a region configuration, this call sets no region settings at all.
        if (regionConfiguration != null) {
            ConfigRegionSettings regionSettings = new ConfigRegionSettings(regionConfiguration.getRegion());
            getDeviceConfig().setConfigRegionSettings(regionSettings);
        }
    }

    /**
     * Copies each field one-to-one with no checks or defaults, so blank or missing source values
     * reach the builder as they are.
     */
    private static ConfigSystemInfo getConfigSystemInfo(El2pConfiguration.SystemInformation systemInformation) {
        return ConfigSystemInfo.builder()
                .systemName(systemInformation.getSystemName())
                .contactName(systemInformation.getContactName())
                .contactEmail(systemInformation.getContactEmail())
                .contactPhone(systemInformation.getContactPhone())
                .contactLocation(systemInformation.getContactLocation())
                .build();
    }


}
