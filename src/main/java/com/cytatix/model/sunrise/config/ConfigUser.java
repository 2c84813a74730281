/*
 * Holds one user account's settings as strings, created through its Lombok builder.
 */
package com.cytatix.model.sunrise.config;

import lombok.Builder;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Data
@Builder
@Slf4j
public class ConfigUser 
{
	private String enable;
	private String userName;
	private String role;
	private String password;
	/**
	 * The builder fills in "0" when this is never set, instead of leaving it null.
	 */
	@Builder.Default
	private String mustChangePasswordAtNextLogin="0";
	
}
