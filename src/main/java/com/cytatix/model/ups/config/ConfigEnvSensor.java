/*
 * Holds one environmental sensor's name and four threshold and enable pairs (high or low, critical
 * or warning) as strings in a Lombok bean; type and index are left out of Jackson JSON.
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
public class ConfigEnvSensor {
	
	@JsonIgnore
	private String type;
	
	@JsonIgnore
	private int sensorIndex;
	
	private String name;
	
	private String highCriticalThreshold;
	private String highCriticalEnable;
	
	private String highWarningThreshold;
	private String highWarningEnable;
	
	private String lowCriticalThreshold;
	private String lowCriticalEnable;
	
	private String lowWarningThreshold;
	private String lowWarningEnable;

	/**
	 * Fills only the index and name, so the type and every threshold and enable field stay null.
	 */
	public ConfigEnvSensor(int sensorIndex, String name) {
		super();
		this.sensorIndex = sensorIndex;
		this.name = name;
	}
}
