/*
 * Spring component that exposes UPS capacity limits read from application properties, with Lombok
 * generating a getter for each one. Generators use these values as fixed slot counts, for example
 * the number of role and user entries to fill. The first eight limits have no fallback and must be
 * defined.
 */
package com.cytatix.configuration.ups;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Getter
@Component
public class UpsProperties {
    @Value("${ups.max.email.recipients}")
    private int maxEmailRecipients;

    @Value("${ups.max.snmp_v1_v2.users}")
    private int maxSnmpV1V2Users;

    @Value("${ups.max.snmp_v3.users}")
    private int maxSnmpV3Users;

    @Value("${ups.max.snmp_v1_v2.traps}")
    private int maxSnmpV1V2Traps;

    @Value("${ups.max.snmp_v3.traps}")
    private int maxSnmpV3Traps;

    @Value("${ups.max.users}")
    private int maxUsers;

    @Value("${ups.max.roles}")
    private int maxRoles;

    @Value("${ups.max.cards}")
    private int maxCards;

    /**
     * The value after the colon is a fallback, used only when the property is not defined.
     */
    @Value("${ups.max.shutdown.groups:5}")
    private int maxShutdownGroups;

    @Value("${ups.max.smart.loads:20}")
    private int maxSmartLoads;

    @Value("${ups.max.scheduled.shutdowns:10}")
    private int maxScheduledShutdowns;

}
