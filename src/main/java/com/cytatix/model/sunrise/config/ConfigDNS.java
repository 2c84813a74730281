/*
 * Groups two DNS server values with a hostname and domain name as strings; Lombok generates
 * accessors, equality, a builder and both constructors.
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
public class ConfigDNS
{
    @Setter
    private String dnsServer1;
    @Setter
    private String dnsServer2;
    @Setter
    private String hostname;
    @Setter
    private String domainname;
}
