/*
 * Base for generators that each copy one section of an El2pConfiguration request into a shared
 * SunriseConfig, with subclasses changing that device config in generateConfiguration.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.SunriseConfig;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public abstract class ConfigurationGenerator {

    private final SunriseConfig deviceConfig;
    private final El2pConfiguration configRequest;

    public abstract void generateConfiguration();

}
