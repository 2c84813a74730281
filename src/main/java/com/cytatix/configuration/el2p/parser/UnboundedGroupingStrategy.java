/*
 * Groups configuration rows by the number captured from their subtype like the PDU-info-bounded
 * variant, but with no upper limit: every parsed number becomes a key, so the class needs no PDU
 * metadata and holds no state. groupBy passes only type and pattern to group. groupByBreakers and
 * groupByOutlets embed pduId in their patterns and route through groupMultiple, which accepts two
 * row types. Each result maps a number to its rows in input order and leaves out rows that match
 * nothing.
 */
package com.cytatix.configuration.el2p.parser;

import com.cytatix.configuration.ConfigurationRow;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class UnboundedGroupingStrategy implements GroupingStrategy {


    @Override
    public Map<Integer, List<ConfigurationRow>> groupPdus(List<ConfigurationRow> present) {
        final var pduPattern = Pattern.compile("PDU (\\d+)");

        return present.stream()
                .map(row -> {
                    final var matcher = pduPattern.matcher(row.getSubType());
                    // Without a limit, "PDU 7 ..." forms key 7 even if no seventh PDU exists; the
                    // first "PDU n" in the subtype decides the key.
                    if (matcher.find()) {
                        final int objectNumber = Integer.parseInt(matcher.group(1));
                        // Rows are not filtered by type here, unlike the other grouping methods.
                        return new AbstractMap.SimpleEntry<>(objectNumber, row);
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

    @Override
    public Map<Integer, List<ConfigurationRow>> groupBy(final GroupingKey groupingKey, final List<ConfigurationRow> rows, final String type, final String subTypePattern, final int pduId) {
        // The result depends only on rows, type and pattern, so different grouping keys with the
        // same pattern give identical maps.
        return group(rows, type, subTypePattern);
    }

    @Override
    public Map<Integer, List<ConfigurationRow>> groupByBreakers(List<ConfigurationRow> rows, int pduId) {
        // pduId is formatted into the literal text, so rows of other PDUs never match, e.g. pduId
        // 1 rejects "PDU 11 Breaker 2".
        final Pattern breakerPattern = Pattern.compile("PDU %d Breaker (\\d+)".formatted(pduId));
        final Pattern breakerPowerThresholdPattern = Pattern.compile("PDU %d Breaker (\\d+) Current Threshold".formatted(pduId));
        return groupMultiple(rows, breakerPattern, breakerPowerThresholdPattern);
    }

    @Override
    public Map<Integer, List<ConfigurationRow>> groupByOutlets(List<ConfigurationRow> rows, int pduId) {
        // The outlet control pattern needs " Control" after the number, and the threshold pattern
        // needs " Power Threshold"; the same outlet number from either puts the row in one bucket.
        final Pattern outletPattern = Pattern.compile("PDU %d Outlet (\\d+) Control".formatted(pduId));
        final Pattern outletPowerThresholdPattern = Pattern.compile("PDU %d Outlet (\\d+) Power Threshold".formatted(pduId));
        return groupMultiple(rows, outletPattern, outletPowerThresholdPattern);
    }
    
    private Map<Integer, List<ConfigurationRow>> groupMultiple(final List<ConfigurationRow> rows, final Pattern pattern, final Pattern powerThresholdPattern) {
                // Filter for control and Management or Threshold
        return rows.stream()
                .filter(row -> row.getType().equalsIgnoreCase("Control & Management") ||
                        row.getType().equalsIgnoreCase("Threshold"))
                .map(row -> {
                    // The subtype is read once and reused, so both patterns test the same value.
                    final var subType = row.getSubType();
                    // Try to match the first pattern
                    Matcher matcher = pattern.matcher(subType);
                    // The first pattern wins; the threshold pattern is tried only when the first
                    // finds nothing.
                    if (matcher.find()) {
                        final int objectNumber = Integer.parseInt(matcher.group(1));
                        return new AbstractMap.SimpleEntry<>(objectNumber, row);
                    }

                    // Try to match the second pattern
                    matcher = powerThresholdPattern.matcher(subType);
                    if (matcher.find()) {
                        // An out-of-range digit run makes parseInt throw NumberFormatException,
                        // which ends the whole grouping call.
                        final int objectNumber = Integer.parseInt(matcher.group(1));
                        return new AbstractMap.SimpleEntry<>(objectNumber, row);
                    }

                    // Rows matching neither pattern are dropped by the following filter.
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

    private Map<Integer, List<ConfigurationRow>> group(final List<ConfigurationRow> rows, final String type, final String subtypePattern) {
        // The caller's pattern must capture the number as group 1, or group(1) fails when a row
        // matches.
        final var pattern = Pattern.compile(subtypePattern);

        return rows.stream()
                // Filter for the given type
                .filter(row -> row.getType().equalsIgnoreCase(type))
                .map(row -> {
                    final var matcher = pattern.matcher(row.getSubType());
                    if (matcher.find()) {
                        final int objectNumber = Integer.parseInt(matcher.group(1));
                        // Any captured number is accepted, including 0, because this strategy
                        // applies no bound.
                        return new AbstractMap.SimpleEntry<>(objectNumber, row);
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
