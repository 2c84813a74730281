/*
 * Holds two DNS server entries as strings; either may stay null when unset.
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
public class ConfigDNS {
   private String dnsServer1;
   private String dnsServer2;
}
