package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

/**
 * The PDU and outlet indexes only form the key; Jackson skips them when serializing.
 */
@Data
public class ConfigOutletInfo {
	@JsonIgnore
	private final int pduIndex;
	@JsonIgnore
	private final int outletIndex;
	private final String name;
}
