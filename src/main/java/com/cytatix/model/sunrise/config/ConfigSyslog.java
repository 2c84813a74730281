/*
 * Carries server, port, enable, severity, facility, protocol and certificate settings as strings,
 * with no logic of its own; Lombok generates accessors, value-based equals and hashCode, toString,
 * a builder and constructors.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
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
@Builder
public class ConfigSyslog {
    /**
     * The all-argument constructor takes these fields in declaration order, so reordering them
     * silently changes which argument sets which field.
     */
    private String server;
    private String port;
    private String enable;
    private String protocol;
    private String severityAlert;
    private String severityCritical;
    private String severityError;
    private String severityWarning;
    private String severityNotice;
    private String severityInformational;
    private String facility;
    private String networkProtocol;
    private String clientCertificate;
    private String clientPrivateKey;
    private String clientPrivKeyPass;
    private String provideClientCert;
    private String serverCertificate;
    private String verifyServerCert;
}
