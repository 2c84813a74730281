package com.cytatix.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Names the device model (EL2P, UPS, ES2P) that the configuration services are routed on.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceIdentificationDTO implements Serializable {
    private String deviceModel;
}
