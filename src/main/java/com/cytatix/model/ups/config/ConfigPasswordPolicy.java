/*
 * Password policy values as strings; with no public constructor, code outside the package builds
 * instances through the builder.
 */
package com.cytatix.model.ups.config;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class ConfigPasswordPolicy {

	private String minLength;
	private String mustBeComplex;

}
