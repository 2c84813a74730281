/*
 * Holds only the two DNS server strings, with accessors but no builder or all-args constructor.
 */
package com.cytatix.model.sunrise.config;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@NoArgsConstructor
public class ConfigDnsServer
{
    @Setter
    private String dnsServer1;
    @Setter
    private String dnsServer2;
}
