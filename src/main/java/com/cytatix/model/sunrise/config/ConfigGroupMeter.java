/*
 * Holds a group meter's name and four current settings, each with an enable string, as a mutable
 * Lombok bean with construction-fixed PDU and group indices.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Configuration parameters for a group meter.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@RequiredArgsConstructor
public class ConfigGroupMeter {
  /**
   * Excluded from Jackson JSON, yet still part of generated equals and hashCode, so meters differ
   * by index.
   */
  @JsonIgnore
  private final int pduIndex;

  @JsonIgnore
  private final int groupIndex;

  private String name;
  private String currentHCL;
  private String currentHCLEnable;
  private String currentHWL;
  private String currentHWLEnable;
  private String currentLWL;
  private String currentLWLEnable;
  private String currentLCL;
  private String currentLCLEnable;
}
