/*
 * Carries PDU-wide settings as strings, with outlet control fixed at construction and the other
 * three settable.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
@AllArgsConstructor
public class ConfigPduConfig {
	private final String outletControl;
	private String resetAllEnergy;
	private String noVoltageThreshold;
	private String noLoadThreshold;
}
