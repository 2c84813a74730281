/*
 * Mutable holder of connection details, a default-password flag, and either a typed Configuration
 * or raw file bytes; Lombok generates its builder, accessors and both constructors.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.model.configuration.Configuration;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ConfigureParams<T extends Configuration> {
    private String ipAddress;
    private String userName;
    private String password;
    private boolean updateDefaultPassword;
    private T configuration;
    private byte[] fileBytes;
}
