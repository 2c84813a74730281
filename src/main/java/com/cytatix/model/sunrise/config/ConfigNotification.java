/*
 * Holds per-category notification enable settings as plain string fields, with accessors, equality
 * and constructors generated by Lombok.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConfigNotification {
    private String criticalEnable;
    private String warningEnable;
    private String powerEnable;
    private String equipmentEnable;
    private String outletControlEnable;
    private String sensorEnable;
    private String configEnable;
    private String configFileEnable;
    private String firmwareEnable;
    private String networkCardEnable;
    private String communicationEnable;
    private String userActivityEnable;
    private String ldapRadiusEnable;
    private String rackAccessEnable;
    private String powerShareEnable;
    private String logAccessEnable;
}
