package com.cytatix.model.configuration;

import com.cytatix.model.DeviceIdentificationDTO;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A device's configuration as JSON text, with the identification of the device it is for.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceConfiguration implements Serializable {
    private String deviceModel;
    private DeviceIdentificationDTO deviceIdentificationDTO;
    private String configuration;
}
