/*
 * Copies the system-management section of an El2p request onto the device config held by the
 * ConfigurationGenerator base: system information, region settings and LCD settings. Each of the
 * three subsections is optional, and a null one leaves that device setting untouched. A missing
 * section as a whole is logged and changes nothing.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigLCD;
import com.cytatix.model.sunrise.config.ConfigRegionSettings;
import com.cytatix.model.sunrise.config.ConfigSystemInfo;
import com.cytatix.model.sunrise.config.SunriseConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemManagementConfigurationGenerator extends ConfigurationGenerator{

    private static final Logger LOG = LoggerFactory.getLogger(SystemManagementConfigurationGenerator.class);

    /**
     * Both objects are handed to the base class, and generateConfiguration reads them back through
     * getConfigRequest and getDeviceConfig.
     */
    public SystemManagementConfigurationGenerator(SunriseConfig sunriseConfig,
                                                  El2pConfiguration configRequest) {
        super(sunriseConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        El2pConfiguration.SystemManagement systemManagement = getConfigRequest().getSystemManagement();
        if(systemManagement ==  null)
        {
            LOG.info("No System Information rows found in config...");
            return;
        }

        El2pConfiguration.SystemInformation systemInformation = systemManagement.getSystemInformation();
        SunriseConfig deviceConfig = getDeviceConfig();
        if(systemInformation != null) {
            ConfigSystemInfo configSystemInfo = getConfigSystemInfo(systemInformation);
            deviceConfig.setConfigSystemInfo(configSystemInfo);
        }

        El2pConfiguration.RegionConfiguration regionConfiguration = systemManagement.getRegionConfiguration();
        if(regionConfiguration != null)
        {
            // The region value is passed as given to the ConfigRegionSettings constructor, without
            // any check.
            ConfigRegionSettings regionSettings = new ConfigRegionSettings(regionConfiguration.getRegion());
            deviceConfig.setConfigRegionSettings(regionSettings);
        }

        El2pConfiguration.LCDConfiguration lcdConfiguration = systemManagement.getLcdConfiguration();
        if(lcdConfiguration != null)
        {
            // LCD fields are copied unchanged except usbScreen, which goes from a boolean to a bit
            // value through Utils.booleanToBitValue.
            ConfigLCD configLCD = ConfigLCD.builder()
                    .rotate(lcdConfiguration.getRotate())
                    .saverMode(lcdConfiguration.getSaverMode())
                    .sleepMode(lcdConfiguration.getSleepMode())
                    .language(lcdConfiguration.getLanguage())
                    .locate(lcdConfiguration.getLocate())
                    .locateColor(lcdConfiguration.getLocateColor())
                    .usbScreen(Utils.booleanToBitValue(lcdConfiguration.getUsbScreen())).build();
            deviceConfig.setConfigLCD(configLCD);
        }
    }

    /**
     * Builds the system info from the system name and the four contact fields only.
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
