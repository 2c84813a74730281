/*
 * Holds rack placement details as strings; Lombok's @Data supplies accessors and a constructor
 * that requires only the final pduIndex.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

@Data
public class ConfigRackLocation {
	/**
	 * Jackson leaves this index out of the JSON.
	 */
	@JsonIgnore
	private final int pduIndex;
	private String roomName;
	private String rowName;
	private String rowPosition;
	private String rackName;
	private String rackID;
	private String rackHeight;
	
}
