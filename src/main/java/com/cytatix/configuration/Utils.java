/*
 * Shared static helpers for importing device configuration. parseCsv turns uploaded CSV bytes into
 * ConfigurationRow objects, which filterRows then selects by type and subtype. Other helpers
 * convert between booleans, bit strings, status words, integers and date formats without failing
 * on null. The rest compute firmware-update polling iteration counts and build debug messages. The
 * class holds no mutable state, only constant labels and lists of allowed values.
 */
package com.cytatix.configuration;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvException;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;
import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.sunrise.FirmwareVersion;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class Utils {

    /**
     * Section and setting labels as text; several of them are also listed in CONFIGURATION_TYPES
     * for the header check in parseCsv.
     */
    public static final String TEMPERATURE = "Temperature";
    public static final String SYSTEM_MANAGEMENT = "System Management";
    public static final String SNMP_MANAGEMENT = "SNMP Management";
    public static final String RACK_ACCESS_CONTROL = "Rack Access Control";
    public static final String ENABLE = "Enable";
    public static final String EMAIL_SETUP = "EMAIL Setup";
    public static final String SNMP_V_1_2_C_MANAGER_0 = "SNMP V1/2c Manager 0";
    public static final String SNMP_V_3_MANAGER_0 = "SNMP V3 Manager 0";
    public static final String EMAIL_RECIPIENTS_0 = "Email Recipients 0";
    public static final String SYSLOG = "Syslog";
    public static final String NETWORK = "Network";
    public static final String NTP = "NTP";
    public static final String SENSOR = "Sensor";
    public static final String USER_ACCOUNTS = "User Accounts";
    public static final String LDAP_CONFIGURATION = "LDAP Configuration";
    public static final String TIMEZONE = "Timezone";
    public static final String SSH = "SSH";
    public static final String WEB_ACCESS = "Web Access";
    public static final String DATE_TIME = "DateTime";
    public static final String CONTROL_MANAGEMENT = "Control & Management";
    public static final String THRESHOLD = "Threshold";
    public static final String EVENT_NOTIFICATIONS = "Event Notifications";
    public static final String DAISY_CHAIN = "Daisy Chain";
    /**
     * Used only by parseCsv, and compared case-sensitively against the trimmed first cell of the
     * first row. Labels such as TEMPERATURE, SYSLOG or NTP are not in this list, so a first row
     * starting with them passes the header check.
     */
    private static final List<String> CONFIGURATION_TYPES = Arrays.asList(DAISY_CHAIN, NETWORK, SYSTEM_MANAGEMENT, SNMP_MANAGEMENT, EMAIL_SETUP, CONTROL_MANAGEMENT, THRESHOLD, SENSOR, RACK_ACCESS_CONTROL, USER_ACCOUNTS, EVENT_NOTIFICATIONS);
    /**
     * Event notification names, kept as plain strings.
     */
    public static final String CRITICAL_ALARM = "Critical Alarm";
    public static final String WARNING_ALARM = "Warning Alarm";
    public static final String OUTLET_POWER_CONTROL_STATUS_CHANGED = "Outlet Power Control Status Changed";
    public static final String EXTERNAL_SENSOR_STATUS_CHANGED = "External Sensor Status Changed";
    public static final String PDU_CONFIGURATION_FILE_IMPORTED_EXPORTED = "Configuration File Imported/Exported";
    public static final String FIRMWARE_UPDATE = "Firmware Update";
    public static final String NETWORK_CARD_RESET_START = "Network Card Reset/Start";
    public static final String COMMUNICATION_STATUS_CHANGED = "Communication Status";
    public static final String USER_ACTIVITY = "User Activity";
    public static final String SMART_RACK_ACCESS = "Smart Rack Access";
    public static final String POWER_SHARE_STATUS = "Power Sharing Status";
    public static final String CONFIGURATION_CHANGED = "Configuration Changed";
    public static final String POWER_STATUS_CHANGED = "Power Status Changed";
    public static final String EQUIPMENT_STATUS_CHANGED = "Equipment Status Changed";
    public static final String LDAP_RADIUS_ERROR = "LDAP/Radius Error";
    /**
     * The two text values allowed for check-box settings, gathered in CHECKED below.
     */
    public static final String CHECKED_YES = "Checked - Yes";
    public static final String CHECKED_NO = "Checked - No";
    /**
     * String forms returned by booleanToBitValue.
     */
    public static final String ENABLED_BIT = "1";
    public static final String DISABLED_BIT = "0";
    /**
     * Words returned by booleanStringToStatus.
     */
    public static final String ENABLED_STATUS = "Enabled";
    public static final String DISABLED_STATUS = "Disabled";
    /**
     * Allowed values for choice settings, kept in the order listed; Arrays.asList lists are
     * fixed-size and List.of lists are immutable.
     */
    public static final List<String> ROLE_PRIVILEGES = Arrays.asList("Viewer", "Controller", "Admin", "None");
    public static final List<String> SNMP_VERSIONS = Arrays.asList("V12C", "V3", "V12CV3");
    public static final List<String> SECURITY_LEVELS = Arrays.asList("AuthPriv", "AuthNoPriv", "NoAuthNoPriv");
    public static final List<String> AUTH_ALGORITHMS = Arrays.asList("SHA", "MD5", "SHA-224", "SHA-256", "SHA-384", "SHA-512");
    public static final List<String> PRIVACY_ALGORITHMS = Arrays.asList("AES128", "AES192", "AES256", "AES192C", "AES256C");
    public static final List<String> SNMP_V3_AUTH_ALGORITHMS = Arrays.asList("SHA", "MD5");
    public static final List<String> ALARM_LEVELS = Arrays.asList("WARNING", "INFO", "CRITICAL");
    public static final List<String> BEACON_FUNCTIONS = Arrays.asList("Standby", "Locate");
    public static final List<String> BEACON_COLORS = Arrays.asList("Green", "Red", "Blue", "Yellow", "Magenta", "Aqua", "White", "Beacon Off");
    public static final List<String> AISLE_CONTROLS = Arrays.asList("Hot/Cold Combined", "Hot/Cold Standalone");
    public static final List<String> AISLE_WORK_MODES = Arrays.asList("RFID & Keypad (Dual Auth)", "RFID Only", "Keypad Only");
    public static final List<String> LDAP_SECURITY_TYPES = Arrays.asList("None", "TLS", "StartTLS");
    public static final List<String> SMTP_SECURITY_TYPES = Arrays.asList("None", "TLS", "STARTTLS");
    public static final List<String> SYSLOG_PROTOCOLS = Arrays.asList("RFC3164", "RFC5424");
    public static final List<String> SYSLOG_NETWORK_PROTOCOLS = Arrays.asList("UDP", "TCP", "TCP+TLS");
    /**
     * Facility names, starting with the "(Unchanged)" entry.
     */
    public static final List<String> SYSLOG_FACILITIES = Arrays.asList(
            "(Unchanged)",
            "Kernel",
            "User",
            "Mail",
            "Daemon",
            "Auth",
            "Syslog",
            "LPR",
            "News",
            "UUCP",
            "CRON",
            "Authpriv",
            "FTP",
            "NTP",
            "Facility Audit",
            "Facility Alert",
            "Clock Note2",
            "Local0",
            "Local1",
            "Local2",
            "Local3",
            "Local4",
            "Local5",
            "Local6",
            "Local7");
    public static final List<String> TEMPERATURE_SCALE_VALUES = Arrays.asList("Celsius", "Fahrenheit");
    public static final List<String> LED_COLORS = Arrays.asList("Green", "Blue", "Magenta", "White", "Standby Off");
    public static final List<String> STATES_ON_STARTUP = Arrays.asList("On", "Off", "Last Known");
    public static final List<String> CHECKED = Arrays.asList(CHECKED_YES, CHECKED_NO);
    public static final List<String> SEVERITY_ALERT_TYPES = Arrays.asList("Emergency", "Alert", "Critical", "Error", "Warning", "Notice", "Informational", "Debug");
    public static final List<String> CARD_AISLES = List.of("Hot", "Cold", "Both");
    public static final List<String> LINK_MODES = Arrays.asList("Daisy chain", "Stand alone");
    public static final List<String> LINK_ROLES = Arrays.asList("Primary", "Unlinked");
    public static final List<String> REGIONS = Arrays.asList("North America", "EMEA");
    public static final List<String> HANDLE_HARNESSES = Arrays.asList("T+D", "3T+D", "NONE");
    public static final List<String> SESSION_TIMES = List.of("1 minute", "10 minutes", "20 minutes", "30 minutes", "1 hour", "2 hours", "4 hours", "6 hours", "12 hours", "24 hours");
    public static final List<String> RADIUS_AUTH_PROTOCOLS = Arrays.asList("CHAP", "PAP");
    public static final List<String> TACACS_AUTH_PROTOCOLS = Arrays.asList("ASCII", "CHAP", "PAP");
    public static final List<String> EAP_TYPES = Arrays.asList("TTLS", "PEAP", "TLS");

    /**
     * Several of these entries contain non-ASCII characters (degree sign, accented letters), so
     * matching them depends on the source and input encodings agreeing.
     */
    public static final List<String> ROTATE_TYPES = List.of("Auto", "0°", "90°", "180°", "270°");
    public static final List<String> SAVER_MODE_TYPES = List.of("Disabled", "1 minute", "5 minutes", "10 minutes", "60 minutes");
    public static final List<String> SLEEP_MODE_TYPES = List.of("Disabled", "4 hours", "8 hours", "12 hours", "1 day", "3 days", "1 week");
    public static final List<String> LANGUAGE_TYPES = List.of("English", "Deutsch", "Français", "Español");
    public static final List<String> LOCATE_TYPES = List.of("Standby", "Locate On");
    public static final List<String> LOCATE_COLORS = List.of("Blue", "Green", "Yellow", "Red", "White", "Magenta");

    /**
     * Type is matched ignoring case, but subType is a case-sensitive prefix match: subType "Email
     * Recipients" keeps rows whose subtype is "Email Recipients 0" or "Email Recipients 1", and an
     * empty subType keeps every row of that type. A null subType makes startsWith throw. The
     * returned list is unmodifiable.
     */
    public static List<ConfigurationRow> filterRows(List<ConfigurationRow> rows, String type, String subType) {
        return rows.stream()
                .filter(row -> row.getType().equalsIgnoreCase(type) && row.getSubType().startsWith(subType))
                .toList();
    }

    /**
     * Keeps every row whose type equals the given one ignoring case, whatever its subtype; a null
     * type matches nothing.
     */
    public static List<ConfigurationRow> filterRows(List<ConfigurationRow> rows, String type) {
        return rows.stream()
                .filter(row -> row.getType().equalsIgnoreCase(type))
                .toList();
    }

    /**
     * Walks userAccounts, then temperature, then scale, and returns empty as soon as any step is
     * null; the configuration argument itself must not be null.
     */
    public static Optional<String> getRequestScale(El2pConfiguration configuration) {
        El2pConfiguration.UserAccounts userAccounts = configuration.getUserAccounts();
        if (userAccounts == null) {
            return Optional.empty();
        }
        El2pConfiguration.Temperature temperature = userAccounts.getTemperature();
        if (temperature == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(temperature.getScale());
    }

    /**
     * Same null-tolerant walk as the overload above, for the other configuration type.
     */
    public static Optional<String> getRequestScale(UpsConfiguration configuration) {
        UpsConfiguration.UserAccounts userAccounts = configuration.getUserAccounts();
        if (userAccounts == null) {
            return Optional.empty();
        }
        UpsConfiguration.Temperature temperature = userAccounts.getTemperature();
        if (temperature == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(temperature.getScale());
    }

    /**
     * Null stays null instead of becoming "0", so an unset setting stays unset in the output.
     */
    public static String booleanToBitValue(Boolean value) {
        if (Objects.isNull(value)) {
            return null;
        }
        if (value) {
            return ENABLED_BIT;
        } else {
            return DISABLED_BIT;
        }
    }

    /**
     * Only exactly 1 is true; 0, 2 and -1 all give false.
     */
    public static boolean bitToBoolean(int bit) {
        return bit == 1;
    }

    /**
     * Maps true to "Enabled" and false to "Disabled", passing null through.
     */
    public static String booleanStringToStatus(Boolean value) {
        if (value == null) {
            return null;
        }
        return value ? ENABLED_STATUS : DISABLED_STATUS;
    }

    /**
     * Passes null through instead of yielding the text "null".
     */
    public static String integerToString(Integer i) {
        if (i == null) {
            return null;
        }
        return i.toString();
    }

    /**
     * StringUtils.isNumeric accepts only digit characters, so "-5", "+5", " 5", "1.0" and ""
     * return null without logging. A digit string beyond int range, such as "3000000000", passes
     * the check but fails valueOf; it is logged at info level with source and returns null.
     */
    public static Integer parseStringToInt(String value, Object source) {
        if (value == null) {
            return null;
        }
        if (StringUtils.isNumeric(value)) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                log.info("Could not parse integer {} from source {}", value, source);
                return null;
            }
        }
        return null;
    }

    /**
     * Needs the key to start with "//" followed by digits: "//3/Network" gives "3", while "x//3"
     * or "/3" gives empty. A null key throws.
     */
    public static Optional<String> extractPduIndexFromKey(String key) {
        Pattern pduIndex = Pattern.compile("^//(\\d+)");
        Matcher matcher = pduIndex.matcher(key);
        return matcher.find() ? Optional.ofNullable(matcher.group(1)) : Optional.empty();
    }

    /**
     * Returns only the digits at the very end of the key: "Sensor 12" gives "12", "1a2" gives "2",
     * and "Sensor12a" gives empty.
     */
    public static Optional<String> extractSensorIndexFromKey(String key) {
        Pattern sensorIndex = Pattern.compile("\\d+$");
        Matcher matcher = sensorIndex.matcher(key);
        return matcher.find() ? Optional.ofNullable(matcher.group()) : Optional.empty();
    }

    /**
     * Bytes are decoded with the platform default charset and read fully into memory. The first
     * row must be a header, not a data row. Each later row needs five or six cells, taken as type,
     * subtype, attribute, an ignored fourth cell and the value.
     */
    public static List<ConfigurationRow> parseCsv(byte[] fileBytes) throws IOException, CsvException {
        List<ConfigurationRow> configRows = new ArrayList<>();
        CSVReader reader = new CSVReader(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(fileBytes))));
        List<String[]> rows = reader.readAll();

        int rowCount = rows.size();
        log.info("rowCount = {}", rowCount);
        List<String> validationExceptions = new ArrayList<>();
        // With zero rows only this error is recorded; with one row both checks below can also
        // apply.
        if (rowCount < 2) {
            validationExceptions.add("Invalid CSV - less than 2 rows");
        }
        if (rowCount > 0) {
            String[] firstRow = rows.get(0);
            // A UTF-8 file saved with a byte order mark decodes to U+FEFF before the first cell,
            // which would stop a data-row label from matching CONFIGURATION_TYPES.
            String firstColumn = stripByteOrderMark(firstRow[0].trim());
            if (CONFIGURATION_TYPES.contains(firstColumn)) {
                validationExceptions.add("First row should be a header row but contains a configuration type: %s.".formatted(firstRow[0]));
            }
        }
        // Every failure, including the validation errors thrown here, reaches the catch below and
        // leaves as a RuntimeException whose message is prefixed "Unable to parse CSV - " and
        // whose cause is the original exception.
        try {
            if (!validationExceptions.isEmpty()) {
                throw new ConfigurationValidationException(validationExceptions);
            }
            // Starts at 1 to skip the header; i counts parsed CSV records, so a quoted cell
            // spanning several lines can make it differ from the physical line number.
            for (int i = 1; i < rowCount; i++) {
                String[] strings = rows.get(i);
                // Blank lines come back either as an empty array or as a single empty cell; both
                // are skipped silently.
                if (strings.length != 0 && !(strings.length == 1 && strings[0].isEmpty())) {
                    String firstCellValue = strings[0];
                    // Rows whose first cell starts with "###" are skipped as comments, whatever
                    // their length.
                    if (!firstCellValue.startsWith("###")) {
                        // Five or six cells are accepted; a sixth cell is read but ignored.
                        if (strings.length >= 5 && strings.length <= 6) {
                            String secondCellValue = strings[1];
                            String thirdCellValue = strings[2];
                            // unused fourth cell
                            String valueCellValue = strings[4];
                            // The stored index is the zero-based record position with the header
                            // as 0, one less than the line number used in error messages.
                            configRows.add(ConfigurationRow.builder()
                                    .index(i)
                                    .type(firstCellValue)
                                    .subType(secondCellValue)
                                    .attribute(thirdCellValue)
                                    .value(valueCellValue)
                                    .build());
                        } else {
                            // Errors are collected rather than thrown, so one exception reports
                            // every malformed row. The text says five columns, but six are
                            // accepted too.
                            String error = "Invalid row at line %d: %s – expected 5 columns, but found too few or too many.";
                            validationExceptions.add(error.formatted(i + 1, Arrays.toString(strings)));
                        }
                    }
                }
            }
            // Any malformed row discards all parsed rows; nothing is returned partially.
            if (!validationExceptions.isEmpty()) {
                throw new ConfigurationValidationException(validationExceptions);
            }
            return configRows;
        } catch (Exception e) {
            throw new RuntimeException("Unable to parse CSV - " + e.getMessage(), e);
        }
    }

    /**
     * Removes just one leading U+FEFF character; null and empty strings are returned unchanged.
     */
    private static String stripByteOrderMark(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        if (s.charAt(0) == 0xFEFF) {
            return s.substring(1);
        } else {
            return s;
        }
    }

    /**
     * A null list gives only the base sentence. Otherwise the list's toString is appended, e.g. "
     * Last State: [current A -> pending B, current C -> pending D]".
     */
    static String getRetriesExhaustedDebugString(List<FirmwareVersion> versions) {
        String retriesExhausted = "Retries exhausted while waiting for device firmware update to complete. Aborting check.";
        if (versions != null) {
            retriesExhausted = retriesExhausted + " Last State: %s".formatted(getDebugVersions(versions));
        }
        return retriesExhausted;
    }

    /**
     * One "current X -> pending Y" entry per version, in list order; a null version string is
     * printed as "null".
     */
    static List<String> getDebugVersions(List<FirmwareVersion> versions) {
        return versions.stream().map(v -> "current %s -> pending %s".formatted(v.getCurrentVersion(), v.getPendingVersion())).toList();
    }

    /**
     * One PDU gives 24 iterations and three give 24 + 2 * 12 = 48; the count is not validated, so
     * 0 gives 12.
     */
    public static int getPDUFirmwareUpdateWaitTimeIterationCount(int pduCount) {
        // base iteration count of 24 iterations with a single pdu
        // add an additional 12 iterations per PDU in the chain
        return 24 + (pduCount - 1) * 12;
    }

    /**
     * Reorders month/day/year into ISO year-month-day. MM and dd need two digits each, so "3/7/…"
     * fails. Malformed text throws an uncaught DateTimeParseException, while null and empty input
     * are returned as given.
     */
    public static String convertDate(String inputDate) {
        if (inputDate != null && !inputDate.isEmpty()) {
            DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate date = LocalDate.parse(inputDate, inputFormatter);
            return date.format(outputFormatter);
        }
        return inputDate;
    }

    /**
     * The xx offset pattern is hours and minutes without a colon, e.g. "+0000" or "+0530". Both
     * formatting and parsing below use it.
     */
    private static final DateTimeFormatter UPS_DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");

    /**
     * convertDate first turns the input into ISO form for LocalDate.parse. The date is pinned to
     * 12:00 at the given offset, or UTC when the offset is null, giving e.g. "…T12:00:00+0000".
     * Noon stays on the same calendar day when viewed at any offset from -12:00 to +12:00.
     */
    public static String convertUpsBatteryInstallDate(String inputDate, ZoneOffset offset) {
        if (inputDate != null && !inputDate.isEmpty()) {
            LocalDate date = LocalDate.parse(convertDate(inputDate));
            return date.atTime(LocalTime.NOON)
                    .atOffset(offset != null ? offset : ZoneOffset.UTC)
                    .format(UPS_DATE_TIME_FORMATTER);
        }
        return inputDate;
    }

    /**
     * Blank input returns empty without logging. Because the same formatter is used, offsets
     * written as "+05:30" or "Z" fail to parse, are logged as a warning and give empty. A parsed
     * offset can be passed straight to convertUpsBatteryInstallDate.
     */
    public static Optional<ZoneOffset> parseUpsDateTimeOffset(String upsDateTime) {
        if (upsDateTime == null || upsDateTime.isBlank()) {
            return Optional.empty();
        }
        try {
            return Optional.of(OffsetDateTime.parse(upsDateTime.trim(), UPS_DATE_TIME_FORMATTER).getOffset());
        } catch (DateTimeException e) {
            log.warn("Unable to parse UPS date-time offset from '{}'", upsDateTime);
            return Optional.empty();
        }
    }

    /**
     * One PDU gives 36 iterations and three give 36 + 2 * 18 = 72; pduCount is not validated.
     */
    public static int getEs2pFirmwareUpdateWaitTimeIterationCount(int pduCount) {
        // base iteration count of 36 iterations with a single pdu
        // add an additional 18 iterations per PDU in the chain
        return 36 + (pduCount - 1) * 18;
    }

    /**
     * Fixed count that takes no device count into account.
     */
    public static int getUpsFirmwareUpdateWaitTimeIterationCount() {
        // base iteration count of 24 iterations
        return 24;
    }

    /**
     * Overload for the single firmware version type in com.cytatix.model.ups. It is fully
     * qualified because the imported FirmwareVersion is a different type. A null version gives
     * only the base sentence.
     */
    static String getRetriesExhaustedDebugString(com.cytatix.model.ups.FirmwareVersion version) {
        String retriesExhausted = "Retries exhausted while waiting for device firmware update to complete. Aborting check.";
        if (version != null) {
            retriesExhausted = retriesExhausted + " Last State: %s".formatted(getDebugVersion(version));
        }
        return retriesExhausted;
    }

    /**
     * Same "current X -> pending Y" format as getDebugVersions, for a single version without list
     * brackets.
     */
    static String getDebugVersion(com.cytatix.model.ups.FirmwareVersion version) {
        return "current %s -> pending %s".formatted(version.getCurrentVersion(), version.getPendingVersion());
    }

}
