/*
 * Holds a device's whole configuration as one mutable aggregate of section objects and lists of
 * entries. Lombok generates the accessors, equals, hashCode and toString. JSON output goes through
 * UpsConfigSerializer instead of Jackson's default bean serialization.
 */
package com.cytatix.model.ups.config;

import com.cytatix.drivers.UpsConfigSerializer;
import com.cytatix.model.sunrise.config.ConfigDateTime;
import com.cytatix.model.sunrise.config.ConfigLDAP;
import com.cytatix.model.sunrise.config.ConfigLED;
import com.cytatix.model.sunrise.config.ConfigRadius;
import com.cytatix.model.sunrise.config.ConfigRole;
import com.cytatix.model.sunrise.config.ConfigSSH;
import com.cytatix.model.sunrise.config.ConfigSessionManagement;
import com.cytatix.model.sunrise.config.ConfigSnmpV1Trap;
import com.cytatix.model.sunrise.config.ConfigSnmpV1V2CUser;
import com.cytatix.model.sunrise.config.ConfigSnmpV3Trap;
import com.cytatix.model.sunrise.config.ConfigSnmpV3User;
import com.cytatix.model.sunrise.config.ConfigSyslog;
import com.cytatix.model.sunrise.config.ConfigSystemInfo;
import com.cytatix.model.sunrise.config.ConfigTemperatureScale;
import com.cytatix.model.sunrise.config.ConfigTimesync;
import com.cytatix.model.sunrise.config.ConfigTimezone;
import com.cytatix.model.sunrise.config.ConfigUser;
import com.cytatix.model.sunrise.config.ConfigWeb;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import tools.jackson.databind.annotation.JsonSerialize;

@Data
@JsonSerialize(using = UpsConfigSerializer.class)
public class UpsConfig {

    /**
     * System info and the SNMP agent start as fresh objects, and every list starts empty, so their
     * getters do not return null on a new instance. Single sections without an initializer stay
     * null until set.
     */
    private ConfigSystemInfo configSystemInfo = new ConfigSystemInfo();

    private List<ConfigRole> configRoles = new ArrayList<>();

    private List<ConfigUser> configUsers = new ArrayList<>();

    private ConfigSnmpAgent configSnmpAgent = new ConfigSnmpAgent();

    private List<ConfigSnmpV1V2CUser> configSnmpV1V2CUsers = new ArrayList<>();

    private List<ConfigSnmpV3User> configSnmpV3Users = new ArrayList<>();

    private List<ConfigSnmpV1Trap> configSnmpV1Traps = new ArrayList<>();

    private List<ConfigSnmpV3Trap> configSnmpV3Traps = new ArrayList<>();

    private ConfigRackLocation configRackLocation;

    private List<ConfigAccessCard> configAccessCards = new ArrayList<>();

    private ConfigBeacon configBeacon;

    private ConfigLED configLED;

    private ConfigTemperatureScale configTemperatureScale;

    private ConfigKeypadSetting configKeypadSetting;

    private ConfigTimezone configTimezone;

    private ConfigRackAccess configRackAccess;

    private ConfigSmtpServer configSmtpServer;

    private List<ConfigSmtpUser> configSmtpUsers = new ArrayList<>();

    private ConfigSyslog configSyslog;

    private ConfigTimesync configTimesync;

    private ConfigWeb configWeb;

    private ConfigSSH configSSH;

    private ConfigDateTime configDateTime;

    /**
     * Both RADIUS entries share one type, and only the field name tells the first from the second.
     */
    private ConfigRadius configRadius1;

    private ConfigRadius configRadius2;

    private ConfigLDAP configLDAP;

    private ConfigSessionManagement configSessionManagement;

    private ConfigPasswordPolicy configPasswordPolicy;

    private ConfigDNS configDNS;

    private ConfigPanelLocation configPanelLocation;

    private ConfigBatteryStatus configBatteryStatus;

    /**
     * Temperature and humidity sensors share ConfigEnvSensor, so the list an entry sits in is what
     * decides its kind.
     */
    private List<ConfigEnvSensor> configTemperatureSensors = new ArrayList<>();

    private List<ConfigEnvSensor> configHumiditySensors = new ArrayList<>();

    private List<ConfigDoorSensor> configDoorSensors = new ArrayList<>();

    private List<ConfigHandleSensor> configHandleSensors = new ArrayList<>();

    private ConfigUpsConfig configUpsConfig;

    private ConfigManualTest configManualTest;

    private ConfigBatteryTest configBatteryTest;

    private List<ConfigOutletGroups> configOutletGroups = new ArrayList<>();

    private List<ConfigShutdownGroups> configShutdownGroups = new ArrayList<>();

    private List<ConfigSmartLoad> configSmartLoads = new ArrayList<>();

    private List<ConfigShutdownSchedules> configShutdownSchedules = new ArrayList<>();
}
