package com.cytatix.model.request;

import com.cytatix.model.configuration.DeviceConfiguration;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A request to apply a device configuration, with the credentials to log in to the device.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigurationRequest implements Serializable {
    private DeviceConfiguration deviceConfiguration;
    private boolean updateDefaultPassword;
    private String username;
    private String password;
}
