/*
 * Checks a UPS configuration request against count limits from a properties object, and against
 * the outlet groups the target device reports. The public entry point runs four section checks in
 * a fixed order. Each check appends messages to one shared list instead of throwing, so a single
 * failure reports every problem found. Only after all four checks have run is one exception thrown
 * carrying the whole list. Every count error is built from one shared format string, so they all
 * read the same way.
 */
package com.cytatix.configuration;

import com.cytatix.configuration.ups.UpsProperties;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;
import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.ups.UpsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class UpsConfigurationValidator {

    /**
     * Arguments are entity label, limit and actual count; for example ("users", 5, 7) gives
     * "Maximum number of users exceeded (max. 5), but was 7."
     */
    public static final String MAXIMUM_ENTITIES_EXCEEDED = "Maximum number of %s exceeded (max. %d), but was %d.";

    /**
     * A null configuration passes with no checks at all. upsDeviceInfo is dereferenced only when
     * control management has a non-null outlet group list, so a null device info passes otherwise.
     * Messages appear grouped in call order: email, SNMP, control management, then user accounts.
     */
    public static void validateRequest(UpsDeviceInfo upsDeviceInfo, UpsConfiguration upsConfiguration,
                                       UpsProperties properties) {

        if (upsConfiguration == null) {

            return;
        }

        // Shared by all four section checks; if it is still empty after they run, the request is
        // accepted and the method returns normally.
        List<String> validationExceptions = new ArrayList<>();
        validateEmailSetup(upsConfiguration, validationExceptions, properties);
        validateSnmp(upsConfiguration, validationExceptions, properties);
        validateControlManagement(upsDeviceInfo, upsConfiguration, validationExceptions, properties);
        validateUserAccounts(upsConfiguration, validationExceptions, properties);

        if (!validationExceptions.isEmpty()) {

            throw new ConfigurationValidationException(validationExceptions);
        }
    }

    private static void validateUserAccounts(UpsConfiguration upsConfiguration,
                                             List<String> validationExceptions,
                                             UpsProperties properties) {

        UpsConfiguration.UserAccounts userAccounts = upsConfiguration.getUserAccounts();

        if (userAccounts != null) {

            List<UpsConfiguration.User> users = userAccounts.getUsers();

            // Each limit is an inclusive maximum: with a limit of 5, five users pass and six add a
            // message. A null list is treated as absent and never reported. Users and roles are
            // checked independently, so both can add a message in one call.
            if (users != null && users.size() > properties.getMaxUsers()) {

                validationExceptions.add(maxEntities("users",
                        properties.getMaxUsers(),
                        users.size()));
            }

            List<UpsConfiguration.Role> roles = userAccounts.getRoles();

            if (roles != null && roles.size() > properties.getMaxRoles()) {

                validationExceptions.add(maxEntities("roles",
                        properties.getMaxRoles(),
                        roles.size()));
            }
        }
    }

    private static void validateSnmp(UpsConfiguration upsConfiguration,
                                     List<String> validationExceptions,
                                     UpsProperties properties) {

        UpsConfiguration.SnmpManagement snmpManagement = upsConfiguration.getSnmpManagement();

        if (snmpManagement != null) {

            // Each of the four SNMP lists is compared against its own limit on its own, and a null
            // list is skipped. One request can therefore add up to four messages here.
            if (snmpManagement.getSnmpV1V2cManagers() != null &&
                    snmpManagement.getSnmpV1V2cManagers().size() > properties.getMaxSnmpV1V2Users()) {

                validationExceptions.add(maxEntities("snmp v1/v2c managers",
                        properties.getMaxSnmpV1V2Users(),
                        snmpManagement.getSnmpV1V2cManagers().size()));
            }

            if (snmpManagement.getSnmpV3Managers() != null &&
                    snmpManagement.getSnmpV3Managers().size() > properties.getMaxSnmpV3Users()) {

                validationExceptions.add(maxEntities("snmp v3 managers",
                        properties.getMaxSnmpV3Users(),
                        snmpManagement.getSnmpV3Managers().size()));
            }

            if (snmpManagement.getSnmpV1V2cTrapReceivers() != null &&
                    snmpManagement.getSnmpV1V2cTrapReceivers().size() > properties.getMaxSnmpV1V2Traps()) {

                validationExceptions.add(maxEntities("snmp v1/v2 trap receivers",
                        properties.getMaxSnmpV1V2Traps(),
                        snmpManagement.getSnmpV1V2cTrapReceivers().size()));
            }

            if (snmpManagement.getSnmpV3TrapReceivers() != null &&
                    snmpManagement.getSnmpV3TrapReceivers().size() > properties.getMaxSnmpV3Traps()) {

                validationExceptions.add(maxEntities("snmp v3 trap receivers",
                        properties.getMaxSnmpV3Traps(),
                        snmpManagement.getSnmpV3TrapReceivers().size()));
            }
        }
    }

    private static void validateControlManagement(UpsDeviceInfo upsDeviceInfo, UpsConfiguration upsConfiguration,
                                                  List<String> validationExceptions,
                                                  UpsProperties properties) {

        UpsConfiguration.ControlManage controlManage = upsConfiguration.getControlManage();

        if (controlManage != null) {

            if (controlManage.getOutletGroups() != null) {

                // The device's supported indexes. Null is treated as an empty list, so every
                // requested group then fails and its message shows "[]" as the supported set.
                List<Integer> outletGroupIndexes = upsDeviceInfo.getOutletGroupIndexes() == null ? List.of()
                        : upsDeviceInfo.getOutletGroupIndexes();

                for (UpsConfiguration.OutletGroup outletGroup : controlManage.getOutletGroups()) {

                    // Null entries are skipped silently rather than reported as invalid.
                    if (outletGroup == null) {

                        continue;
                    }

                    Integer outletGroupIndex = outletGroup.getGroup();

                    // Null or below 1 is reported as an invalid index without looking at the
                    // device. Only indexes of 1 or more are checked against the supported list.
                    // For example, with supported [1, 2], group 3 gives "Outlet group 3 is not
                    // supported by this UPS. Supported outlet groups: [1, 2]." Each bad entry adds
                    // its own message, including repeats of the same index.
                    if (outletGroupIndex == null || outletGroupIndex < 1) {

                        validationExceptions.add("Invalid index %s for outlet group".formatted(outletGroupIndex));

                    } else if (!outletGroupIndexes.contains(outletGroupIndex)) {

                        validationExceptions.add(("Outlet group %d is not supported by this UPS."
                                + " Supported outlet groups: %s.").formatted(outletGroupIndex, outletGroupIndexes));
                    }
                }
            }

            // Unlike outlet groups, the remaining control lists are checked only by size, never by
            // content.
            if (controlManage.getShutdownGroups() != null &&
                    controlManage.getShutdownGroups().size() > properties.getMaxShutdownGroups()) {

                validationExceptions.add(maxEntities("shutdown groups",
                        properties.getMaxShutdownGroups(),
                        controlManage.getShutdownGroups().size()));
            }

            if (controlManage.getSmartLoads() != null &&
                    controlManage.getSmartLoads().size() > properties.getMaxSmartLoads()) {

                validationExceptions.add(maxEntities("smart loads",
                        properties.getMaxSmartLoads(),
                        controlManage.getSmartLoads().size()));
            }

            if (controlManage.getScheduledShutdown() != null &&
                    controlManage.getScheduledShutdown().size() > properties.getMaxScheduledShutdowns()) {

                validationExceptions.add(maxEntities("scheduled shutdowns",
                        properties.getMaxScheduledShutdowns(),
                        controlManage.getScheduledShutdown().size()));
            }
        }
    }

    private static void validateEmailSetup(UpsConfiguration upsConfiguration,
                                           List<String> validationExceptions,
                                           UpsProperties properties) {

        UpsConfiguration.EmailSetup emailSetup = upsConfiguration.getEmailSetup();

        // Only the number of recipients is checked. A null section or a null recipient list
        // passes.
        if (emailSetup != null && emailSetup.getEmailRecipients() != null &&
                emailSetup.getEmailRecipients().size() > properties.getMaxEmailRecipients()) {

            validationExceptions.add(maxEntities("email recipients",
                    properties.getMaxEmailRecipients(),
                    emailSetup.getEmailRecipients().size()));
        }
    }

    /**
     * Fills the shared format string through String.formatted. The limit and the count must be
     * ints to match its %d placeholders, or formatting throws.
     */
    public static String maxEntities(String entity, int max, int actual) {

        return MAXIMUM_ENTITIES_EXCEEDED.formatted(entity, max, actual);
    }
}
