/*
 * Carries one PDU outlet's active-power limits and their enable flags as strings, built through
 * Lombok's builder or constructors and serialized by Jackson without the two locating indexes.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;

@Builder
@Data
@RequiredArgsConstructor
@AllArgsConstructor
public class ConfigOutlet {
    /**
     * Final, so the required-args constructor takes exactly these two indexes.
     */
    @JsonIgnore
    private final int pduIndex;

    @JsonIgnore
    private final int outletIndex;

    private String activePowerHCL;
    private String activePowerHCLEnable;
    private String activePowerHWL;
    private String activePowerHWLEnable;
    private String activePowerLWL;
    private String activePowerLWLEnable;
    private String activePowerLCL;
    private String activePowerLCLEnable;
}
