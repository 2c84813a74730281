/*
 * Base for generators that copy one section of a configuration request into a device configuration
 * object; both are fixed at construction and exposed by getters.
 */
package com.cytatix.configuration.ups;

import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.ups.config.UpsConfig;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public abstract class ConfigurationGenerator {
    private final UpsConfig deviceConfig;
    private final UpsConfiguration configRequest;

    /**
     * Applies the requested configuration to the device configuration.
     */
    public abstract void generateConfiguration();
}
