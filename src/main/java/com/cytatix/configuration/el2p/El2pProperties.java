/*
 * Spring component that exposes El2p count limits read from application properties at injection
 * time. No @Value here has a default, so a missing key makes bean creation fail.
 */
package com.cytatix.configuration.el2p;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Getter
public class El2pProperties {

    /**
     * Values are parsed as int, so a non-numeric property also fails injection.
     */
    @Value("${el2p.max.email.recipients}")
    private int maxEmailRecipients;
    @Value("${el2p.max.snmp_v1_v2.users}")
    private int maxSnmpV1V2Users;
    @Value("${el2p.max.snmp_v3.users}")
    private int maxSnmpV3Users;
    @Value("${el2p.max.snmp_v1_v2.traps}")
    private int maxSnmpV1V2Traps;
    @Value("${el2p.max.snmp_v3.traps}")
    private int maxSnmpV3Traps;
    @Value("${el2p.max.users}")
    private int maxUsers;
    @Value("${el2p.max.roles}")
    private int maxRoles;
    @Value("${el2p.max.cards}")
    private int maxCards;

}
