/*
 * Pairs one email address with its enable flag, both strings, for SMTP users.
 */
package com.cytatix.model.ups.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

// smtp user for config file
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ConfigSmtpUser {
    private String emailAddress;
    private String enable;
}
