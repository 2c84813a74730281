/*
 * Carries RADIUS authentication settings as strings, created through Lombok's builder with @Data
 * accessors.
 */
package com.cytatix.model.sunrise.config;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ConfigRadius {
	private String enable;
	private String port;
	private String server;
	private String msgAuthAllReq;
	private String secret;
	private String authType;
}
