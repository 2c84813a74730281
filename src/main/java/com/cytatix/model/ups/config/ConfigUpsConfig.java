/*
 * Holds the UPS control settings (alarm, output, input, bypass, parallel and battery values) as
 * strings; created empty and filled through setters.
 */
package com.cytatix.model.ups.config;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConfigUpsConfig {
    /**
     * Flags and numbers are stored as text, so whatever a caller sets, such as "abc" for
     * outputVoltage, is kept as given; any parsing or checking happens outside this class.
     */
    private String outletGroupControl;
    private String audibleAlarmEnable;
    private String outputMode;
    private String outputVoltage;
    private String outputFrequency;
    private String inverterControl;
    private String outputPhase;
    private String inputSensitivity;
    private String bypassVoltageULimit;
    private String bypassVoltageLLimit;
    private String bypassFreqTrackRange;
    private String parallelMode;
    private String parallelID;
    private String parallelBasicUnit;
    private String parallelRedundUnit;
    private String batteryCapacitySetting;
    private String batteryGroupSetting;
    private String batteryBoostFloatConversion;
    private String batteryCellFloatVoltage;
    private String batteryCellBoostVoltage;
    private String batteryBoostChargeSetting;
    private String sharedBattery;
    private String noBatteryWarning;
    private String batteryReplaceNotification;
    private String batteryReplaceAlarm;
    private String batteryInstallDate;
}
