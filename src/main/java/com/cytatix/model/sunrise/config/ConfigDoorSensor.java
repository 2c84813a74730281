/*
 * Holds one door sensor's alarm settings as strings for JSON binding by Jackson, with Lombok
 * generating accessors, a builder, equality, toString and constructors.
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
public class ConfigDoorSensor {
    /**
     * The PDU and sensor indices locate the sensor but are excluded from JSON in both directions.
     */
    @JsonIgnore
    private int pduIndex;
    @JsonIgnore
    private int sensorIndex;
    private String name;

    private String alarmEnable;
    private String alarmLevelCfg;
    private String alarmString;

    /**
     * Leaves the three alarm fields null; this coexists with the generated six-argument
     * constructor.
     */
    public ConfigDoorSensor(int pduIndex, int sensorIndex, String name) {
        this.pduIndex = pduIndex;
        this.sensorIndex = sensorIndex;
        this.name = name;
    }
}
