/*
 * Turns a flat list of parsed CSV configuration rows into one El2pConfiguration object, checking
 * values along the way. configurationFromCSV calls eight section builders in a fixed order. Each
 * builder picks its rows by type and sub-type, through Utils.filterRows or the GroupingStrategy,
 * and reads attributes with the shared getAttributeValueString, getAttributeValueInteger,
 * isRowChecked and getValidatedSelectionType helpers. Every builder appends the rows it consumed
 * to one shared processedRows list and every problem it finds to one shared validationExceptions
 * list. After building, any input row never added to processedRows is reported as unprocessed, and
 * all collected messages are thrown together in a single ConfigurationValidationException. A
 * section with no rows is returned as null rather than as an empty object, except for a few list
 * builders that return empty lists.
 */
package com.cytatix.configuration.el2p.parser;

import com.cytatix.configuration.ConfigurationRow;
import com.cytatix.configuration.Utils;
import com.cytatix.configuration.el2p.El2pProperties;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.ListUtils;

/**
 * Holds no per-call state in fields. All per-call state lives in the processedRows and
 * validationExceptions lists that configurationFromCSV creates and passes down to every helper, so
 * one instance can be reused across calls. Lombok supplies the log field and a constructor taking
 * el2pProperties and groupingStrategy, the two final fields below.
 */
@Slf4j
@RequiredArgsConstructor
public class CSVToEL2PConfigurationMapper {

    /**
     * Supplies the upper bounds for numbered entries: users, roles, cards, email recipients, SNMP
     * managers and SNMP trap receivers. Each loop runs from 1 to its bound inclusive. A row
     * numbered above the bound is therefore never matched, never enters processedRows, and is
     * reported as an Unprocessed Item.
     */
    private final El2pProperties el2pProperties;

    /**
     * Splits rows into groups keyed by an integer: PDUs, phases, outlets, breakers and sensors.
     * The mapper rebuilds the exact sub-type string from each key to pick the rows inside a group.
     * A group whose rows do not match that rebuilt name is skipped, and those rows end up as
     * leftovers.
     */
    private final GroupingStrategy groupingStrategy;

    /**
     * Either returns the whole configuration or throws ConfigurationValidationException carrying
     * every collected message; a partial result is never returned. All sections are still
     * processed after the first bad value, so the caller sees every error at once. Exceptions that
     * are not routed through validationExceptions escape directly. One example is a
     * NumberFormatException from getAttributeValueInteger.
     */
    public El2pConfiguration configurationFromCSV(List<ConfigurationRow> configRows) {
        // Shared error sink. Helpers append readable messages here instead of throwing, so one run
        // can report many problems.
        List<String> validationExceptions = new ArrayList<>();
        // Shared record of consumed rows, compared with the input at the end to find rows that no
        // section recognised. Adding a row more than once does not disturb that comparison.
        List<ConfigurationRow> processedRows = new ArrayList<>();

        // Empty input is rejected before any section runs, with a one-message exception built the
        // same way as the final one.
        if (configRows.isEmpty()) {
            validationExceptions.add("No rows found in CSV...");
            // Same exception type and headline as the final throw, so callers handle an empty file
            // like any other validation failure.
            throw new ConfigurationValidationException("CSV validation exceptions", validationExceptions);
        }

        // Builder arguments are evaluated left to right. The sections therefore run in the listed
        // order, and their messages appear in validationExceptions in that order. A getter returns
        // null when its section has no rows, which leaves that part of the configuration unset.
        El2pConfiguration config = El2pConfiguration.builder()
                .systemManagement(getSystemManagement(configRows, processedRows, validationExceptions))
                .userAccounts(getUserAccounts(configRows, processedRows, validationExceptions))
                .snmpManagement(getSnmpManagement(configRows, processedRows, validationExceptions))
                .powerStrip(getPowerStrip(configRows, processedRows, validationExceptions))
                .ldap(getLdap(configRows, processedRows, validationExceptions))
                .network(getNetwork(configRows, processedRows, validationExceptions))
                .emailSetup(getEmailSetup(configRows, processedRows, validationExceptions))
                .eventNotifications(getEventNotifications(configRows, processedRows, validationExceptions))
                .build();

        // Runs on the assembled configuration before the leftover and error checks, so it is
        // applied even in a run that goes on to throw. It receives only config, not the row lists.
        new CertificateFilenameDefaultApplier().applyDefaults(config);

        // ListUtils.subtract removes one matching occurrence for each element of processedRows,
        // using the equals and hashCode of ConfigurationRow. Example: input A, B, C with
        // processedRows A, C, A leaves [B]. The extra A removes nothing more.
        List<ConfigurationRow> leftovers = ListUtils.subtract(configRows, processedRows);
        if (!leftovers.isEmpty()) {
            // Each leftover becomes its own message, built from the row's string form. Two stray
            // rows add two "Unprocessed Item: ..." entries.
            validationExceptions.addAll(leftovers.stream().map("Unprocessed Item: %s"::formatted).toList());
        }

        // Thrown only after every section has run and leftovers have been added, so messages from
        // every part of the file are reported together.
        if (!validationExceptions.isEmpty()) {
            throw new ConfigurationValidationException("CSV validation exceptions", validationExceptions);
        }
        return config;
    }

    /**
     * Returns null only when there are neither System Management nor Daisy Chain rows; otherwise
     * each of the four parts may still be null on its own. Only the named sub-sections are claimed
     * here. Other System Management rows, such as the per-PDU power panel and rack location rows,
     * are claimed by the PDU builders.
     */
    private El2pConfiguration.SystemManagement getSystemManagement(List<ConfigurationRow> configRows,
            List<ConfigurationRow> processedRows, List<String> validationExceptions) {
        List<ConfigurationRow> systemManagementRows = Utils.filterRows(configRows, "System Management");
        List<ConfigurationRow> daisyChainRows = Utils.filterRows(configRows, "Daisy Chain");
        // Both lists are checked, so a file with only Daisy Chain rows still produces a
        // SystemManagement that holds just the linked configuration.
        if (systemManagementRows.isEmpty() && daisyChainRows.isEmpty()) {
            return null;
        }

        return El2pConfiguration.SystemManagement.builder()
                .systemInformation(processSystemInfo(systemManagementRows, processedRows))
                .regionConfiguration(processRegionConfiguration(systemManagementRows, processedRows, validationExceptions))
                .linkedConfiguration(processLinkedConfiguration(daisyChainRows, processedRows, validationExceptions))
                .lcdConfiguration(processLCDConfiguration(systemManagementRows, processedRows, validationExceptions))
                .build();
    }

    /**
     * Reads the screen settings from the Screen Configuration sub-section. Each selection is
     * checked against its own Utils list. An unknown value adds a message and leaves that field
     * null; a missing or blank value is null without a message.
     */
    private El2pConfiguration.LCDConfiguration processLCDConfiguration(List<ConfigurationRow> systemManagementRows,
            List<ConfigurationRow> processedRows, List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(systemManagementRows, "System Management", "Screen Configuration");

        if (rows.isEmpty()) {
            log.info("No Screen Configuration rows found");
            return null;
        }
        // Rows are claimed before their values are read, so a row whose value fails validation is
        // reported once through its validation message and not again as an Unprocessed Item. Most
        // sections below follow this order.
        processedRows.addAll(rows);

        return El2pConfiguration.LCDConfiguration.builder()
                .rotate(getValidatedSelectionType(rows, "Rotate", Utils.ROTATE_TYPES, validationExceptions))
                .saverMode(getValidatedSelectionType(rows, "Saver Mode", Utils.SAVER_MODE_TYPES, validationExceptions))
                .sleepMode(getValidatedSelectionType(rows, "Sleep Mode", Utils.SLEEP_MODE_TYPES, validationExceptions))
                .language(getValidatedSelectionType(rows, "Language", Utils.LANGUAGE_TYPES, validationExceptions))
                .locate(getValidatedSelectionType(rows, "Locate", Utils.LOCATE_TYPES, validationExceptions))
                .locateColor(getValidatedSelectionType(rows, "Locate Color", Utils.LOCATE_COLORS, validationExceptions))
                .usbScreen(isRowChecked(rows, "USB Port Enable", validationExceptions))
                .build();
    }

    /**
     * Receives the Daisy Chain rows already filtered by getSystemManagement and claims all of
     * them, whatever their attribute. Only Mode and Role are read, so any other attribute in that
     * section is consumed without effect or message.
     */
    private El2pConfiguration.LinkedConfiguration processLinkedConfiguration(List<ConfigurationRow> configRows,
            List<ConfigurationRow> processedRows, List<String> validationExceptions) {
        if (configRows.isEmpty()) {
            return null;
        }
        El2pConfiguration.LinkedConfiguration linkedConfiguration = new El2pConfiguration.LinkedConfiguration();
        processedRows.addAll(configRows);

        // Mode and Role are checked against LINK_MODES and LINK_ROLES. Each failure adds its own
        // message and leaves that field null.
        linkedConfiguration.setMode(getValidatedSelectionType(configRows, "Mode", Utils.LINK_MODES, validationExceptions));
        linkedConfiguration.setRole(getValidatedSelectionType(configRows, "Role", Utils.LINK_ROLES, validationExceptions));
        return linkedConfiguration;
    }

    /**
     * Region is the only field. As long as Region Configuration rows exist, a RegionConfiguration
     * object is returned, even when the region itself is null because it is missing, blank or
     * invalid.
     */
    private El2pConfiguration.RegionConfiguration processRegionConfiguration(List<ConfigurationRow> configRows,
                                                                             List<ConfigurationRow> processedRows, List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "System Management", "Region Configuration");
        if (rows.isEmpty()) {
            log.info("No Region Configuration rows found");
            return null;
        }
        processedRows.addAll(rows);
        return new El2pConfiguration.RegionConfiguration(getValidatedSelectionType(rows, "Region", Utils.REGIONS, validationExceptions));
    }

    /**
     * Temperature scale rows have the Sensor type but are attached to user accounts. The section
     * exists when there are User Accounts rows or when a temperature scale was read successfully.
     */
    private El2pConfiguration.UserAccounts getUserAccounts(final List<ConfigurationRow> configRows,
                                                           final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        // These rows also include the LDAP Configuration sub-section. Those rows are not consumed
        // here; getLdap claims them later in configurationFromCSV.
        List<ConfigurationRow> userAccountsRows = Utils.filterRows(configRows, "User Accounts");
        // Called with the full input, not userAccountsRows, because its rows have the Sensor type.
        // It runs before the emptiness check, so its rows are claimed even when no UserAccounts
        // object is returned.
        El2pConfiguration.Temperature temperature = processTemperatureScale(configRows, processedRows, validationExceptions);
        // A file whose only user-section content is a blank or invalid temperature scale returns
        // null here. The invalid case is still reported through validationExceptions.
        if (userAccountsRows.isEmpty() && temperature == null) {
            return null;
        }
        // The five parts run in this order, which fixes the order of their messages. Any of them
        // can be null while the others are set.
        final var users = processUserCreation(userAccountsRows, processedRows, validationExceptions);
        final var roles = processRoleCreation(userAccountsRows, processedRows, validationExceptions);

        final var radius = processRadius(userAccountsRows, processedRows, validationExceptions);
        final var tacacs = processTacacs(userAccountsRows, processedRows, validationExceptions);
        final var sessionManagement = processSessionManagement(userAccountsRows, processedRows, validationExceptions);

        return El2pConfiguration.UserAccounts.builder()
                .temperature(temperature)
                .users(users)
                .roles(roles)
                .sessionManagement(sessionManagement)
                .radius(radius)
                .tacacs(tacacs)
                .build();
    }

    /**
     * Every SNMP part reads from the same SNMP Management rows and claims only its own
     * sub-sections. Rows that belong to none of them are left for the leftover check.
     */
    private El2pConfiguration.SnmpManagement getSnmpManagement(List<ConfigurationRow> configRows,
                                                               List<ConfigurationRow> processedRows, List<String> validationExceptions) {
        List<ConfigurationRow> snmpRows = Utils.filterRows(configRows, "SNMP Management");
        if (snmpRows.isEmpty()) {
            return null;
        }

        // The builder runs agent, v1/v2c managers, v1/v2c trap receivers, v3 managers and v3 trap
        // receivers in that order, which is also the order of their messages.
        return El2pConfiguration.SnmpManagement.builder()
                .snmpConfiguration(processSnmpAgent(snmpRows, processedRows, validationExceptions))
                .snmpV1V2cManagers(processSnmpV1V2Managers(snmpRows, processedRows, validationExceptions))
                .snmpV1V2cTrapReceivers(processSnmpV1TrapReceivers(snmpRows, processedRows, validationExceptions))
                .snmpV3Managers(processSnmpV3Managers(snmpRows, processedRows, validationExceptions))
                .snmpV3TrapReceivers(processSnmpV3TrapReceivers(snmpRows, processedRows, validationExceptions))
                .build();
    }

    /**
     * A PowerStrip exists when any of its parts has rows: PDUs, outlet control, rack access or
     * the breaker and outlet detection values.
     */
    private El2pConfiguration.PowerStrip getPowerStrip(List<ConfigurationRow> configRows,
                                                       List<ConfigurationRow> processedRows, List<String> validationExceptions) {
        // PowerStrip parts read from the whole input rather than from a pre-filtered slice,
        // because PDUs, thresholds, outlet control and rack access use different row types. Each
        // call claims its own rows even when the PowerStrip ends up null.
        final var pdus = processPdus(configRows, processedRows, validationExceptions);
        final var outletControl = processOutletControl(configRows, processedRows, validationExceptions);
        // The two detection values share one helper and differ only in sub-section name and
        // message texts. Each returns an Integer, or null when absent or malformed.
        final var lowVoltageBreakerDetection = processPowerStripThreshold(configRows, processedRows, validationExceptions, "PDU Breakers",
                "No PDU Breaker Low Voltage Detection specified", "Invalid PDU Breaker Low Voltage Detection: ");
        final var outletLoadDetection = processPowerStripThreshold(configRows, processedRows, validationExceptions, "PDU Outlets",
                "No PDU Outlet Load Detection specified", "Invalid Outlet Load Detection: ");
        final var rackAccessControl = processRackAccessControl(configRows, processedRows, validationExceptions);

        // processPdus returns null when there are no PDU groups, but an empty list is also treated
        // as absent.
        if ((pdus == null || pdus.isEmpty()) && outletControl == null && rackAccessControl == null
                && lowVoltageBreakerDetection == null && outletLoadDetection == null) {
            return null;
        }
        // The breaker and outlet detection values are stored at strip level, separate from the
        // per-PDU data.
        return El2pConfiguration.PowerStrip.builder()
                .lowVoltageBreakerDetection(lowVoltageBreakerDetection)
                .outletLoadDetection(outletLoadDetection)
                .pdus(pdus)
                .outletControl(outletControl)
                .rackAccessControl(rackAccessControl)
                .build();
    }

    /**
     * SMTP settings and recipients are read independently, so either may be null while the other
     * is set.
     */
    private El2pConfiguration.EmailSetup getEmailSetup(List<ConfigurationRow> configRows,
                                                       List<ConfigurationRow> processedRows, List<String> validationExceptions) {
        List<ConfigurationRow> emailSetupRows = Utils.filterRows(configRows, "EMAIL Setup");
        if (emailSetupRows.isEmpty()) {
            return null;
        }
        return El2pConfiguration.EmailSetup.builder()
                .smtpSettings(processSMTPSettings(emailSetupRows, processedRows, validationExceptions))
                .emailRecipients(processEmailRecipients(emailSetupRows, processedRows, validationExceptions))
                .build();
    }

    /**
     * Reads LDAP settings from the User Accounts type, LDAP Configuration sub-section. Port and
     * Timeout go through getAttributeValueInteger, so a non-numeric value there throws out of the
     * whole mapping instead of adding a message. Security is the only value checked against a
     * list.
     */
    private El2pConfiguration.Ldap getLdap(final List<ConfigurationRow> configRows,
                                           final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "User Accounts", "LDAP Configuration");
        if (rows.isEmpty()) {
            log.info("No LDAP rows found in CSV...");
            return null;
        }
        processedRows.addAll(rows);

        return El2pConfiguration.Ldap.builder()
                .enable(isRowChecked(rows, "Enable", validationExceptions)) // Checked/Unchecked
                .server(getAttributeValueString(rows, "LDAP Server"))
                .port(getAttributeValueInteger(rows, "Port"))
                .ldapType(getAttributeValueString(rows, "Type"))
                .baseDN(getAttributeValueString(rows, "Base DN"))
                .bindPass(getAttributeValueString(rows, "Bind Password"))
                .searchUserDN(getAttributeValueString(rows, "Search User DN"))
                .loginNameAttribute(getAttributeValueString(rows, "Login Name Attribute"))
                .userEntryObjectClass(getAttributeValueString(rows, "User Entry Object Class"))
                .timeout(getAttributeValueInteger(rows, "Timeout"))
                .verifyServer(isRowChecked(rows, "Verify Server", validationExceptions)) // Checked/Unchecked
                .provideClient(isRowChecked(rows, "Provide Client", validationExceptions)) // Checked/Unchecked
                .serverCertificate(getAttributeValueString(rows, "Server Certificate"))
                .clientCertificate(getAttributeValueString(rows, "Client Certificate"))
                .clientKey(getAttributeValueString(rows, "Client Private Key"))
                .clientKeyPass(getAttributeValueString(rows, "Client Private Key Password"))
                .security(getValidatedSelectionType(rows, "Security", Utils.LDAP_SECURITY_TYPES, validationExceptions))
                .build();
    }

    /**
     * Returns a Network object whenever any Network row exists, even if none of the eight
     * sub-sections match. In that case all its fields are null and the unmatched rows surface as
     * Unprocessed Item messages.
     */
    private El2pConfiguration.Network getNetwork(final List<ConfigurationRow> configRows,
                                                 final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> networkRows = Utils.filterRows(configRows, "Network");
        if (networkRows.isEmpty()) {
            return null;
        }

        // Each sub-section reader filters networkRows by its own sub-type. Date-time, timezone and
        // DNS perform no validation, so they take no validationExceptions.
        return El2pConfiguration.Network.builder()
                .ntp(processNtp(networkRows, processedRows, validationExceptions))
                .dateTime(processDateTime(networkRows, processedRows))
                .sshConfig(processSSHConfiguration(networkRows, processedRows, validationExceptions))
                .sysLogConfiguration(processSyslogConfiguration(networkRows, processedRows, validationExceptions))
                .timezone(processTimezone(networkRows, processedRows))
                .ieee8021XIF1Configuration(processIEEE8021xIF1Configuration(networkRows, processedRows, validationExceptions))
                .dnsConfiguration(processDNSConfiguration(networkRows, processedRows))
                .webAccessConfiguration(processWebAccessConfiguration(networkRows, processedRows, validationExceptions))
                .build();
    }

    /**
     * All four DNS values are taken as free text. Blank values become null, and nothing checks
     * address or name format.
     */
    private El2pConfiguration.DNSConfiguration processDNSConfiguration(final List<ConfigurationRow> networkRows,
                                                                       final List<ConfigurationRow> processedRows) {
        List<ConfigurationRow> configurationRows = Utils.filterRows(networkRows, "Network", "DNS");
        if (configurationRows.isEmpty()) {
            log.debug("No DNS Configuration rows found in CSV");
            return null;
        }
        processedRows.addAll(configurationRows);

        return El2pConfiguration.DNSConfiguration.builder()
                .dnsServerOne(getAttributeValueString(configurationRows, "Server One"))
                .dnsServerTwo(getAttributeValueString(configurationRows, "Server Two"))
                .domainName(getAttributeValueString(configurationRows, "Domain Name"))
                .hostName(getAttributeValueString(configurationRows, "Host Name"))
                .build();
    }

    /**
     * EAP type is checked against Utils.EAP_TYPES and the four yes/no options go through
     * isRowChecked. Certificate, key and credential fields are copied as free text.
     */
    private El2pConfiguration.IEEE8021xIF1Configuration processIEEE8021xIF1Configuration(final List<ConfigurationRow> networkRows,
                                                                                         final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> configurationRows = Utils.filterRows(networkRows, "Network", "IEEE8021xIF1");
        if (configurationRows.isEmpty()) {
            log.debug("No IEEE 802.1X IF-1 Configuration rows found in CSV");
            return null;
        }
        processedRows.addAll(configurationRows);

        return El2pConfiguration.IEEE8021xIF1Configuration.builder()
                .enable(isRowChecked(configurationRows, "Enable", validationExceptions))
                .eapType(getValidatedSelectionType(configurationRows, "EAP Type", Utils.EAP_TYPES, validationExceptions))
                .verifyCert(isRowChecked(configurationRows, "Verify Server Certificate", validationExceptions))
                .serverCertificate(getAttributeValueString(configurationRows, "Server Certificate"))
                .allowCertificateInvalidDate(isRowChecked(configurationRows, "Allow Invalid Certificate Date", validationExceptions))
                .allowUnsetClock(isRowChecked(configurationRows, "Allow Unset Clock", validationExceptions))
                .outerIdentity(getAttributeValueString(configurationRows, "Outer Identity"))
                .clientCertificate(getAttributeValueString(configurationRows, "Client Certificate"))
                .clientPrivateKey(getAttributeValueString(configurationRows, "Client Private Key"))
                .clientPrivKeyPass(getAttributeValueString(configurationRows, "Client Private Key Password"))
                .userName(getAttributeValueString(configurationRows, "User Name"))
                .password(getAttributeValueString(configurationRows, "Password"))
                .build();
    }

    /**
     * Returns null when there are no Event Notifications rows; otherwise it returns a list that
     * may be empty. Categories are added in the fixed order below, not in file order.
     */
    private ArrayList<El2pConfiguration.EventNotification> getEventNotifications(final List<ConfigurationRow> configRows,
                                                                                 final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> eventNotificationRows = Utils.filterRows(configRows, "Event Notifications");
        if (eventNotificationRows.isEmpty()) {
            log.info("No Event Notifications to set in CSV..");
            return null;
        }
        // Every Event Notifications row is claimed here, before matching. A row whose sub-type
        // matches none of the fifteen categories below therefore produces neither a notification
        // nor an Unprocessed Item message.
        processedRows.addAll(eventNotificationRows);

        ArrayList<El2pConfiguration.EventNotification> notificationList = new ArrayList<>();

        // Each lookup adds an entry only when at least one row has that sub-type. ifPresent skips
        // absent categories, so the list holds no placeholders.
        getEventNotification("Critical Alarm", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("Warning Alarm", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("Outlet Power Control Status Changed", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("External Sensor Status Changed", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("Configuration File Imported/Exported",
                eventNotificationRows, validationExceptions)
                .ifPresent(notificationList::add);
        getEventNotification("Firmware Update", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("Network Card Reset/Start", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("Communication Status", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("User Activity", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("LDAP/Radius Error", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("Smart Rack Access", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("Power Sharing Status", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("Configuration Changed", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("Power Status Changed", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);
        getEventNotification("Equipment Status Changed", eventNotificationRows, validationExceptions).ifPresent(notificationList::add);

        return notificationList;
    }

    /**
     * Matches rows by sub-type ignoring case, then reads three yes/no channels. The stored
     * category is the constant passed in, not the row's own spelling, so "critical alarm" in the
     * file is stored as "Critical Alarm". A channel that is missing or blank stays null rather
     * than false.
     */
    private Optional<El2pConfiguration.EventNotification> getEventNotification(String notificationType,
                                                                               final List<ConfigurationRow> eventNotificationRows, final List<String> validationExceptions) {
        List<ConfigurationRow> notificationTypeRows = eventNotificationRows.stream()
                .filter(e -> e.getSubType().equalsIgnoreCase(notificationType))
                .toList();
        if (notificationTypeRows.isEmpty()) {
            return Optional.empty();
        }
        El2pConfiguration.EventNotification notification = new El2pConfiguration.EventNotification();
        notification.setCategory(notificationType);
        notification.setEmail(isRowChecked(notificationTypeRows, "Email", validationExceptions));
        notification.setSnmpTrapPort(isRowChecked(notificationTypeRows, "SNMP Trap Port", validationExceptions));
        notification.setSyslog(isRowChecked(notificationTypeRows, "Syslog", validationExceptions));
        return Optional.of(notification);
    }

    /**
     * Collects numbered recipients from 1 to maxEmailRecipients. Returns null only when the first
     * filter finds nothing. If rows exist but none match a number in range, it returns an empty
     * list, and those rows are reported as leftovers.
     */
    private ArrayList<El2pConfiguration.EmailRecipient> processEmailRecipients(List<ConfigurationRow> configRows,
                                                                               List<ConfigurationRow> processedRows, List<String> validationExceptions) {

        // This presence test uses the sub-type "Email Recipients 0"; the loop below does the
        // per-number matching.
        List<ConfigurationRow> smtpRecipientsRows = Utils.filterRows(configRows, "EMAIL Setup", "Email Recipients 0");
        if (smtpRecipientsRows.isEmpty()) {
            log.info("No SMTP Email Recipient rows found in CSV...");
            return null;
        }
        int maxEmailRecipients = el2pProperties.getMaxEmailRecipients();

        final var emailRecipients = new ArrayList<El2pConfiguration.EmailRecipient>();
        // Sub-types are built as "Email Recipients 0" plus the number, so i = 3 looks for
        // sub-types starting with "Email Recipients 03". Numbers with no rows are skipped, so the
        // list holds recipients in ascending number order with no gaps.
        IntStream.rangeClosed(1, maxEmailRecipients)
                .forEach(i -> {
                    final List<ConfigurationRow> smtpRecipientRows = smtpRecipientsRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("EMAIL Setup")
                                    && e.getSubType().startsWith("Email Recipients 0" + i))
                            .toList();
                    if (smtpRecipientRows.isEmpty()) {
                        return;
                    }
                    // Only rows matched to a number are claimed. Unlike most sections, the whole
                    // sub-section is not claimed up front.
                    processedRows.addAll(smtpRecipientRows);

                    El2pConfiguration.EmailRecipient recipient = new El2pConfiguration.EmailRecipient();
                    recipient.setEmailAddress(getAttributeValueString(smtpRecipientRows, "Email Address"));
                    // An Enable value outside Utils.CHECKED adds a message and leaves enable null,
                    // but the recipient is still added with its address.
                    recipient.setEnable(isRowChecked(smtpRecipientRows, "Enable", validationExceptions)); // Checked/Unchecked
                    emailRecipients.add(recipient);
                });
        return emailRecipients;
    }

    /**
     * Port, Number Retries and Time Interval Between Sending are parsed with Integer.parseInt and
     * throw rather than add a message when malformed. Security is checked against
     * Utils.SMTP_SECURITY_TYPES.
     */
    private El2pConfiguration.SmtpSettings processSMTPSettings(final List<ConfigurationRow> configRows,
                                                               final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> smtpRows = Utils.filterRows(configRows, "EMAIL Setup", "SMTP Account");
        if (smtpRows.isEmpty()) {
            log.info("No SMTP Server rows found in CSV...");
            return null;
        }
        processedRows.addAll(smtpRows);

        return El2pConfiguration.SmtpSettings.builder()
                .emailServerAddress(getAttributeValueString(smtpRows, "Email Server Address"))
                .senderAddress(getAttributeValueString(smtpRows, "Sender Address"))
                .username(getAttributeValueString(smtpRows, "Username"))
                .password(getAttributeValueString(smtpRows, "Password"))
                .port(getAttributeValueInteger(smtpRows, "Port"))
                .numberRetries(getAttributeValueInteger(smtpRows, "Number Retries"))
                .timeIntervalBetweenSending(getAttributeValueInteger(smtpRows, "Time Interval Between Sending"))
                .security(getValidatedSelectionType(smtpRows, "Security", Utils.SMTP_SECURITY_TYPES, validationExceptions))
                .requiresAuthentication(isRowChecked(smtpRows, "Requires Authentication", validationExceptions)) // Checked/Unchecked
                .build();
    }

    /**
     * Timezone and Custom Timezone are both copied as free text. Nothing here checks that only one
     * of them is set or that either names a real zone.
     */
    private El2pConfiguration.Timezone processTimezone(final List<ConfigurationRow> configRows,
                                                       final List<ConfigurationRow> processedRows) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Network", "Timezone");
        if (rows.isEmpty()) {
            log.info("No timezone rows found in CSV...");
            return null;
        }
        processedRows.addAll(rows);

        El2pConfiguration.Timezone timezone = new El2pConfiguration.Timezone();
        timezone.setTimezone(getAttributeValueString(rows, "Timezone"));
        timezone.setCustomTimezone(getAttributeValueString(rows, "Custom Timezone"));
        return timezone;
    }

    /**
     * Reads the remote logging settings. The six severity levels share one accepted list,
     * Utils.SEVERITY_ALERT_TYPES. Each invalid level adds its own message naming its attribute, so
     * three bad severity rows yield three messages.
     */
    private El2pConfiguration.SysLogConfiguration processSyslogConfiguration(final List<ConfigurationRow> configRows,
                                                                             final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Network", "Syslog");
        if (rows.isEmpty()) {
            log.info("No syslog rows found in CSV...");
            return null;
        }
        processedRows.addAll(rows);

        // Port is parsed with Integer.parseInt. Protocol, facility and network protocol each use
        // their own list, and the certificate and key fields are free text.
        return El2pConfiguration.SysLogConfiguration.builder()
                .enable(isRowChecked(rows, "Enable", validationExceptions)) // Checked/Unchecked
                .serverAddress(getAttributeValueString(rows, "IP Address"))
                .serverPort(getAttributeValueInteger(rows, "Port"))
                .protocol(getValidatedSelectionType(rows, "Protocol", Utils.SYSLOG_PROTOCOLS, validationExceptions))
                .severityAlert(getValidatedSelectionType(rows, "Severity Alert", Utils.SEVERITY_ALERT_TYPES, validationExceptions))
                .severityCritical(getValidatedSelectionType(rows, "Severity Critical", Utils.SEVERITY_ALERT_TYPES, validationExceptions))
                .severityError(getValidatedSelectionType(rows, "Severity Error", Utils.SEVERITY_ALERT_TYPES, validationExceptions))
                .severityWarning(getValidatedSelectionType(rows, "Severity Warning", Utils.SEVERITY_ALERT_TYPES, validationExceptions))
                .severityNotice(getValidatedSelectionType(rows, "Severity Notice", Utils.SEVERITY_ALERT_TYPES, validationExceptions))
                .severityInformational(getValidatedSelectionType(rows, "Severity Informational", Utils.SEVERITY_ALERT_TYPES, validationExceptions))
                .facility(getValidatedSelectionType(rows, "Facility", Utils.SYSLOG_FACILITIES, validationExceptions))
                .networkProtocol(getValidatedSelectionType(rows, "Network Protocol", Utils.SYSLOG_NETWORK_PROTOCOLS, validationExceptions))
                .clientCertificate(getAttributeValueString(rows, "Client Certificate"))
                .clientPrivateKey(getAttributeValueString(rows, "Client Private Key"))
                .clientPrivKeyPass(getAttributeValueString(rows, "Client Private Key Password"))
                .provideClientCert(isRowChecked(rows, "Provide Client Certificate", validationExceptions)) // Checked/Unchecked
                .serverCertificate(getAttributeValueString(rows, "Server Certificate"))
                .verifyServerCert(isRowChecked(rows, "Verify Server Certificate", validationExceptions)) // Checked/Unchecked
                .build();
    }

    /**
     * Maps the HTTPS certificate, key and key password from the Web Access sub-section as free
     * text. validationExceptions is accepted but no value here is checked.
     */
    private El2pConfiguration.WebAccessConfiguration processWebAccessConfiguration(final List<ConfigurationRow> configRows,
                                                                                   final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Network", "Web Access");
        if (rows.isEmpty()) {
            log.debug("No Web Access Configuration rows found in CSV");
            return null;
        }
        processedRows.addAll(rows);

        return El2pConfiguration.WebAccessConfiguration.builder()
                .httpsCertificate(getAttributeValueString(rows, "SSL Certificate"))
                .httpsPrivateKey(getAttributeValueString(rows, "SSL Certificate Key"))
                .httpsPrivKeyPass(getAttributeValueString(rows, "Private Key Password"))
                .build();
    }

    /**
     * The Enable row maps to sshAccess and Port is parsed as an integer. Either stays null when
     * its row is missing or blank.
     */
    private El2pConfiguration.SshConfig processSSHConfiguration(final List<ConfigurationRow> configRows,
                                                                final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Network", "SSH");
        if (rows.isEmpty()) {
            log.info("No SSH rows found in CSV...");
            return null;
        }
        processedRows.addAll(rows);

        El2pConfiguration.SshConfig sshConfig = new El2pConfiguration.SshConfig();
        sshConfig.setSshAccess(isRowChecked(rows, "Enable", validationExceptions)); // Checked/Unchecked
        sshConfig.setSshPort(getAttributeValueInteger(rows, "Port"));
        return sshConfig;
    }

    /**
     * Date and Time are kept as raw strings; their format is not checked here.
     */
    private El2pConfiguration.DateTime processDateTime(final List<ConfigurationRow> configRows,
                                                       final List<ConfigurationRow> processedRows) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Network", "DateTime");
        if (rows.isEmpty()) {
            log.info("No DateTime rows found in CSV...");
            return null;
        }
        processedRows.addAll(rows);

        El2pConfiguration.DateTime dateTime = new El2pConfiguration.DateTime();
        dateTime.setDate(getAttributeValueString(rows, "Date"));
        dateTime.setTime(getAttributeValueString(rows, "Time"));
        return dateTime;
    }

    /**
     * Reads the NTP enable flag plus two server names. The server names are not checked.
     */
    private El2pConfiguration.Ntp processNtp(List<ConfigurationRow> configRows, List<ConfigurationRow> processedRows,
                                             List<String> validationExceptions) {
        List<ConfigurationRow> ntpRows = Utils.filterRows(configRows, "Network", "NTP");
        if (ntpRows.isEmpty()) {
            log.info("No NTP rows found in CSV...");
            return null;
        }
        processedRows.addAll(ntpRows);

        El2pConfiguration.Ntp ntp = new El2pConfiguration.Ntp();
        ntp.setEnable(isRowChecked(ntpRows, "Enable", validationExceptions)); // Checked/Unchecked
        ntp.setPrimaryServer(getAttributeValueString(ntpRows, "Primary Server"));
        ntp.setSecondaryServer(getAttributeValueString(ntpRows, "Secondary Server"));
        return ntp;
    }

    /**
     * Builds one Pdu per group from groupingStrategy.groupPdus, in the map's iteration order. Each
     * PDU's helpers receive only that PDU's rows and its number, and rebuild sub-types such as
     * "PDU 2 Power Threshold" from it. Returns null, not an empty list, when there are no groups.
     */
    private ArrayList<El2pConfiguration.Pdu> processPdus(final List<ConfigurationRow> configRows,
                                                         final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        Map<Integer, List<ConfigurationRow>> pduConfigurationMap = groupingStrategy.groupPdus(configRows);
        if (pduConfigurationMap.isEmpty()) {
            return null;
        }

        return pduConfigurationMap.entrySet().stream()
                .map(e -> {
                    var i = e.getKey();
                    var rows = e.getValue();
                    // Power panel rows supply three plain fields directly on the Pdu, so they are
                    // claimed here rather than in a helper. For PDU 2 the sub-type is "PDU 2 Power
                    // Panel".
                    List<ConfigurationRow> powerPanelRows = Utils.filterRows(rows, "System Management", "PDU %d Power Panel".formatted(i));
                    processedRows.addAll(powerPanelRows);

                    // Each part may be null or empty independently. A group whose rows match none
                    // of these sub-types still yields a Pdu with only its index set, and its rows
                    // surface as leftovers.
                    return El2pConfiguration.Pdu.builder()
                            .index(i)
                            .powerThreshold(processPowerThreshold(i, rows, processedRows, validationExceptions))
                            .phaseCurrentThresholds(processPhaseCurrentThresholds(i, rows, processedRows, validationExceptions))
                            .phaseVoltageThresholds(processPhaseVoltageThresholds(i, rows, processedRows, validationExceptions))
                            .phaseApparentPowerThresholds(processPhaseApparentThresholds(i, rows, processedRows, validationExceptions))
                            .phaseActivePowerThresholds(processPhaseActiveThresholds(i, rows, processedRows, validationExceptions))
                            .breakers(processBreakers(i, rows, processedRows, validationExceptions))
                            .coreUnitPosition(getAttributeValueString(powerPanelRows, "RU Position"))
                            .unbalanceThreshold(processUnbalanceCurrentThreshold(i, rows, processedRows, validationExceptions))
                            .outlets(processOutlets(i, rows, processedRows, validationExceptions))
                            .externalSensors(processExternalSensors(i, rows, processedRows, validationExceptions))
                            .unitInformation(processUnitInformation(i, rows, processedRows))
                            .powerPanelName(getAttributeValueString(powerPanelRows, "Name"))
                            .coreLocation(getAttributeValueString(powerPanelRows, "Core Location"))
                            .rackLocation(processRackLocation(i, rows, processedRows))
                            .build();
                })
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Reads the PDU name from the Control & Management row with sub-type "PDU i Name", for example
     * "PDU 1 Name" when i = 1. Returns null when that sub-section is absent.
     */
    private El2pConfiguration.UnitInformation processUnitInformation(final int i,
                                                                     final List<ConfigurationRow> configRows, final List<ConfigurationRow> processedRows) {
        List<ConfigurationRow> pduNameRows = Utils.filterRows(configRows, "Control & Management", "PDU %d Name".formatted(i));
        if (pduNameRows.isEmpty()) {
            return null;
        }
        processedRows.addAll(pduNameRows);
        return new El2pConfiguration.UnitInformation(getAttributeValueString(pduNameRows, "Name"));
    }

    /**
     * Builds numbered receivers from 1 to getMaxSnmpV3Traps. The presence filter uses "SNMP V3
     * Trap Receiver " with a trailing space. The per-number filter is a prefix match on "SNMP V3
     * Trap Receiver 0" plus i, so i = 2 matches sub-types starting with "SNMP V3 Trap Receiver
     * 02".
     */
    private ArrayList<El2pConfiguration.SnmpV3TrapReceiver> processSnmpV3TrapReceivers(final List<ConfigurationRow> configRows,
                                                                                       final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> snmpV3Rows = Utils.filterRows(configRows, "SNMP Management", "SNMP V3 Trap Receiver ");
        if (snmpV3Rows.isEmpty()) {
            log.info("No SNMP V3 Trap Receiver rows found in CSV...");
            return null;
        }

        final var trapReceivers = new ArrayList<El2pConfiguration.SnmpV3TrapReceiver>();
        IntStream.rangeClosed(1, el2pProperties.getMaxSnmpV3Traps())
                .forEach(i -> {
                    final List<ConfigurationRow> rows = snmpV3Rows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("SNMP Management")
                                    && e.getSubType().startsWith("SNMP V3 Trap Receiver 0" + i))
                            .toList();
                    El2pConfiguration.SnmpV3TrapReceiver trapReceiver = new El2pConfiguration.SnmpV3TrapReceiver();

                    if (rows.isEmpty()) {
                        return;
                    }
                    // Only rows matched to a number in range are claimed. The others remain for
                    // the leftover report.
                    processedRows.addAll(rows);

                    trapReceiver.setName(getAttributeValueString(rows, "Name"));
                    trapReceiver.setEnable(isRowChecked(rows, "Enable", validationExceptions)); // Checked/Unchecked
                    trapReceiver.setHost(getAttributeValueString(rows, "Host"));
                    trapReceiver.setSecurityLevel(getValidatedSelectionType(rows, "Security Level", Utils.SECURITY_LEVELS, validationExceptions));
                    // Authentication Algorithm is checked against SNMP_V3_AUTH_ALGORITHMS here,
                    // while processSnmpV3Managers uses AUTH_ALGORITHMS, so the two sections can
                    // accept different values.
                    trapReceiver.setAuthAlgorithm(getValidatedSelectionType(rows, "Authentication Algorithm", Utils.SNMP_V3_AUTH_ALGORITHMS, validationExceptions));
                    trapReceiver.setPrivacyKey(getAttributeValueString(rows, "Privacy Key"));
                    trapReceiver.setPrivacyAlgorithm(getValidatedSelectionType(rows, "Privacy Algorithm", Utils.PRIVACY_ALGORITHMS, validationExceptions));
                    trapReceiver.setAuthPassword(getAttributeValueString(rows, "Authentication Password"));
                    trapReceivers.add(trapReceiver);
                });
        return trapReceivers;
    }

    /**
     * Builds SNMP v3 managers from 1 to getMaxSnmpV3Users, matched by exact sub-type ignoring
     * case, so i = 4 needs "SNMP V3 Manager 04". Returns an empty list when rows exist but none
     * match a number in range.
     */
    private ArrayList<El2pConfiguration.SnmpV3Manager> processSnmpV3Managers(final List<ConfigurationRow> configRows,
                                                                             final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> snmpUserRows = Utils.filterRows(configRows, "SNMP Management", "SNMP V3 Manager 0");
        if (snmpUserRows.isEmpty()) {
            log.info("No SNMP V3 User rows found in CSV...");
            return null;
        }

        final var snmpV3Managers = new ArrayList<El2pConfiguration.SnmpV3Manager>();
        IntStream.rangeClosed(1, el2pProperties.getMaxSnmpV3Users())
                .forEach(i -> {
                    List<ConfigurationRow> userRows = snmpUserRows.stream()
                            .filter(e -> e.getSubType().equalsIgnoreCase("SNMP V3 Manager 0" + i))
                            .toList();
                    if (userRows.isEmpty()) {
                        return;
                    }
                    processedRows.addAll(userRows);

                    El2pConfiguration.SnmpV3Manager manager = new El2pConfiguration.SnmpV3Manager();
                    manager.setEnable(isRowChecked(userRows, "Enable", validationExceptions)); // Checked, unchecked
                    manager.setUsername(getAttributeValueString(userRows, "Username"));
                    manager.setAuthPassword(getAttributeValueString(userRows, "Authentication Password"));
                    manager.setPrivacyKey(getAttributeValueString(userRows, "Privacy Key"));
                    // Security level uses the same SECURITY_LEVELS list as the v3 trap receivers.
                    // Privacy algorithm also shares PRIVACY_ALGORITHMS with them.
                    manager.setSecurityLevel(getValidatedSelectionType(userRows, "Security Level", Utils.SECURITY_LEVELS, validationExceptions));
                    manager.setAuthAlgorithm(getValidatedSelectionType(userRows, "Authentication Algorithm", Utils.AUTH_ALGORITHMS, validationExceptions));
                    manager.setPrivacyAlgorithm(getValidatedSelectionType(userRows, "Privacy Algorithm", Utils.PRIVACY_ALGORITHMS, validationExceptions));
                    snmpV3Managers.add(manager);
                });
        return snmpV3Managers;
    }

    /**
     * Returns null both when there are no Sensor/Temperature rows and when Scale is missing, blank
     * or invalid; only the invalid case adds a message. Rows are claimed before validation, so
     * they are never also reported as leftovers.
     */
    private El2pConfiguration.Temperature processTemperatureScale(final List<ConfigurationRow> configRows,
                                                                  final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Sensor", "Temperature");
        if (rows.isEmpty()) {
            return null;
        }
        processedRows.addAll(rows);

        String scale = getValidatedSelectionType(rows, "Scale", Utils.TEMPERATURE_SCALE_VALUES, validationExceptions);
        // A null scale drops the whole Temperature object, so the caller cannot tell an invalid
        // scale from an absent one except through validationExceptions.
        if (scale == null) {
            return null;
        }
        return new El2pConfiguration.Temperature(scale);
    }

    /**
     * Five identity and contact fields are copied as free text. Blank values become null.
     */
    private El2pConfiguration.SystemInformation processSystemInfo(List<ConfigurationRow> configRows,
                                                                  List<ConfigurationRow> processedRows) {
        List<ConfigurationRow> systemInfoRows = Utils.filterRows(configRows, "System Management", "System Information");
        if (systemInfoRows.isEmpty()) {
            log.info("No System Information rows found in CSV...");
            return null;
        }
        processedRows.addAll(systemInfoRows);

        return El2pConfiguration.SystemInformation.builder()
                .systemName(getAttributeValueString(systemInfoRows, "System Name"))
                .contactName(getAttributeValueString(systemInfoRows, "Contact Name"))
                .contactEmail(getAttributeValueString(systemInfoRows, "Contact Email"))
                .contactPhone(getAttributeValueString(systemInfoRows, "Contact Phone"))
                .contactLocation(getAttributeValueString(systemInfoRows, "Contact Location"))
                .build();
    }

    /**
     * For PDU i, reads the System Management rows with sub-type "PDU i Rack Location", for example
     * "PDU 3 Rack Location". All six fields, including Row Position and Rack Height, stay strings;
     * nothing is parsed or checked.
     */
    private El2pConfiguration.RackLocation processRackLocation(int i, List<ConfigurationRow> configRows,
                                                               List<ConfigurationRow> processedRows) {
        List<ConfigurationRow> rackLocationRows = Utils.filterRows(configRows, "System Management", "PDU %d Rack Location".formatted(i));
        if (rackLocationRows.isEmpty()) {
            return null;
        }
        processedRows.addAll(rackLocationRows);

        return El2pConfiguration.RackLocation.builder()
                .roomName(getAttributeValueString(rackLocationRows, "Room Name"))
                .rowName(getAttributeValueString(rackLocationRows, "Row Name"))
                .rowPosition(getAttributeValueString(rackLocationRows, "Row Position"))
                .rackName(getAttributeValueString(rackLocationRows, "Rack Name"))
                .rackID(getAttributeValueString(rackLocationRows, "Rack ID"))
                .rackHeight(getAttributeValueString(rackLocationRows, "Rack Height"))
                .build();
    }

    /**
     * Builds users from 1 to getMaxUsers, matched by exact sub-type "User " plus i, for example
     * "User 2", with no zero padding, unlike cards and SNMP entries. With a bound of 5, rows for
     * "User 6" are never claimed and surface as Unprocessed Item messages.
     */
    private ArrayList<El2pConfiguration.User> processUserCreation(final List<ConfigurationRow> configRows,
                                                                  final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> userRows = Utils.filterRows(configRows, "User Accounts", "User");
        if (userRows.isEmpty()) {
            log.info("No User rows found in CSV...");
            return null;
        }

        final var users = new ArrayList<El2pConfiguration.User>();
        IntStream.rangeClosed(1, el2pProperties.getMaxUsers())
                .forEach(i -> {
                    String userSubType = "User " + i;
                    List<ConfigurationRow> userSpecificRows = userRows.stream()
                            .filter(e -> userSubType.equalsIgnoreCase(e.getSubType()))
                            .toList();
                    El2pConfiguration.User user = new El2pConfiguration.User();

                    if (userSpecificRows.isEmpty()) {
                        return;
                    }
                    // Only rows of numbered users in range are claimed. Other User rows, for
                    // example with a sub-type spelled differently, stay as leftovers.
                    processedRows.addAll(userSpecificRows);

                    user.setEnabled(isRowChecked(userSpecificRows, "Enable", validationExceptions));
                    user.setUsername(getAttributeValueString(userSpecificRows, "Name"));
                    user.setPassword(getAttributeValueString(userSpecificRows, "Password"));
                    // A user's role is checked against the same ROLE_PRIVILEGES list as a role's
                    // privilege level.
                    user.setRole(getValidatedSelectionType(userSpecificRows, "Role", Utils.ROLE_PRIVILEGES, validationExceptions));
                    user.setMustChangePasswordAtNextLogin(isRowChecked(userSpecificRows, "Must Change Password at next Login", validationExceptions));
                    users.add(user);
                });
        return users;
    }

    /**
     * Builds roles from 1 to getMaxRoles, matched by exact sub-type "Role " plus i, ignoring case.
     * Returns null when there are no Role rows, and an empty list when none match a number in
     * range.
     */
    private ArrayList<El2pConfiguration.Role> processRoleCreation(final List<ConfigurationRow> configRows,
                                                                  final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> roleRows = Utils.filterRows(configRows, "User Accounts", "Role");
        if (roleRows.isEmpty()) {
            log.info("No Role rows found in CSV...");
            return null;
        }
        int maxRoles = el2pProperties.getMaxRoles();

        final var roles = new ArrayList<El2pConfiguration.Role>();
        IntStream.rangeClosed(1, maxRoles)
                .forEach(i -> {
                    El2pConfiguration.Role role = new El2pConfiguration.Role();
                    List<ConfigurationRow> rows = roleRows.stream()
                            .filter(e -> e.getSubType().equalsIgnoreCase("Role " + i))
                            .toList();
                    // Rows are claimed before the empty check here. Adding an empty list changes
                    // nothing, so the outcome matches the other numbered loops.
                    processedRows.addAll(rows);

                    if (rows.isEmpty()) {
                        return;
                    }
                    role.setName(getAttributeValueString(rows, "Name"));
                    role.setDescr(getAttributeValueString(rows, "Description"));
                    role.setEnabled(isRowChecked(rows, "Enable", validationExceptions));
                    role.setRole(getValidatedSelectionType(rows, "Privilege Level", Utils.ROLE_PRIVILEGES, validationExceptions));
                    roles.add(role);
                });
        return roles;
    }

    /**
     * Reads the RADIUS server settings. Port is parsed as an integer and Authentication Protocol
     * is checked against RADIUS_AUTH_PROTOCOLS. The message-authenticator flag, like the enable
     * flag, is null when its row is missing or blank.
     */
    private El2pConfiguration.Radius processRadius(final List<ConfigurationRow> configRows,
                                                   final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "User Accounts", "Radius Configuration");
        if (rows.isEmpty()) {
            log.info("No Radius rows found in CSV...");
            return null;
        }
        processedRows.addAll(rows);
        String alwaysSendMsgAuthAttribute = "Always Send Message-Authenticator Attribute";
        return El2pConfiguration.Radius.builder()
                .server(getAttributeValueString(rows, "Server"))
                .port(getAttributeValueInteger(rows, "Port"))
                .enable(isRowChecked(rows, "Enable", validationExceptions)) // Checked/Unchecked
                .msgAuthAllReq(isRowChecked(rows, alwaysSendMsgAuthAttribute, validationExceptions)) // Checked/Unchecked
                .secret(getAttributeValueString(rows, "Secret"))
                .authType(getValidatedSelectionType(rows, "Authentication Protocol", Utils.RADIUS_AUTH_PROTOCOLS, validationExceptions))
                .build();
    }

    /**
     * Follows the shape of processRadius for TACACS, except that Service Type is free text and the
     * protocol list is TACACS_AUTH_PROTOCOLS.
     */
    private El2pConfiguration.Tacacs processTacacs(final List<ConfigurationRow> configRows,
                                                   final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "User Accounts", "Tacacs Configuration");
        if (rows.isEmpty()) {
            log.info("No Tacacs rows found in CSV...");
            return null;
        }
        processedRows.addAll(rows);

        return El2pConfiguration.Tacacs.builder()
                .server(getAttributeValueString(rows, "Server"))
                .port(getAttributeValueInteger(rows, "Port"))
                .enable(isRowChecked(rows, "Enable", validationExceptions)) // Checked/unchecked
                .secret(getAttributeValueString(rows, "Secret"))
                .serviceType(getAttributeValueString(rows, "Service Type"))
                .authType(getValidatedSelectionType(rows, "Authentication Protocol", Utils.TACACS_AUTH_PROTOCOLS, validationExceptions))
                .build();
    }

    /**
     * Session Timeout and Lockout Time share the SESSION_TIMES list, and Number of Retries is
     * parsed as an integer. The attribute "Sign-In retries Allowed" is read into
     * signInRetriesLimited.
     */
    private El2pConfiguration.SessionManagement processSessionManagement(final List<ConfigurationRow> configRows,
                                                                         final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "User Accounts", "Session Management");
        if (rows.isEmpty()) {
            log.info("No Session Management rows found in CSV...");
            return null;
        }
        processedRows.addAll(rows);

        return El2pConfiguration.SessionManagement.builder()
                .signInRetriesLimited(isRowChecked(rows, "Sign-In retries Allowed", validationExceptions)) // Checked, unchecked
                .numRetries(getAttributeValueInteger(rows, "Number of Retries"))
                .sessionTimeoutValue(getValidatedSelectionType(rows, "Session Timeout", Utils.SESSION_TIMES, validationExceptions))
                .lockoutTime(getValidatedSelectionType(rows, "Lockout Time", Utils.SESSION_TIMES, validationExceptions))
                .build();
    }

    /**
     * Combines two sub-sections into one SnmpConfiguration. SNMP General supplies the enable flag
     * and version, and SNMP Port supplies both port numbers. Returns null only when neither is
     * present; if just one is present, the other's fields stay null.
     */
    private El2pConfiguration.SnmpConfiguration processSnmpAgent(List<ConfigurationRow> configRows,
                                                                 List<ConfigurationRow> processedRows, List<String> validationExceptions) {
        if (configRows.isEmpty()) {
            return null;
        }
        El2pConfiguration.SnmpConfiguration snmpConfiguration = new El2pConfiguration.SnmpConfiguration();
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "SNMP Management", "SNMP General");
        List<ConfigurationRow> snmpPortRows = Utils.filterRows(configRows, "SNMP Management", "SNMP Port");
        // Both filters must come back empty for a null result, so a file with only port rows still
        // yields an object.
        if (rows.isEmpty() && snmpPortRows.isEmpty()) {
            log.info("No SNMP rows found in CSV...");
            return null;
        }
        processedRows.addAll(rows);

        if (!rows.isEmpty()) {
            snmpConfiguration.setEnable(isRowChecked(rows, "Enable", validationExceptions)); // Checked/Unchecked
            // SNMP Version is looked up among all SNMP Management rows passed in, not only the
            // SNMP General rows, and only when General rows exist.
            snmpConfiguration.setSnmpVersion(getValidatedSelectionType(configRows, "SNMP Version", Utils.SNMP_VERSIONS, validationExceptions));
        }

        processedRows.addAll(snmpPortRows);
        if (!snmpPortRows.isEmpty()) {
            // Both port attributes are read from the SNMP Port sub-section and parsed with
            // Integer.parseInt.
            snmpConfiguration.setSnmpPort(getAttributeValueInteger(snmpPortRows, "SNMP Port"));
            snmpConfiguration.setSnmpTrapPort(getAttributeValueInteger(snmpPortRows, "SNMP Trap Port"));
        }
        return snmpConfiguration;
    }

    /**
     * Builds SNMP v1/v2c managers from 1 to getMaxSnmpV1V2Users, matched by exact sub-type "SNMP
     * V1/2c Manager 0" plus i, so i = 1 gives "SNMP V1/2c Manager 01". Numbers without rows are
     * skipped.
     */
    private ArrayList<El2pConfiguration.SnmpV1V2cManager> processSnmpV1V2Managers(final List<ConfigurationRow> configRows,
                                                                                  final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {

        List<ConfigurationRow> snmpUserRows = Utils.filterRows(configRows, "SNMP Management", "SNMP V1/2c Manager 0");
        if (snmpUserRows.isEmpty()) {
            log.info("No SNMP V2 User rows found in CSV...");
            return null;
        }
        int maxUsers = el2pProperties.getMaxSnmpV1V2Users();

        final var snmpV1V2Managers = new ArrayList<El2pConfiguration.SnmpV1V2cManager>();
        IntStream.rangeClosed(1, maxUsers)
                .forEach(i -> {
                    List<ConfigurationRow> snmpV2UserSpecificRows = snmpUserRows.stream()
                            .filter(e -> e.getSubType().equalsIgnoreCase("SNMP V1/2c Manager 0" + i))
                            .toList();
                    if (snmpV2UserSpecificRows.isEmpty()) {
                        return;
                    }
                    processedRows.addAll(snmpV2UserSpecificRows);

                    // Read and write community, IP address and enable become one manager. The
                    // first three are free text.
                    snmpV1V2Managers.add(El2pConfiguration.SnmpV1V2cManager.builder()
                            .readCommunity(getAttributeValueString(snmpV2UserSpecificRows, "Read Community"))
                            .writeCommunity(getAttributeValueString(snmpV2UserSpecificRows, "Write Community"))
                            .ipAddress(getAttributeValueString(snmpV2UserSpecificRows, "IP Address"))
                            .enable(isRowChecked(snmpV2UserSpecificRows, "Enable", validationExceptions)) // Checked, unchecked
                            .build());
                });
        return snmpV1V2Managers;
    }

    /**
     * Builds numbered v1/v2c trap receivers, prefix-matched like the v3 receivers, so i = 3
     * matches sub-types starting with "SNMP V1/2c Trap Receiver 03". All fields except Enable are
     * free text.
     */
    private ArrayList<El2pConfiguration.SnmpV1V2cTrapReceiver> processSnmpV1TrapReceivers(List<ConfigurationRow> configRows,
                                                                                          List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> snmpV1V2TrapRows = Utils.filterRows(configRows, "SNMP Management", "SNMP V1/2c Trap Receiver ");
        if (snmpV1V2TrapRows.isEmpty()) {
            log.info("No SNMP V1/2c Trap Receiver rows found in CSV...");
            return null;
        }
        int maxTraps = el2pProperties.getMaxSnmpV1V2Traps();

        final var trapReceivers = new ArrayList<El2pConfiguration.SnmpV1V2cTrapReceiver>();
        IntStream.rangeClosed(1, maxTraps)
                .forEach(i -> {
                    final List<ConfigurationRow> rows = snmpV1V2TrapRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("SNMP Management")
                                    && e.getSubType().startsWith("SNMP V1/2c Trap Receiver 0" + i))
                            .toList();
                    // Rows are claimed before the empty check. For a number without rows this adds
                    // nothing.
                    processedRows.addAll(rows);
                    if (rows.isEmpty()) {
                        return;
                    }
                    trapReceivers.add(El2pConfiguration.SnmpV1V2cTrapReceiver.builder()
                            .name(getAttributeValueString(rows, "Name"))
                            .community(getAttributeValueString(rows, "Community"))
                            .host(getAttributeValueString(rows, "Host"))
                            .enable(isRowChecked(rows, "Enable", validationExceptions)) // Checked, unchecked
                            .build());
                });
        return trapReceivers;
    }

    // Power Strip
    private El2pConfiguration.PowerThreshold processPowerThreshold(int i, List<ConfigurationRow> configRows,
                                                                   List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        // Matches on sub-type only, ignoring the row type, within this PDU's rows. For i = 1 the
        // sub-type is "PDU 1 Power Threshold". Returns null when there is no such row.
        List<ConfigurationRow> pduInputThresholdsRows = configRows.stream()
                .filter(e -> e.getSubType().equalsIgnoreCase("PDU " + i + " " + "Power Threshold"))
                .toList();
        if (pduInputThresholdsRows.isEmpty()) {
            return null;
        }
        processedRows.addAll(pduInputThresholdsRows);

        // Each of the four limits pairs an enable flag with an integer. A missing flag stays null
        // rather than false, and a malformed limit throws from Integer.parseInt.
        return El2pConfiguration.PowerThreshold.builder()
                .enableHighCritical(isRowChecked(pduInputThresholdsRows, "UCL Enabled", validationExceptions)) // Checked, unchecked
                .highCritical(getAttributeValueInteger(pduInputThresholdsRows, "Upper Critical Limit"))

                .enableHighWarning(isRowChecked(pduInputThresholdsRows, "UWL Enabled", validationExceptions)) // Checked, unchecked
                .highWarning(getAttributeValueInteger(pduInputThresholdsRows, "Upper Warning Limit"))

                .enableLowWarning(isRowChecked(pduInputThresholdsRows, "LWL Enabled", validationExceptions)) // Checked, unchecked
                .lowWarning(getAttributeValueInteger(pduInputThresholdsRows, "Lower Warning Limit"))

                .enableLowCritical(isRowChecked(pduInputThresholdsRows, "LCL Enabled", validationExceptions)) // Checked, unchecked
                .lowCritical(getAttributeValueInteger(pduInputThresholdsRows, "Lower Critical Limit"))
                .build();
    }

    /**
     * The phase number comes from the capture group in the pattern; for pduId 2 the pattern is
     * "PDU 2 Phase (\d+) Current Threshold". Each group is then filtered again with the exact
     * sub-type, for example "PDU 2 Phase 3 Current Threshold". Returns the list created at the
     * top, possibly empty.
     */
    private ArrayList<El2pConfiguration.PhaseCurrentThreshold> processPhaseCurrentThresholds(int pduId, List<ConfigurationRow> configRows,
                                                                                             List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        final var phaseCurrentThresholds = new ArrayList<El2pConfiguration.PhaseCurrentThreshold>();

        Map<Integer, List<ConfigurationRow>> groupedPhaseThresholds = groupingStrategy.groupBy(
                GroupingStrategy.GroupingKey.PHASE_COUNT,
                configRows, "Threshold", "PDU %s Phase (\\d+) Current Threshold".formatted(pduId), pduId);
        // Phases are added in the map's iteration order, and each entry carries its phase number
        // as index.
        groupedPhaseThresholds.forEach((phaseId, phaseThresholds) -> {
            List<ConfigurationRow> phaseThresholdsRows = Utils.filterRows(phaseThresholds, "Threshold", "PDU %s Phase %s Current Threshold".formatted(pduId, phaseId));
            if (phaseThresholdsRows.isEmpty()) {
                log.debug("No Phase Current Threshold Rows in CSV for PDU id = %s and Phase Id = %s".formatted(pduId, phaseId));
                return;
            }
            processedRows.addAll(phaseThresholdsRows);
            // The same four enable-and-limit pairs as the PDU-level power threshold, read from
            // this phase's rows.
            phaseCurrentThresholds.add(El2pConfiguration.PhaseCurrentThreshold.builder()
                    .index(phaseId)
                    .enableHighCritical(isRowChecked(phaseThresholdsRows, "UCL Enabled", validationExceptions)) // Checked, unchecked
                    .highCritical(getAttributeValueInteger(phaseThresholdsRows, "Upper Critical Limit"))
                    .enableHighWarning(isRowChecked(phaseThresholdsRows, "UWL Enabled", validationExceptions)) // Checked, unchecked
                    .highWarning(getAttributeValueInteger(phaseThresholdsRows, "Upper Warning Limit"))
                    .enableLowWarning(isRowChecked(phaseThresholdsRows, "LWL Enabled", validationExceptions)) // Checked, unchecked
                    .lowWarning(getAttributeValueInteger(phaseThresholdsRows, "Lower Warning Limit"))
                    .enableLowCritical(isRowChecked(phaseThresholdsRows, "LCL Enabled", validationExceptions)) // Checked, unchecked
                    .lowCritical(getAttributeValueInteger(phaseThresholdsRows, "Lower Critical Limit"))
                    .build());
        });
        return phaseCurrentThresholds;
    }

    /**
     * Same shape as processPhaseCurrentThresholds, for "PDU n Phase m Active Power Threshold"
     * sub-types. Produces one entry for each phase that has matching rows.
     */
    private ArrayList<El2pConfiguration.PhaseActivePowerThreshold> processPhaseActiveThresholds(int pduId, List<ConfigurationRow> configRows,
                                                                                                List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        final var phaseActivePowerThresholds = new ArrayList<El2pConfiguration.PhaseActivePowerThreshold>();

        Map<Integer, List<ConfigurationRow>> groupedPhaseThresholds = groupingStrategy.groupBy(
                GroupingStrategy.GroupingKey.PHASE_COUNT,
                configRows, "Threshold", "PDU %s Phase (\\d+) Active Power Threshold".formatted(pduId), pduId);
        // A group whose rebuilt sub-type matches no rows is logged at debug level and skipped, and
        // its rows stay unclaimed.
        groupedPhaseThresholds.forEach((phaseId, phaseThresholds) -> {
            List<ConfigurationRow> phaseThresholdsRows = Utils.filterRows(phaseThresholds, "Threshold", "PDU %s Phase %s Active Power Threshold".formatted(pduId, phaseId));
            if (phaseThresholdsRows.isEmpty()) {
                log.debug("No Phase Active Power Threshold Rows in CSV for PDU id = %s and Phase Id = %s".formatted(pduId, phaseId));
                return;
            }
            processedRows.addAll(phaseThresholdsRows);
            phaseActivePowerThresholds.add(El2pConfiguration.PhaseActivePowerThreshold.builder()
                    .index(phaseId)
                    .enableHighCritical(isRowChecked(phaseThresholdsRows, "UCL Enabled", validationExceptions)) // Checked, unchecked
                    .highCritical(getAttributeValueInteger(phaseThresholdsRows, "Upper Critical Limit"))
                    .enableHighWarning(isRowChecked(phaseThresholdsRows, "UWL Enabled", validationExceptions)) // Checked, unchecked
                    .highWarning(getAttributeValueInteger(phaseThresholdsRows, "Upper Warning Limit"))
                    .enableLowWarning(isRowChecked(phaseThresholdsRows, "LWL Enabled", validationExceptions)) // Checked, unchecked
                    .lowWarning(getAttributeValueInteger(phaseThresholdsRows, "Lower Warning Limit"))
                    .enableLowCritical(isRowChecked(phaseThresholdsRows, "LCL Enabled", validationExceptions)) // Checked, unchecked
                    .lowCritical(getAttributeValueInteger(phaseThresholdsRows, "Lower Critical Limit"))
                    .build());
        });
        return phaseActivePowerThresholds;
    }

    /**
     * Same shape as processPhaseCurrentThresholds, for "PDU n Phase m Apparent Power Threshold"
     * sub-types. Returns an empty list rather than null when no phase matches.
     */
    private ArrayList<El2pConfiguration.PhaseApparentPowerThreshold> processPhaseApparentThresholds(int pduId, List<ConfigurationRow> configRows,
                                                                                                    List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        final var phaseApparentPowerThresholds = new ArrayList<El2pConfiguration.PhaseApparentPowerThreshold>();

        Map<Integer, List<ConfigurationRow>> groupedPhaseThresholds = groupingStrategy.groupBy(
                GroupingStrategy.GroupingKey.PHASE_COUNT,
                configRows, "Threshold", "PDU %s Phase (\\d+) Apparent Power Threshold".formatted(pduId), pduId);
        // Phases are added in the map's iteration order, each carrying its phase number as index.
        groupedPhaseThresholds.forEach((phaseId, phaseThresholds) -> {
            List<ConfigurationRow> phaseThresholdsRows = Utils.filterRows(phaseThresholds, "Threshold", "PDU %s Phase %s Apparent Power Threshold".formatted(pduId, phaseId));
            if (phaseThresholdsRows.isEmpty()) {
                log.debug("No Phase Apparent Power Threshold Rows in CSV for PDU id = %s and Phase Id = %s".formatted(pduId, phaseId));
                return;
            }
            processedRows.addAll(phaseThresholdsRows);
            phaseApparentPowerThresholds.add(El2pConfiguration.PhaseApparentPowerThreshold.builder()
                    .index(phaseId)
                    .enableHighCritical(isRowChecked(phaseThresholdsRows, "UCL Enabled", validationExceptions)) // Checked, unchecked
                    .highCritical(getAttributeValueInteger(phaseThresholdsRows, "Upper Critical Limit"))
                    .enableHighWarning(isRowChecked(phaseThresholdsRows, "UWL Enabled", validationExceptions)) // Checked, unchecked
                    .highWarning(getAttributeValueInteger(phaseThresholdsRows, "Upper Warning Limit"))
                    .enableLowWarning(isRowChecked(phaseThresholdsRows, "LWL Enabled", validationExceptions)) // Checked, unchecked
                    .lowWarning(getAttributeValueInteger(phaseThresholdsRows, "Lower Warning Limit"))
                    .enableLowCritical(isRowChecked(phaseThresholdsRows, "LCL Enabled", validationExceptions)) // Checked, unchecked
                    .lowCritical(getAttributeValueInteger(phaseThresholdsRows, "Lower Critical Limit"))
                    .build());
        });
        return phaseApparentPowerThresholds;
    }

    /**
     * Same shape as processPhaseCurrentThresholds, for "PDU n Phase m Voltage Threshold"
     * sub-types. For pduId 1 and phase 2 the exact sub-type is "PDU 1 Phase 2 Voltage Threshold".
     */
    private ArrayList<El2pConfiguration.PhaseVoltageThreshold> processPhaseVoltageThresholds(int pduId, List<ConfigurationRow> configRows,
                                                                                             List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        final var phaseVoltageThresholds = new ArrayList<El2pConfiguration.PhaseVoltageThreshold>();

        Map<Integer, List<ConfigurationRow>> groupedPhaseThresholds = groupingStrategy.groupBy(
                GroupingStrategy.GroupingKey.PHASE_COUNT,
                configRows, "Threshold", "PDU %s Phase (\\d+) Voltage Threshold".formatted(pduId), pduId);
        // Each voltage phase keeps the four enable-and-limit pairs. A missing flag stays null.
        groupedPhaseThresholds.forEach((phaseId, phaseThresholds) -> {
            List<ConfigurationRow> phaseThresholdsRows = Utils.filterRows(phaseThresholds, "Threshold", "PDU %s Phase %s Voltage Threshold".formatted(pduId, phaseId));
            if (phaseThresholdsRows.isEmpty()) {
                log.debug("No Phase Voltage Threshold Rows in CSV for PDU id = %s and Phase Id = %s".formatted(pduId, phaseId));
                return;
            }
            processedRows.addAll(phaseThresholdsRows);
            phaseVoltageThresholds.add(El2pConfiguration.PhaseVoltageThreshold.builder()
                    .index(phaseId)
                    .enableHighCritical(isRowChecked(phaseThresholdsRows, "UCL Enabled", validationExceptions)) // Checked, unchecked
                    .highCritical(getAttributeValueInteger(phaseThresholdsRows, "Upper Critical Limit"))
                    .enableHighWarning(isRowChecked(phaseThresholdsRows, "UWL Enabled", validationExceptions)) // Checked, unchecked
                    .highWarning(getAttributeValueInteger(phaseThresholdsRows, "Upper Warning Limit"))
                    .enableLowWarning(isRowChecked(phaseThresholdsRows, "LWL Enabled", validationExceptions)) // Checked, unchecked
                    .lowWarning(getAttributeValueInteger(phaseThresholdsRows, "Lower Warning Limit"))
                    .enableLowCritical(isRowChecked(phaseThresholdsRows, "LCL Enabled", validationExceptions)) // Checked, unchecked
                    .lowCritical(getAttributeValueInteger(phaseThresholdsRows, "Lower Critical Limit"))
                    .build());
        });
        return phaseVoltageThresholds;
    }

    /**
     * Groups this PDU's rows by outlet number through groupByOutlets. An outlet appears when it
     * has threshold rows, control rows or both, and each part is set only when its rows exist.
     * Returns null when there are no groups, but an empty list when groups exist and none match
     * the rebuilt sub-types.
     */
    private ArrayList<El2pConfiguration.Outlet> processOutlets(int pduId, List<ConfigurationRow> configRows,
                                                               List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        Map<Integer, List<ConfigurationRow>> groupedOutletThresholds = groupingStrategy.groupByOutlets(configRows, pduId);

        if (groupedOutletThresholds.isEmpty()) {
            return null;
        }

        final var outlets = new ArrayList<El2pConfiguration.Outlet>();
        groupedOutletThresholds.forEach((i, outletThresholds) -> {
            // Threshold rows use the Threshold type; for PDU 1, outlet 4 the sub-type is "PDU 1
            // Outlet 4 Power Threshold".
            List<ConfigurationRow> outletThresholdsRows = Utils.filterRows(outletThresholds,
                    "Threshold", "PDU %d Outlet %d Power Threshold".formatted(pduId, i));
            // Control rows use the Control & Management type instead; for PDU 1, outlet 4 the
            // sub-type is "PDU 1 Outlet 4 Control".
            List<ConfigurationRow> controlRows = Utils.filterRows(outletThresholds, "Control & Management", "PDU %d Outlet %d Control".formatted(pduId, i));
            if (outletThresholdsRows.isEmpty() && controlRows.isEmpty()) {
                return;
            }
            El2pConfiguration.Outlet outlet = new El2pConfiguration.Outlet();
            // The index is the group key, so outlets are numbered as the grouping strategy
            // numbered them.
            outlet.setIndex(i);
            if (!outletThresholdsRows.isEmpty()) {
                processedRows.addAll(outletThresholdsRows);
                El2pConfiguration.OutletPowerThreshold threshold = El2pConfiguration.OutletPowerThreshold.builder()
                        .enableHighCritical(isRowChecked(outletThresholdsRows, "UCL Enabled", validationExceptions)) // Checked, unchecked
                        .highCritical(getAttributeValueInteger(outletThresholdsRows, "Upper Critical Limit"))
                        .enableHighWarning(isRowChecked(outletThresholdsRows, "UWL Enabled", validationExceptions)) // Checked, unchecked
                        .highWarning(getAttributeValueInteger(outletThresholdsRows, "Upper Warning Limit"))
                        .enableLowWarning(isRowChecked(outletThresholdsRows, "LWL Enabled", validationExceptions)) // Checked, unchecked
                        .lowWarning(getAttributeValueInteger(outletThresholdsRows, "Lower Warning Limit"))
                        .enableLowCritical(isRowChecked(outletThresholdsRows, "LCL Enabled", validationExceptions)) // Checked, unchecked
                        .lowCritical(getAttributeValueInteger(outletThresholdsRows, "Lower Critical Limit"))
                        .build();
                outlet.setOutletPowerThreshold(threshold);
            }
            if (!controlRows.isEmpty()) {
                processedRows.addAll(controlRows);
                // The name is taken whenever control rows exist, even when Name is the only
                // control row.
                outlet.setName(getAttributeValueString(controlRows, "Name"));
                // Only build an outlet configuration when there are control rows besides the name
                List<ConfigurationRow> nonNameControlRows = controlRows.stream().filter(e -> !e.getAttribute().equals("Name")).toList();
                if (!nonNameControlRows.isEmpty()) {
                    // Delays and sequence values go through Integer.parseInt. State on Startup is
                    // the only value checked against a list.
                    El2pConfiguration.OutletConfiguration config = El2pConfiguration.OutletConfiguration.builder()
                            .onDelay(getAttributeValueInteger(controlRows, "On Delay"))
                            .offDelay(getAttributeValueInteger(controlRows, "Off Delay"))
                            .stateOnStartup(getValidatedSelectionType(controlRows, "State on Startup", Utils.STATES_ON_STARTUP, validationExceptions))
                            .rebootDelay(getAttributeValueInteger(controlRows, "Reboot Delay"))
                            .delaySequenceOn(getAttributeValueInteger(controlRows, "Sequence On Delay"))
                            .sequenceNum(getAttributeValueInteger(controlRows, "Sequence Number"))
                            .build();
                    outlet.setOutletConfiguration(config);
                }
            }
            outlets.add(outlet);
        });
        return outlets;
    }

    /**
     * Returns null when this PDU's rows contain no Sensor type at all. Otherwise it returns an
     * ExternalSensors object whose four lists can each be null. Each sensor helper receives the
     * full PDU rows and filters them itself.
     */
    private El2pConfiguration.ExternalSensors processExternalSensors(int i, List<ConfigurationRow> configRows, List<ConfigurationRow> processedRows, final List<String> validationExceptions) {

        List<ConfigurationRow> sensorRows = Utils.filterRows(configRows, "Sensor");
        if (sensorRows.isEmpty()) {
            return null;
        }

        return El2pConfiguration.ExternalSensors.builder()
                .doorSensors(processDoorSensors(i, configRows, processedRows, validationExceptions))
                .handleSensors(processHandleSensors(i, configRows, processedRows, validationExceptions))
                .humiditySensors(processHumiditySensors(i, configRows, processedRows, validationExceptions))
                .temperatureSensors(processTemperatureSensors(i, configRows, processedRows, validationExceptions))
                .build();
    }

    /**
     * Builds handle sensors by number from "PDU d Handle Sensor n" rows. Alarm state is free text,
     * while alarm level and harness are checked against lists.
     */
    private ArrayList<El2pConfiguration.HandleSensor> processHandleSensors(final int pduId,
                                                                           final List<ConfigurationRow> configRows, final List<ConfigurationRow> processedRows,
                                                                           final List<String> validationExceptions) {

        // TODO most groupBy methods are identical. Candidate for refactoring
        Map<Integer, List<ConfigurationRow>> groupedHandleSensors =
                groupingStrategy.groupBy(
                        GroupingStrategy.GroupingKey.HANDLE_SENSORS,
                        configRows, "Sensor", "PDU %d Handle Sensor (\\d+)".formatted(pduId), pduId);
        if (groupedHandleSensors.isEmpty()) {
            return null;
        }
        final var handleSensors = new ArrayList<El2pConfiguration.HandleSensor>();
        groupedHandleSensors.forEach((i, handleThresholds) -> {
            // Each key is rebuilt into the exact sub-type; key 2 for pduId 1 gives "PDU 1 Handle
            // Sensor 2". Groups with no matching rows are skipped.
            List<ConfigurationRow> envSensorRows = Utils.filterRows(handleThresholds, "Sensor", "PDU %d Handle Sensor %d".formatted(pduId, i));
            if (envSensorRows.isEmpty()) {
                return;
            }
            processedRows.addAll(envSensorRows);
            El2pConfiguration.HandleSensor sensor = new El2pConfiguration.HandleSensor();
            sensor.setIndex(i);
            // The Name attribute is stored as acuName.
            sensor.setAcuName(getAttributeValueString(envSensorRows, "Name"));
            sensor.setAlarmString(getAttributeValueString(envSensorRows, "Alarm State"));
            sensor.setEnableAlarmState(isRowChecked(envSensorRows, "Alarm Enabled", validationExceptions)); // Checked, unchecked

            sensor.setAlarmLevelCfg(getValidatedSelectionType(envSensorRows, "Alarm Level", Utils.ALARM_LEVELS, validationExceptions));
            // Harness is checked twice: first against HANDLE_HARNESSES, then mapped to a display
            // text. NONE becomes "No sensor", T+D becomes "One Temperature + One Door", and 3T+D
            // becomes "Three Temperature + One Door".
            final String harness = getValidatedSelectionType(envSensorRows, "Harness(Cold/Hot)", Utils.HANDLE_HARNESSES, validationExceptions);
            if (harness != null) {
                final String harnessValue = switch (harness) {
                    case "NONE" -> "No sensor";
                    case "T+D" -> "One Temperature + One Door";
                    case "3T+D" -> "Three Temperature + One Door";
                    default -> null;
                };
                // A value accepted by HANDLE_HARNESSES but matching none of the three cases adds
                // an "Invalid harness value" message and sets harness to null. A blank or invalid
                // harness skips this block entirely.
                if (harnessValue == null) {
                    validationExceptions.add("Invalid harness value: " + harness);
                }
                sensor.setHarness(harnessValue);
            }
            handleSensors.add(sensor);
        });
        return handleSensors;
    }

    /**
     * Builds one HumiditySensor per number from "PDU d Humidity Sensor n" rows. The two name
     * fields are free text, and each of the four limits pairs a flag with an integer.
     */
    private ArrayList<El2pConfiguration.HumiditySensor> processHumiditySensors(final int pduId, final List<ConfigurationRow> configRows, final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {

        Map<Integer, List<ConfigurationRow>> groupedHumiditySensors = groupingStrategy.groupBy(
                GroupingStrategy.GroupingKey.HUMIDITY_SENSORS,
                configRows, "Sensor", "PDU %d Humidity Sensor (\\d+)".formatted(pduId), pduId);
        if (groupedHumiditySensors.isEmpty()) {
            return null;
        }
        final var humiditySensors = new ArrayList<El2pConfiguration.HumiditySensor>();
        // Sensors are added in the map's iteration order. Unlike handle and door sensors, no index
        // is stored on them.
        groupedHumiditySensors.forEach((i, humidityThresholds) -> {
            List<ConfigurationRow> envSensorRows = Utils.filterRows(humidityThresholds, "Sensor", "PDU %d Humidity Sensor %d".formatted(pduId, i));
            if (envSensorRows.isEmpty()) {
                return;
            }
            processedRows.addAll(envSensorRows);

            humiditySensors.add(El2pConfiguration.HumiditySensor.builder()
                    .configureName(getAttributeValueString(envSensorRows, "Configure Name"))
                    .defaultName(getAttributeValueString(envSensorRows, "Default Name"))
                    .enableHighCritical(isRowChecked(envSensorRows, "UCL Enabled", validationExceptions)) // Checked, unchecked
                    .highCritical(getAttributeValueInteger(envSensorRows, "Upper Critical Limit"))
                    .enableHighWarning(isRowChecked(envSensorRows, "UWL Enabled", validationExceptions)) // Checked, unchecked
                    .highWarning(getAttributeValueInteger(envSensorRows, "Upper Warning Limit"))
                    .enableLowWarning(isRowChecked(envSensorRows, "LWL Enabled", validationExceptions)) // Checked, unchecked
                    .lowWarning(getAttributeValueInteger(envSensorRows, "Lower Warning Limit"))
                    .enableLowCritical(isRowChecked(envSensorRows, "LCL Enabled", validationExceptions)) // Checked, unchecked
                    .lowCritical(getAttributeValueInteger(envSensorRows, "Lower Critical Limit"))
                    .build());
        });
        return humiditySensors;
    }

    /**
     * Builds one TemperatureSensor per number from "PDU d Temperature Sensor n" rows. Fields are
     * read the same way as for humidity sensors.
     */
    private ArrayList<El2pConfiguration.TemperatureSensor> processTemperatureSensors(final int pduId,
                                                                                     final List<ConfigurationRow> configRows, final List<ConfigurationRow> processedRows,
                                                                                     final List<String> validationExceptions) {

        Map<Integer, List<ConfigurationRow>> groupedTemperatureSensors = groupingStrategy.groupBy(
                GroupingStrategy.GroupingKey.TEMPERATURE_SENSORS,
                configRows, "Sensor", "PDU %d Temperature Sensor (\\d+)".formatted(pduId), pduId);
        if (groupedTemperatureSensors.isEmpty()) {
            return null;
        }

        final var temperatureSensors = new ArrayList<El2pConfiguration.TemperatureSensor>();
        groupedTemperatureSensors.forEach((i, temperatureThresholds) -> {
            // For pduId 1 and key 3 the exact sub-type is "PDU 1 Temperature Sensor 3". Groups
            // without such rows are skipped.
            List<ConfigurationRow> envSensorRows = Utils.filterRows(temperatureThresholds, "Sensor", "PDU %d Temperature Sensor %d".formatted(pduId, i));
            if (envSensorRows.isEmpty()) {
                return;
            }

            processedRows.addAll(envSensorRows);
            temperatureSensors.add(El2pConfiguration.TemperatureSensor.builder()
                    .configureName(getAttributeValueString(envSensorRows, "Configure Name"))
                    .defaultName(getAttributeValueString(envSensorRows, "Default Name"))
                    .enableHighCritical(isRowChecked(envSensorRows, "UCL Enabled", validationExceptions)) // Checked, unchecked
                    .highCritical(getAttributeValueInteger(envSensorRows, "Upper Critical Limit"))
                    .enableHighWarning(isRowChecked(envSensorRows, "UWL Enabled", validationExceptions)) // Checked, unchecked
                    .highWarning(getAttributeValueInteger(envSensorRows, "Upper Warning Limit"))
                    .enableLowWarning(isRowChecked(envSensorRows, "LWL Enabled", validationExceptions)) // Checked, unchecked
                    .lowWarning(getAttributeValueInteger(envSensorRows, "Lower Warning Limit"))
                    .enableLowCritical(isRowChecked(envSensorRows, "LCL Enabled", validationExceptions)) // Checked, unchecked
                    .lowCritical(getAttributeValueInteger(envSensorRows, "Lower Critical Limit"))
                    .build());
        });

        return temperatureSensors;
    }

    /**
     * Builds door sensors from "PDU d Door Sensor n" rows. Sensors whose rebuilt sub-type matches
     * no rows are dropped, so the list holds only doors present in the file.
     */
    private ArrayList<El2pConfiguration.DoorSensor> processDoorSensors(final int pduId, final List<ConfigurationRow> configRows, final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {

        Map<Integer, List<ConfigurationRow>> groupedDoorSensors = groupingStrategy.groupBy(
                GroupingStrategy.GroupingKey.HUMIDITY_SENSORS,
                configRows, "Sensor", "PDU %d Door Sensor (\\d+)".formatted(pduId), pduId);
        if (groupedDoorSensors.isEmpty()) {
            return null;
        }

        final var doorSensors = new ArrayList<El2pConfiguration.DoorSensor>();
        groupedDoorSensors.forEach((i, doorThresholds) -> {
            List<ConfigurationRow> envSensorRows = Utils.filterRows(doorThresholds, "Sensor", "PDU %d Door Sensor %d".formatted(pduId, i));

            El2pConfiguration.DoorSensor doorSensor = new El2pConfiguration.DoorSensor();
            doorSensor.setIndex(i);
            if (envSensorRows.isEmpty()) {
                return;
            }
            processedRows.addAll(envSensorRows);

            // Name and Alarm State are free text. Alarm Level uses the same ALARM_LEVELS list as
            // the handle sensors.
            doorSensor.setName(getAttributeValueString(envSensorRows, "Name"));
            doorSensor.setAlarmState(getAttributeValueString(envSensorRows, "Alarm State"));
            doorSensor.setEnableAlarmState(isRowChecked(envSensorRows, "Alarm Enabled", validationExceptions)); // Checked, unchecked
            doorSensor.setAlarmLevelCfg(getValidatedSelectionType(envSensorRows, "Alarm Level", Utils.ALARM_LEVELS, validationExceptions));
            doorSensors.add(doorSensor);
        });
        return doorSensors;
    }

    /**
     * Unbalance current has only upper limits, UCL and UWL. For PDU 1 the sub-type is "PDU 1
     * Unbalance Current Threshold". Returns null when there is no such row.
     */
    private El2pConfiguration.UnbalanceCurrentThreshold processUnbalanceCurrentThreshold(int pduId, List<ConfigurationRow> configRows,
                                                                                         List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> phaseThresholdsRows = Utils.filterRows(configRows, "Threshold", "PDU %s Unbalance Current Threshold".formatted(pduId));
        if (phaseThresholdsRows.isEmpty()) {
            log.debug("No Unbalance Current Threshold Rows in CSV for PDU id = %s".formatted(pduId));
            return null;
        }
        processedRows.addAll(phaseThresholdsRows);

        return El2pConfiguration.UnbalanceCurrentThreshold.builder()
                .enableHighCritical(isRowChecked(phaseThresholdsRows, "UCL Enabled", validationExceptions)) // Checked, unchecked
                .highCritical(getAttributeValueInteger(phaseThresholdsRows, "Upper Critical Limit"))
                .enableHighWarning(isRowChecked(phaseThresholdsRows, "UWL Enabled", validationExceptions)) // Checked, unchecked
                .highWarning(getAttributeValueInteger(phaseThresholdsRows, "Upper Warning Limit"))
                .build();
    }

    /**
     * Returns the list created at the top, so the result is empty rather than null when nothing
     * matches, unlike processOutlets. A breaker appears when it has threshold rows, a name row or
     * both.
     */
    private ArrayList<El2pConfiguration.Breaker> processBreakers(final int pduId, final List<ConfigurationRow> configRows, final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {

        final var breakers = new ArrayList<El2pConfiguration.Breaker>();
        Map<Integer, List<ConfigurationRow>> groupedBreakers = groupingStrategy.groupByBreakers(configRows, pduId);
        groupedBreakers.forEach((i, breakerThresholds) -> {

            List<ConfigurationRow> groupThresholdsRows = Utils.filterRows(breakerThresholds, "Threshold",
                    "PDU %d Breaker %d Current Threshold".formatted(pduId, i));
            // Breaker names come from the Control & Management sub-type "PDU d Breaker n", for
            // example "PDU 1 Breaker 2". The thresholds use the Threshold sub-type ending in
            // "Current Threshold".
            List<ConfigurationRow> nameRows = Utils.filterRows(breakerThresholds, "Control & Management", "PDU %d Breaker %d".formatted(pduId, i));
            if (groupThresholdsRows.isEmpty() && nameRows.isEmpty()) {
                return;
            }

            El2pConfiguration.Breaker breaker = new El2pConfiguration.Breaker();
            breaker.setIndex(i);
            // The threshold object is set only when threshold rows exist, so a breaker with just a
            // name has a null threshold.
            if (!groupThresholdsRows.isEmpty()) {
                processedRows.addAll(groupThresholdsRows);

                breaker.setBreakerCurrentThreshold(El2pConfiguration.BreakerCurrentThreshold.builder()
                        .enableHighCritical(isRowChecked(groupThresholdsRows, "UCL Enabled", validationExceptions)) // Checked, unchecked
                        .highCritical(getAttributeValueInteger(groupThresholdsRows, "Upper Critical Limit"))
                        .enableHighWarning(isRowChecked(groupThresholdsRows, "UWL Enabled", validationExceptions)) // Checked, unchecked
                        .highWarning(getAttributeValueInteger(groupThresholdsRows, "Upper Warning Limit"))
                        .enableLowWarning(isRowChecked(groupThresholdsRows, "LWL Enabled", validationExceptions)) // Checked, unchecked
                        .lowWarning(getAttributeValueInteger(groupThresholdsRows, "Lower Warning Limit"))
                        .enableLowCritical(isRowChecked(groupThresholdsRows, "LCL Enabled", validationExceptions)) // Checked, unchecked
                        .lowCritical(getAttributeValueInteger(groupThresholdsRows, "Lower Critical Limit"))
                        .build());
            }
            if (!nameRows.isEmpty()) {
                processedRows.addAll(nameRows);
                breaker.setName(getAttributeValueString(nameRows, "Name"));
            }
            breakers.add(breaker);
        });
        return breakers;
    }

    /**
     * Returns null when there are no Rack Access Control rows. Otherwise each of the five parts is
     * read from those rows and may be null on its own.
     */
    private El2pConfiguration.RackAccessControl processRackAccessControl(final List<ConfigurationRow> configRows,
                                                                         final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rackAccessControlRows = Utils.filterRows(configRows, "Rack Access Control");
        if (rackAccessControlRows.isEmpty()) {
            return null;
        }

        return El2pConfiguration.RackAccessControl.builder()
                .accessCards(processAccessCards(rackAccessControlRows, processedRows, validationExceptions))
                .keypadSettings(processKeypadSettings(rackAccessControlRows, processedRows, validationExceptions))
                .rackAccessSettings(processRackAccessSettings(rackAccessControlRows, processedRows, validationExceptions))
                .beaconSetting(processBeaconSetting(rackAccessControlRows, processedRows, validationExceptions))
                .ledSetting(processLEDSetting(rackAccessControlRows, processedRows, validationExceptions))
                .build();
    }

    /**
     * The only field is the status LED color, checked against LED_COLORS.
     */
    private El2pConfiguration.LEDSetting processLEDSetting(List<ConfigurationRow> configRows,
                                                           List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Rack Access Control", "Status LED Settings");
        if (rows.isEmpty()) {
            log.info("No LED Setting specified");
            return null;
        }
        processedRows.addAll(rows);
        return new El2pConfiguration.LEDSetting(getValidatedSelectionType(rows, "Color", Utils.LED_COLORS, validationExceptions));
    }

    /**
     * Beacon color and function are checked against their own lists. Each invalid one adds its own
     * message.
     */
    private El2pConfiguration.BeaconSetting processBeaconSetting(List<ConfigurationRow> configRows,
                                                                 List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Rack Access Control", "Beacon Settings");
        if (rows.isEmpty()) {
            log.info("No Beacon Setting specified");
            return null;
        }
        processedRows.addAll(rows);
        El2pConfiguration.BeaconSetting beaconSetting = new El2pConfiguration.BeaconSetting();
        beaconSetting.setColor(getValidatedSelectionType(rows, "Beacon Color", Utils.BEACON_COLORS, validationExceptions));
        beaconSetting.setFunction(getValidatedSelectionType(rows, "Beacon Function", Utils.BEACON_FUNCTIONS, validationExceptions));
        return beaconSetting;
    }

    /**
     * Aisle Control and Work Mode are looked up in all Rack Access Control rows, while the three
     * times come only from the Rack Access Settings rows. The times are parsed as integers, and
     * the attribute name "Max. Door Open Time" includes the period.
     */
    private El2pConfiguration.RackAccessSettings processRackAccessSettings(List<ConfigurationRow> configRows,
                                                                           List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Rack Access Control", "Rack Access Settings");
        if (rows.isEmpty()) {
            log.info("No Rack Access Settings specified");
            return null;
        }
        processedRows.addAll(rows);
        El2pConfiguration.RackAccessSettings rackAccessSetting = new El2pConfiguration.RackAccessSettings();
        rackAccessSetting.setAisleControl(getValidatedSelectionType(configRows, "Aisle Control", Utils.AISLE_CONTROLS, validationExceptions));
        rackAccessSetting.setWorkMode(getValidatedSelectionType(configRows, "Work Mode", Utils.AISLE_WORK_MODES, validationExceptions));
        rackAccessSetting.setAutoLockTime(getAttributeValueInteger(rows, "Autolock Time"));
        rackAccessSetting.setDoorOpenTime(getAttributeValueInteger(rows, "Door Open Time"));
        rackAccessSetting.setMaxDoorOpenTime(getAttributeValueInteger(rows, "Max. Door Open Time"));
        return rackAccessSetting;
    }

    /**
     * Pin Length is parsed as an integer and Hide Pin Code is a yes/no flag. No check ties the
     * length to any card's pin.
     */
    private El2pConfiguration.KeypadSetting processKeypadSettings(final List<ConfigurationRow> configRows,
                                                                  final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Rack Access Control", "Keypad Settings");
        if (rows.isEmpty()) {
            return null;
        }
        El2pConfiguration.KeypadSetting keypadSetting = new El2pConfiguration.KeypadSetting();
        processedRows.addAll(rows);
        keypadSetting.setHidePinCode(isRowChecked(rows, "Hide Pin Code", validationExceptions)); // Checked, unchecked
        keypadSetting.setPinLength(getAttributeValueInteger(rows, "Pin Length"));
        return keypadSetting;
    }

    /**
     * Builds cards from 1 to getMaxCards, matched with two-digit zero-padded sub-types: i = 7
     * gives "Card 07" and i = 12 gives "Card 12". Start and expire times stay strings.
     */
    private ArrayList<El2pConfiguration.Card> processAccessCards(List<ConfigurationRow> configRows,
                                                                 List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        List<ConfigurationRow> cardRows = Utils.filterRows(configRows, "Rack Access Control", "Card");
        if (cardRows.isEmpty()) {
            return null;
        }
        int max = el2pProperties.getMaxCards();

        final var cards = new ArrayList<El2pConfiguration.Card>();
        IntStream.rangeClosed(1, max)
                .forEach(i -> {
                    final List<ConfigurationRow> rows = Utils.filterRows(cardRows, "Rack Access Control", "Card %02d".formatted(i));
                    if (rows.isEmpty()) {
                        return;
                    }
                    processedRows.addAll(rows);
                    // Card ID, username and pin are free text. Only Temp User and Card Aisle are
                    // checked.
                    cards.add(El2pConfiguration.Card.builder()
                            .cardID(getAttributeValueString(rows, "Card ID"))
                            .username(getAttributeValueString(rows, "Username"))
                            .pin(getAttributeValueString(rows, "Pin"))
                            .tempUser(isRowChecked(rows, "Temp User", validationExceptions))
                            .startTime(getAttributeValueString(rows, "Start Time"))
                            .expireTime(getAttributeValueString(rows, "Expire Time"))
                            .cardAisle(getValidatedSelectionType(rows, "Card Aisle", Utils.CARD_AISLES, validationExceptions))
                            .build());
                });
        return cards;
    }

    /**
     * The sub-section and its single attribute are both named Outlet Control. The object wraps
     * that one flag, which is null when blank.
     */
    private El2pConfiguration.OutletControl processOutletControl(final List<ConfigurationRow> configRows,
                                                                 final List<ConfigurationRow> processedRows, final List<String> validationExceptions) {
        final List<ConfigurationRow> rows = Utils.filterRows(configRows, "Control & Management", "Outlet Control");
        if (rows.isEmpty()) {
            log.info("No Outlet Control specified");
            return null;
        }
        processedRows.addAll(rows);
        return new El2pConfiguration.OutletControl(isRowChecked(rows, "Outlet Control", validationExceptions)); // Checked, unchecked
    }

    /**
     * Reads a single integer from the first row of a "Threshold" section, such as "PDU Breakers"
     * or "PDU Outlets". Only rows.get(0) is read, so any further rows in the section are
     * marked processed but their values are ignored.
     */
    private Integer processPowerStripThreshold(final List<ConfigurationRow> configRows,
                                               final List<ConfigurationRow> processedRows, final List<String> validationExceptions, final String section,
                                               final String logMessage, final String errorMessage) {
        // Rows are matched by the Threshold type and the given sub-section across the whole input.
        // Example: section "PDU Outlets" with value "abc" adds "Invalid Outlet Load Detection:
        // abc" and returns null.
        List<ConfigurationRow> rows = Utils.filterRows(configRows, "Threshold", section);
        if (rows.isEmpty()) {
            log.info(logMessage);
            return null;
        }
        processedRows.addAll(rows);
        // rows.get(0) is safe here because the
        // empty case returned above.
        final String value = rows.get(0).getValue();
        try {
            // Integer.valueOf does not trim, so " 5" is rejected. A null value also throws and is
            // reported with "null" appended.
            return Integer.valueOf(value);
        } catch (Exception e) {
            // Catching Exception here turns a malformed value into a message, unlike
            // getAttributeValueInteger, which lets the error escape.
            validationExceptions.add(errorMessage + value);
            return null;
        }
    }

    /**
     * Missing or blank values return null without a message. Matching is exact after trimming and
     * case-sensitive through List.contains. If the list holds "US", then " US " is accepted as
     * "US" but "us" is rejected.
     */
    private String getValidatedSelectionType(final List<ConfigurationRow> configRows, final String type,
                                             final List<String> acceptedValues, final List<String> validationExceptions) {
        ConfigurationRow valueRow = getValueRow(configRows, type);
        if (valueRow == null) {
            return null;
        }
        final String value = valueRow.getValue();
        if (value == null || value.isBlank()) {
            return null;
        }
        // The trimmed value is returned, so callers never see surrounding spaces from the file.
        if (acceptedValues.contains(value.trim())) {
            return value.trim();
        }
        validationExceptions.add("Invalid %s: %s at line %d, accepted values are: %s".formatted(type, value, valueRow.getIndex() + 1L, acceptedValues));
        return null;
    }

    /**
     * Returns the raw value without trimming. A missing attribute and a blank or whitespace-only
     * value both give null, so callers cannot tell them apart.
     */
    private static String getAttributeValueString(final List<ConfigurationRow> rows, final String type) {
        ConfigurationRow valueRow = getValueRow(rows, type);

        if (valueRow == null) {
            return null;
        }
        final String value = valueRow.getValue();
        if (value == null || value.isBlank()) {
            return null;
        }
        return value;
    }

    /**
     * Does not trim, so " 8080" fails Integer.parseInt. Any unparsable value throws
     * NumberFormatException, which nothing in this class catches, and which ends
     * configurationFromCSV without the collected messages.
     */
    private static Integer getAttributeValueInteger(final List<ConfigurationRow> rows, final String type) {
        ConfigurationRow valueRow = getValueRow(rows, type);
        if (valueRow == null) {
            return null;
        }
        String value = valueRow.getValue();
        if (value == null || value.isBlank()) {
            return null;
        }
        return Integer.parseInt(value);
    }

    /**
     * Accepts only trimmed values contained in Utils.CHECKED, compared case-sensitively. A missing
     * or blank value gives null; a value outside the list adds a message and gives null.
     */
    private Boolean isRowChecked(final List<ConfigurationRow> rows, final String candidate,
                                 final List<String> validationExceptions) {
        ConfigurationRow valueRow = getValueRow(rows, candidate);
        if (valueRow == null) {
            return null;
        }
        final String value = valueRow.getValue();
        if (value == null || value.isBlank()) {
            return null;
        }
        final String trim = value.trim();
        if (Utils.CHECKED.contains(trim)) {
            // Among accepted values, only one equal to "Checked - Yes" ignoring case yields true;
            // every other accepted value yields false.
            return trim.equalsIgnoreCase("Checked - Yes");
        }
        // The message reports the untrimmed value, the row index plus one as the line, and the
        // full Utils.CHECKED list.
        validationExceptions.add("Invalid %s: %s at line %d, accepted values are: %s".formatted(candidate, value,
                valueRow.getIndex() + 1L, Utils.CHECKED));
        return null;
    }

    /**
     * The attribute match ignores case. If several rows in the list share an attribute, findAny
     * does not promise which one is returned, while callers still claim all of them.
     */
    private static ConfigurationRow getValueRow(final List<ConfigurationRow> rows, final String type) {
        return rows.stream()
                .filter(e -> e.getAttribute().equalsIgnoreCase(type))
                .findAny().orElse(null);
    }
}
