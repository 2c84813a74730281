/*
 * Carries a handle sensor's harness, name and alarm settings as a mutable Lombok bean, created by
 * builder or constructors, with PDU and sensor indices fixed once set.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Configuration parameters for a handle sensor.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@RequiredArgsConstructor
public class ConfigHandleSensor {
  /**
   * Fills only the indices and name; harness and alarm fields stay null until set.
   */
  public ConfigHandleSensor(int pduIndex, int sensorIndex, String name) {
    super();
    this.pduIndex = pduIndex;
    this.sensorIndex = sensorIndex;
    this.name = name;
  }

  @JsonIgnore
  private final int pduIndex;

  @JsonIgnore
  private final int sensorIndex;

  private String harness;
  private String name;
  private String alarmEnable;
  private String alarmLevelCfg;
  private String alarmString;
}
