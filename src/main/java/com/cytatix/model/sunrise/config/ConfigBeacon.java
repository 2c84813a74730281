/*
 * Carries a beacon's function and color as strings, with Lombok-generated accessors, equality, a
 * builder and constructors.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class ConfigBeacon
{
    @Setter
    private String beaconFunction;
    @Setter
    private String beaconColor;
}
