/*
 * Settings for one SNMP v1 trap target. The required-args constructor takes only the final index,
 * so the other fields stay null until their setters run.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@RequiredArgsConstructor
public class ConfigSnmpV1Trap {
    /**
     * Jackson skips index, yet it still counts in equals and hashCode.
     */
    @JsonIgnore
    private final int index;
    private String enable;
    private String name;
    private String host;
    private String community;
}
