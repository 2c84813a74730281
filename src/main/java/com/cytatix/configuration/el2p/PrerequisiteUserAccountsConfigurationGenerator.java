/*
 * Sets the device's temperature scale from the user-accounts part of the request. It does nothing
 * when either the user-accounts section or its temperature entry is missing.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigTemperatureScale;
import com.cytatix.model.sunrise.config.SunriseConfig;

public class PrerequisiteUserAccountsConfigurationGenerator extends ConfigurationGenerator {

  public PrerequisiteUserAccountsConfigurationGenerator(
      SunriseConfig sunriseConfig, El2pConfiguration configRequest) {
    super(sunriseConfig, configRequest);
  }

  @Override
  public void generateConfiguration() {
    El2pConfiguration configRequest = getConfigRequest();
    El2pConfiguration.UserAccounts userAccounts = configRequest.getUserAccounts();
    if (userAccounts == null) {
      return;
    }

    SunriseConfig deviceConfig = getDeviceConfig();
    El2pConfiguration.Temperature temperature = userAccounts.getTemperature();

    if (temperature != null) {
      // The scale value goes into the constructor unchanged, null included, and is then set on the
      // device config.
      ConfigTemperatureScale configTemperatureScale =
          new ConfigTemperatureScale(temperature.getScale());
      deviceConfig.setConfigTemperatureScale(configTemperatureScale);
    }
  }
}
