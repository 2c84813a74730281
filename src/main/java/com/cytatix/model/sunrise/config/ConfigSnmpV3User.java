/*
 * Lombok bean for one user's security settings, built empty or with all eight fields in
 * declaration order, index first; Jackson maps every field except index.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConfigSnmpV3User {
    /**
     * Absent from JSON, so deserialization through the no-args constructor leaves index at 0.
     */
    @JsonIgnore
    private int index;
    private String userName;
    private String securityLevel;
    private String authPassword;
    private String authAlgorithm;
    private String privKey;
    private String privAlgorithm;
    private String enable;
}
