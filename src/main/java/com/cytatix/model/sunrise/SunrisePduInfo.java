/*
 * Holds what one PDU scan gathers, as a Lombok-generated mutable bean: a count, PDU entries,
 * users, SMTP emails, temperature scale and four sensor maps keyed by integer.
 */
package com.cytatix.model.sunrise;

import com.cytatix.drivers.SunriseDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;

/*
Holds the information gathered while scanning a single PDU.
 */
@Data
@Builder
@RequiredArgsConstructor
@AllArgsConstructor
public class SunrisePduInfo {
    final private int pduCount;
    @Builder.Default
    private List<SunrisePdu> sunrisePdus = new ArrayList<>();
    @Builder.Default
    private List<SunriseDriver.PduUser> pduUsers = new ArrayList<>();
    private String temperatureScale;
    @Builder.Default
    private List<SunriseDriver.PduSMTPEmail> pduSMTPEmails = new ArrayList<>();
    @Builder.Default
    private Map<Integer, List<SunriseDriver.PduSensor>> temperatureSensors = new HashMap<>();
    @Builder.Default
    private Map<Integer, List<SunriseDriver.PduSensor>> humiditySensors = new HashMap<>();
    @Builder.Default
    private Map<Integer, List<SunriseDriver.PduSensor>> doorSensors = new HashMap<>();
    @Builder.Default
    private Map<Integer, List<SunriseDriver.PduSensor>> handleSensors = new HashMap<>();
}
