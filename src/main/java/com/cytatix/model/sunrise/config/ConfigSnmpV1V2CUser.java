/*
 * Settings for one SNMP v1/v2c access entry. Unlike the trap class, its index is mutable and an
 * empty constructor exists.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ConfigSnmpV1V2CUser {
    /**
     * Jackson ignores index in both directions, so code must set it, and it still counts in equals
     * and hashCode.
     */
    @JsonIgnore
    private int index;
    private String ipAddress;
    private String readCommunity;
    private String writeCommunity;
    private String enable;
}
