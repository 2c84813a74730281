/*
 * Checks a configuration against count limits before it is accepted. PDU, breaker, outlet and
 * phase-threshold counts are checked against the hardware description in SunrisePduInfo. Email,
 * SNMP and user-account list sizes are checked against limits from El2pProperties. validateRequest
 * creates one message list and passes it through each section check in turn; the checks only
 * append formatted messages and never throw, so every violation is collected. Once all sections
 * have run, a non-empty list is raised as a single ConfigurationValidationException. Null sections
 * and null lists are skipped, so a partial configuration is judged only on what it contains.
 */
package com.cytatix.configuration;

import com.cytatix.configuration.el2p.El2pProperties;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.configuration.el2p.El2pConfiguration.EmailSetup;
import com.cytatix.model.configuration.el2p.El2pConfiguration.Pdu;
import com.cytatix.model.configuration.el2p.El2pConfiguration.PhaseActivePowerThreshold;
import com.cytatix.model.configuration.el2p.El2pConfiguration.PhaseApparentPowerThreshold;
import com.cytatix.model.configuration.el2p.El2pConfiguration.PhaseCurrentThreshold;
import com.cytatix.model.configuration.el2p.El2pConfiguration.PhaseVoltageThreshold;
import com.cytatix.model.configuration.el2p.El2pConfiguration.PowerStrip;
import com.cytatix.model.configuration.el2p.El2pConfiguration.Role;
import com.cytatix.model.configuration.el2p.El2pConfiguration.SnmpManagement;
import com.cytatix.model.configuration.el2p.El2pConfiguration.User;
import com.cytatix.model.configuration.el2p.El2pConfiguration.UserAccounts;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;
import com.cytatix.model.sunrise.SunrisePdu;
import com.cytatix.model.sunrise.SunrisePduInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SunriseConfigurationValidator {

    /**
     * Placeholders are filled in the order entity, max, actual. For example, ("users", 5, 7) gives
     * "Maximum number of users exceeded (max. 5), but was 7."
     */
    public static final String MAXIMUM_ENTITIES_EXCEEDED = "Maximum number of %s exceeded (max. %d), but was %d.";
    /**
     * Placeholders are filled in the order entity, PDU index, max, actual, so callers must pass
     * the 1-based PDU index before the limit.
     */
    public static final String MAXIMUM_ENTITIES_IN_PDU_EXCEEDED = "Maximum number of %s exceeded in pdu %d (max. %d), but was %d.";


    /**
     * The section checks run in a fixed order: power strip, email, SNMP, users. The messages in
     * the exception follow that order. sunrisePduInfo is read only when the configuration has a
     * power strip with a non-null PDU list.
     */
    public static void validateRequest(final SunrisePduInfo sunrisePduInfo,
                                       final El2pConfiguration el2pConfiguration,
                                       final El2pProperties el2pProperties) {
        // A missing configuration has nothing to check, so the method returns without an exception
        // rather than failing.
        if (el2pConfiguration == null) {
            return;
        }
        // This is the shared accumulator that every section check appends to.
        final List<String> validationExceptions = new ArrayList<>();
        // Power strip
        validatePowerStrip(sunrisePduInfo, el2pConfiguration, validationExceptions);
        // Email setup
        validateEmailSetup(el2pConfiguration, validationExceptions, el2pProperties);

        // SNMP
        validateSnmp(el2pConfiguration, validationExceptions, el2pProperties);

        // User accounts
        validateUserAccounts(el2pConfiguration, validationExceptions, el2pProperties);
        // The method throws only when at least one message was added, so a configuration within
        // all limits passes silently.
        if (!validationExceptions.isEmpty()) {
            throw new ConfigurationValidationException(validationExceptions);
        }
    }

    /**
     * All comparisons use strict greater-than, so a list with exactly the maximum number of
     * entries passes, and so does an empty list. Users and roles are checked independently, so
     * both can add a message.
     */
    private static void validateUserAccounts(final El2pConfiguration el2pConfiguration,
                                             final List<String> validationExceptions,
                                             final El2pProperties el2pProperties) {
        final UserAccounts userAccounts = el2pConfiguration.getUserAccounts();
        if (userAccounts != null) {
            final List<User> users = userAccounts.getUsers();
            if (users != null && users.size() > el2pProperties.getMaxUsers()) {
                validationExceptions.add(maxEntities("users", el2pProperties.getMaxUsers(), users.size()));
            }
            final List<Role> roles = userAccounts.getRoles();
            if (roles != null && roles.size() > el2pProperties.getMaxRoles()) {
                validationExceptions.add(maxEntities("roles", el2pProperties.getMaxRoles(), roles.size()));
            }
        }
    }

    /**
     * Each of the four SNMP lists is compared with its own limit, and each list over its limit
     * adds its own message. For example, both manager lists over their limits add two messages.
     */
    private static void validateSnmp(final El2pConfiguration el2pConfiguration,
                                     final List<String> validationExceptions,
                                     final El2pProperties el2pProperties) {
        final SnmpManagement snmpManagement = el2pConfiguration.getSnmpManagement();
        if (snmpManagement != null) {
            if (snmpManagement.getSnmpV1V2cManagers() != null && snmpManagement.getSnmpV1V2cManagers().size() > el2pProperties.getMaxSnmpV1V2Users()) {
                validationExceptions.add(maxEntities("snmp v1/v2c managers", el2pProperties.getMaxSnmpV1V2Users(), snmpManagement.getSnmpV1V2cManagers().size()));
            }

            if (snmpManagement.getSnmpV3Managers() != null && snmpManagement.getSnmpV3Managers().size() > el2pProperties.getMaxSnmpV3Users()) {
                validationExceptions.add(maxEntities("snmp v3 managers", el2pProperties.getMaxSnmpV3Users(), snmpManagement.getSnmpV3Managers().size()));
            }

            if (snmpManagement.getSnmpV1V2cTrapReceivers() != null && snmpManagement.getSnmpV1V2cTrapReceivers().size() > el2pProperties.getMaxSnmpV1V2Traps()) {
                validationExceptions.add(maxEntities("snmp v1/v2 trap receivers", el2pProperties.getMaxSnmpV1V2Traps(), snmpManagement.getSnmpV1V2cTrapReceivers().size()));
            }

            if (snmpManagement.getSnmpV3TrapReceivers() != null && snmpManagement.getSnmpV3TrapReceivers().size() > el2pProperties.getMaxSnmpV3Traps()) {
                validationExceptions.add(maxEntities("snmp v3 trap receivers", el2pProperties.getMaxSnmpV3Traps(), snmpManagement.getSnmpV3TrapReceivers().size()));
            }

        }
    }

    /**
     * Only the recipient count is checked here; the contents of each recipient are not.
     */
    private static void validateEmailSetup(El2pConfiguration el2pConfiguration, List<String> validationExceptions, final El2pProperties el2pProperties) {
        final EmailSetup emailSetup = el2pConfiguration.getEmailSetup();
        if (emailSetup != null) {
            if (emailSetup.getEmailRecipients() != null && emailSetup.getEmailRecipients().size() > el2pProperties.getMaxEmailRecipients()) {
                validationExceptions.add(maxEntities("email recipients", el2pProperties.getMaxEmailRecipients(), emailSetup.getEmailRecipients().size()));
            }
        }
    }

    /**
     * Validation has two levels here: first the number of configured PDUs against the hardware
     * count, then each checked PDU's breakers, outlets and phase thresholds against the hardware
     * PDU its index points to.
     */
    private static void validatePowerStrip(final SunrisePduInfo sunrisePduInfo, final El2pConfiguration el2pConfiguration, final List<String> validationExceptions) {
        final PowerStrip powerStrip = el2pConfiguration.getPowerStrip();
        if (powerStrip != null) {
            final ArrayList<Pdu> pdus = powerStrip.getPdus();
            if (pdus != null) {
                // The PDU limit comes from the hardware description, not from El2pProperties.
                final int maxPduCount = sunrisePduInfo.getPduCount();
                if (pdus.size() > maxPduCount) {
                    validationExceptions.add(maxEntities("PDUs", maxPduCount, pdus.size()));
                }
                // The loop stops at the smaller of the two counts, so extra PDUs are reported once
                // in total and are not inspected one by one. For example, 5 configured PDUs with a
                // hardware count of 3 give one "PDUs" message, and only the first three entries
                // are checked.
                for (int i = 0; i < Math.min(pdus.size(), maxPduCount); i++) {
                    final Pdu pdu = pdus.get(i);
                    final Integer pduIndex = pdu.getIndex();
                    // Indexes are 1-based. A null index, zero, a negative value, or a value above
                    // the size of the hardware PDU list goes to the invalid-index branch. Repeated
                    // indexes are not detected, so two entries with the same index are both
                    // checked against the same hardware PDU.
                    if (pduIndex != null && pduIndex >= 1 && pduIndex <= sunrisePduInfo.getSunrisePdus().size()) {
                        // Subtracting 1 converts the 1-based index to a list position. For
                        // example, index 1 reads element 0.
                        final SunrisePdu sunrisePdu = sunrisePduInfo.getSunrisePdus().get(pduIndex - 1);

                        // Breakers
                        final int groupCount = sunrisePdu.getGroupCount();
                        // Breakers are limited by the hardware PDU's group count.
                        if (!(pdu.getBreakers() == null) && pdu.getBreakers().size() > groupCount) {
                            validationExceptions.add(maxEntitiesInPdu("breakers", pduIndex, groupCount, pdu.getBreakers().size()));
                        }

                        // Outlets
                        final int maxOutletCount = sunrisePdu.getOutletCount();
                        if (!(pdu.getOutlets() == null) && pdu.getOutlets().size() > maxOutletCount) {
                            validationExceptions.add(maxEntitiesInPdu("outlets", pduIndex, maxOutletCount, pdu.getOutlets().size()));
                        }

                        // Phase thresholds
                        final int maxPhaseCount = sunrisePdu.getPhaseCount();
                        final List<PhaseActivePowerThreshold> phaseActivePowerThresholds = pdu.getPhaseActivePowerThresholds();
                        if (phaseActivePowerThresholds != null && phaseActivePowerThresholds.size() > maxPhaseCount) {
                            validationExceptions.add(maxEntitiesInPdu("phase active power thresholds", pduIndex, maxPhaseCount, phaseActivePowerThresholds.size()));
                        }

                        final List<PhaseCurrentThreshold> phaseCurrentThresholds = pdu.getPhaseCurrentThresholds();
                        if (phaseCurrentThresholds != null && phaseCurrentThresholds.size() > maxPhaseCount) {
                            validationExceptions.add(maxEntitiesInPdu("phase current thresholds", pduIndex, maxPhaseCount, phaseCurrentThresholds.size()));
                        }

                        final List<PhaseApparentPowerThreshold> phaseApparentPowerThresholds = pdu.getPhaseApparentPowerThresholds();
                        if (phaseApparentPowerThresholds != null && phaseApparentPowerThresholds.size() > maxPhaseCount) {
                            validationExceptions.add(maxEntitiesInPdu("phase apparent power thresholds", pduIndex, maxPhaseCount, phaseApparentPowerThresholds.size()));
                        }

                        final ArrayList<PhaseVoltageThreshold> phaseVoltageThresholds = pdu.getPhaseVoltageThresholds();
                        if (phaseVoltageThresholds != null && phaseVoltageThresholds.size() > maxPhaseCount) {
                            validationExceptions.add(maxEntitiesInPdu("phase voltage thresholds", pduIndex, maxPhaseCount, phaseVoltageThresholds.size()));
                        }
                    } else {
                        // The %s placeholder renders a null index as "null", so a missing index
                        // still produces a readable message.
                        validationExceptions.add("Invalid index %s for PDU".formatted(pdu.getIndex()));
                    }
                }
            }
        }
    }

    /**
     * This builds the per-PDU message. For example, ("outlets", 2, 8, 10) gives "Maximum number of
     * outlets exceeded in pdu 2 (max. 8), but was 10."
     */
    @NotNull
    public static String maxEntitiesInPdu(final String entity, final Integer pduIndex, final int max, final int actual) {
        return MAXIMUM_ENTITIES_IN_PDU_EXCEEDED.formatted(entity, pduIndex, max, actual);
    }

    /**
     * This builds the message for limits that do not belong to a single PDU. It is used by every
     * section check except the per-PDU ones.
     */
    public static String maxEntities(final String entity, final int max, final int actual) {
        return MAXIMUM_ENTITIES_EXCEEDED.formatted(entity, max, actual);
    }
}
