/*
 * Groups sign-in retry limits, session timeout and lockout time as strings, created through
 * Lombok's builder.
 */
package com.cytatix.model.sunrise.config;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ConfigSessionManagement {
	private String signInRetriesLimited;
	private String numRetries;
	private String sessionTimeoutValue;
	private String lockoutTime;
}
