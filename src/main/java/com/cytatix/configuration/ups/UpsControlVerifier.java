/*
 * Checks UPS control values after they are written. Both queryIds and verify take their field list
 * from configuredValues, so with the same config the ids asked of the device and the fields
 * checked line up. Device readings are looked up under the key "config/upsConfig/" plus the field
 * name. Two numbers match within a small tolerance, and any other text matches case-insensitively.
 * The class keeps no state; FIELD_PATHS only supplies the display paths used in mismatch messages.
 */
package com.cytatix.configuration.ups;

import com.cytatix.model.ups.config.ConfigUpsConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Verifies that control configuration values pushed to a UPS were applied, by comparing
 * the values set in a {@link com.cytatix.model.ups.config.ConfigUpsConfig} against the
 * values the device reports back.
 */
public final class UpsControlVerifier {

    private static final String ID_PREFIX = "config/upsConfig/";
    /**
     * Lets numeric text that differs only in format count as equal, for example "230" and "230.0".
     */
    private static final double MATCH_TOLERANCE = 1e-6;

    /**
     * A LinkedHashMap keeps the entries in insertion order; it is filled once in the static block
     * and then only read, to label messages.
     */
    private static final Map<String, String> FIELD_PATHS = new LinkedHashMap<>();

    static {
        FIELD_PATHS.put("outputMode", "controlManage.ups.mainOutput.mode");
        FIELD_PATHS.put("outputVoltage", "controlManage.ups.mainOutput.voltage");
        FIELD_PATHS.put("outputFrequency", "controlManage.ups.mainOutput.frequency");
        FIELD_PATHS.put("inverterControl", "controlManage.ups.mainOutput.inverterControl");
        FIELD_PATHS.put("outputPhase", "controlManage.ups.mainOutput.outputPhase");
        FIELD_PATHS.put("inputSensitivity", "controlManage.ups.mainInput.sensitivity");
        FIELD_PATHS.put("bypassVoltageULimit", "controlManage.ups.voltage.bypassVoltageUpperLimit");
        FIELD_PATHS.put("bypassVoltageLLimit", "controlManage.ups.voltage.bypassVoltageLowerLimit");
        FIELD_PATHS.put("bypassFreqTrackRange", "controlManage.ups.voltage.bypassFrequencyTrackingRange");
        FIELD_PATHS.put("batteryReplaceAlarm", "controlManage.ups.batteryInformation.batteryReplaceAlarm");
    }

    private UpsControlVerifier() {
    }

    /**
     * @return query ids for the control fields that are set in {@code config}.
     */
    public static List<String> queryIds(ConfigUpsConfig config) {
        // The ids follow the fixed field order of configuredValues and include only fields that
        // have a value.
        List<String> ids = new ArrayList<>();
        for (String field : configuredValues(config).keySet()) {
            ids.add(ID_PREFIX + field);
        }
        return ids;
    }

    /**
     * Compares each configured control field against the device's reported value.
     *
     * @param deviceValues map of query id to the raw string the device returned.
     * @return human-readable mismatch messages; empty when all configured fields match.
     */
    public static List<String> verify(ConfigUpsConfig config, Map<String, String> deviceValues) {
        List<String> mismatches = new ArrayList<>();
        for (Map.Entry<String, String> entry : configuredValues(config).entrySet()) {
            String field = entry.getKey();
            String configured = entry.getValue();
            // When the device returned nothing for a field, deviceValue is null, which always
            // counts as a mismatch.
            String deviceValue = deviceValues.get(ID_PREFIX + field);
            if (!matches(configured, deviceValue)) {
                mismatches.add(mismatchMessage(field, configured, deviceValue));
            }
        }
        return mismatches;
    }

    private static String mismatchMessage(String field, String configured, String deviceValue) {
        // A voltage the device reported but did not take gets a specific message naming both
        // voltages; every other case uses the generic format.
        if ("outputVoltage".equals(field) && deviceValue != null) {
            return "%s: output voltage %s V is not supported by this UPS (device kept %s V). Select an output voltage supported by this UPS model."
                    .formatted(FIELD_PATHS.get(field), configured, deviceValue);
        }
        return "%s: configuration value %s, device value %s"
                .formatted(FIELD_PATHS.get(field), configured, deviceValue == null ? "unavailable" : deviceValue);
    }

    /**
     * A null config gives an empty map, so queryIds returns no ids and verify reports no
     * mismatches.
     */
    private static Map<String, String> configuredValues(ConfigUpsConfig config) {
        Map<String, String> values = new LinkedHashMap<>();
        if (config == null) {
            return values;
        }
        putIfSet(values, "outputMode", config.getOutputMode());
        putIfSet(values, "outputVoltage", config.getOutputVoltage());
        putIfSet(values, "outputFrequency", config.getOutputFrequency());
        putIfSet(values, "inverterControl", config.getInverterControl());
        putIfSet(values, "outputPhase", config.getOutputPhase());
        putIfSet(values, "inputSensitivity", config.getInputSensitivity());
        putIfSet(values, "bypassVoltageULimit", config.getBypassVoltageULimit());
        putIfSet(values, "bypassVoltageLLimit", config.getBypassVoltageLLimit());
        putIfSet(values, "bypassFreqTrackRange", config.getBypassFreqTrackRange());
        putIfSet(values, "batteryReplaceAlarm", config.getBatteryReplaceAlarm());
        return values;
    }

    private static void putIfSet(Map<String, String> values, String field, String value) {
        // Null and blank values are left out, so a field set to "  " is neither queried nor
        // verified.
        if (value != null && !value.isBlank()) {
            values.put(field, value);
        }
    }

    private static boolean matches(String configured, String deviceValue) {
        if (deviceValue == null) {
            return false;
        }
        String a = configured.trim();
        String b = deviceValue.trim();
        Double na = parse(a);
        Double nb = parse(b);
        // Both sides must parse as numbers for the tolerance check to apply. For example, "50" and
        // "50.00" match, while "50" and "50Hz" fall through to a text comparison and fail.
        if (na != null && nb != null) {
            return Math.abs(na - nb) <= MATCH_TOLERANCE;
        }
        return a.equalsIgnoreCase(b);
    }

    /**
     * Returns null instead of throwing on non-numeric text, which sends matches into its text
     * comparison.
     */
    private static Double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
