/*
 * Holds a PDU's power panel name, core location and U position, built via the Lombok builder or
 * constructors.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@Builder
@RequiredArgsConstructor
@AllArgsConstructor
public class ConfigPanelLocation {
	/**
	 * Kept out of Jackson JSON in both directions.
	 */
	@JsonIgnore
	private final int pduIndex;
	private String powerPanelName;
	private String coreLocation;
	private String coreUPosition;
}
