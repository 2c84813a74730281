/*
 * Lombok-backed bean for SNMP agent settings. Version, port and trap port are strings, and nothing
 * here parses or validates them.
 */
package com.cytatix.model.sunrise.config;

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
public class ConfigSnmpAgent {
    private String enable;
    private String version;
    private String port;
    private String trapPort;
}
