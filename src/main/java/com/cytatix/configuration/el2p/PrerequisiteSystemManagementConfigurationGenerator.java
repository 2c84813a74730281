/*
 * Applies the system-management part of the request: the linked-unit mode and role, and the
 * region. Each part is written to the device config only when present in the request, and the
 * region only when its name is non-empty.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigLinkUnitConfig;
import com.cytatix.model.sunrise.config.ConfigRegionSettings;
import com.cytatix.model.sunrise.config.SunriseConfig;

import org.apache.commons.lang3.StringUtils;

public class PrerequisiteSystemManagementConfigurationGenerator extends ConfigurationGenerator {

  public PrerequisiteSystemManagementConfigurationGenerator(
      SunriseConfig sunriseConfig, El2pConfiguration el2pConfiguration) {
    super(sunriseConfig, el2pConfiguration);
  }

  @Override
  public void generateConfiguration() {

    El2pConfiguration.SystemManagement systemManagement =
        getConfigRequest().getSystemManagement();

    if (systemManagement == null) {
      return;
    }

    El2pConfiguration.LinkedConfiguration linkedConfiguration =
        systemManagement.getLinkedConfiguration();

    if (linkedConfiguration != null) {
      // Mode and role are copied even when null, as long as the linked configuration itself
      // exists.
      ConfigLinkUnitConfig unitConfig = new ConfigLinkUnitConfig();
      unitConfig.setMode(linkedConfiguration.getMode());
      unitConfig.setRole(linkedConfiguration.getRole());

      getDeviceConfig().setConfigLinkUnitConfig(unitConfig);
    }

    El2pConfiguration.RegionConfiguration regionConfiguration =
        systemManagement.getRegionConfiguration();
    // StringUtils.isNotEmpty rejects both null and "", so an empty region name leaves the device's
    // region settings as they were.
    if (regionConfiguration != null
        && StringUtils.isNotEmpty(systemManagement.getRegionConfiguration().getRegion())) {
      ConfigRegionSettings regionSettings =
          new ConfigRegionSettings(systemManagement.getRegionConfiguration().getRegion());

      getDeviceConfig().setConfigRegionSettings(regionSettings);
    }
  }
}
