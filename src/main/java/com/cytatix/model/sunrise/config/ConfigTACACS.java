/*
 * Holds TACACS settings as strings, created through the Lombok builder since no public constructor
 * is declared.
 */
package com.cytatix.model.sunrise.config;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ConfigTACACS {
	private String enable;
	private String server;
	private String port;
	private String authType;
	private String serviceType;
}
