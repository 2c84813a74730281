/*
 * Holds one smart-load entry of a config file, with every setting kept as a string and an index
 * that stays out of JSON. Instances come from the builder or from the one-argument constructor
 * that sets only the index. Lombok adds getters, setters for the non-final fields, equals,
 * hashCode and toString.
 */
package com.cytatix.model.ups.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;

// smartLoad list for config file
@RequiredArgsConstructor
@Data
public class ConfigSmartLoad {
    @JsonIgnore
    final private int loadIndex;
    private String enable;
    private String name;
    private String group;
    private String shutdownDelay;
    private String address;
    private String method;
    private String userName;
    private String serverHash;
    private String command;
    private String verifyConnection;
    private String manualShutdown;

    @Builder
    public ConfigSmartLoad(int loadIndex, String enable, String name, String group, String shutdownDelay, String address, String method, String userName, String serverHash, String command, String verifyConnection, String manualShutdown) {
        this.loadIndex = loadIndex;
        this.enable = enable;
        this.name = name;
        this.group = group;
        this.shutdownDelay = shutdownDelay;
        this.address = address;
        this.method = method;
        this.userName = userName;
        this.serverHash = serverHash;
        this.command = command;
        this.verifyConnection = verifyConnection;
        this.manualShutdown = manualShutdown;
    }
}
