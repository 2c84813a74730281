/*
 * Carries one PDU outlet's power-on, delay, reboot and sequencing settings as strings; Jackson
 * leaves out the two final indexes that locate the outlet.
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
public class ConfigOutletControlThreshold {
    @JsonIgnore
    private final int pduIndex;

    @JsonIgnore
    private final int outletIndex;

    /**
     * Kept as strings, so no value here is checked as a number.
     */
    private String delayOn;
    private String delayOff;
    private String powerOnState;
    private String rebootDuration;
    private String sequenceNum;
    private String delaySequenceOn;
}
