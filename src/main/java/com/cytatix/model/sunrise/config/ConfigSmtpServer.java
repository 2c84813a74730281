/*
 * Mutable holder for SMTP server settings; Lombok generates getters, setters, equals, hashCode,
 * toString, a builder, and both an empty and an all-fields constructor.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ConfigSmtpServer {
    private String server;
    /**
     * Port, retry count and retry interval are strings, so any numeric parsing happens wherever
     * they are read.
     */
    private String port;
    private String fromAddr;
    private String username;
    private String password;
    private String numRetry;
    private String retryInterval;
    private String security;
    private String authentication;
}
