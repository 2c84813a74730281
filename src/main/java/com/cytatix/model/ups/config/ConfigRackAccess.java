/*
 * Rack door and lock settings as strings; no field is final, so the required-args constructor
 * takes no arguments, alongside the all-args one.
 */
package com.cytatix.model.ups.config;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@RequiredArgsConstructor
public class ConfigRackAccess {

	private String aisleControl;

	private String autoLockTime;

	private String doorOpenTime;

	private String maxDoorOpenTime;

	private String authMode;

}
