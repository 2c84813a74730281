/*
 * Defines a serializable tree of plain data holders for one UPS's settings. The outer class
 * carries nine top-level sections, and each section is a static nested class that holds further
 * nested classes, lists or scalar values. Lombok generates the accessors, equals, hashCode,
 * toString, a builder and both constructors for every class, so no class here has logic of its
 * own. Callers build a tree either with the builders or with a no-argument constructor followed by
 * setters. Every scalar is a boxed type or a String, so an unset value is null rather than zero or
 * false, and nothing here checks ranges or formats.
 */
package com.cytatix.model.configuration.ups;

import com.cytatix.model.configuration.Configuration;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class UpsConfiguration extends Configuration implements Serializable {
    /**
     * No serialVersionUID is declared here or in any nested class, so the JVM computes one from
     * each class's shape; adding, removing or retyping a field makes streams written before the
     * change unreadable. Each section stays null unless it is set.
     */
    private SystemManagement systemManagement;
    private Network network;
    private UserAccounts userAccounts;
    private SnmpManagement snmpManagement;
    private EmailSetup emailSetup;
    private Ldap ldap;
    private RackAccessControl rackAccessControl;
    private Thresholds thresholds;
    private ControlManage controlManage;

    /**
     * ArrayList, unlike List, is itself declared Serializable, so these field types meet Java
     * serialization directly; a builder call that omits a list leaves it null, not empty.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UserAccounts implements Serializable {
        private ArrayList<User> users;
        private ArrayList<Role> roles;
        /**
         * Temperature holds only a scale string, and it sits with the account settings rather than
         * under Thresholds.
         */
        private Temperature temperature;
        /**
         * Two independent slots of the same Radius type; either may be null, and nothing orders or
         * links them.
         */
        private Radius radius1;
        private Radius radius2;
        private SessionManagement sessionManagement;
        private PasswordPolicy passwordPolicy;
    }

    /**
     * role is a plain String, not a reference to a Role entry, so nothing keeps it matching any
     * name in the roles list.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class User implements Serializable {
        private String username;
        private String password;
        private String role;
        /**
         * Because the type is boxed, Lombok generates getEnabled rather than isEnabled, and null
         * is a third state distinct from false.
         */
        private Boolean enabled;
        private Boolean mustChangePasswordAtNextLogin;
    }

    /**
     * name, descr and role are all free text, and duplicate names in the roles list are not
     * rejected.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Role implements Serializable {
        private String name;
        private String descr;
        private String role;
        private Boolean enabled;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Temperature implements Serializable {
        private String scale;
    }

    /**
     * The flag here is named enable while User uses enabled, so the accessors differ (getEnable
     * versus getEnabled); port is an Integer and secret is a free String.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Radius implements Serializable {
        private Boolean enable;
        private String server;
        private Integer port;
        private Boolean msgAuthAllReq;
        private String authType;
        private String secret;
    }

    /**
     * numRetries is an Integer, but sessionTimeoutValue and lockoutTime are Strings, so any unit
     * or numeric parsing happens outside this class; numRetries is kept even when
     * signInRetriesLimited is false or null.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SessionManagement implements Serializable {
        private Boolean signInRetriesLimited;
        private Integer numRetries;
        private String sessionTimeoutValue;
        private String lockoutTime;
    }

    /**
     * minLength is not checked, so zero, negative or null values are stored as given.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PasswordPolicy implements Serializable {
        private Integer minLength;
        private Boolean mustBeComplex;
    }

    /**
     * Holds one global SnmpConfiguration plus four independent lists, one per manager or
     * trap-receiver kind; clearTables holds bare strings rather than typed entries, and any list
     * may be null, empty or hold duplicates.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpManagement implements Serializable {
        private SnmpConfiguration snmpConfiguration;
        private ArrayList<String> clearTables;
        private ArrayList<SnmpV1V2cManager> snmpV1V2cManagers;
        private ArrayList<SnmpV3Manager> snmpV3Managers;
        private ArrayList<SnmpV1V2cTrapReceiver> snmpV1V2cTrapReceivers;
        private ArrayList<SnmpV3TrapReceiver> snmpV3TrapReceivers;
    }

    /**
     * Ports are Integers with no range check, and snmpVersion is free text that does not restrict
     * which manager lists in SnmpManagement are filled.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpConfiguration implements Serializable {
        private Boolean enable;
        private Integer snmpPort;
        private String snmpVersion;
        private Integer snmpTrapPort;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpV1V2cManager implements Serializable {
        private Boolean enable;
        private String ipAddress;
        private String readCommunity;
        private String writeCommunity;
    }

    /**
     * Security level, algorithms and keys are independent strings; nothing here ties a given
     * security level to the presence or absence of keys.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpV3Manager implements Serializable {
        private Boolean enable;
        private String username;
        private String securityLevel;
        private String authPassword;
        private String authAlgorithm;
        private String privacyKey;
        private String privacyAlgorithm;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpV1V2cTrapReceiver implements Serializable {
        private Boolean enable;
        private String name;
        private String host;
        private String community;
    }

    /**
     * Repeats the SnmpV3Manager security fields with name and host in place of username; the two
     * are separate types, so Lombok's equals never treats one as equal to the other.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpV3TrapReceiver implements Serializable {
        private Boolean enable;
        private String name;
        private String host;
        private String securityLevel;
        private String authPassword;
        private String authAlgorithm;
        private String privacyKey;
        private String privacyAlgorithm;
    }

    /**
     * scheduledShutdown holds a list despite its singular name, so its accessors are
     * getScheduledShutdown and setScheduledShutdown.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ControlManage implements Serializable {
        private Ups ups;
        private OutletGroupControl outletGroupControl;
        private ArrayList<OutletGroup> outletGroups;
        private ArrayList<ShutdownGroup> shutdownGroups;
        private ArrayList<SmartLoad> smartLoads;
        private ArrayList<ScheduledShutdown> scheduledShutdown;
    }

    /**
     * Several names under these sub-objects, such as parallelID and batteryBoostFloatConversion,
     * also appear in ConfigUpsConfig, where every value is a String rather than an Integer or
     * Boolean.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Ups implements Serializable {
        private AudibleAlarm audibleAlarm;
        private MainOutput mainOutput;
        private MainInput mainInput;
        private Voltage voltage;
        private Parallel parallel;
        private BatteryInformation batteryInformation;
        private ManualTest manualTest;
        private BatteryTest batteryTest;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AudibleAlarm implements Serializable {
        private Boolean enable;
    }

    /**
     * voltage is an Integer while frequency is a String; this field is unrelated to the Voltage
     * nested class, which holds bypass limits.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MainOutput implements Serializable {
        private String mode;
        private Integer voltage;
        private String frequency;
        private String inverterControl;
        private String outputPhase;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MainInput implements Serializable {
        private String sensitivity;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Voltage implements Serializable {
        private String bypassVoltageUpperLimit;
        private String bypassVoltageLowerLimit;
        private String bypassFrequencyTrackingRange;
    }

    /**
     * parallelID is a String but the unit counts are Integers; nothing requires parallelMode to be
     * true before the other three are set.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Parallel implements Serializable {
        private Boolean parallelMode;
        private String parallelID;
        private Integer parallelBasicUnit;
        private Integer parallelRedundUnit;
    }

    /**
     * The numeric settings are Integers with no unit or range enforced; batteryInstallDate is a
     * String, so its format is whatever the producer wrote.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BatteryInformation implements Serializable {
        private Integer capacity;
        private Integer count;
        private Integer batteryBoostFloatConversion;
        private Integer batteryCellFloatVoltage;
        private Integer batteryCellBoostVoltage;
        private Boolean batteryBoostChargeSetting;
        private Boolean sharedBattery;
        private Boolean noBatteryWarning;
        private Integer batteryReplaceNotification;
        private Integer batteryReplaceAlarm;
        private String batteryInstallDate;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ManualTest implements Serializable {
        private String type;
        private Integer length;
    }

    /**
     * period is kept even when enable is false or null.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BatteryTest implements Serializable {
        private Boolean enable;
        private Integer period;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OutletGroupControl implements Serializable {
        private Boolean enabled;
    }

    /**
     * Nothing enforces unique group numbers across the list; ShutdownGroup.outletGroup and
     * SmartLoad.group are Strings, so any code comparing them with this Integer group must convert
     * one side.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OutletGroup implements Serializable {
        private Integer group;
        private String name;
        private String powerControl;
        private Integer onDelay;
        private Integer offDelay;
        private String stateOnStartup;
        private Integer rebootDuration;
    }

    /**
     * type, time and capacity are stored together with no rule about which apply; the two Boolean
     * flags are boxed, so null is a third state besides true and false.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ShutdownGroup implements Serializable {
        private Integer group;
        private String name;
        private String type;
        private Integer time;
        private Integer capacity;
        private Boolean requestGroupOff;
        private String outletGroup;
        private Boolean restoreAfterShutdown;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SmartLoad implements Serializable {
        private String load;
        private Boolean enable;
        private String name;
        private String group;
        private Integer shutdownDelay;
        private String address;
        private String method;
        private String username;
        private String hash;
        private String command;
        private Boolean verifyConnection;
        private Boolean manualShutdown;
    }

    /**
     * The start moment is split across five fields of mixed types, with startMonth a String and
     * the others Integers; no calendar check applies, so startDay 31 in a thirty-day month or
     * startHour 25 is stored as given.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ScheduledShutdown implements Serializable {
        private Integer schedule;
        private Boolean enable;
        private String group;
        private String recurrence;
        private String dayOfWeek;
        private Integer startYear;
        private String startMonth;
        private Integer startDay;
        private Integer startHour;
        private Integer startMinute;
        private Integer duration;
    }

    /**
     * The recipient list is independent of the SMTP settings and may be null or empty.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EmailSetup implements Serializable {
        private SmtpSettings smtpSettings;
        private ArrayList<EmailRecipient> emailRecipients;
    }

    /**
     * port, numberRetries and timeIntervalBetweenSending are Integers whose units are not fixed
     * here; username and password are kept even when requiresAuthentication is false.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SmtpSettings implements Serializable {
        private String emailServerAddress;
        private Integer port;
        private String senderAddress;
        private String username;
        private String password;
        private Integer numberRetries;
        private Integer timeIntervalBetweenSending;
        private Boolean requiresAuthentication;
        private String security;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EmailRecipient implements Serializable {
        private String emailAddress;
        private Boolean enable;
    }

    /**
     * Certificates, keys and their passphrases are held as Strings, not files or byte arrays;
     * verifyServer and provideClient sit beside those strings with no check that they are present.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Ldap implements Serializable {
        private Boolean enable;
        private String server;
        private Integer port;
        private String ldapType;
        private String baseDN;
        private String searchUserDN;
        private String loginNameAttribute;
        private Integer timeout;
        private String security;
        private String userEntryObjectClass;
        private Boolean verifyServer;
        private Boolean provideClient;
        private String serverCertificate;
        private String clientCertificate;
        private String clientKey;
        private String clientKeyPass;
        private String bindPass;
    }

    /**
     * Timezone and DateTime are nested types of this class, so DateTime here means
     * UpsConfiguration.DateTime, not a library date type.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Network implements Serializable {
        private WebAccessConfiguration webAccessConfiguration;
        private SshConfig sshConfig;
        private Ntp ntp;
        private SysLogConfiguration sysLogConfiguration;
        private Timezone timezone;
        private DateTime dateTime;
        private DNSConfiguration dnsConfiguration;
    }

    /**
     * These are the only ports in this class held as Strings, unlike sshPort and the other Integer
     * ports, so a value such as "8080" must be parsed before numeric use.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class WebAccessConfiguration implements Serializable {
        private Boolean enableHTTP;
        private Boolean enableHTTPS;
        private String httpPort;
        private String httpsPort;
        private String httpsCertificate;
        private String httpsPrivateKey;
        private String httpsPrivKeyPass;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SshConfig implements Serializable {
        private Boolean sshAccess;
        private Integer sshPort;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Ntp implements Serializable {
        private Boolean enable;
        private String primaryServer;
        private String secondaryServer;
    }

    /**
     * Each severity level has its own String field rather than a list, and protocol and
     * networkProtocol are two separate strings.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SysLogConfiguration implements Serializable {
        private Boolean enable;
        private String serverAddress;
        private Integer serverPort;
        private String protocol;
        private String severityAlert;
        private String severityCritical;
        private String severityError;
        private String severityWarning;
        private String severityNotice;
        private String severityInformational;
        private String facility;
        private String networkProtocol;
        private Boolean provideClientCert;
        private String serverCertificate;
        private Boolean verifyServerCert;
        private String clientCertificate;
        private String clientPrivateKey;
    }

    /**
     * Both values are free strings, and nothing here decides which one applies.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Timezone implements Serializable {
        private String timezone;
        private String customTimezone;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DateTime implements Serializable {
        private String date;
        private String time;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DNSConfiguration implements Serializable {
        private String dnsServerOne;
        private String dnsServerTwo;
    }

    /**
     * Like SnmpManagement, this carries a clearTables list of bare strings beside its typed lists;
     * accessCards may hold duplicate card IDs, since ArrayList does not prevent them.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RackAccessControl implements Serializable {
        private ArrayList<String> clearTables;
        private ArrayList<Card> accessCards;
        private KeypadSetting keypadSettings;
        private RackAccessSettings rackAccessSettings;
        private BeaconSetting beaconSetting;
        private LEDSetting ledSetting;
    }

    /**
     * startTime and expireTime are Strings, so they are neither parsed nor compared here; pin is
     * not checked against KeypadSetting.pinLength.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Card implements Serializable {
        private String cardID;
        private String username;
        private String pin;
        private Boolean tempUser;
        private String startTime;
        private String expireTime;
        private String cardAisle;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KeypadSetting implements Serializable {
        private Integer pinLength;
        private Boolean hidePinCode;
    }

    /**
     * The timing fields are Integers with no unit or ordering check, so a doorOpenTime larger than
     * maxDoorOpenTime is accepted.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RackAccessSettings implements Serializable {
        private String aisleControl;
        private Integer autoLockTime;
        private Integer doorOpenTime;
        private Integer maxDoorOpenTime;
        private String workMode;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BeaconSetting implements Serializable {
        private String function;
        private String color;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LEDSetting implements Serializable {
        private String color;
    }

    /**
     * Every value under these three sub-objects is a free String.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SystemManagement implements Serializable {
        private SystemInformation systemInformation;
        private RackLocation rackLocation;
        private PanelLocation panelLocation;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SystemInformation implements Serializable {
        private String systemName;
        private String contactName;
        private String contactEmail;
        private String contactPhone;
        private String contactLocation;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RackLocation implements Serializable {
        private String roomName;
        private String rowName;
        private String rowPosition;
        private String rackName;
        private String rackID;
        private String rackHeight;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PanelLocation implements Serializable {
        private String powerPanelName;
        private String coreLocation;
        private String coreUnitPosition;
    }

    /**
     * The field is named batteryLevel but has type BatteryLevelAlarm, so its accessors are
     * getBatteryLevel and setBatteryLevel.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Thresholds implements Serializable {
        private BatteryLevelAlarm batteryLevel;
        private ExternalSensors externalSensors;
    }

    /**
     * Each threshold has its own enable flag; a value is kept even when its flag is false or null,
     * and lowCritical need not be below lowWarning.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BatteryLevelAlarm implements Serializable {
        private Boolean enableLowWarning;
        private Integer lowWarning;
        private Boolean enableLowCritical;
        private Integer lowCritical;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ExternalSensors implements Serializable {
        private ArrayList<TemperatureSensor> temperatureSensors;
        private ArrayList<HumiditySensor> humiditySensors;
        private ArrayList<DoorSensor> doorSensors;
        private ArrayList<HandleSensor> handleSensors;
    }

    /**
     * HumiditySensor has exactly the same fields but is a separate type, so Lombok's equals never
     * matches one against the other; the four levels are not checked for order.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TemperatureSensor implements Serializable {
        private String defaultName;
        private String configureName;
        private Integer highCritical;
        private Boolean enableHighCritical;
        private Integer highWarning;
        private Boolean enableHighWarning;
        private Integer lowWarning;
        private Boolean enableLowWarning;
        private Integer lowCritical;
        private Boolean enableLowCritical;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HumiditySensor implements Serializable {
        private String defaultName;
        private String configureName;
        private Integer highCritical;
        private Boolean enableHighCritical;
        private Integer highWarning;
        private Boolean enableHighWarning;
        private Integer lowWarning;
        private Boolean enableLowWarning;
        private Integer lowCritical;
        private Boolean enableLowCritical;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DoorSensor implements Serializable {
        private Integer index;
        private String name;
        private Boolean enableAlarmState;
        private String alarmState;
        private String alarmLevelCfg;
    }

    /**
     * Holds alarmString where DoorSensor holds alarmState, so code moving values between the two
     * types must map that field by hand.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HandleSensor implements Serializable {
        private Integer index;
        private String acuName;
        private String harness;
        private Boolean enableAlarmState;
        private String alarmString;
        private String alarmLevelCfg;
    }
}
