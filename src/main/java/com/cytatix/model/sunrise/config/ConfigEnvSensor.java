/*
 * Holds one environmental sensor's name and its four threshold levels (high or low, critical or
 * warning), each stored as a string value plus a string enable flag. Jackson binds only the name
 * and threshold fields, because type and both indices are marked ignored.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ConfigEnvSensor {
    @JsonIgnore
    private String type;
    @JsonIgnore
    private int pduIndex;
    @JsonIgnore
    private int sensorIndex;
    private String name;

    /**
     * Each level pairs a threshold with its own enable flag.
     */
    private String highCriticalThreshold;
    private String highCriticalEnable;

    private String highWarningThreshold;
    private String highWarningEnable;

    private String lowCriticalThreshold;
    private String lowCriticalEnable;

    private String lowWarningThreshold;
    private String lowWarningEnable;

    /**
     * Leaves type and all eight threshold fields null; the generated all-arguments constructor
     * takes eleven values.
     */
    public ConfigEnvSensor(int pduIndex, int sensorIndex, String name) {
        this.pduIndex = pduIndex;
        this.sensorIndex = sensorIndex;
        this.name = name;
    }
}
