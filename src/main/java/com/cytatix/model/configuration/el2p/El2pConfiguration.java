/*
 * Models one device configuration as a tree of plain data objects rooted at El2pConfiguration,
 * which extends Configuration so services typed on that base can carry it. The root holds eight
 * sections, and each section nests further static classes, with repeated items such as users,
 * PDUs, outlets, sensors and SNMP peers kept in ArrayLists. Lombok gives every class getters,
 * setters, equals, hashCode, toString and a builder, so a tree can be built bottom-up with
 * builders or filled through setters after the no-argument constructor. The types only hold
 * values; nothing here checks ranges, formats or rules between fields.
 */
package com.cytatix.model.configuration.el2p;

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
public class El2pConfiguration extends Configuration implements Serializable {
    private SystemManagement systemManagement;
    private UserAccounts userAccounts;
    private SnmpManagement snmpManagement;
    private PowerStrip powerStrip;
    private Ldap ldap;
    private Network network;
    private EmailSetup emailSetup;
    /**
     * Declared as ArrayList, a concrete Serializable type, rather than List, and every list in the
     * tree does the same, so list fields never break serialization of the whole tree.
     */
    private ArrayList<EventNotification> eventNotifications;

    /**
     * A single color and function pair referenced from RackAccessControl; both are free strings
     * with no allowed values fixed here.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BeaconSetting implements Serializable {
        private String color;
        private String function;
    }

    /**
     * One entry in a Pdu's breakers list, told apart by index; as a boxed Integer the index may be
     * null, and nothing stops two entries from sharing it.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Breaker implements Serializable {
        private Integer index;
        private BreakerCurrentThreshold breakerCurrentThreshold;
        private String name;
    }

    /**
     * Four limits, each an Integer with its own Boolean enable flag in interleaved order; nothing
     * links a flag to its value or keeps highCritical above highWarning, so any mix, nulls
     * included, can be stored.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BreakerCurrentThreshold implements Serializable {
        private Boolean enableHighCritical;
        private Integer highCritical;
        private Boolean enableHighWarning;
        private Integer highWarning;
        private Boolean enableLowWarning;
        private Integer lowWarning;
        private Boolean enableLowCritical;
        private Integer lowCritical;
    }

    /**
     * One entry of RackAccessControl.accessCards; startTime and expireTime are plain strings, so
     * no date format and no order between them is enforced.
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

    /**
     * Held by Network; server addresses and names are stored as text with no format check.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DNSConfiguration implements Serializable {
        private String dnsServerOne;
        private String dnsServerTwo;
        private String domainName;
        private String hostName;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DateTime implements Serializable {
        private String date;
        private String time;
    }

    /**
     * Entry of ExternalSensors.doorSensors; it uses alarmState where HandleSensor uses
     * alarmString, so Lombok's getters are getAlarmState here and getAlarmString there.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DoorSensor implements Serializable {
        private Integer index;
        private String name;
        private String alarmState;
        private Boolean enableAlarmState;
        private String alarmLevelCfg;
    }

    /**
     * One recipient in EmailSetup.emailRecipients; enable is a boxed Boolean, so it has three
     * states: true, false and null.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EmailRecipient implements Serializable {
        private String emailAddress;
        private Boolean enable;
    }

    /**
     * Groups the single SmtpSettings object with the recipient list; the root's emailSetup field
     * is the only reference to this type.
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
     * One entry of the root's eventNotifications list; category is a free string and the three
     * Booleans are stored independently, so any mix of channels can be set.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EventNotification implements Serializable {
        private String category;
        private Boolean email;
        private Boolean snmpTrapPort;
        private Boolean syslog;
    }

    /**
     * Held by each Pdu as four separate lists, one per sensor kind, so a sensor's kind comes from
     * the list it sits in rather than from a field.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ExternalSensors implements Serializable {
        private ArrayList<DoorSensor> doorSensors;
        private ArrayList<HandleSensor> handleSensors;
        private ArrayList<HumiditySensor> humiditySensors;
        private ArrayList<TemperatureSensor> temperatureSensors;
    }

    /**
     * Carries acuName and a harness string instead of the name field that DoorSensor has, so the
     * two indexed sensor kinds are not interchangeable.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HandleSensor implements Serializable {
        private Integer index;
        private String acuName;
        private String alarmString;
        private Boolean enableAlarmState;
        private String alarmLevelCfg;
        private String harness;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HandleSetting implements Serializable {
        private String harness;
    }

    /**
     * Unlike the indexed sensors, humidity and temperature sensors carry configureName and
     * defaultName instead of an index; their limits follow the same interleaved flag-then-value
     * pattern as BreakerCurrentThreshold.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HumiditySensor implements Serializable {
        private String configureName;
        private String defaultName;
        private Boolean enableHighCritical;
        private Integer highCritical;
        private Boolean enableHighWarning;
        private Integer highWarning;
        private Boolean enableLowWarning;
        private Integer lowWarning;
        private Boolean enableLowCritical;
        private Integer lowCritical;
    }

    /**
     * Reached through Network.ieee8021XIF1Configuration; Lombok derives accessor and builder names
     * from that field, so the getter is getIeee8021XIF1Configuration.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class IEEE8021xIF1Configuration implements Serializable {
        private Boolean enable;
        /**
         * Each certificate or key appears twice, as a filename and as a content string, and the
         * two are independent, so one may be set without the other.
         */
        private String serverCertificateFilename;
        private String clientCertificateFilename;
        private String clientPrivateKeyFilename;
        private String eapType;
        private Boolean verifyCert;
        private String serverCertificate;
        private Boolean allowCertificateInvalidDate;
        private Boolean allowUnsetClock;
        private String outerIdentity;
        private String clientCertificate;
        private String clientPrivateKey;
        private String clientPrivKeyPass;
        private String userName;
        private String password;
    }

    /**
     * Stored under RackAccessControl's keypadSettings field, so the builder method and getter
     * there use that plural name.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KeypadSetting implements Serializable {
        private Boolean hidePinCode;
        private Integer pinLength;
    }

    /**
     * Display options held by SystemManagement; all of them except usbScreen are strings, so no
     * list of allowed options is enforced.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LCDConfiguration implements Serializable {
        private String rotate;
        private String saverMode;
        private String sleepMode;
        private String language;
        private String locate;
        private String locateColor;
        private Boolean usbScreen;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LEDSetting implements Serializable {
        private String color;
    }

    /**
     * Sits directly on the root rather than under UserAccounts, where Radius and Tacacs sit; port
     * and timeout are bare Integers with no range check.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Ldap implements Serializable {
        private Boolean enable;
        private String serverCertificateFilename;
        private String clientCertificateFilename;
        private String clientKeyFilename;
        private String server;
        private Integer port;
        private String ldapType;
        private String baseDN;
        private String bindPass;
        private String searchUserDN;
        private String loginNameAttribute;
        private String userEntryObjectClass;
        private Integer timeout;
        private Boolean verifyServer;
        private Boolean provideClient;
        private String serverCertificate;
        private String clientCertificate;
        private String clientKey;
        private String clientKeyPass;
        private String security;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LinkedConfiguration implements Serializable {
        private String mode;
        private String role;
    }

    /**
     * Collects eight sections, each a single object rather than a list, so the tree holds at most
     * one of each per configuration.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Network implements Serializable {
        private Ntp ntp;
        private DateTime dateTime;
        private SshConfig sshConfig;
        private SysLogConfiguration sysLogConfiguration;
        private Timezone timezone;
        private IEEE8021xIF1Configuration ieee8021XIF1Configuration;
        private DNSConfiguration dnsConfiguration;
        private WebAccessConfiguration webAccessConfiguration;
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
     * One entry of Pdu.outlets; limits (outletPowerThreshold) and switching behaviour
     * (outletConfiguration) live in two nested objects, either of which may be null.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Outlet implements Serializable {
        private Integer index;
        private OutletPowerThreshold outletPowerThreshold;
        private OutletConfiguration outletConfiguration;
        private String name;
    }

    /**
     * Delays and sequence values are bare Integers with no unit or range fixed by this type.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OutletConfiguration implements Serializable {
        private Integer onDelay;
        private Integer offDelay;
        private String stateOnStartup;
        private Integer rebootDelay;
        private Integer delaySequenceOn;
        private Integer sequenceNum;
    }

    /**
     * Wraps a single Boolean so that PowerStrip holds it as its own nested object.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OutletControl implements Serializable {
        private Boolean enabled;
    }

    /**
     * Same eight fields as PowerThreshold and BreakerCurrentThreshold but a distinct class, so
     * Lombok's instanceof-based equals never finds an instance of one equal to an instance of
     * another.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OutletPowerThreshold implements Serializable {
        private Boolean enableHighCritical;
        private Integer highCritical;
        private Boolean enableHighWarning;
        private Integer highWarning;
        private Boolean enableLowWarning;
        private Integer lowWarning;
        private Boolean enableLowCritical;
        private Integer lowCritical;
    }

    /**
     * minLength is a boxed Integer; nothing here rejects zero, negative or null values.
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
     * One power unit in PowerStrip.pdus and the widest node of the tree: unit-wide limits,
     * per-phase and per-breaker lists, outlets, sensors and location data all hang from it.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Pdu implements Serializable {
        private Integer index;
        private PowerThreshold powerThreshold;
        private ArrayList<PhaseVoltageThreshold> phaseVoltageThresholds;
        private ArrayList<PhaseApparentPowerThreshold> phaseApparentPowerThresholds;
        private ArrayList<PhaseActivePowerThreshold> phaseActivePowerThresholds;
        private ArrayList<Breaker> breakers;
        private String coreLocation;
        private String coreUnitPosition;
        private ExternalSensors externalSensors;
        private ArrayList<Outlet> outlets;
        private ArrayList<PhaseCurrentThreshold> phaseCurrentThresholds;
        private String powerPanelName;
        private RackLocation rackLocation;
        /**
         * The field name differs from its type UnbalanceCurrentThreshold, and builder and accessor
         * calls use the field name unbalanceThreshold.
         */
        private UnbalanceCurrentThreshold unbalanceThreshold;
        private UnitInformation unitInformation;
    }

    /**
     * One per phase in Pdu.phaseActivePowerThresholds, told apart by index; the four phase classes
     * list all flags before all values, unlike the interleaved PowerThreshold, so their
     * all-arguments constructors take arguments in a different order.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PhaseActivePowerThreshold implements Serializable {
        private Integer index;
        private Boolean enableHighCritical;
        private Boolean enableHighWarning;
        private Boolean enableLowCritical;
        private Boolean enableLowWarning;
        private Integer highCritical;
        private Integer highWarning;
        private Integer lowCritical;
        private Integer lowWarning;
    }

    /**
     * Same fields and order as PhaseActivePowerThreshold, held in
     * Pdu.phaseApparentPowerThresholds.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PhaseApparentPowerThreshold implements Serializable {
        private Integer index;
        private Boolean enableHighCritical;
        private Boolean enableHighWarning;
        private Boolean enableLowCritical;
        private Boolean enableLowWarning;
        private Integer highCritical;
        private Integer highWarning;
        private Integer lowCritical;
        private Integer lowWarning;
    }

    /**
     * Held in Pdu.phaseCurrentThresholds, which Pdu declares after outlets, so in Pdu's
     * all-arguments constructor this list comes well after the other phase lists.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PhaseCurrentThreshold implements Serializable {
        private Integer index;
        private Boolean enableHighCritical;
        private Boolean enableHighWarning;
        private Boolean enableLowCritical;
        private Boolean enableLowWarning;
        private Integer highCritical;
        private Integer highWarning;
        private Integer lowCritical;
        private Integer lowWarning;
    }

    /**
     * Held in Pdu.phaseVoltageThresholds, the first of Pdu's phase lists in field and constructor
     * order.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PhaseVoltageThreshold implements Serializable {
        private Integer index;
        private Boolean enableHighCritical;
        private Boolean enableHighWarning;
        private Boolean enableLowCritical;
        private Boolean enableLowWarning;
        private Integer highCritical;
        private Integer highWarning;
        private Integer lowCritical;
        private Integer lowWarning;
    }

    /**
     * The root's powerStrip section; besides the PDU list it holds two bare Integer settings and
     * the rack access block, so cards, keypad and lights belong to the strip and not to any single
     * Pdu.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PowerStrip implements Serializable {
        private ArrayList<Pdu> pdus;
        private Integer lowVoltageBreakerDetection;
        private OutletControl outletControl;
        private Integer outletLoadDetection;
        private RackAccessControl rackAccessControl;
    }

    /**
     * Unit-wide limits of a Pdu, in the same interleaved flag-then-value order as
     * BreakerCurrentThreshold.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PowerThreshold implements Serializable {
        private Boolean enableHighCritical;
        private Integer highCritical;
        private Boolean enableHighWarning;
        private Integer highWarning;
        private Boolean enableLowWarning;
        private Integer lowWarning;
        private Boolean enableLowCritical;
        private Integer lowCritical;
    }

    /**
     * clearTables is a list of plain strings, the same shape as SnmpManagement.clearTables; which
     * names it may hold is not fixed here.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RackAccessControl implements Serializable {
        private ArrayList<Card> accessCards;
        private KeypadSetting keypadSettings;
        private RackAccessSettings rackAccessSettings;
        private BeaconSetting beaconSetting;
        private LEDSetting ledSetting;
        private ArrayList<String> clearTables;
    }

    /**
     * The three times are Integers with no stated unit, and nothing here keeps doorOpenTime at or
     * below maxDoorOpenTime.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RackAccessSettings implements Serializable {
        private String aisleControl;
        private String workMode;
        private Integer autoLockTime;
        private Integer doorOpenTime;
        private Integer maxDoorOpenTime;
    }

    /**
     * Every field, rackHeight and rowPosition included, is a String, so values that look numeric
     * are stored as text.
     */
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

    /**
     * Radius and Tacacs both sit in UserAccounts and share server, port, enable, secret and
     * authType; Radius adds msgAuthAllReq where Tacacs adds serviceType.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Radius implements Serializable {
        private String server;
        private Integer port;
        private Boolean enable;
        private Boolean msgAuthAllReq;
        private String secret;
        private String authType;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RegionConfiguration implements Serializable {
        private String region;
    }

    /**
     * Entry of UserAccounts.roles with both a name and a role string; User.role is also a plain
     * string, so nothing here checks that a user's role matches a Role entry.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Role implements Serializable {
        private String name;
        private String descr;
        private Boolean enabled;
        private String role;
    }

    /**
     * numRetries is an Integer while sessionTimeoutValue and lockoutTime are strings, so only the
     * retry count is typed as a number.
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
     * Held by EmailSetup; requiresAuthentication and the username and password are independent
     * fields, so credentials may be present while the flag is false or null.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SmtpSettings implements Serializable {
        private String emailServerAddress;
        private String senderAddress;
        private String username;
        private String password;
        private Integer port;
        private Integer numberRetries;
        private Integer timeIntervalBetweenSending;
        private String security;
        private Boolean requiresAuthentication;
    }

    /**
     * Holds the agent-wide switch, version and ports; snmpTrapPort here is an Integer, whereas
     * EventNotification.snmpTrapPort is a Boolean of the same name.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpConfiguration implements Serializable {
        private Boolean enable;
        private String snmpVersion;
        private Integer snmpPort;
        private Integer snmpTrapPort;
    }

    /**
     * Keeps v1/v2c and v3 managers and trap receivers in four separate lists, so an entry's
     * protocol version comes from the list holding it.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpManagement implements Serializable {
        private SnmpConfiguration snmpConfiguration;
        private ArrayList<SnmpV1V2cManager> snmpV1V2cManagers;
        private ArrayList<SnmpV1V2cTrapReceiver> snmpV1V2cTrapReceivers;
        private ArrayList<SnmpV3Manager> snmpV3Managers;
        private ArrayList<SnmpV3TrapReceiver> snmpV3TrapReceivers;
        private ArrayList<String> clearTables;
    }

    /**
     * Each manager entry carries its own read and write community strings along with the ipAddress
     * they go with.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpV1V2cManager implements Serializable {
        private String readCommunity;
        private String writeCommunity;
        private String ipAddress;
        private Boolean enable;
    }

    /**
     * Trap receivers carry a single community and a host string instead of the managers' read and
     * write pair.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpV1V2cTrapReceiver implements Serializable {
        private String name;
        private String community;
        private String host;
        private Boolean enable;
    }

    /**
     * v3 entries use a username, auth password and privacy key instead of communities, with
     * security level and both algorithms held as free strings.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpV3Manager implements Serializable {
        private Boolean enable;
        private String username;
        private String authPassword;
        private String privacyKey;
        private String securityLevel;
        private String authAlgorithm;
        private String privacyAlgorithm;
    }

    /**
     * Same credential and algorithm fields as SnmpV3Manager, but with name and host where the
     * manager has username.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpV3TrapReceiver implements Serializable {
        private String name;
        private Boolean enable;
        private String host;
        private String securityLevel;
        private String authAlgorithm;
        private String privacyKey;
        private String privacyAlgorithm;
        private String authPassword;
    }

    /**
     * sshPort is an Integer, unlike the String ports in WebAccessConfiguration.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SshConfig implements Serializable {
        private Boolean sshAccess;
        private Integer sshPort;
    }

    /**
     * Has both protocol and networkProtocol and a separate String for each severity from alert to
     * informational; like the 802.1X and LDAP blocks, it pairs certificate filenames with content
     * fields.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SysLogConfiguration implements Serializable {
        private Boolean enable;
        private String serverCertificateFilename;
        private String clientCertificateFilename;
        private String clientPrivateKeyFilename;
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
        private String clientCertificate;
        private String clientPrivateKey;
        private String clientPrivKeyPass;
        private Boolean provideClientCert;
        private String serverCertificate;
        private Boolean verifyServerCert;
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

    /**
     * First section of the root, made of four single objects, so its all-arguments constructor
     * takes information, region, linked and LCD settings in that order.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SystemManagement implements Serializable {
        private SystemInformation systemInformation;
        private RegionConfiguration regionConfiguration;
        private LinkedConfiguration linkedConfiguration;
        private LCDConfiguration lcdConfiguration;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Tacacs implements Serializable {
        private String server;
        private Integer port;
        private Boolean enable;
        private String secret;
        private String serviceType;
        private String authType;
    }

    /**
     * Sits under UserAccounts rather than near the sensors and holds only a scale string.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Temperature implements Serializable {
        private String scale;
    }

    /**
     * Same fields in the same order as HumiditySensor, but a separate type, so instances of the
     * two never compare equal.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TemperatureSensor implements Serializable {
        private String configureName;
        private String defaultName;
        private Boolean enableHighCritical;
        private Integer highCritical;
        private Boolean enableHighWarning;
        private Integer highWarning;
        private Boolean enableLowWarning;
        private Integer lowWarning;
        private Boolean enableLowCritical;
        private Integer lowCritical;
    }

    /**
     * Holds both a timezone and a customTimezone string; which one applies is not decided here.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Timezone implements Serializable {
        private String timezone;
        private String customTimezone;
    }

    /**
     * Only high limits exist here, unlike the four-limit threshold classes.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UnbalanceCurrentThreshold implements Serializable {
        private Boolean enableHighCritical;
        private Integer highCritical;
        private Boolean enableHighWarning;
        private Integer highWarning;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UnitInformation implements Serializable {
        private String name;
    }

    /**
     * enabled and mustChangePasswordAtNextLogin are boxed, so a User built without them holds
     * null, not false, because Lombok builders leave unset fields null.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class User implements Serializable {
        private Boolean enabled;
        private String username;
        private String password;
        private String role;
        private Boolean mustChangePasswordAtNextLogin;
    }

    /**
     * Holds the users and roles lists plus single objects for the temperature scale, both remote
     * authentication services, sessions and password policy.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UserAccounts implements Serializable {
        private Temperature temperature;
        private ArrayList<User> users;
        private ArrayList<Role> roles;
        private Radius radius;
        private SessionManagement sessionManagement;
        private Tacacs tacacs;
        private PasswordPolicy passwordPolicy;
    }

    /**
     * httpPort and httpsPort are Strings, unlike the Integer ports in SshConfig and
     * SnmpConfiguration, so the type accepts any text; the HTTPS certificate and key each appear
     * as both filename and content.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class WebAccessConfiguration implements Serializable {
        private String httpsCertificate;
        private String httpsCertificateFilename;
        private String httpsPrivateKeyFilename;
        private String httpsPrivateKey;
        private String httpsPrivKeyPass;
        private Boolean enableHTTP;
        private Boolean enableHTTPS;
        private String httpPort;
        private String httpsPort;
    }
}
