/*
 * Holds the beacon's function and color settings as strings, buildable or settable field by field.
 */
package com.cytatix.model.ups.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ConfigBeacon {
   private String beaconFunction;
   private String beaconColor;
}
