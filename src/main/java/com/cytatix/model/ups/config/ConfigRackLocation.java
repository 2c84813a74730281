/*
 * Locates a rack by room, row, position and name, all as strings; only a no-arg constructor
 * exists, so setters fill the fields.
 */
package com.cytatix.model.ups.config;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class ConfigRackLocation {

	private String roomName;
	private String rowName;
	private String rowPosition;
	private String rackName;
	private String rackID;
	private String rackHeight;

}
