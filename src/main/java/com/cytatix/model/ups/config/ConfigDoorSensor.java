/*
 * Holds one door sensor's alarm settings as a Lombok bean with a builder and constructors; the
 * sensor index is left out of Jackson JSON.
 */
package com.cytatix.model.ups.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConfigDoorSensor {
	

	@JsonIgnore
	private int sensorIndex;
	
	private String name;
	private java.lang.String alarmEnable;
    private java.lang.String alarmLevelCfg;
    private java.lang.String alarmString;

	/**
	 * Sets only the index and name, so the three alarm fields stay null.
	 */
	public ConfigDoorSensor(int sensorIndex,String name) {
		this.sensorIndex = sensorIndex;
		this.name = name;
	}
}
