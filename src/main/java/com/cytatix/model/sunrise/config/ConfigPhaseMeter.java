/*
 * Holds one phase's configured limits for four measured quantities, keyed by a PDU index and a
 * phase index, with every limit and enable flag kept as a string. Lombok supplies accessors and an
 * all-field constructor, and Jackson serializes only the string settings.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ConfigPhaseMeter {
  /**
   * Kept out of JSON, so the index pair locates the phase in code but is not part of the
   * serialized settings; being final, it gets a getter but no setter.
   */
  @JsonIgnore
  private final int pduIndex;
  @JsonIgnore
  private final int phaseIndex;

  /**
   * Each quantity repeats the same four limits, and each limit has its own enable string.
   */
  private String lineCurrentHCL;
  private String lineCurrentHCLEnable;
  private String lineCurrentHWL;
  private String lineCurrentHWLEnable;
  private String lineCurrentLWL;
  private String lineCurrentLWLEnable;
  private String lineCurrentLCL;
  private String lineCurrentLCLEnable;

  private String voltageHCL;
  private String voltageHCLEnable;
  private String voltageHWL;
  private String voltageHWLEnable;
  private String voltageLWL;
  private String voltageLWLEnable;
  private String voltageLCL;
  private String voltageLCLEnable;

  private String appPowerHCL;
  private String appPowerHCLEnable;
  private String appPowerHWL;
  private String appPowerHWLEnable;
  private String appPowerLWL;
  private String appPowerLWLEnable;
  private String appPowerLCL;
  private String appPowerLCLEnable;

  private String activePowerHCL;
  private String activePowerHCLEnable;
  private String activePowerHWL;
  private String activePowerHWLEnable;
  private String activePowerLWL;
  private String activePowerLWLEnable;
  private String activePowerLCL;
  private String activePowerLCLEnable;

  /**
   * Sets only the indexes and leaves every limit and enable field null until a setter fills it.
   */
  public ConfigPhaseMeter(int pduIndex, int phaseIndex) {
    this.pduIndex = pduIndex;
    this.phaseIndex = phaseIndex;
  }
}
