/*
 * Models a configuration request as a tree of plain data objects that Jackson maps to and from
 * JSON, with one optional section per area: system identity, web access, syslog, IPv4 and IPv6
 * networking, Modbus, SMTP mail, SNMP, thresholds, date and time, user accounts and outlet groups.
 * Lombok generates accessors, equals, hashCode and toString, a no-argument constructor for
 * deserialization, and an all-argument constructor that each builder calls. A payload can
 * therefore carry only some areas, with the other sections left null.
 */
package com.cytatix.configuration.es2p;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * This inclusion rule sits on the outer class only, so it decides which top-level sections are
 * written; a null field inside a nested section is still written as null under the mapper's
 * default settings.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
public class Es2pConfigPayload {
    private SystemInfo systemInfo;
    private Http http;
    private Https https;
    private Syslog syslog;
    private Tcpip tcpip;
    private Ipv6 ipv6;
    private Modbus modbus;
    private Email email;
    private Snmp snmp;
    /**
     * NON_NULL drops only a null list; an empty list is still written, as an empty JSON array.
     */
    private List<ThresholdItem> thresholds;
    private Datetime datetime;
    private Users users;
    private Outletgroups outletgroups;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class SystemInfo {
        private String unit;
        private String contactName;
        private String location;
        private String deviceName;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Http { private String status; }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Https { private String status; }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Syslog {
        private String status;
        private String syslogserver;
        private String syslogport;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Tcpip {
        private String bootmode;
        private String ipv4addr;
        private String subnetmask;
        private String defaultgw;
        private String defaultdns;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Ipv6 {
        private String mode;

        /**
         * Only this field has an explicit JSON name; every other field uses its Java name as the
         * key, so ntpServer is written as "ntpServer".
         */
        @JsonProperty("ipv6_address")
        private String ipv6Address;

        private String gateway;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Modbus { private String enable; }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Email {
        private String smtpserver;
        private String smtpport;
        private String smtpoverssl;
        private String smtpauthen;
        private String smtpusername;
        private String smtppassword;
        private String smtpaddrfrom;
        private String smtpaddrto;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Snmp {
        private String trapserver;
        private String version1;
        private String version2;
        private String version3;
        private String readcommunity;
        private String writecommunity;
        private String username;
        private String authprotocol;
        private String privprotocol;
        private String authkey;
        private String privkey;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class ThresholdItem {
        private String id;
        private String type;
        private String value;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Datetime {
        private String mode;
        private String timezone;
        private String ntpServer;
        /**
         * Boxed Integer rather than int, so an unset value stays null instead of defaulting to
         * zero.
         */
        private Integer ntpUpdateFreq;
        private String date;
        private String time;
        private Integer ntpUpdateNow;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Users {
        private String action;
        private String username;
        private String password;
        private String confirmPassword;
        private Integer accessLevel;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Outletgroups {
        private String action;
        private Integer group;
        /**
         * Each entry pairs one PDU number with the list of outlet numbers on it that belong to
         * this group.
         */
        private List<OutletGroupPdu> pdus;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class OutletGroupPdu {
        private Integer pdu;
        private List<Integer> outlets;
    }
}
