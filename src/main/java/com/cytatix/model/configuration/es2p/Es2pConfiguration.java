/*
 * Holds a device configuration as a tree of plain serializable data classes, rooted at
 * Es2pConfiguration, which extends the shared Configuration type. The root groups seven sections:
 * network, SNMP, email, power strip, date/time, users and outlet groups; each section nests
 * further classes down to single values. Lombok generates the accessors, equality and
 * constructors, and most classes also get a builder. The code holds no logic of its own: data is
 * only stored, read and compared, and Jackson annotations affect how JSON field names map onto
 * these fields.
 */
package com.cytatix.model.configuration.es2p;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.cytatix.model.configuration.Configuration;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Because callSuper is true, two instances are equal only if the fields inherited from
 * Configuration match as well as the seven declared here.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class Es2pConfiguration extends Configuration implements Serializable {
    private Network network;
    private SnmpManagement snmpManagement;
    private EmailSetup emailSetup;
    private PowerStrip powerStrip;
    private DateTimeConfiguration dateTime;
    private UserManagement userManagement;
    /**
     * This field and the other list fields are declared as ArrayList rather than List, so setters,
     * builders and the all-args constructor accept only ArrayList instances.
     */
    private ArrayList<OutletGroup> outletGroups;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Network implements Serializable {
        /**
         * Every Network member is a separate nested object, so any of them can be null when the
         * matching section is absent.
         */
        private WebAccessConfiguration webAccessConfiguration;
        private SysLogConfiguration sysLogConfiguration;
        private Ipv4Configuration ipv4Configuration;
        private Ipv6Configuration ipv6Configuration;
        private Modbus modbus;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class WebAccessConfiguration implements Serializable {
        private Boolean enableHTTP;
        private Boolean enableHTTPS;
        private String httpsCertificate;
        private String httpsPrivateKey;
        private Boolean removeCertificate;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SysLogConfiguration implements Serializable {
        private Boolean enable;
        private String serverAddress;
        private Integer serverPort;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Ipv4Configuration implements Serializable {
        private String bootmode;
        private String ipv4addr;
        private String subnetmask;
        private String defaultgw;
        private String defaultdns;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Ipv6Configuration implements Serializable {
        private String mode;
        private String ipv6Address;
        private String gateway;
    }

    /**
     * Like SysLogConfiguration, Modbus has no builder; its only value is the enable flag.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Modbus implements Serializable {
        private Boolean enable;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PowerStrip implements Serializable {
        private ArrayList<Pdu> pdus;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Pdu implements Serializable {
        private Integer index;
        private UnitInformation unitInformation;
        private ThresholdPair deviceLoadThresholds;
        private ThresholdPair deviceFrequencyThresholds;
        /**
         * The alias makes Jackson also accept the misspelled key "phaseCurrenThresholds" when
         * reading JSON, while the Java field and getter keep the correct spelling.
         */
        @JsonAlias("phaseCurrenThresholds")
        private ArrayList<IndexedThresholdPair> phaseCurrentThresholds;
        private ArrayList<IndexedThresholdPair> phaseVoltageThresholds;
        private ArrayList<IndexedThresholdPair> bankCurrentThresholds;
        private ArrayList<Outlet> outlets;
        private ArrayList<ExternalSensor> externalSensors;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ThresholdPair implements Serializable {
        /**
         * The fields are typed as Number, so the concrete runtime class depends on how it was set
         * or deserialized; callers should use the Number methods such as doubleValue() rather than
         * casting to one subclass.
         */
        private Number highCritical;
        private Number lowWarning;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class IndexedThresholdPair implements Serializable {
        /**
         * The index separates entries inside the phase-voltage, phase-current and bank-current
         * lists of Pdu, which all share this type.
         */
        private Integer index;
        private Number highCritical;
        private Number lowWarning;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Outlet implements Serializable {
        private Integer index;
        private String name;
        /**
         * Each outlet carries its own threshold pair, with the same Number-typed fields that
         * ThresholdPair has.
         */
        private ThresholdPair outletPowerThreshold;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ExternalSensor implements Serializable {
        private Integer index;
        private String name;
        /**
         * These limits are declared as Integer, not Number, so they cannot hold fractional values
         * the way ThresholdPair can.
         */
        private Integer temperatureUpperCritical;
        private Integer humidityLowerCritical;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UnitInformation implements Serializable {
        private String name;
        private String contactName;
        private String location;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpManagement implements Serializable {
        private SnmpConfiguration snmpConfiguration;
        /**
         * Kept as plain strings; nothing in this class limits which values the list may hold.
         */
        private ArrayList<String> clearTables;
        private ArrayList<SnmpV1V2cManager> snmpV1V2cManagers;
        private ArrayList<SnmpV3Manager> snmpV3Managers;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpConfiguration implements Serializable {
        private Boolean enable;
        private String trapServer;
        private String snmpVersion;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpV1V2cManager implements Serializable {
        /**
         * Each entry holds one read/write pair, so several managers are represented as several
         * list entries.
         */
        private String readCommunity;
        private String writeCommunity;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SnmpV3Manager implements Serializable {
        private String username;
        private String authPassword;
        private String authAlgorithm;
        private String privacyKey;
        private String privacyAlgorithm;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EmailSetup implements Serializable {
        private SmtpSettings smtpSettings;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SmtpSettings implements Serializable {
        private String emailServerAddress;
        /**
         * Port is boxed, so it stays null when unset rather than taking a default number.
         */
        private Integer port;
        private Boolean smtpOverSSL;
        private Boolean requiresAuthentication;
        private String username;
        private String password;
        private String senderAddress;
        private String recipientAddress;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DateTimeConfiguration implements Serializable {
        private String mode;
        private String timezone;
        private String ntpServer;
        /**
         * Both the update frequency and the date and time strings below are stored as given;
         * nothing here parses or checks them.
         */
        private Integer ntpUpdateFreq;
        private String date;
        private String time;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UserManagement implements Serializable {
        private ArrayList<UserAccount> users;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UserAccount implements Serializable {
        private String username;
        private String password;
        /**
         * The access level is a free string; no enum limits its values.
         */
        private String accessLevel;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OutletGroup implements Serializable {
        /**
         * One group number maps to a list of per-PDU outlet selections, so a single group can
         * cover outlets on more than one PDU.
         */
        private Integer group;
        private ArrayList<OutletGroupPdu> pdus;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OutletGroupPdu implements Serializable {
        private Integer pdu;
        /**
         * Outlets are listed as bare integers under the integer pdu field above; this class does
         * not check them against the Pdu or Outlet objects.
         */
        private ArrayList<Integer> outlets;
    }
}
