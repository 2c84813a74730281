/*
 * Holds LDAP connection, search and TLS settings as strings; Lombok generates accessors, equals,
 * hashCode, toString and a builder for assembling instances.
 */
package com.cytatix.model.sunrise.config;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ConfigLDAP {
    /**
     * Flags and numbers such as enable, port and timeout are plain text too; nothing here parses
     * or validates them.
     */
    private String enable;
    private String server;
    private String port;
    private String ldapType;
    private String baseDN;
    private String searchUserDN;
    private String loginNameAttr;
    private String userEntryObjectClass;
    private String timeout;
    private String security;
    private String verifyServer;
    private String provideClient;
    private String serverCertificate;
    private String clientCertificate;
    private String clientKey;
    private String clientKeyPass;
    private String bindPass;
}
