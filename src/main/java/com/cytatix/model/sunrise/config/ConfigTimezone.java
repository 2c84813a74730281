/*
 * Holds a timezone choice and a custom timezone string, created through the Lombok builder or
 * either constructor.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class ConfigTimezone 
{
	private String timezone;
	private String customTimezone;
}
