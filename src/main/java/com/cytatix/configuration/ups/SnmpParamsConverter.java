/*
 * Translates the SNMP part of a UPS configuration request into device-side config objects: one
 * agent record plus four fixed-size tables of v1/v2c managers, v3 users, v1/v2c trap receivers and
 * v3 trap receivers. Each table method first checks the request's clear-tables list. If that list
 * names the table, it returns five default rows. Otherwise it copies the supplied entries and pads
 * them with default rows up to five. An absent or empty entry list yields an empty list rather
 * than padding. The class keeps no state and is reached through one shared instance.
 */
package com.cytatix.configuration.ups;

import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.ups.config.ConfigSnmpAgent;
import com.cytatix.model.sunrise.config.ConfigSnmpV1Trap;
import com.cytatix.model.sunrise.config.ConfigSnmpV1V2CUser;
import com.cytatix.model.sunrise.config.ConfigSnmpV3Trap;
import com.cytatix.model.sunrise.config.ConfigSnmpV3User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class SnmpParamsConverter {

    /**
     * One shared instance; the class has no other fields, so concurrent callers share no mutable
     * state.
     */
    private static final SnmpParamsConverter INSTANCE = new SnmpParamsConverter();
    public static SnmpParamsConverter getInstance() {
        return INSTANCE;
    }
    /**
     * The constructor is private, so getInstance is the only way to obtain a converter.
     */
    private SnmpParamsConverter() {}

    /**
     * Returns null for a missing SNMP section, so callers can tell "not configured" apart from a
     * configured agent; a non-null input always produces a new agent object.
     */
    public ConfigSnmpAgent convertSnmpConfiguration(final UpsConfiguration.SnmpConfiguration snmpConfiguration) {
        if (Objects.isNull(snmpConfiguration)) {
            return null;
        }
        return getSnmpAgent(snmpConfiguration);
    }

    @NotNull
    private ConfigSnmpAgent getSnmpAgent(final UpsConfiguration.SnmpConfiguration snmp) {
        ConfigSnmpAgent snmpAgent = new ConfigSnmpAgent();
        snmpAgent.setEnable(Utils.booleanToBitValue(snmp.getEnable()));
        // Ports are carried as strings on the device side; a null port stays null instead of
        // becoming the text "null", which String.valueOf gives for a null object.
        snmpAgent.setPort(snmp.getSnmpPort() == null ? null : String.valueOf(snmp.getSnmpPort()));
        snmpAgent.setVersion(snmp.getSnmpVersion());
        snmpAgent.setTrapPort(snmp.getSnmpTrapPort() == null ? null : String.valueOf(snmp.getSnmpTrapPort()));
        return snmpAgent;
    }

    /**
     * snmpManagement must be non-null, because getClearTables is called on it directly. If
     * clearTables is null, or is present but lacks "snmpV1V2cManagers", both branches copy the
     * supplied managers. Only a matching entry replaces the table with five default rows, and then
     * any supplied managers are ignored.
     */
    public List<ConfigSnmpV1V2CUser> convertSnmpV1V2Managers(final UpsConfiguration.SnmpManagement snmpManagement) {
        if (Objects.isNull(snmpManagement.getClearTables())) {
            final List<UpsConfiguration.SnmpV1V2cManager> snmpV1V2Managers = snmpManagement.getSnmpV1V2cManagers();
            if (Objects.isNull(snmpV1V2Managers) || snmpV1V2Managers.isEmpty()) {
                return Collections.emptyList();
            }
            return getSnmpV1V2CUsers(snmpV1V2Managers);
        } else {
            final List<ConfigSnmpV1V2CUser> snmpV1V2CUsers = new ArrayList<>();
            // The match ignores case, so "SNMPV1V2CMANAGERS" also clears the table; a null element
            // in clearTables just fails the match, since equalsIgnoreCase on the constant returns
            // false for null.
            if (snmpManagement.getClearTables().stream().anyMatch(e -> "snmpV1V2cManagers".equalsIgnoreCase(e))) {
                // Five is the table size used throughout this class; getConfigSnmpV1V2CUser
                // numbers these slots 1 to 5.
                for (int i = 0; i < 5; i++) {
                    final ConfigSnmpV1V2CUser snmpV1V2CUser = getConfigSnmpV1V2CUser(i);
                    snmpV1V2CUsers.add(snmpV1V2CUser);
                }
                return snmpV1V2CUsers;
            } else {
                final List<UpsConfiguration.SnmpV1V2cManager> snmpV1V2Managers = snmpManagement.getSnmpV1V2cManagers();
                if (Objects.isNull(snmpV1V2Managers) || snmpV1V2Managers.isEmpty()) {
                    return Collections.emptyList();
                }
                return getSnmpV1V2CUsers(snmpV1V2Managers);
            }
        }
    }
    /**
     * Copies the managers in list order with 1-based indices, then pads with default rows up to
     * five. For example, 2 managers give rows 1 and 2 from the input and defaults at 3, 4 and 5.
     * With more than five managers the padding loop never runs and every manager is kept, so the
     * list can be longer than five.
     */
    @NotNull
    private List<ConfigSnmpV1V2CUser> getSnmpV1V2CUsers(final List<UpsConfiguration.SnmpV1V2cManager> snmpV1V2Managers) {
        final List<ConfigSnmpV1V2CUser> snmpV1V2CUsers = new ArrayList<>();
        for (int i = 0; i < snmpV1V2Managers.size(); i++) {
            final UpsConfiguration.SnmpV1V2cManager snmpV1V2cManager = snmpV1V2Managers.get(i);
            final ConfigSnmpV1V2CUser snmpV1V2CUser = new ConfigSnmpV1V2CUser();
            snmpV1V2CUser.setIndex(i + 1);
            snmpV1V2CUser.setEnable(Utils.booleanToBitValue(snmpV1V2cManager.getEnable()));
            snmpV1V2CUser.setIpAddress(snmpV1V2cManager.getIpAddress());
            snmpV1V2CUser.setReadCommunity(snmpV1V2cManager.getReadCommunity());
            snmpV1V2CUser.setWriteCommunity(snmpV1V2cManager.getWriteCommunity());
            snmpV1V2CUsers.add(snmpV1V2CUser);
        }
        // The loop starts at the input size, so padded indices continue right after the copied
        // ones.
        for (int i = snmpV1V2Managers.size(); i < 5; i++) {
            final ConfigSnmpV1V2CUser snmpV1V2CUser = getConfigSnmpV1V2CUser(i);
            snmpV1V2CUsers.add(snmpV1V2CUser);
        }
        return snmpV1V2CUsers;
    }
    private @NonNull ConfigSnmpV1V2CUser getConfigSnmpV1V2CUser(int i) {
        final ConfigSnmpV1V2CUser snmpV1V2CUser = new ConfigSnmpV1V2CUser();
        snmpV1V2CUser.setIndex(i + 1);
        snmpV1V2CUser.setEnable("0");
        snmpV1V2CUser.setIpAddress("0.0.0.0");
        snmpV1V2CUser.setReadCommunity("public");
        snmpV1V2CUser.setWriteCommunity("private");
        return snmpV1V2CUser;
    }

    /**
     * Follows the same clear-or-copy rules as the v1/v2c manager table, keyed on the clear-tables
     * entry "snmpV3Managers".
     */
    public List<ConfigSnmpV3User> convertSnmpV3Managers(final UpsConfiguration.SnmpManagement snmpManagement) {
        if (Objects.isNull(snmpManagement.getClearTables())) {
            final List<UpsConfiguration.SnmpV3Manager> snmpV3Managers = snmpManagement.getSnmpV3Managers();
            if (Objects.isNull(snmpV3Managers) || snmpV3Managers.isEmpty()) {
                return Collections.emptyList();
            }
            return getConfigSnmpV3Users(snmpV3Managers);
        } else {
            final List<ConfigSnmpV3User> snmpV3Users = new ArrayList<>();
            if (snmpManagement.getClearTables().stream().anyMatch(e -> "snmpV3Managers".equalsIgnoreCase(e))) {
                for (int i = 0; i < 5; i++) {
                    final ConfigSnmpV3User configSnmpV3User = getConfigSnmpV3User(i);
                    snmpV3Users.add(configSnmpV3User);
                }
                return snmpV3Users;
            } else {
                final List<UpsConfiguration.SnmpV3Manager> snmpV3Managers = snmpManagement.getSnmpV3Managers();
                if (Objects.isNull(snmpV3Managers) || snmpV3Managers.isEmpty()) {
                    return Collections.emptyList();
                }
                return getConfigSnmpV3Users(snmpV3Managers);
            }
        }
    }
    /**
     * Copies each v3 manager field by field. Username maps to userName and the privacy key and
     * algorithm map to privKey and privAlgorithm. It then pads to five rows exactly as the v1/v2c
     * version does, including keeping every entry when there are more than five.
     */
    @NotNull
    private List<ConfigSnmpV3User> getConfigSnmpV3Users(final List<UpsConfiguration.SnmpV3Manager> snmpV3Managers) {
        final List<ConfigSnmpV3User> snmpV3Users = new ArrayList<>();
        for (int i = 0; i < snmpV3Managers.size(); i++) {
            final UpsConfiguration.SnmpV3Manager snmpV3Manager = snmpV3Managers.get(i);
            final ConfigSnmpV3User snmpV3User = new ConfigSnmpV3User();
            snmpV3User.setIndex(i + 1);
            snmpV3User.setUserName(snmpV3Manager.getUsername());
            snmpV3User.setSecurityLevel(snmpV3Manager.getSecurityLevel());
            snmpV3User.setAuthPassword(snmpV3Manager.getAuthPassword());
            snmpV3User.setAuthAlgorithm(snmpV3Manager.getAuthAlgorithm());
            snmpV3User.setPrivKey(snmpV3Manager.getPrivacyKey());
            snmpV3User.setPrivAlgorithm(snmpV3Manager.getPrivacyAlgorithm());
            snmpV3User.setEnable(Utils.booleanToBitValue(snmpV3Manager.getEnable()));
            snmpV3Users.add(snmpV3User);
        }
        for (int i = snmpV3Managers.size(); i < 5; i++) {
            final ConfigSnmpV3User snmpV3User = getConfigSnmpV3User(i);
            snmpV3Users.add(snmpV3User);
        }
        return snmpV3Users;
    }
    /**
     * Builds the default v3 row: disabled, with an empty user name and secrets, and presets of
     * AuthPriv security, SHA authentication and AES128 privacy.
     */
    private @NonNull ConfigSnmpV3User getConfigSnmpV3User(int i) {
        final ConfigSnmpV3User snmpV3User = new ConfigSnmpV3User();
        snmpV3User.setIndex(i + 1);
        snmpV3User.setUserName("");
        snmpV3User.setSecurityLevel("AuthPriv");
        snmpV3User.setAuthPassword("");
        snmpV3User.setAuthAlgorithm("SHA");
        snmpV3User.setPrivKey("");
        snmpV3User.setPrivAlgorithm("AES128");
        snmpV3User.setEnable("0");
        return snmpV3User;
    }

    /**
     * Follows the same rules keyed on "snmpV1V2cTrapReceivers"; each v1/v2c receiver becomes a
     * ConfigSnmpV1Trap row.
     */
    public List<ConfigSnmpV1Trap> convertSnmpV1TrapReceivers(final UpsConfiguration.SnmpManagement snmpManagement) {
        if (Objects.isNull(snmpManagement.getClearTables())) {
            final List<UpsConfiguration.SnmpV1V2cTrapReceiver> snmpV1V2cTrapReceivers = snmpManagement.getSnmpV1V2cTrapReceivers();
            if (Objects.isNull(snmpV1V2cTrapReceivers) || snmpV1V2cTrapReceivers.isEmpty()) {
                return Collections.emptyList();
            }
            return getConfigSnmpV1Traps(snmpV1V2cTrapReceivers);
        } else {
            final List<ConfigSnmpV1Trap> snmpV1Traps = new ArrayList<>();
            if (snmpManagement.getClearTables().stream().anyMatch(e -> "snmpV1V2cTrapReceivers".equalsIgnoreCase(e))) {
                for (int i = 0; i < 5; i++) {
                    final ConfigSnmpV1Trap snmpV1Trap = getConfigSnmpV1Trap(i);
                    snmpV1Traps.add(snmpV1Trap);
                }
                return snmpV1Traps;
            } else {
                final List<UpsConfiguration.SnmpV1V2cTrapReceiver> snmpV1V2cTrapReceivers = snmpManagement.getSnmpV1V2cTrapReceivers();
                if (Objects.isNull(snmpV1V2cTrapReceivers) || snmpV1V2cTrapReceivers.isEmpty()) {
                    return Collections.emptyList();
                }
                return getConfigSnmpV1Traps(snmpV1V2cTrapReceivers);
            }
        }
    }
    @NotNull
    private List<ConfigSnmpV1Trap> getConfigSnmpV1Traps(final List<UpsConfiguration.SnmpV1V2cTrapReceiver> snmpV1V2cTrapReceivers) {
        final List<ConfigSnmpV1Trap> snmpV1Traps = new ArrayList<>();
        for (int i = 0; i < snmpV1V2cTrapReceivers.size(); i++) {
            final UpsConfiguration.SnmpV1V2cTrapReceiver v1V2cTrapReceiver = snmpV1V2cTrapReceivers.get(i);
            // Here the 1-based index goes through the constructor rather than a setter.
            final ConfigSnmpV1Trap snmpV1Trap = new ConfigSnmpV1Trap(i + 1);
            snmpV1Trap.setCommunity(v1V2cTrapReceiver.getCommunity());
            snmpV1Trap.setEnable(Utils.booleanToBitValue(v1V2cTrapReceiver.getEnable()));
            snmpV1Trap.setHost(v1V2cTrapReceiver.getHost());
            snmpV1Trap.setName(v1V2cTrapReceiver.getName());
            snmpV1Traps.add(snmpV1Trap);
        }
        for (int i = snmpV1V2cTrapReceivers.size(); i < 5; i++) {
            final ConfigSnmpV1Trap snmpV1Trap = getConfigSnmpV1Trap(i);
            snmpV1Traps.add(snmpV1Trap);
        }
        return snmpV1Traps;
    }
    /**
     * Builds the default trap row: disabled, with an empty community, host and name.
     */
    private @NonNull ConfigSnmpV1Trap getConfigSnmpV1Trap(int i) {
        final ConfigSnmpV1Trap snmpV1Trap = new ConfigSnmpV1Trap(i + 1);
        snmpV1Trap.setCommunity("");
        snmpV1Trap.setEnable("0");
        snmpV1Trap.setHost("");
        snmpV1Trap.setName("");
        return snmpV1Trap;
    }

    /**
     * Follows the same clear-or-copy rules keyed on "snmpV3TrapReceivers".
     */
    public List<ConfigSnmpV3Trap> convertSnmpV3TrapReceivers(final UpsConfiguration.SnmpManagement snmpManagement) {
        if (Objects.isNull(snmpManagement.getClearTables())) {
            final List<UpsConfiguration.SnmpV3TrapReceiver> snmpV3TrapReceivers = snmpManagement.getSnmpV3TrapReceivers();
            if (Objects.isNull(snmpV3TrapReceivers) || snmpV3TrapReceivers.isEmpty()) {
                return Collections.emptyList();
            }
            return getConfigSnmpV3Traps(snmpV3TrapReceivers);
        } else {
            final List<ConfigSnmpV3Trap> snmpV3Traps = new ArrayList<>();
            if (snmpManagement.getClearTables().stream().anyMatch(e -> "snmpV3TrapReceivers".equalsIgnoreCase(e))) {
                for (int i = 0; i < 5; i++) {
                    final ConfigSnmpV3Trap snmpV3Trap = getConfigSnmpV3Trap(i);
                    snmpV3Traps.add(snmpV3Trap);
                }
                return snmpV3Traps;
            } else {
                final List<UpsConfiguration.SnmpV3TrapReceiver> snmpV3TrapReceivers = snmpManagement.getSnmpV3TrapReceivers();
                if (Objects.isNull(snmpV3TrapReceivers) || snmpV3TrapReceivers.isEmpty()) {
                    return Collections.emptyList();
                }
                return getConfigSnmpV3Traps(snmpV3TrapReceivers);
            }
        }
    }
    /**
     * Builds rows like the v3 user table, but with a name and host instead of a user name; padding
     * and the over-five case behave the same.
     */
    @NotNull
    private List<ConfigSnmpV3Trap> getConfigSnmpV3Traps(final List<UpsConfiguration.SnmpV3TrapReceiver> snmpV3TrapReceivers) {
        final List<ConfigSnmpV3Trap> snmpV3Traps = new ArrayList<>();
        for (int i = 0; i < snmpV3TrapReceivers.size(); i++) {
            final UpsConfiguration.SnmpV3TrapReceiver v3TrapReceiver = snmpV3TrapReceivers.get(i);
            final ConfigSnmpV3Trap snmpV3Trap = new ConfigSnmpV3Trap();
            snmpV3Trap.setIndex(i + 1);
            snmpV3Trap.setName(v3TrapReceiver.getName());
            snmpV3Trap.setHost(v3TrapReceiver.getHost());
            snmpV3Trap.setSecurityLevel(v3TrapReceiver.getSecurityLevel());
            snmpV3Trap.setAuthPassword(v3TrapReceiver.getAuthPassword());
            snmpV3Trap.setAuthAlgorithm(v3TrapReceiver.getAuthAlgorithm());
            snmpV3Trap.setPrivKey(v3TrapReceiver.getPrivacyKey());
            snmpV3Trap.setPrivAlgorithm(v3TrapReceiver.getPrivacyAlgorithm());
            snmpV3Trap.setEnable(Utils.booleanToBitValue(v3TrapReceiver.getEnable()));
            snmpV3Traps.add(snmpV3Trap);
        }
        for (int i = snmpV3TrapReceivers.size(); i < 5; i++) {
            final ConfigSnmpV3Trap snmpV3Trap = getConfigSnmpV3Trap(i);
            snmpV3Traps.add(snmpV3Trap);
        }
        return snmpV3Traps;
    }
    /**
     * The default v3 trap row uses the same security presets as the default v3 user, with an empty
     * name and host.
     */
    private @NonNull ConfigSnmpV3Trap getConfigSnmpV3Trap(int i) {
        final ConfigSnmpV3Trap snmpV3Trap = new ConfigSnmpV3Trap();
        snmpV3Trap.setIndex(i + 1);
        snmpV3Trap.setName("");
        snmpV3Trap.setHost("");
        snmpV3Trap.setSecurityLevel("AuthPriv");
        snmpV3Trap.setAuthPassword("");
        snmpV3Trap.setAuthAlgorithm("SHA");
        snmpV3Trap.setPrivKey("");
        snmpV3Trap.setPrivAlgorithm("AES128");
        snmpV3Trap.setEnable("0");
        return snmpV3Trap;
    }
}
