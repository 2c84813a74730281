package com.cytatix.model.sunrise.config;

import lombok.Data;

/**
 * Mode and role of the linked-unit setup; either may be null.
 */
@Data
public class ConfigLinkUnitConfig {
	private String mode;
	private String role;
}
