package com.cytatix.configuration;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Held in common to encapsulate all the properties that appear on an excel row, useful for use in creating a network
 * configuration file. Provides a standard representation to describe {type, subType, attribute, value} to call out a
 * configuration dimension, and value
 * 
 */
@Slf4j
@Data
@Builder
@AllArgsConstructor
@RequiredArgsConstructor
public class ConfigurationExcelRow {

	/**
	 * zero-indexed ordinal on the excel file
	 */
	private final long index;

	/**
	 * type value, ie. Planon / Device / Control Type / Login / Port / etc
	 * 
	 * used with [SUBTYPE, ATTRIBUTE, VALUE] to create an operating parameter that will get verified / set in
	 * configuration
	 */
	private String type;

	/**
	 * subtype value, ie. ECM1, ESM1, etc. or STANDARD / LOGIN, etc
	 * 
	 * used with [TYPE, ATTRIBUTE, VALUE] to create an operating parameter that will get verified / set in configuration
	 */
	private String subType;
	/**
	 * ie. value, login, POE ENABLE, etc
	 * 
	 * used with [TYPE, SUBTYPE, VALUE] to create an operating parameter that will get verified / set in configuration
	 */
	private String attribute;
	/**
	 * either the expected value of the verification, or the value that will be set in configuration
	 * 
	 * only used with [TYPE, SUBTYPE, ATTRIBUTE]
	 */
	private String value;

	/**
	 * Prints the index one-based so the text matches the row number a user sees in the
	 * spreadsheet, e.g. index 0 prints as "1->type,subType,attribute,value". Null fields print as
	 * "null".
	 */
	@Override
	public String toString() {
		return (index + 1) + "->" + type + "," + subType + "," + attribute + "," + value;
	}
}
