/*
 * Applies the user-accounts part of a UPS configuration request, which here sets only the
 * temperature scale on the device configuration.
 */
package com.cytatix.configuration.ups;

import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.sunrise.config.ConfigTemperatureScale;
import com.cytatix.model.ups.config.UpsConfig;

public class PrerequisiteUserAccountsConfigurationGenerator extends ConfigurationGenerator {
    public PrerequisiteUserAccountsConfigurationGenerator(UpsConfig upsConfig, UpsConfiguration configRequest) {
        super(upsConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        UpsConfiguration configRequest = getConfigRequest();

        // Part - User Accounts
        UpsConfiguration.UserAccounts userAccounts = configRequest.getUserAccounts();
        // Returns before the device configuration is even fetched, so a request without user
        // accounts changes nothing.
        if (userAccounts == null) {
            return; // nothing to do
        }

        UpsConfig deviceConfig = getDeviceConfig();
        UpsConfiguration.Temperature temperature = userAccounts.getTemperature();
        if (temperature != null) {
            // The scale value is handed to the constructor unchanged; without a temperature
            // section no scale is stored.
            ConfigTemperatureScale configTemperatureScale = new ConfigTemperatureScale(temperature.getScale());
            deviceConfig.setConfigTemperatureScale(configTemperatureScale);
        }
    }
}
