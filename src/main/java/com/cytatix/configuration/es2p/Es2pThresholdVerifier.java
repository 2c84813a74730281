/*
 * Static helpers for checking, once threshold payloads have been sent, that the device now reports
 * the configured values. queryIds derives the object ids to read back, and verify looks each
 * threshold item up by that same derived id and by its type; both go through toQueryId, so callers
 * must key deviceValues by the ids queryIds returns. Outlet read-backs are multiplied by ten and
 * formatted to one decimal, and values are then matched numerically within 0.05, or as exact
 * strings when either side is not numeric. Each mismatch is reported under the path schemaPath
 * derives from the id and type.
 */
package com.cytatix.configuration.es2p;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Per-key threshold verification: compares each configured threshold with the
 * value read back from the device object it targets.
 *
 * <ul>
 *   <li>temperature and humidity thresholds are read back through their
 *       sensor object (see {@link #queryIds});</li>
 *   <li>numeric values are compared with a tolerance, other values exactly;</li>
 *   <li>outlet read-back values are scaled before comparison;</li>
 *   <li>{@link #verify} returns the full mismatch list in schema-path terms.</li>
 * </ul>
 */
public final class Es2pThresholdVerifier {

    /** Tolerance for numeric comparison. */
    private static final double MATCH_TOLERANCE = 0.05;

    /** Factor applied to outlet read-back values before comparison. */
    private static final double OUTLET_READ_BACK_SCALE = 10.0;

    /**
     * Only static members are used, so the class cannot be instantiated.
     */
    private Es2pThresholdVerifier() {
    }

    /**
     * Deduplicated query ids for every threshold in the payloads: the sensor
     * object for a temperature/humidity threshold, the threshold id otherwise.
     */
    public static List<String> queryIds(List<Es2pConfigPayload> payloads) {
        // The LinkedHashSet keeps first-seen order and drops repeats; for example, a temp1 and a
        // hum1 threshold on the same unit both map to sensor1, which is queried only once.
        Set<String> ids = new LinkedHashSet<>();
        for (Es2pConfigPayload payload : payloads) {
            if (payload.getThresholds() == null) {
                continue;
            }
            for (Es2pConfigPayload.ThresholdItem item : payload.getThresholds()) {
                ids.add(toQueryId(item.getId()));
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Compare every configured threshold against the freshly-read device state.
     *
     * @param payloads     the generator's payloads (one item per threshold)
     * @param deviceValues query id &rarr; read-back attribute values; an absent
     *                     entry, an absent type key or a null value counts as a
     *                     mismatch
     * @return human-readable mismatch descriptions in schema-path terms; an
     *         empty list means every threshold matched
     */
    public static List<String> verify(List<Es2pConfigPayload> payloads, Map<String, Map<String, String>> deviceValues) {
        List<String> mismatches = new ArrayList<>();
        for (Es2pConfigPayload payload : payloads) {
            if (payload.getThresholds() == null) {
                continue;
            }
            for (Es2pConfigPayload.ThresholdItem item : payload.getThresholds()) {
                String queryId = toQueryId(item.getId());
                // A query id with no read-back entry gives a null device value, which never
                // matches and is reported as unavailable.
                Map<String, String> values = deviceValues.get(queryId);
                String deviceValue = values != null ? values.get(item.getType()) : null;
                // The scaled string is both what gets compared and what appears in the mismatch
                // message.
                String comparedValue = scaleOutletReadBack(item.getId(), deviceValue);
                if (!matches(item.getValue(), comparedValue)) {
                    mismatches.add("%s: configuration value %s, device value %s"
                            .formatted(schemaPath(item.getId(), item.getType()), item.getValue(),
                                    (comparedValue == null ? "unavailable" : comparedValue)));
                }
            }
        }
        return mismatches;
    }

    /**
     * Numeric comparison with tolerance; falls back to exact string comparison
     * for non-numeric values.
     */
    private static boolean matches(String configuredValue, String deviceValue) {
        // A missing read-back never matches, whatever is configured.
        if (deviceValue == null) {
            return false;
        }
        try {
            // Example: configured 12.0 against device 12.04 differs by 0.04 and matches, while
            // 12.1 differs by 0.1 and does not. A NumberFormatException from either side switches
            // to exact string equality.
            return Math.abs(Double.parseDouble(configuredValue) - Double.parseDouble(deviceValue)) <= MATCH_TOLERANCE;
        } catch (NumberFormatException nfe) {
            return configuredValue.equals(deviceValue);
        }
    }

    /**
     * Scales an outlet read-back by {@link #OUTLET_READ_BACK_SCALE} before
     * comparing. Returns the value unchanged for non-outlet scopes or
     * non-numeric values.
     */
    private static String scaleOutletReadBack(String id, String deviceValue) {
        if (deviceValue == null || !isOutletScope(id)) {
            return deviceValue;
        }
        try {
            // Example: a device value of 1.25 becomes 12.5, and 1.234 becomes 12.3 after rounding
            // to one decimal. Locale.ROOT keeps a dot as the decimal separator, so matches can
            // parse the result again.
            return String.format(Locale.ROOT, "%.1f", Double.parseDouble(deviceValue) * OUTLET_READ_BACK_SCALE);
        } catch (NumberFormatException nfe) {
            return deviceValue;
        }
    }

    private static boolean isOutletScope(String id) {
        // The third slash-separated segment is the scope; an id with fewer than three segments is
        // never treated as an outlet.
        String[] parts = id.split("/");
        return parts.length > 2 && parts[2].startsWith("outlet");
    }

    /** A {@code tempN}/{@code humN} target is read back through {@code sensorN}. */
    private static String toQueryId(String setId) {
        // Only the last segment is rewritten, keeping the prefix; for example, a/unit0/temp2 and
        // a/unit0/hum2 both become a/unit0/sensor2. An id with no slash, or whose last segment has
        // neither prefix, is returned unchanged.
        int lastSlash = setId.lastIndexOf('/');
        if (lastSlash < 0) {
            return setId;
        }
        String prefix = setId.substring(0, lastSlash + 1);
        String scope = setId.substring(lastSlash + 1);
        if (scope.startsWith("temp")) {
            return prefix + "sensor" + scope.substring("temp".length());
        }
        if (scope.startsWith("hum")) {
            return prefix + "sensor" + scope.substring("hum".length());
        }
        return setId;
    }

    /**
     * Maps an ES2P target type to its full {@code powerStrip}-relative schema
     * path.
     */
    static String schemaPath(String id, String type) {
        String[] parts = id.split("/");
        // The schema's PDU index is the unit number plus one, so unit0 maps to pdus[1]; an
        // unparsable or missing unit token also gives pdus[1]. Example: an id ending unit1/phase2
        // with type current_upper_critical yields
        // powerStrip.pdus[2].phaseCurrentThresholds[2].highCritical.
        int pduIndex = parseUnitIndex(parts.length > 1 ? parts[1] : "") + 1;
        String scope = parts.length > 2 ? parts[2] : "";
        String base = "powerStrip.pdus[" + pduIndex + "].";
        if ("device".equals(scope)) {
            String s = switch (type) {
                case "load_upper_critical" -> "deviceLoadThresholds.highCritical";
                case "load_lower_warning" -> "deviceLoadThresholds.lowWarning";
                case "freq_upper_critical" -> "deviceFrequencyThresholds.highCritical";
                case "freq_lower_critical" -> "deviceFrequencyThresholds.lowWarning";
                // A type with no mapping falls back to the raw scope and type, so the message
                // still names the target.
                default -> scope + "." + type;
            };
            return base + s;
        }
        if (scope.startsWith("phase")) {
            int scopeIndex = parseScopeIndex(scope, "phase");
            String s = switch (type) {
                case "current_upper_critical" -> "phaseCurrentThresholds[" + scopeIndex + "].highCritical";
                case "current_lower_warning" -> "phaseCurrentThresholds[" + scopeIndex + "].lowWarning";
                case "voltage_upper_critical" -> "phaseVoltageThresholds[" + scopeIndex + "].highCritical";
                case "voltage_lower_warning" -> "phaseVoltageThresholds[" + scopeIndex + "].lowWarning";
                default -> scope + "." + type;
            };
            return base + s;
        }
        if (scope.startsWith("bank")) {
            int scopeIndex = parseScopeIndex(scope, "bank");
            String s = switch (type) {
                case "current_upper_critical" -> "bankCurrentThresholds[" + scopeIndex + "].highCritical";
                case "current_lower_warning" -> "bankCurrentThresholds[" + scopeIndex + "].lowWarning";
                default -> scope + "." + type;
            };
            return base + s;
        }
        if (scope.startsWith("outlet")) {
            int scopeIndex = parseScopeIndex(scope, "outlet");
            String s = switch (type) {
                case "load_upper_critical" -> "outlets[" + scopeIndex + "].outletPowerThreshold.highCritical";
                case "load_lower_warning" -> "outlets[" + scopeIndex + "].outletPowerThreshold.lowWarning";
                default -> scope + "." + type;
            };
            return base + s;
        }
        // For temperature and humidity scopes the type is not consulted; the sensor index alone
        // selects the path.
        if (scope.startsWith("temp")) {
            int scopeIndex = parseScopeIndex(scope, "temp");
            return base + "externalSensors[" + scopeIndex + "].temperatureUpperCritical";
        }
        if (scope.startsWith("hum")) {
            int scopeIndex = parseScopeIndex(scope, "hum");
            return base + "externalSensors[" + scopeIndex + "].humidityLowerCritical";
        }
        // Scopes matching none of the known prefixes fall back to the raw scope and type under the
        // PDU path.
        return base + scope + "." + type;
    }

    private static int parseUnitIndex(String unitToken) {
        try {
            // Every occurrence of unit is removed before parsing, so unit3 gives 3; any other
            // leftover text falls back to 0.
            return Integer.parseInt(unitToken.replace("unit", ""));
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    private static int parseScopeIndex(String scope, String prefix) {
        try {
            // The scope index is used as written, unlike the PDU index, which is shifted by one; a
            // scope with no digits, such as outlet, gives 0.
            return Integer.parseInt(scope.substring(prefix.length()));
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }
}
