/*
 * Holds the SNMP agent settings of a config file as strings, with separate agent and trap ports.
 */
package com.cytatix.model.ups.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class ConfigSnmpAgent {
    private String enable;
    private String version;
    private String port;
    private String trapPort;
}
