/*
 * Aggregates one UPS snapshot: the device record, its users, SMTP email entries, sensors grouped
 * by kind, outlet group indexes, and the temperature scale and current time as strings.
 */
package com.cytatix.model.ups;

import com.cytatix.drivers.UpsDriver;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UpsDeviceInfo {
    private UpsDevice upsDevice;
    @Builder.Default
    private List<UpsDriver.UpsUser> users = new ArrayList<UpsDriver.UpsUser>();
    private String temperatureScale;
    @Builder.Default
    private List<UpsDriver.UpsSMTPEmail> smtpEmails = new ArrayList<UpsDriver.UpsSMTPEmail>();
    @Builder.Default
    private List<UpsDriver.UpsSensor> temperatureSensors = new ArrayList<UpsDriver.UpsSensor>();
    @Builder.Default
    private List<UpsDriver.UpsSensor> humiditySensors = new ArrayList<UpsDriver.UpsSensor>();
    @Builder.Default
    private List<UpsDriver.UpsSensor> doorSensors = new ArrayList<UpsDriver.UpsSensor>();
    @Builder.Default
    private List<UpsDriver.UpsSensor> handleSensors = new ArrayList<UpsDriver.UpsSensor>();
    @Builder.Default
    private List<Integer> outletGroupIndexes = new ArrayList<Integer>();
    private String currentTime;
}
