/*
 * Converts the SNMP part of an El2p configuration request into device config objects: one agent
 * object, plus four tables for v1/v2c managers, v3 managers, v1/v2c trap receivers and v3 trap
 * receivers. Each table method follows the same path. If the request's clear-tables list names
 * that table (ignoring case), it returns five default rows. Otherwise it returns an empty list
 * when no entries are given, or maps the entries in order with 1-based indexes and pads with
 * default rows up to five. The class keeps no state and is reached through getInstance, and every
 * enable flag is turned into a bit value by Utils.booleanToBitValue.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigSnmpAgent;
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
     * Single shared converter; it has no fields, so concurrent callers share no mutable state.
     */
    private static final SnmpParamsConverter INSTANCE = new SnmpParamsConverter();

    public static SnmpParamsConverter getInstance()
    {
        return INSTANCE;
    }

    /**
     * Private constructor so that getInstance is the only way to obtain the converter.
     */
    private SnmpParamsConverter(){};

    /**
     * A null SNMP section yields null rather than an agent with empty fields, so callers must
     * check for null before applying the result.
     */
    public ConfigSnmpAgent convertSnmpConfiguration(El2pConfiguration.SnmpConfiguration snmpConfiguration )
    {
        if(Objects.isNull(snmpConfiguration))
        {
            return null;
        }

        return getSnmpAgent(snmpConfiguration);
    }

    @NotNull
    private ConfigSnmpAgent getSnmpAgent(El2pConfiguration.SnmpConfiguration snmp) {
        ConfigSnmpAgent snmpAgent = new ConfigSnmpAgent();
        snmpAgent.setEnable(Utils.booleanToBitValue(snmp.getEnable()));
        // Ports are stored as strings, e.g. port 161 becomes "161"; the null check keeps a missing
        // port as null instead of passing it to String.valueOf.
        snmpAgent.setPort(snmp.getSnmpPort() == null ? null : String.valueOf(snmp.getSnmpPort()));
        snmpAgent.setVersion(snmp.getSnmpVersion());
        snmpAgent.setTrapPort(snmp.getSnmpTrapPort() == null ? null : String.valueOf(snmp.getSnmpTrapPort()));
        return snmpAgent;
    }

    /**
     * The request must be non-null because getClearTables is called on it at once. A matching
     * clear-tables entry wins over any supplied managers, which are then ignored entirely.
     */
    public List<ConfigSnmpV1V2CUser> convertSnmpV1V2Managers(El2pConfiguration.SnmpManagement snmpManagement)
    {
        // Clear SNMPv1v2c managers if the SnmpManagement ClearTable list includes the value 'snmpV1V2cManagers'
        if (snmpManagement.getClearTables() != null) {
            List<ConfigSnmpV1V2CUser> snmpV1V2CUsers = new ArrayList<>();
            // Each entry is compared with equalsIgnoreCase, so "SNMPV1V2CMANAGERS" also clears the
            // table; a null entry in the list would throw a NullPointerException here.
            if (snmpManagement.getClearTables().stream().anyMatch(e -> e.equalsIgnoreCase("snmpV1V2cManagers"))) {
                for (int i = 0; i < 5; i++) {
                    ConfigSnmpV1V2CUser snmpV1V2CUser = getConfigSnmpV1V2CUser(i);
                    snmpV1V2CUsers.add(snmpV1V2CUser);
                }
                return snmpV1V2CUsers;
            }
        }

        List<El2pConfiguration.SnmpV1V2cManager> snmpV1V2Managers = snmpManagement.getSnmpV1V2cManagers();
        // Null and empty inputs both give an immutable empty list, which differs from the five
        // disabled rows returned by the clear path.
        if(Objects.isNull(snmpV1V2Managers) || snmpV1V2Managers.isEmpty())
        {
            return Collections.emptyList();
        }

        return getSnmpV1V2CUsers(snmpV1V2Managers);
    }

    /**
     * Maps managers in list order, and each slot index is its list position plus one. With two
     * managers, the first loop fills indexes 1 and 2, and the second loop starts at 2 and adds
     * default rows with indexes 3 to 5. With more than five managers, every one is mapped and the
     * padding loop never runs, so the list is longer than five.
     */
    @NotNull
    private List<ConfigSnmpV1V2CUser> getSnmpV1V2CUsers(List<El2pConfiguration.SnmpV1V2cManager> snmpV1V2Managers) {
        List<ConfigSnmpV1V2CUser> snmpV1V2CUsers = new ArrayList<>();
        //TODO: what if managers exceeds 5?
        for(int i=0; i<snmpV1V2Managers.size(); i++)
        {
            El2pConfiguration.SnmpV1V2cManager snmpV1V2cManager = snmpV1V2Managers.get(i);
            ConfigSnmpV1V2CUser snmpV1V2CUser = new ConfigSnmpV1V2CUser();
            snmpV1V2CUser.setIndex(i + 1);
            snmpV1V2CUser.setEnable(Utils.booleanToBitValue(snmpV1V2cManager.getEnable()));
            snmpV1V2CUser.setIpAddress(snmpV1V2cManager.getIpAddress());
            snmpV1V2CUser.setReadCommunity(snmpV1V2cManager.getReadCommunity());
            snmpV1V2CUser.setWriteCommunity(snmpV1V2cManager.getWriteCommunity());
            snmpV1V2CUsers.add(snmpV1V2CUser);
        }

        //loop through remaining 5 config users and create empty
        for(int i=snmpV1V2Managers.size(); i<5; i++)
        {
            ConfigSnmpV1V2CUser snmpV1V2CUser = getConfigSnmpV1V2CUser(i);
            snmpV1V2CUsers.add(snmpV1V2CUser);
        }
        return snmpV1V2CUsers;
    }

    /**
     * Takes a 0-based slot and stores it as index i+1. Both the clear path and the padding loop
     * use this method, so cleared and unused slots end up identical and disabled.
     */
    private @NonNull ConfigSnmpV1V2CUser getConfigSnmpV1V2CUser(int i) {
        ConfigSnmpV1V2CUser snmpV1V2CUser = new ConfigSnmpV1V2CUser();
        snmpV1V2CUser.setIndex(i+1);
        snmpV1V2CUser.setEnable("0");
        snmpV1V2CUser.setIpAddress("0.0.0.0");
        snmpV1V2CUser.setReadCommunity("public");
        snmpV1V2CUser.setWriteCommunity("private");
        return snmpV1V2CUser;
    }

    /**
     * Same flow as the v1/v2c manager conversion, but keyed on the clear-tables value
     * "snmpV3Managers".
     */
    public List<ConfigSnmpV3User> convertSnmpV3Managers(El2pConfiguration.SnmpManagement snmpManagement)
    {
        // Clear Snmp v3 Managers if the SnmpManagement ClearTable list includes the value 'snmpV3Managers'
        if (snmpManagement.getClearTables() != null) {
            List<ConfigSnmpV3User> snmpV3Users = new ArrayList<>();
            if (snmpManagement.getClearTables().stream().anyMatch(e -> e.equalsIgnoreCase("snmpV3Managers"))) {
                for (int i = 0; i < 5; i++) {
                    ConfigSnmpV3User configSnmpV3User = getConfigSnmpV3User(i);
                    snmpV3Users.add(configSnmpV3User);
                }
                return snmpV3Users;
            }
        }

        List<El2pConfiguration.SnmpV3Manager> snmpV3Managers = snmpManagement.getSnmpV3Managers();
        if(Objects.isNull(snmpV3Managers) || snmpV3Managers.isEmpty())
        {
            return Collections.emptyList();
        }

        return getConfigSnmpV3Users(snmpV3Managers);
    }

    /**
     * Copies each v3 manager field by field (username into userName, privacyKey into privKey) with
     * index i+1, then pads to five rows with defaults in the same way as the v1/v2c table.
     */
    @NotNull
    private List<ConfigSnmpV3User> getConfigSnmpV3Users(List<El2pConfiguration.SnmpV3Manager> snmpV3Managers) {
        List<ConfigSnmpV3User> snmpV3Users = new ArrayList<>();
        //TODO: what if managers exceeds 5?
        for (int i = 0; i < snmpV3Managers.size(); i++) {
            El2pConfiguration.SnmpV3Manager snmpV3Manager = snmpV3Managers.get(i);
            ConfigSnmpV3User snmpV3User = new ConfigSnmpV3User();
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
            ConfigSnmpV3User snmpV3User = getConfigSnmpV3User(i);
            snmpV3Users.add(snmpV3User);
        }
        return snmpV3Users;
    }

    /**
     * The default v3 user is disabled and has blank credentials, but it still names AuthPriv, SHA
     * and AES128, so a cleared slot carries those settings rather than empty ones.
     */
    private @NonNull ConfigSnmpV3User getConfigSnmpV3User(int i) {
        ConfigSnmpV3User snmpV3User = new ConfigSnmpV3User();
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
     * Keyed on "snmpV1V2cTrapReceivers" while producing ConfigSnmpV1Trap rows; otherwise it
     * follows the same clear, empty and map-and-pad flow as the manager tables.
     */
    public List<ConfigSnmpV1Trap> convertSnmpV1TrapReceivers(El2pConfiguration.SnmpManagement snmpManagement)
    {
        // Clear Snmp V1 TrapReceivers if the SnmpManagement ClearTable list includes the value 'snmpV1V2cTrapReceivers'
        if (snmpManagement.getClearTables() != null) {
            List<ConfigSnmpV1Trap> snmpV1Traps = new ArrayList<>();
            if (snmpManagement.getClearTables().stream().anyMatch(
                    e -> e.equalsIgnoreCase("snmpV1V2cTrapReceivers"))) {
                for (int i = 0; i < 5; i++) {
                    ConfigSnmpV1Trap snmpV1Trap = getConfigSnmpV1Trap(i);
                    snmpV1Traps.add(snmpV1Trap);
                }
                return snmpV1Traps;
            }
        }

        List<El2pConfiguration.SnmpV1V2cTrapReceiver> v1V2cTrapReceivers = snmpManagement.getSnmpV1V2cTrapReceivers();
        if(Objects.isNull(v1V2cTrapReceivers) || v1V2cTrapReceivers.isEmpty())
        {
            return Collections.emptyList();
        }

        return getConfigSnmpV1Traps(v1V2cTrapReceivers);
    }

    /**
     * The slot index goes through the ConfigSnmpV1Trap constructor rather than a setter, still as
     * list position plus one; padding fills the slots from size up to five.
     */
    @NotNull
    private List<ConfigSnmpV1Trap> getConfigSnmpV1Traps(List<El2pConfiguration.SnmpV1V2cTrapReceiver> v1V2cTrapReceivers) {
        List<ConfigSnmpV1Trap> snmpV1Traps = new ArrayList<>();
        //TODO: what if receivers exceed 5?
        for(int i=0; i<v1V2cTrapReceivers.size(); i++)
        {
            El2pConfiguration.SnmpV1V2cTrapReceiver v1V2cTrapReceiver = v1V2cTrapReceivers.get(i);
            ConfigSnmpV1Trap snmpV1Trap = new ConfigSnmpV1Trap(i+1);
            snmpV1Trap.setCommunity(v1V2cTrapReceiver.getCommunity());
            snmpV1Trap.setEnable(Utils.booleanToBitValue(v1V2cTrapReceiver.getEnable()));
            snmpV1Trap.setHost(v1V2cTrapReceiver.getHost());
            snmpV1Trap.setName(v1V2cTrapReceiver.getName());
            snmpV1Traps.add(snmpV1Trap);
        }

        for(int i=v1V2cTrapReceivers.size(); i<5; i++)
        {
            ConfigSnmpV1Trap snmpV1Trap = getConfigSnmpV1Trap(i);
            snmpV1Traps.add(snmpV1Trap);
        }
        return snmpV1Traps;
    }

    /**
     * The default trap row has empty community, host and name and is disabled, and its index is
     * again i+1 for a 0-based slot.
     */
    private @NonNull ConfigSnmpV1Trap getConfigSnmpV1Trap(int i) {
        ConfigSnmpV1Trap snmpV1Trap = new ConfigSnmpV1Trap(i+1);
        snmpV1Trap.setCommunity("");
        snmpV1Trap.setEnable("0");
        snmpV1Trap.setHost("");
        snmpV1Trap.setName("");
        return snmpV1Trap;
    }

    /**
     * Same flow as the other tables, keyed on the clear-tables value "snmpV3TrapReceivers".
     */
    public List<ConfigSnmpV3Trap> convertSnmpV3TrapReceivers(El2pConfiguration.SnmpManagement snmpManagement)
    {
        if (snmpManagement.getClearTables() != null) {
            List<ConfigSnmpV3Trap> snmpV3Traps = new ArrayList<>();
            if (snmpManagement.getClearTables().stream().anyMatch(
                    e -> e.equalsIgnoreCase("snmpV3TrapReceivers"))) {
                for (int i = 0; i < 5; i++) {
                    ConfigSnmpV3Trap snmpV3Trap = getConfigSnmpV3Trap(i);
                    snmpV3Traps.add(snmpV3Trap);
                }
                return snmpV3Traps;
            }
        }

        List<El2pConfiguration.SnmpV3TrapReceiver> v3TrapReceivers = snmpManagement.getSnmpV3TrapReceivers();
        if(Objects.isNull(v3TrapReceivers) || v3TrapReceivers.isEmpty())
        {
            return Collections.emptyList();
        }

        return getConfigSnmpV3Traps(v3TrapReceivers);
    }

    /**
     * Maps name, host, security level, the auth pair and the privacy pair (privacyKey into
     * privKey) per receiver, with index i+1, then pads to five with defaults.
     */
    @NotNull
    private List<ConfigSnmpV3Trap> getConfigSnmpV3Traps(List<El2pConfiguration.SnmpV3TrapReceiver> v3TrapReceivers) {
        List<ConfigSnmpV3Trap> snmpV3Traps = new ArrayList<>();
        //TODO: what if receivers exceed 5?
        for (int i = 0; i < v3TrapReceivers.size(); i++) {
            El2pConfiguration.SnmpV3TrapReceiver v3TrapReceiver = v3TrapReceivers.get(i);
            ConfigSnmpV3Trap snmpV3Trap = new ConfigSnmpV3Trap();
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

        for (int i = v3TrapReceivers.size(); i < 5; i++) {
            ConfigSnmpV3Trap snmpV3Trap = getConfigSnmpV3Trap(i);
            snmpV3Traps.add(snmpV3Trap);
        }
        return snmpV3Traps;
    }

    /**
     * Uses the same security defaults as the default v3 user (AuthPriv, SHA, AES128, disabled),
     * plus an empty name and host.
     */
    private @NonNull ConfigSnmpV3Trap getConfigSnmpV3Trap(int i) {
        ConfigSnmpV3Trap snmpV3Trap = new ConfigSnmpV3Trap();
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
