/*
 * Holds rack access settings as plain strings; Lombok generates accessors, equality, an empty
 * constructor and an all-field constructor.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConfigRackAccess {
    private String aisleControl;
    private String autoLockTime;
    private String doorOpenTime;
    private String maxDoorOpenTime;
    private String authMode;
}
