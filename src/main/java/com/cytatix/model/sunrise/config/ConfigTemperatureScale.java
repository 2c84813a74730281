/*
 * Holds a single temperature unit string, with Lombok accessors, equality and both constructors.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConfigTemperatureScale {
	private String temperatureUnits;
}
