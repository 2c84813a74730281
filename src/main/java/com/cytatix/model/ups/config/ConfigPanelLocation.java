/*
 * Holds power panel name and core location strings; Lombok generates accessors, equality, no-arg
 * and all-arg constructors, and a builder.
 */
package com.cytatix.model.ups.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ConfigPanelLocation {
	
	private String powerPanelName;
	private String coreLocation;
	private String coreUPosition;

}
