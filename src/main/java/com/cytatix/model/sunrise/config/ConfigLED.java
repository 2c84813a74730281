/*
 * Wraps one status LED color string; Lombok adds accessors and a one-argument constructor.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ConfigLED {
    private String statusLEDColor;
}
