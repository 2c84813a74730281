package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * JSON model of the threshold settings of a single PDU meter, together with an
 * index that tells the individual meters apart.
 */
@Data
@Builder
@AllArgsConstructor
@RequiredArgsConstructor
public class ConfigPduMeter {
    /**
     * Not part of the JSON data, so Jackson ignores it. Accessors are provided
     * for public access.
     */
    @JsonIgnore
    @Getter
    private final int index;

    /**
     * Each threshold is kept as a String beside its matching Enable String, so values pass through
     * Jackson unparsed and unchecked. Since index is final, the required-args constructor takes
     * only index and leaves every threshold null.
     */
    private String activePowerHCL;
    private String activePowerHCLEnable;

    private String activePowerHWL;
    private String activePowerHWLEnable;

    private String activePowerLWL;
    private String activePowerLWLEnable;

    private String activePowerLCL;
    private String activePowerLCLEnable;

    private String unbCurrentHCL;
    private String unbCurrentHCLEnable;

    private String unbCurrentHWL;
    private String unbCurrentHWLEnable;
}
