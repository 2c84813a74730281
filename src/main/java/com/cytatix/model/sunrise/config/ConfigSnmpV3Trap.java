/*
 * Lombok bean holding one trap entry's name, host, security level, credential and enable strings;
 * Jackson maps every field except index.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

@Data
public class ConfigSnmpV3Trap {
    /**
     * Kept out of JSON, so a deserialized object leaves index at 0.
     */
    @JsonIgnore
    private int index;
    private String name;
    private String host;
    private String securityLevel;
    private String authPassword;
    private String authAlgorithm;
    private String privKey;
    private String privAlgorithm;
    private String enable;
}
