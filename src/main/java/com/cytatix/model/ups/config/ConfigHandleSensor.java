/*
 * Holds one handle sensor's configuration as string settings plus an integer index, with Lombok
 * generating accessors, a builder and constructors.
 */
package com.cytatix.model.ups.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@RequiredArgsConstructor
public class ConfigHandleSensor {

  /**
   * Final, so it is set only through a constructor; JsonIgnore keeps it out of JSON.
   */
  @JsonIgnore private final int sensorIndex;
  private String harness;
  private String name;
  private String alarmEnable;
  private String alarmLevelCfg;
  private String alarmString;

  /**
   * Leaves the harness and alarm fields null.
   */
  public ConfigHandleSensor(int sensorIndex, String name) {
    this.sensorIndex = sensorIndex;
    this.name = name;
  }
}
