/*
 * Turns a flat list of configuration-sheet rows, each tagged with a type and a sub-type, into one
 * El2pConfiguration object. configurationFromCSV runs eight section builders in a fixed order, and
 * they share two lists: every row a helper consumes goes into the processed list, and every
 * dropdown value outside its allowed list becomes a message in the message list. Repeated parts
 * such as PDUs, phases, outlets, breakers and sensors are sized from the injected SunrisePduInfo.
 * Numbered lists such as users, roles, cards and SNMP entries are bounded by limits in
 * El2pProperties. Once every builder has run, rows that no helper claimed also become messages,
 * and any message aborts the mapping with a ConfigurationValidationException.
 */
package com.cytatix.configuration.el2p;

import com.opencsv.exceptions.CsvException;
import com.cytatix.configuration.ConfigurationExcelRow;
import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;
import com.cytatix.drivers.SunriseDriver;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.SunrisePduInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.ListUtils;

/*
 * This class takes a list of ConfigurationExcelRows (from a csv) and turns that into
 * a El2pConfiguration.
 */
@Slf4j
@RequiredArgsConstructor
public class CSVToEL2PConfigurationMapper {
    /**
     * Allowed values for both a user's Role and a role's Privilege Level, handed to
     * Utils.getValidatedSelectionType along with the shared message list.
     */
    private static final List<String> ROLE_PRIVILEGES = Arrays.asList("Viewer", "Controller", "Admin", "None");
    /**
     * Choices for the SNMP Version field read in processSnmpAgent.
     */
    private static final List<String> SNMP_VERSIONS = Arrays.asList("V12C", "V3", "V12CV3");
    /**
     * Security levels shared by SNMP v3 managers and SNMP v3 trap receivers.
     */
    private static final List<String> SECURITY_LEVELS = Arrays.asList("AuthPriv", "AuthNoPriv", "NoAuthNoPriv");
    /**
     * Full authentication list used for SNMP v3 managers. Trap receivers are checked against the
     * shorter SNMP_V3_AUTH_ALGORITHMS instead, so a SHA-2 variant allowed for a manager is not in
     * a receiver's allowed list.
     */
    private static final List<String> AUTH_ALGORITHMS = Arrays.asList("SHA", "MD5", "SHA-224", "SHA-256", "SHA-384", "SHA-512");
    /**
     * Privacy algorithms accepted for both SNMP v3 managers and SNMP v3 trap receivers.
     */
    private static final List<String> PRIVACY_ALGORITHMS = Arrays.asList("AES128", "AES192", "AES256", "AES192C", "AES256C");
    /**
     * Only these two algorithms are allowed for SNMP v3 trap receivers.
     */
    private static final List<String> SNMP_V3_AUTH_ALGORITHMS = Arrays.asList("SHA", "MD5");
    /**
     * Alarm Level choices for door sensors and handle sensors.
     */
    private static final List<String> ALARM_LEVELS = Arrays.asList("WARNING", "INFO", "CRITICAL");
    /**
     * Beacon Function choices read by processBeaconSetting.
     */
    private static final List<String> BEACON_FUNCTIONS = Arrays.asList("Standby", "Locate");
    /**
     * Beacon Color choices. Beacon Off is listed as an ordinary colour, so turning the beacon off
     * is done through the same field.
     */
    private static final List<String> BEACON_COLORS = Arrays.asList("Green", "Red", "Blue",
                                                                    "Yellow", "Magenta", "Aqua", "White", "Beacon Off");
    /**
     * Aisle Control choices read in processRackAccessSettings.
     */
    private static final List<String> AISLE_CONTROLS = Arrays.asList("Hot/Cold Combined", "Hot/Cold Standalone");
    /**
     * Work Mode choices for rack access. The entries contain spaces, parentheses and an ampersand
     * and are written exactly as they appear in the sheet.
     */
    private static final List<String> AISLE_WORK_MODES = Arrays.asList("RFID & Keypad (Dual Auth)",
                                                                       "RFID Only", "Keypad Only");
    /**
     * LDAP security choices. The TLS-upgrade entry is spelled StartTLS here and STARTTLS in the
     * SMTP list, so keep each list in step with its own section of the sheet.
     */
    private static final List<String> LDAP_SECURITY_TYPES = Arrays.asList("None", "TLS", "StartTLS");
    /**
     * SMTP security choices used by processSMTPSettings.
     */
    private static final List<String> SMTP_SECURITY_TYPES = Arrays.asList("None", "TLS", "STARTTLS");
    /**
     * Syslog message-format choices.
     */
    private static final List<String> SYSLOG_PROTOCOLS = Arrays.asList("RFC3164", "RFC5424");
    /**
     * Syslog transport choices, including the combined TCP+TLS entry.
     */
    private static final List<String> SYSLOG_NETWORK_PROTOCOLS = Arrays.asList("UDP", "TCP", "TCP+TLS");
    /**
     * Syslog facility choices. The first entry, (Unchanged), is an ordinary selectable value.
     */
    private static final List<String> SYSLOG_FACILITIES = Arrays.asList("(Unchanged)", "Kernel", "User",
            "Mail", "Daemon", "Auth", "Syslog", "LPR", "News", "UUCP", "CRON", "Authpriv", "FTP", "NTP",
            "Facility Audit", "Facility Alert", "Clock Note2", "Local0", "Local1", "Local2", "Local3",
            "Local4", "Local5", "Local6", "Local7");
    /**
     * Scale choices for the Sensor / Temperature group read by processTemperatureScale.
     */
    private static final List<String> TEMPERATURE_SCALE_VALUES = Arrays.asList("Celsius", "Fahrenheit");
    /**
     * Status LED colour choices. Standby Off is an ordinary entry.
     */
    private static final List<String> LED_COLORS = Arrays.asList("Green", "Blue", "Magenta", "White", "Standby Off");
    /**
     * State on Startup choices applied to each outlet in processOutlets.
     */
    private static final List<String> STATES_ON_STARTUP = Arrays.asList("On", "Off", "Last Known");
    /**
     * LINK_MODES through SESSION_TIMES are public, so code outside this class can read them. The
     * first entries of LINK_MODES and LINK_ROLES equal the defaults that
     * processLinkedConfiguration fills in when no link rows exist.
     */
    public static final List<String> LINK_MODES = Arrays.asList("Daisy chain", "Stand alone");
    /**
     * Link role choices; Primary is also the default role.
     */
    public static final List<String> LINK_ROLES = Arrays.asList("Primary", "Unlinked");
    /**
     * Region choices wrapped into RegionConfiguration.
     */
    public static final List<String> REGIONS = Arrays.asList("North America", "EMEA");
    /**
     * Harness codes as written in the sheet. processHandleSetting converts each code into the
     * longer text stored in the configuration.
     */
    public static final List<String> HANDLE_HARNESSES = Arrays.asList("T+D", "3T+D", "NONE");
    /**
     * Built with List.of, so unlike the Arrays.asList lists it cannot be changed even through set.
     * It is used for both Session Timeout and Lockout Time.
     */
    public static final List<String> SESSION_TIMES = List.of("1 minute", "10 minutes", "20 minutes",
                                                             "30 minutes", "1 hour", "2 hours", "4 hours",
                                                             "6 hours", "12 hours", "24 hours");
    /**
     * Supplies the limits for users, roles, cards, email recipients and the SNMP manager and trap
     * lists. Each limit bounds a loop starting at 1, so a limit of 0 gives an empty list, and rows
     * numbered above the limit are never claimed and end up as Unprocessed Item messages.
     */
    private final El2pProperties el2pProperties;
    /**
     * Describes the connected hardware. getPduCount sets how many PDUs are built, and
     * getSunrisePdus gives the phase, outlet and group counts, indexed from zero. The sensor
     * accessors are looked up with the 1-based PDU number.
     */
    private final SunrisePduInfo pduInfo;

    /**
     * Entry point; the rows must not be empty. Builder arguments are evaluated left to right, so
     * sections are processed in the order written, all sharing the processed list and the message
     * list. Bad dropdown values do not stop the build, so the whole message list is thrown at once
     * and the sheet can be fixed in one pass.
     */
    public El2pConfiguration configurationFromCSV(List<ConfigurationExcelRow> excelRows) throws IOException, CsvException {
        List<String> validationExceptions = new ArrayList<>();
        // An empty input is rejected with a single message before any section runs, instead of
        // producing a configuration made entirely of missing sections.
        if (excelRows.isEmpty()) {
            validationExceptions.add("No rows found in CSV...");
            throw new ConfigurationValidationException("Configuration update aborted. CSV validation exceptions", validationExceptions);
        }
        // Each helper appends the rows it consumes here. This list is the only record of which
        // rows were used, and the leftover check below is computed from it.
        List<ConfigurationExcelRow> processedExcelRows = new ArrayList<>();
        El2pConfiguration config = El2pConfiguration.builder()
                .systemManagement(getSystemManagement(excelRows, processedExcelRows, validationExceptions))
                .userAccounts(getUserAccounts(excelRows, processedExcelRows, validationExceptions))
                .snmpManagement(getSnmpManagement(excelRows, processedExcelRows, validationExceptions))
                .powerStrip(getPowerStrip(excelRows, processedExcelRows, validationExceptions))
                .ldap(getLdap(excelRows, processedExcelRows, validationExceptions))
                .network(getNetwork(excelRows, processedExcelRows, validationExceptions))
                .emailSetup(getEmailSetup(excelRows, processedExcelRows, validationExceptions))
                .eventNotifications(getEventNotifications(excelRows, processedExcelRows, validationExceptions))
                .build();
        // Now lets take the leftovers...
        List<ConfigurationExcelRow> leftovers = ListUtils.subtract(excelRows, processedExcelRows);
        // ListUtils.subtract removes one matching occurrence for each entry in the processed list.
        // A row appended twice by overlapping filters still disappears, while a row that no filter
        // claimed remains; for example, if 118 of 120 rows were claimed, the other 2 each become a
        // message.
        if (!leftovers.isEmpty()) {
            // Each leftover row is formatted with its own toString, so the message text depends on
            // how ConfigurationExcelRow renders itself.
            validationExceptions.addAll(leftovers.stream().map(given -> "Unprocessed Item: %s".formatted(given)).toList());
        }
        // Leftover rows and bad selections are handled alike: any single message discards the
        // configuration built above.
        if (!validationExceptions.isEmpty()) {
            throw new ConfigurationValidationException("Configuration update aborted. CSV validation exceptions", validationExceptions);
        }
        return config;
    }

    /**
     * Combines system information, region and link settings. All three helpers are static because
     * they need neither the properties nor the PDU info.
     */
    private static El2pConfiguration.SystemManagement getSystemManagement(List<ConfigurationExcelRow> excelRows,
                                                                          List<ConfigurationExcelRow> processedExcelRows,
                                                                          List<String> validationExceptions) {
        // Null when the sheet has no System Information rows.
        El2pConfiguration.SystemInformation systemInformation = processSystemInfo(excelRows, processedExcelRows, validationExceptions);
        El2pConfiguration.SystemManagement systemManagement = new El2pConfiguration.SystemManagement();
        systemManagement.setSystemInformation(systemInformation);
        systemManagement.setRegionConfiguration(processRegionConfiguration(excelRows, processedExcelRows, validationExceptions));
        systemManagement.setLinkedConfiguration(processLinkedConfiguration(excelRows, processedExcelRows, validationExceptions));
        return systemManagement;
    }

    /**
     * Reads mode and role from the Daisy Chain / Link Configuration rows, checking each against
     * its public choice list.
     */
    private static El2pConfiguration.LinkedConfiguration processLinkedConfiguration(List<ConfigurationExcelRow> excelRows,
                                                                                    List<ConfigurationExcelRow> processedExcelRows,
                                                                                    List<String> validationExceptions) {
        List<ConfigurationExcelRow> linkConfigRows = Utils.filterRows(excelRows, "Daisy Chain", "Link Configuration");
        El2pConfiguration.LinkedConfiguration linkedConfiguration = new El2pConfiguration.LinkedConfiguration();
        // Unlike most sections, a missing group does not produce null. The defaults Daisy chain
        // and Primary are filled in, and no rows are marked processed because none were found.
        if (linkConfigRows.isEmpty()) {
            log.info("No Link Configuration rows found in CSV...Adding Defaults");
            linkedConfiguration.setMode("Daisy chain");
            linkedConfiguration.setRole("Primary");
            return linkedConfiguration;
        }
        // Rows are marked processed before their values are checked. A row holding a bad value
        // therefore produces only a selection message, not an Unprocessed Item message as well.
        processedExcelRows.addAll(linkConfigRows);
        linkedConfiguration.setMode(Utils.getValidatedSelectionType("Mode", linkConfigRows, LINK_MODES, validationExceptions));
        linkedConfiguration.setRole(Utils.getValidatedSelectionType("Role", linkConfigRows, LINK_ROLES, validationExceptions));
        return linkedConfiguration;
    }

    /**
     * Wraps the Region selection and returns null when the sheet has no region rows, which leaves
     * the region unset in SystemManagement.
     */
    private static El2pConfiguration.RegionConfiguration processRegionConfiguration(List<ConfigurationExcelRow> excelRows,
                                                                                    List<ConfigurationExcelRow> processedExcelRows,
                                                                                    List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "System Management", "Region Configuration");
        if (rows.isEmpty()) {
            log.info("No Region Configuration rows found");
            return null;
        }
        processedExcelRows.addAll(rows);
        // A bad Region value is recorded in the message list. Whatever the validator returns is
        // still wrapped, and the recorded message aborts the mapping later.
        return new El2pConfiguration.RegionConfiguration(Utils.getValidatedSelectionType("Region", rows, REGIONS, validationExceptions));
    }

    /**
     * Collects five user-related parts, and each may be null when its rows are missing. Only users
     * and roles depend on El2pProperties limits; the other three parts come from static helpers.
     */
    private El2pConfiguration.UserAccounts getUserAccounts(List<ConfigurationExcelRow> excelRows,
                                                           List<ConfigurationExcelRow> processedExcelRows,
                                                           List<String> validationExceptions) {
        El2pConfiguration.UserAccounts userAccounts = new El2pConfiguration.UserAccounts();
        El2pConfiguration.Temperature temperature = processTemperatureScale(excelRows, processedExcelRows, validationExceptions);
        ArrayList<El2pConfiguration.User> users = processUserCreation(excelRows, processedExcelRows, validationExceptions);
        ArrayList<El2pConfiguration.Role> roles = processRoleCreation(excelRows, processedExcelRows, validationExceptions);
        // Radius has no fixed-choice fields, so no message list is passed. This call can only add
        // rows to the processed list.
        El2pConfiguration.Radius radius = processRadius(excelRows, processedExcelRows);
        El2pConfiguration.SessionManagement sessionManagement = processSessionManagement(excelRows, processedExcelRows, validationExceptions);
        userAccounts.setTemperature(temperature);
        userAccounts.setUsers(users);
        userAccounts.setRoles(roles);
        userAccounts.setRadius(radius);
        userAccounts.setSessionManagement(sessionManagement);
        return userAccounts;
    }

    /**
     * The five SNMP parts are read independently, and each returns null when its rows are missing.
     * A sheet can therefore configure, for example, v3 managers without any trap receivers.
     */
    private El2pConfiguration.SnmpManagement getSnmpManagement(List<ConfigurationExcelRow> excelRows,
                                                               List<ConfigurationExcelRow> processedExcelRows,
                                                               List<String> validationExceptions) {
        El2pConfiguration.SnmpConfiguration snmpConfiguration = processSnmpAgent(excelRows, processedExcelRows, validationExceptions);
        ArrayList<El2pConfiguration.SnmpV1V2cManager> snmpV1V2cManagers = processSnmpV1V2Managers(excelRows, processedExcelRows);
        ArrayList<El2pConfiguration.SnmpV3Manager> snmpV3Managers = processSnmpV3Managers(excelRows, processedExcelRows, validationExceptions);
        ArrayList<El2pConfiguration.SnmpV1V2cTrapReceiver> snmpV1V2cTrapReceivers = processSnmpV1TrapReceivers(excelRows, processedExcelRows);
        ArrayList<El2pConfiguration.SnmpV3TrapReceiver> snmpV3TrapReceivers = processSnmpV3TrapReceivers(excelRows, processedExcelRows, validationExceptions);
        return El2pConfiguration.SnmpManagement.builder()
                .snmpConfiguration(snmpConfiguration)
                .snmpV1V2cManagers(snmpV1V2cManagers)
                .snmpV1V2cTrapReceivers(snmpV1V2cTrapReceivers)
                .snmpV3Managers(snmpV3Managers)
                .snmpV3TrapReceivers(snmpV3TrapReceivers)
                .build();
    }

    /**
     * Gathers PDUs, the global outlet control flag and rack access into one PowerStrip. The PDU
     * list is never null because its length comes from the hardware, not from the sheet.
     */
    private El2pConfiguration.PowerStrip getPowerStrip(List<ConfigurationExcelRow> excelRows,
                                                       List<ConfigurationExcelRow> processedExcelRows,
                                                       List<String> validationExceptions) {
        return El2pConfiguration.PowerStrip.builder()
                .pdus(processPdus(excelRows, processedExcelRows, validationExceptions))
                .outletControl(processOutletControl(excelRows, processedExcelRows, validationExceptions))
                .rackAccessControl(processRackAccessControl(excelRows, processedExcelRows, validationExceptions))
                .build();
    }

    /**
     * SMTP account settings and recipients are read separately, and either may be null.
     */
    private El2pConfiguration.EmailSetup getEmailSetup(List<ConfigurationExcelRow> excelRows,
                                                       List<ConfigurationExcelRow> processedExcelRows,
                                                       List<String> validationExceptions) {
        return El2pConfiguration.EmailSetup.builder()
                .smtpSettings(processSMTPSettings(excelRows, processedExcelRows, validationExceptions))
                .emailRecipients(processEmailRecipients(excelRows, processedExcelRows, validationExceptions))
                .build();
    }

    /**
     * Maps the User Accounts / LDAP Configuration rows. Only Security is checked against a fixed
     * list; the other fields are copied as text or read as checkboxes.
     */
    private El2pConfiguration.Ldap getLdap(List<ConfigurationExcelRow> excelRows,
                                           List<ConfigurationExcelRow> processedExcelRows,
                                           List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "User Accounts", "LDAP Configuration");
        if (rows.isEmpty()) {
            // When the group is missing, LDAP is left null in the configuration.
            log.info("No LDAP rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(rows);
        return El2pConfiguration.Ldap.builder()
                .enable(Utils.isRowChecked(rows, "Enable"))
                .server(Utils.getAttributeValueString(rows, "LDAP Server"))
                .port(Utils.getAttributeValueString(rows, "Port"))
                .type(Utils.getAttributeValueString(rows, "Type"))
                .baseDN(Utils.getAttributeValueString(rows, "Base DN"))
                .bindPass(Utils.getAttributeValueString(rows, "Bind Password"))
                .searchUserDN(Utils.getAttributeValueString(rows, "Search User DN"))
                .loginNameAttribute(Utils.getAttributeValueString(rows, "Login Name Attribute"))
                .userEntryObjectClass(Utils.getAttributeValueString(rows, "User Entry Object Class"))
                .timeout(Utils.getAttributeValueString(rows, "Timeout"))
                .verifyServer(Utils.isRowChecked(rows, "Verify Server"))
                .provideClient(Utils.isRowChecked(rows, "Provide Client"))
                .serverCertificate(Utils.getAttributeValueString(rows, "Server Certificate"))
                .clientCertificate(Utils.getAttributeValueString(rows, "Client Certificate"))
                .clientKey(Utils.getAttributeValueString(rows, "Client Private Key"))
                .clientPrivKeyPass(Utils.getAttributeValueString(rows, "Client Private Key Password"))
                .security(Utils.getValidatedSelectionType("Security", rows, LDAP_SECURITY_TYPES, validationExceptions))
                .build();
    }

    /**
     * Assembles five network parts, each null when its Network sub-type rows are missing.
     */
    private El2pConfiguration.Network getNetwork(List<ConfigurationExcelRow> excelRows,
                                                 List<ConfigurationExcelRow> processedExcelRows,
                                                 List<String> validationExceptions) {
        return El2pConfiguration.Network.builder()
                .ntp(processNtp(excelRows, processedExcelRows, validationExceptions))
                .dateTime(processDateTime(excelRows, processedExcelRows, validationExceptions))
                .sshConfig(processSSHConfiguration(excelRows, processedExcelRows, validationExceptions))
                .sysLogConfiguration(processSyslogConfiguration(excelRows, processedExcelRows, validationExceptions))
                .timezone(processTimezone(excelRows, processedExcelRows, validationExceptions))
                .build();
    }

    /**
     * Builds one EventNotification for each known category present in the sheet, in the fixed
     * order of the calls below. Returns null, not an empty list, when no row has the type Event
     * Notifications.
     */
    private ArrayList<El2pConfiguration.EventNotification> getEventNotifications(List<ConfigurationExcelRow> excelRows,
                                                                                 List<ConfigurationExcelRow> processedExcelRows,
                                                                                 List<String> validationExceptions) {
        // Filtering is by type only, ignoring case, rather than through Utils.filterRows as in
        // most other sections.
        List<ConfigurationExcelRow> eventNotificationRows = excelRows.stream()
                .filter(e -> e.getType().equalsIgnoreCase("Event Notifications"))
                .toList();
        if (eventNotificationRows.isEmpty()) {
            log.info("No Event Notifications to set in CSV..");
            return null;
        }
        // Every row of this type is marked processed before categories are matched. A row whose
        // sub-type names none of the fifteen categories below is therefore dropped without an
        // Unprocessed Item message.
        processedExcelRows.addAll(eventNotificationRows);
        ArrayList<El2pConfiguration.EventNotification> notificationList = new ArrayList<>();
        // A category with no rows is skipped through the empty Optional, so the list can be
        // shorter than fifteen entries. A sheet with only Firmware Update rows gives a one-element
        // list.
        getEventNotification("Critical Alarm", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Warning Alarm", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Outlet Power Control Status Changed", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("External Sensor Status Changed", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Configuration File Imported/Exported", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Firmware Update", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Network Card Reset/Start", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Communication Status", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("User Activity", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("LDAP/Radius Error", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Smart Rack Access", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Power Sharing Status", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Configuration Changed", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Power Status Changed", eventNotificationRows).ifPresent(notificationList::add);
        getEventNotification("Equipment Status Changed", eventNotificationRows).ifPresent(notificationList::add);

        return notificationList;
    }

    /**
     * Finds one category's rows and turns the Email, SNMP Trap Port and Syslog checkboxes into the
     * three delivery flags, with the category name stored as given.
     */
    private Optional<El2pConfiguration.EventNotification> getEventNotification(String notificationType,
                                                                               List<ConfigurationExcelRow> eventNotificationRows) {
        // The sub-type must match the whole name, ignoring case. For example, firmware update
        // matches the Firmware Update category, but Firmware Update 2 does not.
        List<ConfigurationExcelRow> notificationTypeRows = eventNotificationRows.stream()
                .filter(e -> e.getSubType().equalsIgnoreCase(notificationType))
                .toList();
        // Returning empty lets the caller leave the category out instead of adding an entry with
        // all flags false.
        if (notificationTypeRows.isEmpty()) return Optional.empty();
        El2pConfiguration.EventNotification notification = new El2pConfiguration.EventNotification();
        notification.setCategory(notificationType);
        notification.setEmail(Utils.isRowChecked(notificationTypeRows, "Email"));
        notification.setSnmpTrapPort(Utils.isRowChecked(notificationTypeRows, "SNMP Trap Port"));
        notification.setSyslog(Utils.isRowChecked(notificationTypeRows, "Syslog"));
        return Optional.of(notification);
    }

    /**
     * Reads numbered email recipients. Returns null when no recipient rows exist; otherwise the
     * list holds only the indexes actually present, in ascending order.
     */
    private ArrayList<El2pConfiguration.EmailRecipient> processEmailRecipients(List<ConfigurationExcelRow> excelRows,
                                                                               List<ConfigurationExcelRow> processedExcelRows,
                                                                               List<String> validationExceptions) {
        // This filter only decides whether any recipient rows exist. Rows are marked processed one
        // index at a time inside the loop, so recipient rows numbered above the limit stay
        // unclaimed and are reported as leftovers.
        List<ConfigurationExcelRow> smtpRecipientsRows = Utils.filterRows(excelRows, "EMAIL Setup", "Email Recipients 0");
        if (smtpRecipientsRows.isEmpty()) {
            log.info("No SMTP Email Recipient rows found in CSV...");
            return null;
        }
        // With a limit of 3 the loop visits indexes 1, 2 and 3, and a recipient 04 row would be
        // left unclaimed.
        int maxEmailRecipients = el2pProperties.getMaxEmailRecipients();
        ArrayList<El2pConfiguration.EmailRecipient> emailRecipients = new ArrayList<>();
        IntStream.rangeClosed(1, maxEmailRecipients).forEach(i -> {
            // The prefix is formed by appending the index to Email Recipients 0, so index 2 looks
            // for sub-types starting with Email Recipients 02. The type check ignores case, but
            // the prefix check does not.
            List<ConfigurationExcelRow> smtpRecipientRows = smtpRecipientsRows.stream()
                    .filter(e -> e.getType().equalsIgnoreCase("EMAIL Setup") && e.getSubType().startsWith("Email Recipients 0" + i))
                    .toList();
            // Gaps in the numbering are allowed: a missing index is skipped and later recipients
            // are still read.
            if (smtpRecipientRows.isEmpty()) return;
            processedExcelRows.addAll(smtpRecipientRows);
            El2pConfiguration.EmailRecipient recipient = new El2pConfiguration.EmailRecipient();
            recipient.setEmailAddress(Utils.getAttributeValueString(smtpRecipientRows, "Email Address"));
            recipient.setEnable(Utils.isRowChecked(smtpRecipientRows, "Enable"));
            emailRecipients.add(recipient);
        });
        return emailRecipients;
    }

    /**
     * Reads the EMAIL Setup / SMTP Account rows. Only Security is checked against a list; the
     * port, retry count and sending interval are kept as text.
     */
    private El2pConfiguration.SmtpSettings processSMTPSettings(List<ConfigurationExcelRow> excelRows,
                                                               List<ConfigurationExcelRow> processedExcelRows,
                                                               List<String> validationExceptions) {
        List<ConfigurationExcelRow> smtpRows = Utils.filterRows(excelRows, "EMAIL Setup", "SMTP Account");
        if (smtpRows.isEmpty()) {
            log.info("No SMTP Server rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(smtpRows);
        return El2pConfiguration.SmtpSettings.builder()
                .emailServerAddress(Utils.getAttributeValueString(smtpRows, "Email Server Address"))
                .senderAddress(Utils.getAttributeValueString(smtpRows, "Sender Address"))
                .username(Utils.getAttributeValueString(smtpRows, "Username"))
                .password(Utils.getAttributeValueString(smtpRows, "Password"))
                .port(Utils.getAttributeValueString(smtpRows, "Port"))
                .numberRetries(Utils.getAttributeValueString(smtpRows, "Number Retries"))
                .timeIntervalBetweenSending(Utils.getAttributeValueString(smtpRows, "Time Interval Between Sending"))
                .security(Utils.getValidatedSelectionType("Security", smtpRows, SMTP_SECURITY_TYPES, validationExceptions))
                .requiresAuthentication(Utils.isRowChecked(smtpRows, "Requires Authentication"))
                .build();
    }

    /**
     * Copies Timezone and Custom Timezone as text, with no check against a list. Returns null when
     * the Network / Timezone rows are missing.
     */
    private El2pConfiguration.Timezone processTimezone(List<ConfigurationExcelRow> excelRows,
                                                       List<ConfigurationExcelRow> processedExcelRows,
                                                       List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Network", "Timezone");
        if (rows.isEmpty()) {
            log.info("No timezone rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(rows);
        El2pConfiguration.Timezone timezone = new El2pConfiguration.Timezone();
        timezone.setTimezone(Utils.getAttributeValueString(rows, "Timezone"));
        timezone.setCustomTimezone(Utils.getAttributeValueString(rows, "Custom Timezone"));
        return timezone;
    }

    /**
     * Reads the Network / Syslog rows: server, port, certificates and six severity fields as text
     * or checkboxes, plus three values checked against the syslog choice lists.
     */
    private El2pConfiguration.SysLogConfiguration processSyslogConfiguration(List<ConfigurationExcelRow> excelRows,
                                                                             List<ConfigurationExcelRow> processedExcelRows,
                                                                             List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Network", "Syslog");
        if (rows.isEmpty()) {
            log.info("No syslog rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(rows);
        return El2pConfiguration.SysLogConfiguration.builder()
                .enable(Utils.isRowChecked(rows, "Enable"))
                .serverAddress(Utils.getAttributeValueString(rows, "IP Address"))
                .serverPort(Utils.getAttributeValueString(rows, "Port"))
                .protocol(Utils.getValidatedSelectionType("Protocol", excelRows, SYSLOG_PROTOCOLS, validationExceptions))
                .severityAlert(Utils.getAttributeValueString(rows, "Severity Alert"))
                .severityCritical(Utils.getAttributeValueString(rows, "Severity Critical"))
                .severityError(Utils.getAttributeValueString(rows, "Severity Error"))
                .severityWarning(Utils.getAttributeValueString(rows, "Severity Warning"))
                .severityNotice(Utils.getAttributeValueString(rows, "Severity Notice"))
                .severityInformational(Utils.getAttributeValueString(rows, "Severity Informational"))
                .facility(Utils.getValidatedSelectionType("Facility", excelRows, SYSLOG_FACILITIES, validationExceptions))
                .networkProtocol(Utils.getValidatedSelectionType("Network Protocol", excelRows,
                        SYSLOG_NETWORK_PROTOCOLS, validationExceptions))
                .clientCertificate(Utils.getAttributeValueString(rows, "Client Certificate"))
                .provideClientCert(Utils.isRowChecked(rows, "Provide Client Certificate"))
                .serverCertificate(Utils.getAttributeValueString(rows, "Server Certificate"))
                .verifyServerCert(Utils.isRowChecked(rows, "Verify Server Certificate"))
                .build();
    }

    /**
     * Maps Enable to sshAccess and Port to sshPort, both from the Network / SSH rows. Null when
     * those rows are missing.
     */
    private El2pConfiguration.SshConfig processSSHConfiguration(List<ConfigurationExcelRow> excelRows,
                                                                List<ConfigurationExcelRow> processedExcelRows,
                                                                List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Network", "SSH");
        if (rows.isEmpty()) {
            log.info("No SSH rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(rows);
        El2pConfiguration.SshConfig sshConfig = new El2pConfiguration.SshConfig();
        sshConfig.setSshAccess(Utils.isRowChecked(rows, "Enable"));
        sshConfig.setSshPort(Utils.getAttributeValueString(rows, "Port"));
        return sshConfig;
    }

    /**
     * Date and Time are copied as text without any parsing here. Null when the Network / DateTime
     * rows are missing.
     */
    private El2pConfiguration.DateTime processDateTime(List<ConfigurationExcelRow> excelRows,
                                                       List<ConfigurationExcelRow> processedExcelRows,
                                                       List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Network", "DateTime");
        if (rows.isEmpty()) {
            log.info("No DateTime rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(rows);
        El2pConfiguration.DateTime dateTime = new El2pConfiguration.DateTime();
        dateTime.setDate(Utils.getAttributeValueString(rows, "Date"));
        dateTime.setTime(Utils.getAttributeValueString(rows, "Time"));
        return dateTime;
    }

    /**
     * Reads the NTP enable flag and the primary and secondary server fields from the Network / NTP
     * rows.
     */
    private El2pConfiguration.Ntp processNtp(List<ConfigurationExcelRow> excelRows,
                                             List<ConfigurationExcelRow> processedExcelRows,
                                             List<String> validationExceptions) {
        List<ConfigurationExcelRow> ntpRows = Utils.filterRows(excelRows, "Network", "NTP");
        if (ntpRows.isEmpty()) {
            log.info("No NTP rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(ntpRows);
        El2pConfiguration.Ntp ntp = new El2pConfiguration.Ntp();
        ntp.setEnable(Utils.isRowChecked(ntpRows, "Enable"));
        ntp.setPrimaryServer(Utils.getAttributeValueString(ntpRows, "Primary Server"));
        ntp.setSecondaryServer(Utils.getAttributeValueString(ntpRows, "Secondary Server"));
        return ntp;
    }

    /**
     * Builds one Pdu for each PDU reported by pduInfo, numbered from 1. The list length is set by
     * the hardware, so a PDU with no rows in the sheet still gets an entry, with many of its parts
     * null or empty.
     */
    private ArrayList<El2pConfiguration.Pdu> processPdus(List<ConfigurationExcelRow> excelRows,
                                                         List<ConfigurationExcelRow> processedExcelRows,
                                                         List<String> validationExceptions) {
        // With a PDU count of 2 the lambda runs for i = 1 and i = 2, and each helper receives that
        // 1-based number.
        return IntStream.rangeClosed(1, pduInfo.getPduCount())
                .mapToObj(i -> {
                    // The power-panel rows supply the RU Position, Name and Core Location fields
                    // read further down in this builder.
                    List<ConfigurationExcelRow> powerPanelRows = Utils.filterRows(excelRows,
                            "System Management", "PDU %d Power Panel".formatted(i));
                    // Added even when the filter found nothing; an empty list leaves the processed
                    // list unchanged.
                    processedExcelRows.addAll(powerPanelRows);
                    // Helpers run in the order the builder lists them, each appending its own
                    // rows. The PDU index is stored as text.
                    return El2pConfiguration.Pdu.builder()
                            .index(String.valueOf(i))
                            .powerThreshold(processPowerThreshold(i, excelRows, processedExcelRows, validationExceptions))
                            .phaseCurrentThresholds(processPhaseCurrentThresholds(i, excelRows, processedExcelRows, validationExceptions))
                            .phaseVoltageThresholds(processPhaseVoltageThresholds(i, excelRows, processedExcelRows, validationExceptions))
                            .phaseApparentPowerThresholds(processPhaseApparentThresholds(i, excelRows, processedExcelRows, validationExceptions))
                            .phaseActivePowerThresholds(processPhaseActiveThresholds(i, excelRows, processedExcelRows, validationExceptions))
                            .breakers(processBreakers(i, excelRows, processedExcelRows, validationExceptions))
                            .coreUnitPosition(Utils.getAttributeValueString(powerPanelRows, "RU Position"))
                            .unbalanceThreshold(processUnbalanceCurrentThreshold(i, excelRows, processedExcelRows, validationExceptions))
                            .outlets(processOutlets(i, excelRows, processedExcelRows, validationExceptions))
                            .externalSensors(processExternalSensors(i, excelRows, processedExcelRows, validationExceptions))
                            .name(processPduName(i, excelRows, processedExcelRows, validationExceptions))
                            .powerPanelName(Utils.getAttributeValueString(powerPanelRows, "Name"))
                            .coreLocation(Utils.getAttributeValueString(powerPanelRows, "Core Location"))
                            .rackLocation(processRackLocation(i, excelRows, processedExcelRows, validationExceptions))
                            .handleSetting(processHandleSetting(i, excelRows, processedExcelRows, validationExceptions))
                            .build();
                })
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Reads the Sensor / PDU n HANDLE rows. Returns null when they are missing, and a
     * HandleSetting with no harness when the harness value did not validate.
     */
    private El2pConfiguration.HandleSetting processHandleSetting(int pduId,
                                                                 List<ConfigurationExcelRow> excelRows,
                                                                 List<ConfigurationExcelRow> processedExcelRows,
                                                                 List<String> validationExceptions) {
        // For PDU 2 the sub-type searched is PDU 2 HANDLE, written in upper case.
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Sensor", "PDU %d HANDLE".formatted(pduId));
        if (rows.isEmpty()) return null;
        processedExcelRows.addAll(rows);
        El2pConfiguration.HandleSetting handleSetting = new El2pConfiguration.HandleSetting();
        // A bad harness value is recorded as a message by the validator. The null test below then
        // skips the conversion.
        String harness = Utils.getValidatedSelectionType("HARNESS", rows, HANDLE_HARNESSES, validationExceptions);
        if (harness != null) {
            // This one has a different internal value than it displays
            String harnessValue = switch(harness) {
                case "T+D" -> "One Temperature + One Door";
                case "3T+D" -> "Three Temperature + One Door";
                case "NONE" -> "No sensor";
                default -> null;
            };
            // The default branch yields null, so a value that passed the list check but has no
            // case in this switch still adds its own message. The mapping then aborts, with the
            // harness left null.
            if (harnessValue == null) {
                validationExceptions.add("Invalid harness value: " + harness);
            }
            handleSetting.setHarness(harnessValue);
        }
        return handleSetting;
    }

    /**
     * Reads the Name value from the Control & Management / PDU n Name rows, or returns null when
     * there are none. This name is separate from the power-panel Name read in processPdus.
     */
    private String processPduName(int i,
                                  List<ConfigurationExcelRow> excelRows,
                                  List<ConfigurationExcelRow> processedExcelRows,
                                  List<String> validationExceptions) {
        List<ConfigurationExcelRow> pduNameRows = Utils.filterRows(excelRows, "Control & Management", "PDU %d Name".formatted(i));
        if (pduNameRows.isEmpty()) return null;
        processedExcelRows.addAll(pduNameRows);
        return Utils.getAttributeValueString(pduNameRows, "Name");
    }

    /**
     * Reads numbered SNMP v3 trap receivers, bounded by getMaxSnmpV3Traps. Returns null when no
     * such rows exist, and otherwise a list of the indexes found.
     */
    private ArrayList<El2pConfiguration.SnmpV3TrapReceiver> processSnmpV3TrapReceivers(List<ConfigurationExcelRow> excelRows,
                                                                                       List<ConfigurationExcelRow> processedExcelRows,
                                                                                       List<String> validationExceptions) {
        List<ConfigurationExcelRow> snmpV3Rows = Utils.filterRows(excelRows, "SNMP Management", "SNMP V3 Trap Receiver ");
        if (snmpV3Rows.isEmpty()) {
            log.info("No SNMP V3 Trap Receiver rows found in CSV...");
            return null;
        }
        ArrayList<El2pConfiguration.SnmpV3TrapReceiver> trapReceivers = new ArrayList<>();
        IntStream.rangeClosed(1, el2pProperties.getMaxSnmpV3Traps())
                .forEach(i -> {
                    // For i = 1 the prefix is SNMP V3 Trap Receiver 01. The prefix test is
                    // case-sensitive, while the type test is not.
                    List<ConfigurationExcelRow> rows = snmpV3Rows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("SNMP Management") &&
                                         e.getSubType().startsWith("SNMP V3 Trap Receiver 0" + i))
                            .toList();
                    El2pConfiguration.SnmpV3TrapReceiver trapReceiver = new El2pConfiguration.SnmpV3TrapReceiver();
                    // The receiver created above is discarded when the index has no rows, so
                    // numbering gaps do not produce empty entries.
                    if (rows.isEmpty()) return;
                    processedExcelRows.addAll(rows);
                    trapReceiver.setName(Utils.getAttributeValueString(rows, "Name"));
                    trapReceiver.setEnable(Utils.isRowChecked(rows, "Enable"));
                    trapReceiver.setHost(Utils.getAttributeValueString(rows, "Host"));
                    trapReceiver.setSecurityLevel(Utils.getValidatedSelectionType("Security Level", rows, SECURITY_LEVELS, validationExceptions));
                    // Authentication is checked against SNMP_V3_AUTH_ALGORITHMS, which allows only
                    // SHA and MD5, not the longer list used for managers.
                    trapReceiver.setAuthAlgorithm(Utils.getValidatedSelectionType("Authentication Algorithm", rows, SNMP_V3_AUTH_ALGORITHMS, validationExceptions));
                    trapReceiver.setPrivacyKey(Utils.getAttributeValueString(rows, "Privacy Key"));
                    trapReceiver.setPrivacyAlgorithm(Utils.getValidatedSelectionType("Privacy Algorithm", rows, PRIVACY_ALGORITHMS, validationExceptions));
                    trapReceiver.setAuthPassword(Utils.getAttributeValueString(rows, "Authentication Password"));
                    trapReceivers.add(trapReceiver);
                });
        return trapReceivers;
    }

    /**
     * Reads numbered SNMP v3 managers up to getMaxSnmpV3Users. Returns null when the sheet has
     * none.
     */
    private ArrayList<El2pConfiguration.SnmpV3Manager> processSnmpV3Managers(List<ConfigurationExcelRow> excelRows,
                                                                             List<ConfigurationExcelRow> processedExcelRows,
                                                                             List<String> validationExceptions) {
        List<ConfigurationExcelRow> snmpUserRows = Utils.filterRows(excelRows, "SNMP Management", "SNMP V3 Manager 0");
        if (snmpUserRows.isEmpty()) {
            log.info("No SNMP V3 User rows found in CSV...");
            return null;
        }
        ArrayList<El2pConfiguration.SnmpV3Manager> snmpV3Managers = new ArrayList<>();
        IntStream.rangeClosed(1, el2pProperties.getMaxSnmpV3Users())
                .forEach(i -> {
                    // Here the sub-type must equal SNMP V3 Manager 0 followed by the index,
                    // ignoring case; for i = 3, snmp v3 manager 03 matches. The trap receivers
                    // above instead accept any sub-type that starts with their prefix.
                    List<ConfigurationExcelRow> userRows = snmpUserRows.stream()
                            .filter(e -> e.getSubType().equalsIgnoreCase("SNMP V3 Manager 0" + i))
                            .toList();
                    if (userRows.isEmpty()) return;
                    processedExcelRows.addAll(userRows);
                    El2pConfiguration.SnmpV3Manager manager = new El2pConfiguration.SnmpV3Manager();
                    manager.setEnable(Utils.isRowChecked(userRows, "Enable"));
                    manager.setUsername(Utils.getAttributeValueString(userRows, "Username"));
                    manager.setAuthPassword(Utils.getAttributeValueString(userRows, "Authentication Password"));
                    manager.setPrivacyKey(Utils.getAttributeValueString(userRows, "Privacy Key"));
                    manager.setSecurityLevel(Utils.getValidatedSelectionType("Security Level", userRows, SECURITY_LEVELS, validationExceptions));
                    // Managers accept all six entries in AUTH_ALGORITHMS, including the SHA-2
                    // variants.
                    manager.setAuthAlgorithm(Utils.getValidatedSelectionType("Authentication Algorithm",
                            userRows, AUTH_ALGORITHMS, validationExceptions));
                    manager.setPrivacyAlgorithm(Utils.getValidatedSelectionType("Privacy Algorithm",
                            userRows, PRIVACY_ALGORITHMS, validationExceptions));
                    snmpV3Managers.add(manager);
                });
        return snmpV3Managers;
    }

    /**
     * Reads the Scale choice from the Sensor / Temperature rows and returns null when no valid
     * scale results.
     */
    private static El2pConfiguration.Temperature processTemperatureScale(List<ConfigurationExcelRow> excelRows,
                                                                         List<ConfigurationExcelRow> processedExcelRows,
                                                                         List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Sensor", "Temperature");
        // Added without an empty check; an empty list leaves the processed list unchanged.
        processedExcelRows.addAll(rows);
        String scale = Utils.getValidatedSelectionType("Scale", rows, TEMPERATURE_SCALE_VALUES, validationExceptions);
        // Whenever the validator returns null, the temperature is left unset instead of building a
        // Temperature with a null scale.
        if (scale == null) return null;
        return new El2pConfiguration.Temperature(scale);
    }

    /**
     * Copies five free-text system information fields. Returns null when the System Management /
     * System Information rows are missing.
     */
    private static El2pConfiguration.SystemInformation processSystemInfo(List<ConfigurationExcelRow> excelRows,
                                                                         List<ConfigurationExcelRow> processedExcelRows,
                                                                         List<String> validationExceptions) {
        List<ConfigurationExcelRow> systemInfoRows = Utils.filterRows(excelRows, "System Management", "System Information");
        if (systemInfoRows.isEmpty()) {
            log.info("No System Information rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(systemInfoRows);
        return El2pConfiguration.SystemInformation.builder()
                .systemName(Utils.getAttributeValueString(systemInfoRows, "System Name"))
                .contactName(Utils.getAttributeValueString(systemInfoRows, "Contact Name"))
                .contactEmail(Utils.getAttributeValueString(systemInfoRows, "Contact Email"))
                .contactPhone(Utils.getAttributeValueString(systemInfoRows, "Contact Phone"))
                .contactLocation(Utils.getAttributeValueString(systemInfoRows, "Contact Location"))
                .build();
    }

    /**
     * Reads the six rack location text fields for one PDU from rows such as System Management /
     * PDU 1 Rack Location. Returns null when the rows are missing.
     */
    private static El2pConfiguration.RackLocation processRackLocation(int i,
                                                                      List<ConfigurationExcelRow> excelRows,
                                                                      List<ConfigurationExcelRow> processedExcelRows,
                                                                      List<String> validationExceptions) {
        List<ConfigurationExcelRow> rackLocationRows = Utils.filterRows(excelRows, "System Management",
                "PDU %d Rack Location".formatted(i));
        if (rackLocationRows.isEmpty()) return null;
        processedExcelRows.addAll(rackLocationRows);
        return El2pConfiguration.RackLocation.builder()
                .roomName(Utils.getAttributeValueString(rackLocationRows, "Room Name"))
                .rowName(Utils.getAttributeValueString(rackLocationRows, "Row Name"))
                .rowPosition(Utils.getAttributeValueString(rackLocationRows, "Row Position"))
                .rackName(Utils.getAttributeValueString(rackLocationRows, "Rack Name"))
                .rackID(Utils.getAttributeValueString(rackLocationRows, "Rack ID"))
                .rackHeight(Utils.getAttributeValueString(rackLocationRows, "Rack Height"))
                .build();
    }

    /**
     * Reads numbered users, bounded by getMaxUsers. Returns null when no User rows exist;
     * otherwise the list holds only the indexes found.
     */
    private ArrayList<El2pConfiguration.User> processUserCreation(List<ConfigurationExcelRow> excelRows,
                                                                  List<ConfigurationExcelRow> processedExcelRows,
                                                                  List<String> validationExceptions) {
        List<ConfigurationExcelRow> userRows = Utils.filterRows(excelRows, "User Accounts", "User");
        if (userRows.isEmpty()) {
            log.info("No User rows found in CSV...");
            return null;
        }
        ArrayList<El2pConfiguration.User> users = new ArrayList<>();
        IntStream.rangeClosed(1, el2pProperties.getMaxUsers())
                .forEach(i -> {
                    // User sub-types have no zero padding, so index 3 looks for User 3. The SNMP
                    // and email groups instead use a leading 0.
                    String userSubType = "User " + i;
                    // Calling equalsIgnoreCase on the known string means a row with a null
                    // sub-type simply fails to match instead of throwing.
                    List<ConfigurationExcelRow> userSpecificRows = userRows.stream()
                            .filter(e -> userSubType.equalsIgnoreCase(e.getSubType()))
                            .toList();
                    El2pConfiguration.User user = new El2pConfiguration.User();
                    if (userSpecificRows.isEmpty()) return;
                    processedExcelRows.addAll(userSpecificRows);
                    user.setEnabled(Utils.isRowChecked(userSpecificRows, "Enable"));
                    user.setUsername(Utils.getAttributeValueString(userSpecificRows, "Name"));
                    user.setPassword(Utils.getAttributeValueString(userSpecificRows, "Password"));
                    // Role is checked against ROLE_PRIVILEGES, the same list used for a role's
                    // privilege level.
                    user.setRole(Utils.getValidatedSelectionType("Role", userSpecificRows, ROLE_PRIVILEGES, validationExceptions));
                    user.setMustChangePasswordAtNextLogin(Utils.isRowChecked(userSpecificRows, "Must Change Password at next Login"));
                    users.add(user);
                });
        return users;
    }

    /**
     * Reads numbered roles up to getMaxRoles, matching the sub-type Role followed by the index
     * exactly, ignoring case, for example Role 2. Returns null when no Role rows exist.
     */
    private ArrayList<El2pConfiguration.Role> processRoleCreation(List<ConfigurationExcelRow> excelRows,
                                                                  List<ConfigurationExcelRow> processedExcelRows,
                                                                  List<String> validationExceptions) {
        List<ConfigurationExcelRow> roleRows = Utils.filterRows(excelRows, "User Accounts", "Role");
        if (roleRows.isEmpty()) {
            log.info("No Role rows found in CSV...");
            return null;
        }
        int maxRoles = el2pProperties.getMaxRoles();
        ArrayList<El2pConfiguration.Role> roles = new ArrayList<>();
        IntStream.rangeClosed(1, maxRoles)
                .forEach(i -> {
                    El2pConfiguration.Role role = new El2pConfiguration.Role();
                    List<ConfigurationExcelRow> rows = roleRows.stream()
                            .filter(e -> e.getSubType().equalsIgnoreCase("Role " + i))
                            .toList();
                    // Rows are recorded before the empty check; for an index with no rows this
                    // adds nothing.
                    processedExcelRows.addAll(rows);
                    if (rows.isEmpty()) return;
                    role.setName(Utils.getAttributeValueString(rows, "Name"));
                    role.setDescription(Utils.getAttributeValueString(rows, "Description"));
                    role.setEnabled(Utils.isRowChecked(rows, "Enable"));
                    // The sheet field is Privilege Level, but the value is stored through setRole.
                    role.setRole(Utils.getValidatedSelectionType("Privilege Level", rows, ROLE_PRIVILEGES, validationExceptions));
                    roles.add(role);
                });

        return roles;
    }

    /**
     * Reads the Radius server, port and two checkboxes. No message list is passed because nothing
     * here is a fixed choice.
     */
    private static El2pConfiguration.Radius processRadius(List<ConfigurationExcelRow> excelRows,
                                                          List<ConfigurationExcelRow> processedExcelRows) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "User Accounts", "Radius Configuration");
        if (rows.isEmpty()) {
            log.info("No Radius rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(rows);
        // The long checkbox label is kept in a local variable and fills msgAuthAllReq.
        String alwaysSendMsgAuthAttribute = "Always Send Message-Authenticator Attribute";
        return El2pConfiguration.Radius.builder()
                .server(Utils.getAttributeValueString(rows, "Server"))
                .port(Utils.getAttributeValueString(rows, "Port"))
                .enable(Utils.isRowChecked(rows, "Enable"))
                .msgAuthAllReq(Utils.isRowChecked(rows, alwaysSendMsgAuthAttribute))
                .build();
    }

    /**
     * Reads the session rules. Both Session Timeout and Lockout Time must be one of SESSION_TIMES,
     * such as 30 minutes or 2 hours.
     */
    private static El2pConfiguration.SessionManagement processSessionManagement(List<ConfigurationExcelRow> excelRows,
                                                                                List<ConfigurationExcelRow> processedExcelRows,
                                                                                List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "User Accounts", "Session Management");
        if (rows.isEmpty()) {
            log.info("No Session Management rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(rows);
        // The Sign-In retries Allowed checkbox fills signInRetriesLimited, and the retry count is
        // kept as text.
        return El2pConfiguration.SessionManagement.builder()
                .signInRetriesLimited(Utils.isRowChecked(rows, "Sign-In retries Allowed"))
                .numRetries(Utils.getAttributeValueString(rows, "Number of Retries"))
                .sessionTimeoutValue(Utils.getValidatedSelectionType("Session Timeout", rows, SESSION_TIMES, validationExceptions))
                .lockoutTime(Utils.getValidatedSelectionType("Lockout Time", rows, SESSION_TIMES, validationExceptions))
                .build();
    }

    /**
     * Combines the SNMP General and SNMP Port groups into one SnmpConfiguration, returning null
     * only when both groups are missing.
     */
    private El2pConfiguration.SnmpConfiguration processSnmpAgent(List<ConfigurationExcelRow> excelRows,
                                                                 List<ConfigurationExcelRow> processedExcelRows,
                                                                 List<String> validationExceptions) {
        El2pConfiguration.SnmpConfiguration snmpConfiguration = new El2pConfiguration.SnmpConfiguration();
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "SNMP Management", "SNMP General");
        List<ConfigurationExcelRow> snmpPortRows = Utils.filterRows(excelRows, "SNMP Management", "SNMP Port");
        // Either group is enough on its own. A sheet with only SNMP Port rows yields a
        // configuration whose enable flag and version keep the object's initial values.
        if (rows.isEmpty() && snmpPortRows.isEmpty()) {
            log.info("No SNMP rows found in CSV...");
            return null;
        }
        processedExcelRows.addAll(rows);
        // Enable and version are read only when general rows exist.
        if (!rows.isEmpty()) {
            snmpConfiguration.setEnable(Utils.isRowChecked(rows, "Enable"));
            snmpConfiguration.setSnmpVersion(Utils.getValidatedSelectionType("SNMP Version", excelRows, SNMP_VERSIONS, validationExceptions));

        }
        processedExcelRows.addAll(snmpPortRows);
        // Port and trap port are copied as text from the SNMP Port rows.
        if (!snmpPortRows.isEmpty()) {
            snmpConfiguration.setSnmpPort(Utils.getAttributeValueString(snmpPortRows, "SNMP Port"));
            snmpConfiguration.setSnmpTrapPort(Utils.getAttributeValueString(snmpPortRows, "SNMP Trap Port"));
        }
        return snmpConfiguration;
    }

    /**
     * Reads numbered SNMP v1/v2c managers up to getMaxSnmpV1V2Users, with exact sub-types such as
     * SNMP V1/2c Manager 01. Returns null when none exist. No message list is needed because every
     * field is text or a checkbox.
     */
    private ArrayList<El2pConfiguration.SnmpV1V2cManager> processSnmpV1V2Managers(List<ConfigurationExcelRow> excelRows,
                                                                                  List<ConfigurationExcelRow> processedExcelRows) {
        List<ConfigurationExcelRow> snmpUserRows = Utils.filterRows(excelRows, "SNMP Management", "SNMP V1/2c Manager 0");
        if (snmpUserRows.isEmpty()) {
            log.info("No SNMP V2 User rows found in CSV...");
            return null;
        }
        int maxUsers = el2pProperties.getMaxSnmpV1V2Users();
        ArrayList<El2pConfiguration.SnmpV1V2cManager> snmpV1V2Managers = new ArrayList<>();
        IntStream.rangeClosed(1, maxUsers)
                .forEach(i -> {
                    // The match ignores case but must cover the whole sub-type, unlike the v1/v2c
                    // trap receivers, which match by prefix.
                    List<ConfigurationExcelRow> snmpV2UserSpecificRows = snmpUserRows.stream()
                        .filter(e -> e.getSubType().equalsIgnoreCase("SNMP V1/2c Manager 0" + i))
                        .toList();
                    if (snmpV2UserSpecificRows.isEmpty()) return;
                    processedExcelRows.addAll(snmpV2UserSpecificRows);
                    snmpV1V2Managers.add(El2pConfiguration.SnmpV1V2cManager.builder()
                            .readCommunity(Utils.getAttributeValueString(snmpV2UserSpecificRows, "Read Community"))
                            .writeCommunity(Utils.getAttributeValueString(snmpV2UserSpecificRows, "Write Community"))
                            .ipAddress(Utils.getAttributeValueString(snmpV2UserSpecificRows, "IP Address"))
                            .enable(Utils.isRowChecked(snmpV2UserSpecificRows, "Enable"))
                            .build());
                });
        return snmpV1V2Managers;
    }

    /**
     * Reads numbered SNMP v1/v2c trap receivers up to getMaxSnmpV1V2Traps. A sub-type only needs
     * to start with the numbered prefix, for example SNMP V1/2c Trap Receiver 02 for i = 2.
     * Returns null when none exist.
     */
    private ArrayList<El2pConfiguration.SnmpV1V2cTrapReceiver> processSnmpV1TrapReceivers(List<ConfigurationExcelRow> excelRows,
                                                                                          List<ConfigurationExcelRow> processedExcelRows) {
        List<ConfigurationExcelRow> snmpV1V2TrapRows = Utils.filterRows(excelRows, "SNMP Management", "SNMP V1/2c Trap Receiver ");
        if (snmpV1V2TrapRows.isEmpty()) {
            log.info("No SNMP V1/2c Trap Receiver rows found in CSV...");
            return null;
        }
        int maxTraps = el2pProperties.getMaxSnmpV1V2Traps();
        ArrayList<El2pConfiguration.SnmpV1V2cTrapReceiver> trapReceivers = new ArrayList<>();
        IntStream.rangeClosed(1, maxTraps)
                .forEach(i -> {
                    List<ConfigurationExcelRow> rows = snmpV1V2TrapRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("SNMP Management") &&
                                    e.getSubType().startsWith("SNMP V1/2c Trap Receiver 0" + i))
                            .toList();
                    // Rows are recorded before the empty check; for an index with no rows this
                    // adds nothing.
                    processedExcelRows.addAll(rows);
                    if (rows.isEmpty()) return;
                    trapReceivers.add(El2pConfiguration.SnmpV1V2cTrapReceiver.builder()
                            .name(Utils.getAttributeValueString(rows, "Name"))
                            .community(Utils.getAttributeValueString(rows, "Community"))
                            .host(Utils.getAttributeValueString(rows, "Host"))
                            .enable(Utils.isRowChecked(rows, "Enable"))
                            .build());
                });
        return trapReceivers;
    }

    /**
     * Reads the PDU's input power threshold: four limits, each with its own enable checkbox.
     * Returns null when the rows are missing.
     */
    private El2pConfiguration.PowerThreshold processPowerThreshold(int i,
                                                                   List<ConfigurationExcelRow> excelRows,
                                                                   List<ConfigurationExcelRow> processedExcelRows,
                                                                   List<String> validationExceptions) {
        // Matches on sub-type only, ignoring case and the type column. For i = 1, any row whose
        // sub-type equals PDU 1 Power Threshold is taken, whatever its type.
        List<ConfigurationExcelRow> pduInputThresholdsRows = excelRows.stream()
                .filter(e -> e.getSubType().equalsIgnoreCase("PDU " + i + " Power Threshold"))
                .toList();
        if (pduInputThresholdsRows.isEmpty()) return null;
        processedExcelRows.addAll(pduInputThresholdsRows);
        return El2pConfiguration.PowerThreshold.builder()
                .enableHighCritical(Utils.isRowChecked(pduInputThresholdsRows, "UCL Enabled"))
                .highCritical(Utils.getAttributeValueString(pduInputThresholdsRows, "Upper Critical Limit"))
                .enableHighWarning(Utils.isRowChecked(pduInputThresholdsRows, "UWL Enabled"))
                .highWarning(Utils.getAttributeValueString(pduInputThresholdsRows, "Upper Warning Limit"))
                .enableLowWarning(Utils.isRowChecked(pduInputThresholdsRows, "LWL Enabled"))
                .lowWarning(Utils.getAttributeValueString(pduInputThresholdsRows, "Lower Warning Limit"))
                .enableLowCritical(Utils.isRowChecked(pduInputThresholdsRows, "LCL Enabled"))
                .lowCritical(Utils.getAttributeValueString(pduInputThresholdsRows, "Lower Critical Limit"))
                .build();
    }

    /**
     * Builds one current threshold for each phase of the given PDU, skipping phases that have no
     * rows. The result is an empty list, never null, when no phase has rows.
     */
    private ArrayList<El2pConfiguration.PhaseCurrentThreshold> processPhaseCurrentThresholds(int pduId,
                                                                                            List<ConfigurationExcelRow> excelRows,
                                                                                            List<ConfigurationExcelRow> processedExcelRows,
                                                                                            List<String> validationExceptions) {
        ArrayList<El2pConfiguration.PhaseCurrentThreshold> phaseCurrentThresholds = new ArrayList<>();
        // The phase count comes from the PDU at position pduId - 1 because getSunrisePdus is
        // indexed from zero while PDU numbers start at 1. A three-phase PDU 1 is read at index 0,
        // and phases 1 to 3 are visited.
        IntStream.rangeClosed(1, pduInfo.getSunrisePdus().get(pduId - 1).getPhaseCount())
                .forEach(phaseId -> {
                    // For PDU 1, phase 2 the text searched is PDU 1 Phase 2 Current Threshold.
                    String search = "PDU %s Phase %s Current Threshold".formatted(pduId, phaseId);
                    // The text is compiled as a regular expression and used with find, so it
                    // matches anywhere inside the sub-type and is case-sensitive. The text built
                    // here contains no regex metacharacters.
                    Pattern pattern = Pattern.compile(search);
                    List<ConfigurationExcelRow> phaseThresholdsRows = excelRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("Threshold") &&
                                         pattern.matcher(e.getSubType()).find())
                            .toList();
                    // A missing phase is only logged at debug level; later phases are still
                    // examined.
                    if (phaseThresholdsRows.isEmpty()) {
                        log.debug("No Phase Current Threshold Rows in CSV for PDU id = %s and Phase Id = %s".formatted(pduId, phaseId));
                        return;
                    }
                    processedExcelRows.addAll(phaseThresholdsRows);
                    phaseCurrentThresholds.add(El2pConfiguration.PhaseCurrentThreshold.builder()
                            .index(String.valueOf(phaseId))
                            .enableHighCritical(Utils.isRowChecked(phaseThresholdsRows, "UCL Enabled"))
                            .highCritical(Utils.getAttributeValueString(phaseThresholdsRows, "Upper Critical Limit"))
                            .enableHighWarning(Utils.isRowChecked(phaseThresholdsRows, "UWL Enabled"))
                            .highWarning(Utils.getAttributeValueString(phaseThresholdsRows, "Upper Warning Limit"))
                            .enableLowWarning(Utils.isRowChecked(phaseThresholdsRows, "LWL Enabled"))
                            .lowWarning(Utils.getAttributeValueString(phaseThresholdsRows, "Lower Warning Limit"))
                            .enableLowCritical(Utils.isRowChecked(phaseThresholdsRows, "LCL Enabled"))
                            .lowCritical(Utils.getAttributeValueString(phaseThresholdsRows, "Lower Critical Limit"))
                            .build());
                });
        return phaseCurrentThresholds;
    }

    /**
     * Same scheme as the current thresholds, for active power: one entry for each phase that has
     * PDU n Phase p Active Power Threshold rows, with phases from the zero-based hardware list.
     */
    private ArrayList<El2pConfiguration.PhaseActivePowerThreshold> processPhaseActiveThresholds(int pduId,
                                                                                                List<ConfigurationExcelRow> excelRows,
                                                                                                List<ConfigurationExcelRow> processedExcelRows,
                                                                                                List<String> validationExceptions) {
        ArrayList<El2pConfiguration.PhaseActivePowerThreshold> phaseActivePowerThresholds = new ArrayList<>();
        IntStream.rangeClosed(1, pduInfo.getSunrisePdus().get(pduId - 1).getPhaseCount())
                .forEach(phaseId -> {
                    String search = "PDU %s Phase %s Active Power Threshold".formatted(pduId, phaseId);
                    Pattern pattern = Pattern.compile(search);
                    List<ConfigurationExcelRow> phaseThresholdsRows = excelRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("Threshold") &&
                                         pattern.matcher(e.getSubType()).find())
                            .toList();
                    if (phaseThresholdsRows.isEmpty()) {
                        log.debug("No Phase Active Power Threshold Rows in CSV for PDU id = %s and Phase Id = %s".formatted(pduId, phaseId));
                        return;
                    }
                    processedExcelRows.addAll(phaseThresholdsRows);
                    phaseActivePowerThresholds.add(El2pConfiguration.PhaseActivePowerThreshold.builder()
                            .index(String.valueOf(phaseId))
                            .enableHighCritical(Utils.isRowChecked(phaseThresholdsRows, "UCL Enabled"))
                            .highCritical(Utils.getAttributeValueString(phaseThresholdsRows, "Upper Critical Limit"))
                            .enableHighWarning(Utils.isRowChecked(phaseThresholdsRows, "UWL Enabled"))
                            .highWarning(Utils.getAttributeValueString(phaseThresholdsRows, "Upper Warning Limit"))
                            .enableLowWarning(Utils.isRowChecked(phaseThresholdsRows, "LWL Enabled"))
                            .lowWarning(Utils.getAttributeValueString(phaseThresholdsRows, "Lower Warning Limit"))
                            .enableLowCritical(Utils.isRowChecked(phaseThresholdsRows, "LCL Enabled"))
                            .lowCritical(Utils.getAttributeValueString(phaseThresholdsRows, "Lower Critical Limit"))
                            .build());
                });
        return phaseActivePowerThresholds;
    }

    /**
     * Same scheme for apparent power. Each phase with PDU n Phase p Apparent Power Threshold rows
     * gives one entry holding its four limits and enable flags.
     */
    private ArrayList<El2pConfiguration.PhaseApparentPowerThreshold> processPhaseApparentThresholds(int pduId,
                                                                                                    List<ConfigurationExcelRow> excelRows,
                                                                                                    List<ConfigurationExcelRow> processedExcelRows,
                                                                                                    List<String> validationExceptions) {
        ArrayList<El2pConfiguration.PhaseApparentPowerThreshold> phaseApparentPowerThresholds = new ArrayList<>();
        IntStream.rangeClosed(1, pduInfo.getSunrisePdus().get(pduId - 1).getPhaseCount())
                .forEach(phaseId -> {
                    String search = "PDU %s Phase %s Apparent Power Threshold".formatted(pduId, phaseId);
                    Pattern pattern = Pattern.compile(search);
                    List<ConfigurationExcelRow> phaseThresholdsRows = excelRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("Threshold") &&
                                         pattern.matcher(e.getSubType()).find())
                            .toList();
                    if (phaseThresholdsRows.isEmpty()) {
                        log.debug("No Phase Apparent Power Threshold Rows in CSV for PDU id = %s and Phase Id = %s".formatted(pduId, phaseId));
                        return;
                    }
                    processedExcelRows.addAll(phaseThresholdsRows);
                    phaseApparentPowerThresholds.add(El2pConfiguration.PhaseApparentPowerThreshold.builder()
                            .index(String.valueOf(phaseId))
                            .enableHighCritical(Utils.isRowChecked(phaseThresholdsRows, "UCL Enabled"))
                            .highCritical(Utils.getAttributeValueString(phaseThresholdsRows, "Upper Critical Limit"))
                            .enableHighWarning(Utils.isRowChecked(phaseThresholdsRows, "UWL Enabled"))
                            .highWarning(Utils.getAttributeValueString(phaseThresholdsRows, "Upper Warning Limit"))
                            .enableLowWarning(Utils.isRowChecked(phaseThresholdsRows, "LWL Enabled"))
                            .lowWarning(Utils.getAttributeValueString(phaseThresholdsRows, "Lower Warning Limit"))
                            .enableLowCritical(Utils.isRowChecked(phaseThresholdsRows, "LCL Enabled"))
                            .lowCritical(Utils.getAttributeValueString(phaseThresholdsRows, "Lower Critical Limit"))
                            .build());
                });
        return phaseApparentPowerThresholds;
    }

    /**
     * Same scheme for voltage. Each phase with PDU n Phase p Voltage Threshold rows gives one
     * entry, indexed by its phase number as text.
     */
    private ArrayList<El2pConfiguration.PhaseVoltageThreshold> processPhaseVoltageThresholds(int pduId,
                                                                                              List<ConfigurationExcelRow> excelRows,
                                                                                              List<ConfigurationExcelRow> processedExcelRows,
                                                                                              List<String> validationExceptions) {
        ArrayList<El2pConfiguration.PhaseVoltageThreshold> phaseVoltageThresholds = new ArrayList<>();
        IntStream.rangeClosed(1, pduInfo.getSunrisePdus().get(pduId - 1).getPhaseCount())
                .forEach(phaseId -> {
                    String search = "PDU %s Phase %s Voltage Threshold".formatted(pduId, phaseId);
                    Pattern pattern = Pattern.compile(search);
                    List<ConfigurationExcelRow> phaseThresholdsRows = excelRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("Threshold") &&
                                         pattern.matcher(e.getSubType()).find())
                            .toList();
                    if (phaseThresholdsRows.isEmpty()) {
                        log.debug("No Phase Voltage Threshold Rows in CSV for PDU id = %s and Phsse Id = %s".formatted(pduId, phaseId));
                        return;
                    }
                    processedExcelRows.addAll(phaseThresholdsRows);
                    phaseVoltageThresholds.add(El2pConfiguration.PhaseVoltageThreshold.builder()
                            .index(String.valueOf(phaseId))
                            .enableHighCritical(Utils.isRowChecked(phaseThresholdsRows, "UCL Enabled"))
                            .highCritical(Utils.getAttributeValueString(phaseThresholdsRows, "Upper Critical Limit"))
                            .enableHighWarning(Utils.isRowChecked(phaseThresholdsRows, "UWL Enabled"))
                            .highWarning(Utils.getAttributeValueString(phaseThresholdsRows, "Upper Warning Limit"))
                            .enableLowWarning(Utils.isRowChecked(phaseThresholdsRows, "LWL Enabled"))
                            .lowWarning(Utils.getAttributeValueString(phaseThresholdsRows, "Lower Warning Limit"))
                            .enableLowCritical(Utils.isRowChecked(phaseThresholdsRows, "LCL Enabled"))
                            .lowCritical(Utils.getAttributeValueString(phaseThresholdsRows, "Lower Critical Limit"))
                            .build());
                });
        return phaseVoltageThresholds;
    }

    /**
     * Builds the outlets for one PDU by combining each outlet's power threshold rows (type
     * Threshold) with its control rows (type Control & Management). An outlet is included only if
     * at least one of the two exists.
     */
    private ArrayList<El2pConfiguration.Outlet> processOutlets(int pduId,
                                                               List<ConfigurationExcelRow> excelRows,
                                                               List<ConfigurationExcelRow> processedExcelRows,
                                                               List<String> validationExceptions) {
        // The outlet count comes from the hardware entry at pduId - 1; a 24-outlet PDU makes the
        // loop check outlets 1 to 24.
        int maxOutlets = pduInfo.getSunrisePdus().get(pduId - 1).getOutletCount();
        ArrayList<El2pConfiguration.Outlet> outlets = new ArrayList<>();
        IntStream.rangeClosed(1, maxOutlets)
                .forEach(i -> {
                    // For PDU 1, outlet 5 this searches for PDU 1 Outlet 5 Power Threshold
                    // anywhere in the sub-type.
                    String search = "PDU %d Outlet %d Power Threshold".formatted(pduId, i);
                    Pattern pattern = Pattern.compile(search);
                    List<ConfigurationExcelRow> outletThresholdsRows = excelRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("Threshold") &&
                                         pattern.matcher(e.getSubType()).find())
                            .toList();
                    // Now lets get its control settings
                    search = "PDU %d Outlet %d Control".formatted(pduId, i);
                    Pattern controlPattern = Pattern.compile(search);
                    List<ConfigurationExcelRow> controlRows = excelRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("Control & Management") &&
                                         controlPattern.matcher(e.getSubType()).find())
                            .toList();
                    // With neither group present the outlet is left out, so the list holds only
                    // outlets the sheet configures and can be shorter than the outlet count.
                    if (outletThresholdsRows.isEmpty() && controlRows.isEmpty()) return;
                    El2pConfiguration.Outlet outlet = new El2pConfiguration.Outlet();
                    outlet.setIndex(String.valueOf(i));
                    // Only the parts that are present get set; an outlet with control rows but no
                    // threshold rows keeps a null power threshold.
                    if (!outletThresholdsRows.isEmpty()) {
                        processedExcelRows.addAll(outletThresholdsRows);
                        El2pConfiguration.OutletPowerThreshold threshold = El2pConfiguration.OutletPowerThreshold.builder()
                                .enableHighCritical(Utils.isRowChecked(outletThresholdsRows, "UCL Enabled"))
                                .highCritical(Utils.getAttributeValueString(outletThresholdsRows, "Upper Critical Limit"))
                                .enableHighWarning(Utils.isRowChecked(outletThresholdsRows, "UWL Enabled"))
                                .highWarning(Utils.getAttributeValueString(outletThresholdsRows, "Upper Warning Limit"))
                                .enableLowWarning(Utils.isRowChecked(outletThresholdsRows, "LWL Enabled"))
                                .lowWarning(Utils.getAttributeValueString(outletThresholdsRows, "Lower Warning Limit"))
                                .enableLowCritical(Utils.isRowChecked(outletThresholdsRows, "LCL Enabled"))
                                .lowCritical(Utils.getAttributeValueString(outletThresholdsRows, "Lower Critical Limit"))
                                .build();
                        outlet.setOutletPowerThreshold(threshold);
                    }
                    // The outlet's name comes from the control rows, and State on Startup is the
                    // only field here checked against a list.
                    if (!controlRows.isEmpty()) {
                        processedExcelRows.addAll(controlRows);
                        outlet.setName(Utils.getAttributeValueString(controlRows, "Name"));
                        El2pConfiguration.OutletConfiguration config = El2pConfiguration.OutletConfiguration.builder()
                                .onDelay(Utils.getAttributeValueString(controlRows, "On Delay"))
                                .offDelay(Utils.getAttributeValueString(controlRows, "Off Delay"))
                                .stateOnStartup(Utils.getValidatedSelectionType("State on Startup", controlRows, STATES_ON_STARTUP, validationExceptions))
                                .rebootDelay(Utils.getAttributeValueString(controlRows, "Reboot Delay"))
                                .delaySequenceOn(Utils.getAttributeValueString(controlRows, "Sequence On Delay"))
                                .sequenceNum(Utils.getAttributeValueString(controlRows, "Sequence Number"))
                                .build();
                        outlet.setOutletConfiguration(config);
                    }
                    outlets.add(outlet);
                });
        return outlets;
    }

    /**
     * Groups the four sensor lists for one PDU. Each list is null when pduInfo has no sensors of
     * that kind for this PDU.
     */
    private El2pConfiguration.ExternalSensors processExternalSensors(int i,
                                                                     List<ConfigurationExcelRow> excelRows,
                                                                     List<ConfigurationExcelRow> processedExcelRows,
                                                                     List<String> validationExceptions) {
        return El2pConfiguration.ExternalSensors.builder()
                .doorSensors(processDoorSensors(i, excelRows, processedExcelRows, validationExceptions))
                .handleSensors(processHandleSensors(i, excelRows, processedExcelRows, validationExceptions))
                .humiditySensors(processHumiditySensors(i,excelRows, processedExcelRows, validationExceptions))
                .temperatureSensors(processTemperatureSensors(i, excelRows, processedExcelRows, validationExceptions))
                .build();
    }

    /**
     * Builds the handle sensors for one PDU: one for each sensor the hardware reports, skipping
     * indexes without rows.
     */
    private ArrayList<El2pConfiguration.HandleSensor> processHandleSensors(int pduId,
                                                                           List<ConfigurationExcelRow> excelRows,
                                                                           List<ConfigurationExcelRow> processedExcelRows,
                                                                           List<String> validationExceptions) {
        // Sensor lists are looked up with the 1-based PDU number itself, unlike getSunrisePdus,
        // which is read at pduId - 1. A null result means this PDU has no handle sensor entry.
        List<SunriseDriver.PduSensor> pduSensors = pduInfo.getHandleSensors().get(pduId);
        if (pduSensors == null) return null;
        // The sheet can configure at most as many handles as the hardware reports. With two
        // sensors, only handle sensors 1 and 2 are searched, and rows for a third stay unclaimed.
        int maxHandles = pduSensors.size();
        ArrayList<El2pConfiguration.HandleSensor> handleSensors = new ArrayList<>();
        IntStream.rangeClosed(1, maxHandles).forEach(i -> {
            String search = "PDU %d Handle Sensor %d".formatted(pduId, i);
            Pattern pattern = Pattern.compile(search);
            List<ConfigurationExcelRow> envSensorRows = excelRows.stream()
                    .filter(e -> e.getType().equalsIgnoreCase("Sensor") &&
                                 pattern.matcher(e.getSubType()).find())
                    .toList();
            if (envSensorRows.isEmpty()) return;
            processedExcelRows.addAll(envSensorRows);
            El2pConfiguration.HandleSensor sensor = new El2pConfiguration.HandleSensor();
            sensor.setIndex(String.valueOf(i));
            // The Name label fills acuName here, while door sensors store it through setName.
            sensor.setAcuName(Utils.getAttributeValueString(envSensorRows, "Name"));
            sensor.setAlarmState(Utils.getAttributeValueString(envSensorRows, "Alarm State"));
            sensor.setEnableAlarmState(Utils.isRowChecked(envSensorRows, "Alarm Enabled"));
            // Alarm Level must be one of WARNING, INFO or CRITICAL; the alarm state itself is
            // copied as text.
            sensor.setAlarmLevelCfg(Utils.getValidatedSelectionType("Alarm Level", envSensorRows, ALARM_LEVELS, validationExceptions));
            handleSensors.add(sensor);
        });
        return handleSensors;
    }

    /**
     * Builds the humidity sensors for one PDU from PDU n Humidity Sensor i rows, bounded by the
     * hardware's sensor count. Each sensor carries a configured name, a default name and four
     * limits with enable flags.
     */
    private ArrayList<El2pConfiguration.HumiditySensor> processHumiditySensors(int pduId,
                                                                               List<ConfigurationExcelRow> excelRows,
                                                                               List<ConfigurationExcelRow> processedExcelRows,
                                                                               List<String> validationExceptions) {
        List<SunriseDriver.PduSensor> pduSensors = pduInfo.getHumiditySensors().get(pduId);
        if (pduSensors == null) return null;
        int maxSensors = pduSensors.size();
        ArrayList<El2pConfiguration.HumiditySensor> humiditySensors = new ArrayList<>();
        IntStream.rangeClosed(1, maxSensors).forEach(i -> {
            String search = "PDU %d Humidity Sensor %d".formatted(pduId, i);
            Pattern pattern = Pattern.compile(search);
            List<ConfigurationExcelRow> envSensorRows = excelRows.stream()
                    .filter(e -> e.getType().equalsIgnoreCase("Sensor") &&
                                 pattern.matcher(e.getSubType()).find())
                    .toList();
            if (envSensorRows.isEmpty()) return;
            processedExcelRows.addAll(envSensorRows);
            humiditySensors.add(El2pConfiguration.HumiditySensor.builder()
                    .configureName(Utils.getAttributeValueString(envSensorRows, "Configure Name"))
                    .defaultName(Utils.getAttributeValueString(envSensorRows, "Default Name"))
                    .enableHighCritical(Utils.isRowChecked(envSensorRows, "UCL Enabled"))
                    .highCritical(Utils.getAttributeValueString(envSensorRows, "Upper Critical Limit"))
                    .enableHighWarning(Utils.isRowChecked(envSensorRows, "UWL Enabled"))
                    .highWarning(Utils.getAttributeValueString(envSensorRows, "Upper Warning Limit"))
                    .enableLowWarning(Utils.isRowChecked(envSensorRows, "LWL Enabled"))
                    .lowWarning(Utils.getAttributeValueString(envSensorRows, "Lower Warning Limit"))
                    .enableLowCritical(Utils.isRowChecked(envSensorRows, "LCL Enabled"))
                    .lowCritical(Utils.getAttributeValueString(envSensorRows, "Lower Critical Limit"))
                    .build());
        });
        return humiditySensors;
    }

    /**
     * Same scheme for temperature sensors, using PDU n Temperature Sensor i rows and the
     * hardware's temperature sensor list for this PDU.
     */
    private ArrayList<El2pConfiguration.TemperatureSensor> processTemperatureSensors(int pduId,
                                                                                     List<ConfigurationExcelRow> excelRows,
                                                                                     List<ConfigurationExcelRow> processedExcelRows,
                                                                                     List<String> validationExceptions) {
        List<SunriseDriver.PduSensor> temperatureSensors = pduInfo.getTemperatureSensors().get(pduId);
        if (temperatureSensors == null) return null;
        int maxSensors = temperatureSensors.size();
        ArrayList<El2pConfiguration.TemperatureSensor> temperatureSensorsList = new ArrayList<>();
        IntStream.rangeClosed(1, maxSensors).forEach(i -> {
            String search = "PDU %d Temperature Sensor %d".formatted(pduId, i);
            Pattern pattern = Pattern.compile(search);
            List<ConfigurationExcelRow> envSensorRows = excelRows.stream()
                    .filter(e -> e.getType().equalsIgnoreCase("Sensor") &&
                                 pattern.matcher(e.getSubType()).find())
                    .toList();
            if (envSensorRows.isEmpty()) return;
            processedExcelRows.addAll(envSensorRows);
            temperatureSensorsList.add(El2pConfiguration.TemperatureSensor.builder()
                    .configureName(Utils.getAttributeValueString(envSensorRows, "Configure Name"))
                    .defaultName(Utils.getAttributeValueString(envSensorRows, "Default Name"))
                    .enableHighCritical(Utils.isRowChecked(envSensorRows, "UCL Enabled"))
                    .highCritical(Utils.getAttributeValueString(envSensorRows, "Upper Critical Limit"))
                    .enableHighWarning(Utils.isRowChecked(envSensorRows, "UWL Enabled"))
                    .highWarning(Utils.getAttributeValueString(envSensorRows, "Upper Warning Limit"))
                    .enableLowWarning(Utils.isRowChecked(envSensorRows, "LWL Enabled"))
                    .lowWarning(Utils.getAttributeValueString(envSensorRows, "Lower Warning Limit"))
                    .enableLowCritical(Utils.isRowChecked(envSensorRows, "LCL Enabled"))
                    .lowCritical(Utils.getAttributeValueString(envSensorRows, "Lower Critical Limit"))
                    .build());
        });
        return temperatureSensorsList;
    }

    /**
     * Builds the door sensors for one PDU from PDU n Door Sensor i rows. The index is set before
     * the empty check, so a door without rows is discarded after setup.
     */
    private ArrayList<El2pConfiguration.DoorSensor> processDoorSensors(int pduId,
                                                                       List<ConfigurationExcelRow> excelRows,
                                                                       List<ConfigurationExcelRow> processedExcelRows,
                                                                       List<String> validationExceptions) {
        List<SunriseDriver.PduSensor> pduSensors = pduInfo.getDoorSensors().get(pduId);
        if (pduSensors == null) return null;
        int maxDoors = pduSensors.size();
        ArrayList<El2pConfiguration.DoorSensor> doorSensors = new ArrayList<>();
        IntStream.rangeClosed(1, maxDoors).forEach(i -> {
            String search = "PDU %d Door Sensor %d".formatted(pduId, i);
            Pattern pattern = Pattern.compile(search);
            List<ConfigurationExcelRow> envSensorRows = excelRows.stream()
                    .filter(e -> e.getType().equalsIgnoreCase("Sensor") &&
                                 pattern.matcher(e.getSubType()).find())
                    .toList();
            El2pConfiguration.DoorSensor doorSensor = new El2pConfiguration.DoorSensor();
            doorSensor.setIndex(String.valueOf(i));
            if (envSensorRows.isEmpty()) return;
            processedExcelRows.addAll(envSensorRows);
            doorSensor.setName(Utils.getAttributeValueString(envSensorRows, "Name"));
            doorSensor.setAlarmState(Utils.getAttributeValueString(envSensorRows, "Alarm State"));
            doorSensor.setEnableAlarmState(Utils.isRowChecked(envSensorRows, "Alarm Enabled"));
            // Alarm Level uses the same ALARM_LEVELS list as the handle sensors.
            doorSensor.setAlarmLevelCfg(Utils.getValidatedSelectionType("Alarm Level", envSensorRows, ALARM_LEVELS, validationExceptions));
            doorSensors.add(doorSensor);
        });
        return doorSensors;
    }

    /**
     * Reads the PDU's unbalance current threshold, which has only upper critical and upper warning
     * limits. Returns null when the rows are missing.
     */
    private El2pConfiguration.UnbalanceCurrentThreshold processUnbalanceCurrentThreshold(int pduId,
                                                                       List<ConfigurationExcelRow> excelRows,
                                                                       List<ConfigurationExcelRow> processedExcelRows,
                                                                       List<String> validationExceptions) {
        // For example, PDU 2 searches for PDU 2 Unbalance Current Threshold among rows of type
        // Threshold.
        String search = "PDU %s Unbalance Current Threshold".formatted(pduId);
        Pattern pattern = Pattern.compile(search);
        List<ConfigurationExcelRow> phaseThresholdsRows = excelRows.stream()
                .filter(e -> e.getType().equalsIgnoreCase("Threshold") &&
                             pattern.matcher(e.getSubType()).find())
                .toList();
        if (phaseThresholdsRows.isEmpty()) {
            log.debug("No Unbalance Current Threshold Rows in CSV for PDU id = %s".formatted(pduId));
            return null;
        }
        processedExcelRows.addAll(phaseThresholdsRows);
        return El2pConfiguration.UnbalanceCurrentThreshold.builder()
                .enableHighCritical(Utils.isRowChecked(phaseThresholdsRows, "UCL Enabled"))
                .highCritical(Utils.getAttributeValueString(phaseThresholdsRows, "Upper Critical Limit"))
                .enableHighWarning(Utils.isRowChecked(phaseThresholdsRows, "UWL Enabled"))
                .highWarning(Utils.getAttributeValueString(phaseThresholdsRows, "Upper Warning Limit"))
                .build();
    }

    /**
     * Builds the breakers for one PDU, one for each group the hardware reports, from threshold
     * rows and name rows. A breaker is included if either kind of row exists.
     */
    private ArrayList<El2pConfiguration.Breaker> processBreakers(int pduId,
                                                                 List<ConfigurationExcelRow> excelRows,
                                                                 List<ConfigurationExcelRow> processedExcelRows,
                                                                 List<String> validationExceptions) {
        // The group count is read at pduId - 1, matching the zero-based getSunrisePdus list.
        int maxGroups = pduInfo.getSunrisePdus().get(pduId - 1).getGroupCount();
        ArrayList<El2pConfiguration.Breaker> breakers = new ArrayList<>();
        IntStream.rangeClosed(1, maxGroups)
                .forEach(i -> {
                    // For PDU 1, breaker 2 the threshold search is PDU 1 Breaker 2 Current
                    // Threshold.
                    String search = "PDU %d Breaker %d Current Threshold".formatted(pduId, i);
                    Pattern pattern = Pattern.compile(search);
                    List<ConfigurationExcelRow> groupThresholdsRows = excelRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("Threshold") &&
                                         pattern.matcher(e.getSubType()).find())
                            .toList();
                    // Get name
                    search = "PDU %d Breaker %d".formatted(pduId, i);
                    // The name search text also occurs inside the threshold sub-type, but the type
                    // filter below limits it to Control & Management rows.
                    Pattern namePattern = Pattern.compile(search);
                    List<ConfigurationExcelRow> nameRows = excelRows.stream()
                            .filter(e -> e.getType().equalsIgnoreCase("Control & Management") &&
                                    namePattern.matcher(e.getSubType()).find())
                            .toList();
                    // With neither group present the breaker is skipped, so the indexes in the
                    // list can have gaps, for example 1 and 3.
                    if (groupThresholdsRows.isEmpty() && nameRows.isEmpty()) return;
                    El2pConfiguration.Breaker breaker = new El2pConfiguration.Breaker();
                    breaker.setIndex(String.valueOf(i));
                    if (!groupThresholdsRows.isEmpty()) {
                        processedExcelRows.addAll(groupThresholdsRows);
                        El2pConfiguration.BreakerCurrentThreshold threshold =El2pConfiguration.BreakerCurrentThreshold.builder()
                                .enableHighCritical(Utils.isRowChecked(groupThresholdsRows, "UCL Enabled"))
                                .highCritical(Utils.getAttributeValueString(groupThresholdsRows, "Upper Critical Limit"))
                                .enableHighWarning(Utils.isRowChecked(groupThresholdsRows, "UWL Enabled"))
                                .highWarning(Utils.getAttributeValueString(groupThresholdsRows, "Upper Warning Limit"))
                                .enableLowWarning(Utils.isRowChecked(groupThresholdsRows, "LWL Enabled"))
                                .lowWarning(Utils.getAttributeValueString(groupThresholdsRows, "Lower Warning Limit"))
                                .enableLowCritical(Utils.isRowChecked(groupThresholdsRows, "LCL Enabled"))
                                .lowCritical(Utils.getAttributeValueString(groupThresholdsRows, "Lower Critical Limit"))
                                .build();
                        breaker.setBreakerCurrentThreshold(threshold);
                    }
                    if (!nameRows.isEmpty()) {
                        processedExcelRows.addAll(nameRows);
                        breaker.setName(Utils.getAttributeValueString(nameRows, "Name"));
                    }
                    breakers.add(breaker);
                });
        return breakers;
    }

    /**
     * Gathers five rack-access parts. Access cards always yield a list and keypad settings always
     * an object, while the rack access settings, beacon and LED parts may be null.
     */
    private El2pConfiguration.RackAccessControl processRackAccessControl(List<ConfigurationExcelRow> excelRows,
                                                                         List<ConfigurationExcelRow> processedExcelRows,
                                                                         List<String> validationExceptions) {
        return El2pConfiguration.RackAccessControl.builder()
                .accessCards(processAccessCards(excelRows, processedExcelRows, validationExceptions))
                .keypadSettings(processKeypadSettings(excelRows, processedExcelRows, validationExceptions))
                .rackAccessSettings(processRackAccessSettings(excelRows, processedExcelRows, validationExceptions))
                .beaconSetting(processBeaconSetting(excelRows, processedExcelRows, validationExceptions))
                .ledSetting(processLEDSetting(excelRows,processedExcelRows, validationExceptions))
                .build();
    }

    /**
     * Reads the single Color choice from the Status LED Settings rows, checked against LED_COLORS.
     * Returns null when the rows are missing.
     */
    private El2pConfiguration.LEDSetting processLEDSetting(List<ConfigurationExcelRow> excelRows,
                                                           List<ConfigurationExcelRow> processedExcelRows,
                                                           List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Rack Access Control", "Status LED Settings");
        if (rows.isEmpty()) {
            log.info("No LED Setting specified");
            return null;
        }
        processedExcelRows.addAll(rows);
        return new El2pConfiguration.LEDSetting(Utils.getValidatedSelectionType("Color",
                rows, LED_COLORS, validationExceptions));
    }

    /**
     * Reads the beacon colour and function, each checked against its own list. Returns null when
     * the Beacon Settings rows are missing.
     */
    private El2pConfiguration.BeaconSetting processBeaconSetting(List<ConfigurationExcelRow> excelRows,
                                                                 List<ConfigurationExcelRow> processedExcelRows,
                                                                 List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Rack Access Control", "Beacon Settings");
        if (rows.isEmpty()) {
            log.info("No Beacon Setting specified");
            return null;
        }
        processedExcelRows.addAll(rows);
        El2pConfiguration.BeaconSetting beaconSetting = new El2pConfiguration.BeaconSetting();
        beaconSetting.setColor(Utils.getValidatedSelectionType("Beacon Color", rows, BEACON_COLORS, validationExceptions));
        beaconSetting.setFunction(Utils.getValidatedSelectionType("Beacon Function", rows, BEACON_FUNCTIONS, validationExceptions));
        return beaconSetting;
    }

    /**
     * Reads aisle control, work mode and three door timing values from the Rack Access Settings
     * rows. Returns null when they are missing, so the object created above is not used in that
     * case.
     */
    private El2pConfiguration.RackAccessSettings processRackAccessSettings(List<ConfigurationExcelRow> excelRows,
                                                                           List<ConfigurationExcelRow> processedExcelRows,
                                                                           List<String> validationExceptions) {
        El2pConfiguration.RackAccessSettings rackAccessSetting = new El2pConfiguration.RackAccessSettings();
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Rack Access Control", "Rack Access Settings");
        if (rows.isEmpty()) {
            log.info("No Rack Access Settings specified");
            return null;
        }
        processedExcelRows.addAll(rows);
        rackAccessSetting.setAisleControl(Utils.getValidatedSelectionType("Aisle Control", excelRows, AISLE_CONTROLS, validationExceptions));
        rackAccessSetting.setWorkMode(Utils.getValidatedSelectionType("Work Mode", excelRows, AISLE_WORK_MODES, validationExceptions));
        // The three timing values are copied as text without range checks.
        rackAccessSetting.setAutoLockTime(Utils.getAttributeValueString(rows, "Autolock Time"));
        rackAccessSetting.setDoorOpenTime(Utils.getAttributeValueString(rows, "Door Open Time"));
        rackAccessSetting.setMaxDoorOpenTime(Utils.getAttributeValueString(rows, "Max. Door Open Time"));
        return rackAccessSetting;
    }

    /**
     * Returns an empty KeypadSetting rather than null when no Keypad Settings rows exist, so the
     * rack access part always holds a keypad object.
     */
    private El2pConfiguration.KeypadSetting processKeypadSettings(List<ConfigurationExcelRow> excelRows,
                                                                  List<ConfigurationExcelRow> processedExcelRows,
                                                                  List<String> validationExceptions) {
        El2pConfiguration.KeypadSetting keypadSetting = new El2pConfiguration.KeypadSetting();
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Rack Access Control", "Keypad Settings");
        if (rows.isEmpty()) return keypadSetting;
        processedExcelRows.addAll(rows);
        keypadSetting.setHidePinCode(Utils.isRowChecked(rows, "Hide Pin Code"));
        keypadSetting.setPinLength(Utils.getAttributeValueString(rows, "Pin Length"));
        return keypadSetting;
    }

    /**
     * Reads numbered access cards up to getMaxCards. Returns an empty list, never null, when the
     * sheet has none.
     */
    private ArrayList<El2pConfiguration.Card> processAccessCards(List<ConfigurationExcelRow> excelRows,
                                                                 List<ConfigurationExcelRow> processedExcelRows,
                                                                 List<String> validationExceptions) {
        List<ConfigurationExcelRow> cardRows = Utils.filterRows(excelRows, "Rack Access Control", "Card");
        int max = el2pProperties.getMaxCards();
        ArrayList<El2pConfiguration.Card> cards = new ArrayList<>();
        IntStream.rangeClosed(1, max)
                .forEach(i -> {
                    // Card numbers are zero-padded to two digits, so i = 7 gives Card 07 and i =
                    // 12 gives Card 12. The filter runs over the already narrowed cardRows, not
                    // the full input.
                    List<ConfigurationExcelRow> rows = Utils.filterRows(cardRows,
                            "Rack Access Control",
                            "Card %02d".formatted(i));
                    if (rows.isEmpty()) return;
                    processedExcelRows.addAll(rows);
                    cards.add(El2pConfiguration.Card.builder()
                            .cardID(Utils.getAttributeValueString(rows, "Card ID"))
                            .username(Utils.getAttributeValueString(rows, "Username"))
                            .pin(Utils.getAttributeValueString(rows, "Pin"))
                            .tempUser(Utils.isRowChecked(rows, "Temp User"))
                            .startTime(Utils.getAttributeValueString(rows, "Start Time"))
                            .expireTime(Utils.getAttributeValueString(rows, "Expire Time"))
                            .cardAisle(Utils.getAttributeValueString(rows, "Card Aisle"))
                            .build());
                });
        return cards;
    }

    /**
     * Reads the global Outlet Control checkbox into an OutletControl. Returns null when that group
     * is missing.
     */
    private El2pConfiguration.OutletControl processOutletControl(List<ConfigurationExcelRow> excelRows,
                                                                 List<ConfigurationExcelRow> processedExcelRows,
                                                                 List<String> validationExceptions) {
        List<ConfigurationExcelRow> rows = Utils.filterRows(excelRows, "Control & Management", "Outlet Control");
        if (rows.isEmpty()) {
            log.info("No Outlet Control specified");
            return null;
        }
        processedExcelRows.addAll(rows);
        return new El2pConfiguration.OutletControl(Utils.isRowChecked(rows, "Outlet Control"));
    }
}
