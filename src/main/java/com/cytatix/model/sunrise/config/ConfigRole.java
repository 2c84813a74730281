/*
 * Describes a role's name, description, role value and enable flag as strings, created through
 * Lombok's builder.
 */
package com.cytatix.model.sunrise.config;

import lombok.Builder;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
@Builder
public class ConfigRole {
	private String roleName;
	private String description;
	private String role;
	private String enable;
}
