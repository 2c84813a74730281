/*
 * Holds primary and secondary time-server names plus an enable flag, all as strings, made by
 * builder or constructor.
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
public class ConfigTimesync {
	private String primaryserver;
	private String secondaryserver;
	private String enable;

}
