/*
 * Holds an outlet-control value that is fixed at construction, and a reset-all-energy value that
 * can be changed later through its setter.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Data
@AllArgsConstructor
@RequiredArgsConstructor
public class ConfigOutletControl {
    private final String outletControl;
    @Setter
    private String resetAllEnergy;
}
