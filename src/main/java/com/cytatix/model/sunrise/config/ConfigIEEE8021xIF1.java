/*
 * Holds 802.1X interface settings as plain strings. Lombok generates accessors, equality,
 * toString, a builder and both constructors for Jackson mapping.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConfigIEEE8021xIF1 {

    private String enable;

    /**
     * Pins the JSON key to EAPType instead of the lowercase name Jackson would derive from the
     * generated getter.
     */
    @JsonProperty("EAPType")
    private String EAPType;

    private String verifyCert;

    private String serverCertificate;

    private String allowCertInvalidDate;

    private String allowUnsetClock;

    private String outerIdentity;

    private String clientCertificate;

    private String clientPrivateKey;

    private String clientPrivKeyPass;

    private String userName;

    private String password;

}
