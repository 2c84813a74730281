/*
 * Gathers a device's full configuration into one mutable object, with one field per setting group
 * and lists for repeated entries such as users, traps and PDUs. Lombok generates the accessors,
 * and Jackson writes the object through a custom serializer instead of plain bean mapping. The
 * constructor sets up some fields and leaves the rest null until a setter fills them.
 */
package com.cytatix.model.sunrise.config;

import com.cytatix.drivers.SunriseConfigSerializer;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import tools.jackson.databind.annotation.JsonSerialize;

@Data
@JsonSerialize(using = SunriseConfigSerializer.class)
public class SunriseConfig {
    private ConfigSystemInfo configSystemInfo;
    private ConfigRegionSettings configRegionSettings;
    private List<ConfigRole> configRoles;
    private List<ConfigUser> configUsers;
    private ConfigSnmpAgent configSnmpAgent;
    private List<ConfigSnmpV1V2CUser> configSnmpV1V2CUsers;
    private List<ConfigSnmpV3User> configSnmpV3Users;
    private List<ConfigSnmpV1Trap> configSnmpV1Traps;
    private List<ConfigSnmpV3Trap> configSnmpV3Traps;
    private List<ConfigRackLocation> configRackLocations;
    private List<ConfigAccessCard> configAccessCards;
    private List<ConfigPdu> configPdus;
    private List<ConfigUnitInfo> configUnitInfos;
    private ConfigBeacon configBeacon;
    private ConfigLED configLED;
    private ConfigTemperatureScale configTemperatureScale;
    private ConfigKeypadSetting configKeypadSetting;
    private ConfigTimezone configTimezone;
    private ConfigLinkUnitConfig configLinkUnitConfig;
    private ConfigRackAccess configRackAccess;
    private ConfigSmtpServer configSmtpServer;
    private List<ConfigSmtpUser> configSmtpUsers;
    private ConfigSyslog configSyslog;
    private ConfigTimesync configTimesync;
    private ConfigWeb configWeb;
    private ConfigSSH configSSH;
    private ConfigDateTime configDateTime;
    private ConfigPduConfig configPduConfig;
    /**
     * The three notification fields share one type, but each gets its own instance in the
     * constructor, so a change to one leaves the others unchanged.
     */
    private ConfigNotification snmpConfigNotification;
    private ConfigNotification smtpConfigNotification;
    private ConfigNotification syslogConfigNotification;
    private ConfigRadius configRadius;
    private ConfigLDAP configLDAP;
    private ConfigTACACS configTacacs;
    private ConfigSessionManagement configSessionManagement;
    private ConfigLCD configLCD;
    private ConfigIEEE8021xIF1 configIEEE8021XIF1;
    private ConfigDNS configDNS;
    private ConfigPasswordPolicy configPasswordPolicy;

    /**
     * Creates every list field and five single objects (system info, SNMP agent and the three
     * notifications); all other fields start null, so readers must null-check them.
     */
    public SunriseConfig() {
        configSystemInfo = new ConfigSystemInfo();
        // Lists start empty rather than null, so callers can add entries or loop over them without
        // a null check.
        configRoles = new ArrayList<>();
        configUsers = new ArrayList<>();
        configSnmpAgent = new ConfigSnmpAgent();
        configSnmpV1V2CUsers = new ArrayList<>();
        configSnmpV3Users = new ArrayList<>();
        configSnmpV1Traps = new ArrayList<>();
        configSnmpV3Traps = new ArrayList<>();
        configRackLocations = new ArrayList<>();
        configAccessCards = new ArrayList<>();
        configPdus = new ArrayList<>();
        configUnitInfos = new ArrayList<>();
        configSmtpUsers = new ArrayList<>();
        snmpConfigNotification = new ConfigNotification();
        smtpConfigNotification = new ConfigNotification();
        syslogConfigNotification = new ConfigNotification();
    }
}
