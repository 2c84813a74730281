/*
 * Groups configuration rows by a number captured from their subtype and drops any number above a
 * limit taken from the held SunrisePduInfo. groupPdus is bounded by the PDU count. groupBy chooses
 * a limit per GroupingKey from the PDU's phase count or the size of a sensor list, then delegates
 * to group. groupByBreakers and groupByOutlets build PDU-specific patterns and are bounded by
 * group or outlet count through groupMultiplePatterns. Each result maps a number to its rows in
 * input order; rows that match nothing or exceed the limit are left out.
 */
package com.cytatix.configuration.el2p.parser;

import com.cytatix.configuration.ConfigurationRow;
import com.cytatix.model.sunrise.SunrisePduInfo;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class SunrisePduInfoGroupingStrategy implements GroupingStrategy {

    /**
     * Supplies every upper bound; pduId indexes the PDU list as 1-based (pduId - 1) but is used
     * directly as the key into the sensor maps.
     */
    private final SunrisePduInfo sunrisePduInfo;

    @Override
    public Map<Integer, List<ConfigurationRow>> groupPdus(final List<ConfigurationRow> present) {
        final var pduPattern = Pattern.compile("PDU (\\d+)");

        return present.stream()
                .map(row -> {
                    // find() searches anywhere in the subtype and takes the first match, so "PDU 2
                    // Outlet 5" yields 2; a digit run too large for an int makes parseInt throw
                    // NumberFormatException and aborts the whole stream.
                    final var matcher = pduPattern.matcher(row.getSubType());
                    if (matcher.find()) {
                        final int objectNumber = Integer.parseInt(matcher.group(1));
                        // only keep PDU numbers within the known PDU count
                        if(objectNumber <= sunrisePduInfo.getPduCount()) {
                            // With a PDU count of 2, "PDU 2 ..." is kept under key 2 and "PDU 3
                            // ..." is dropped; there is no lower bound, so "PDU 0" would be kept.
                            return new AbstractMap.SimpleEntry<>(objectNumber, row);
                        }
                    }
                    // Null marks a row to discard and is removed by the following filter.
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(
                        Map.Entry::getKey,
                        Collectors.mapping(
                                Map.Entry::getValue,
                                Collectors.toList()
                        )
                ));
    }

    @Override
    public Map<Integer, List<ConfigurationRow>> groupBy(final GroupingKey groupingKey, final List<ConfigurationRow> rows, final String type, final String subTypePattern, final int pduId) {
        final int maxValue = switch (groupingKey) {
            // pduId is 1-based here, so pduId 0 or a value past the list size throws
            // IndexOutOfBoundsException.
            case PHASE_COUNT -> sunrisePduInfo.getSunrisePdus().get(pduId - 1).getPhaseCount();
            case HANDLE_SENSORS ->
                    sunrisePduInfo.getHandleSensors().get(pduId) == null ? 0 : sunrisePduInfo.getHandleSensors().get(pduId).size();
            case TEMPERATURE_SENSORS ->
                    sunrisePduInfo.getTemperatureSensors().get(pduId) == null ? 0 : sunrisePduInfo.getTemperatureSensors().get(pduId).size();
            case HUMIDITY_SENSORS ->
                    sunrisePduInfo.getHumiditySensors().get(pduId) == null ? 0 : sunrisePduInfo.getHumiditySensors().get(pduId).size();
            case DOOR_SENSORS ->
                    sunrisePduInfo.getDoorSensors().get(pduId) == null ? 0 : sunrisePduInfo.getDoorSensors().get(pduId).size();
        };

        // The chosen limit is the only way groupingKey and pduId affect the result; type and
        // pattern decide which rows match.
        return group(rows, type, subTypePattern, maxValue);
    }

    @Override
    public Map<Integer, List<ConfigurationRow>> groupByBreakers(List<ConfigurationRow> rows, int pduId) {
        // The PDU number is embedded with a trailing space, so for pduId 1 the subtype "PDU 11
        // Breaker 2" does not match while "PDU 1 Breaker 2" yields 2.
        final Pattern breakerPattern = Pattern.compile("PDU %d Breaker (\\d+)".formatted(pduId));
        final Pattern breakerPowerThresholdPattern = Pattern.compile("PDU %d Breaker (\\d+) Current Threshold".formatted(pduId));

        // Breaker numbers are bounded by the PDU's group count, looked up 1-based like the phase
        // count.
        return groupMultiplePatterns(rows, breakerPattern, breakerPowerThresholdPattern, sunrisePduInfo.getSunrisePdus().get(pduId - 1).getGroupCount());
    }

    @Override
    public Map<Integer, List<ConfigurationRow>> groupByOutlets(List<ConfigurationRow> rows, int pduId) {
        // Outlet control rows must contain " Control" after the number, e.g. "PDU 2 Outlet 4
        // Control" yields 4 for pduId 2.
        final Pattern outletPattern = Pattern.compile("PDU %d Outlet (\\d+) Control".formatted(pduId));
        final Pattern outletPowerThresholdPattern = Pattern.compile("PDU %d Outlet (\\d+) Power Threshold".formatted(pduId));

        return groupMultiplePatterns(rows, outletPattern, outletPowerThresholdPattern, sunrisePduInfo.getSunrisePdus().get(pduId - 1).getOutletCount());
    }

    private Map<Integer, List<ConfigurationRow>> groupMultiplePatterns(final List<ConfigurationRow> rows, final Pattern pattern, final Pattern powerThresholdPattern, final int maxValue) {
                // Filter for control and Management or Threshold
        return rows.stream()
                .filter(row -> row.getType().equalsIgnoreCase("Control & Management") ||
                        row.getType().equalsIgnoreCase("Threshold"))
                .map(row -> {
                    //first step check the main pattern
                    Matcher matcher = pattern.matcher(row.getSubType());
                    
                    if (matcher.find()) {
                        int objectNumber = Integer.parseInt(matcher.group(1));
                        // A number from the first pattern above the limit does not discard the row
                        // immediately; the threshold pattern is still tried below.
                        if(objectNumber <= maxValue) {
                            return new AbstractMap.SimpleEntry<>(objectNumber, row);
                        }
                    }

                    //second step check the power threshold pattern
                    matcher = powerThresholdPattern.matcher(row.getSubType());
                    if (matcher.find()) {
                        int objectNumber = Integer.parseInt(matcher.group(1));
                        if(objectNumber <= maxValue) {
                            return new AbstractMap.SimpleEntry<>(objectNumber, row);
                        }
                    }

                    // Rows matching neither pattern within the limit are dropped.
                    return null;
                    
                })
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(
                        Map.Entry::getKey,
                        Collectors.mapping(
                                Map.Entry::getValue,
                                Collectors.toList()
                        )
                ));          
    }

    private Map<Integer, List<ConfigurationRow>> group(final List<ConfigurationRow> rows, final String type,
                                                       final String subtypePattern, final int maxValue) {
        // The caller's pattern is compiled on each call and must capture the number as group 1;
        // without a first group, group(1) throws IndexOutOfBoundsException.
        final var pattern = Pattern.compile(subtypePattern);

        return rows.stream()
                // Filter for the given type
                .filter(row -> row.getType().equalsIgnoreCase(type))
                .map(row -> {
                    final var matcher = pattern.matcher(row.getSubType());
                    if (matcher.find()) {
                        final int objectNumber = Integer.parseInt(matcher.group(1));
                        // With a limit of 3, "Sensor 4" would be dropped and "Sensor 3" kept under
                        // key 3, assuming the pattern captures the digits.
                        if(objectNumber <= maxValue) {
                            return new AbstractMap.SimpleEntry<>(objectNumber, row);
                        }                        
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(
                        Map.Entry::getKey,
                        Collectors.mapping(
                                Map.Entry::getValue,
                                Collectors.toList()
                        )
                ));
    }
}
