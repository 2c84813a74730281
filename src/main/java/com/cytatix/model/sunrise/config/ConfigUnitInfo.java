package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

/**
 * The PDU index only forms the key; Jackson skips it when serializing.
 */
@Data
public class ConfigUnitInfo {
	@JsonIgnore
	private final int pduIndex;
	private final String name;
}
