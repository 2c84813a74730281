/*
 * Holds the SMTP server settings of a config file, with every value kept as a string, even port,
 * retry count and interval. Instances come empty from the no-argument constructor and are then
 * filled through Lombok setters, or are fully set through the builder on the all-field
 * constructor.
 */
package com.cytatix.model.ups.config;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

// smtp server for config file
@NoArgsConstructor
@Data
public class ConfigSmtpServer {
    private String server;
    private String port;
    private String fromAddr;
    private String username;
    private String password;
    private String numRetry;
    private String retryInterval;
    private String security;
    private String authentication;

    @Builder
    public ConfigSmtpServer(String server, String port, String fromAddr, String username, String password, String numRetry, String retryInterval, String security, String authentication) {
        this.server = server;
        this.port = port;
        this.fromAddr = fromAddr;
        this.username = username;
        this.password = password;
        this.numRetry = numRetry;
        this.retryInterval = retryInterval;
        this.security = security;
        this.authentication = authentication;
    }
}
