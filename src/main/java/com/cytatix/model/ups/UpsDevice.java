/*
 * Holds six nullable descriptive strings for one UPS, such as model and serialNumber, in a mutable
 * Lombok bean.
 */
package com.cytatix.model.ups;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UpsDevice {
    private String manufacturer;
    private String model;
    private String serialNumber;
    private String version;
    private String batteryType;
    private String topology;
}
