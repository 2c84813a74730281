/*
 * Lombok-backed bean that pairs an email address with an enable flag. Both are plain strings, so
 * enable is not a boolean.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ConfigSmtpUser {
    private String emailAddress;
    private String enable;
}
