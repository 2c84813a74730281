/*
 * Contract for splitting configuration rows into buckets keyed by a number read from each row's
 * subtype: by PDU, by breaker, by outlet, or by a caller-supplied pattern where the GroupingKey
 * chooses which count can bound the numbers.
 */
package com.cytatix.configuration.el2p.parser;

import com.cytatix.configuration.ConfigurationRow;

import java.util.List;
import java.util.Map;

public interface GroupingStrategy {

    enum GroupingKey {
        PHASE_COUNT,
        HANDLE_SENSORS,
        TEMPERATURE_SENSORS,
        HUMIDITY_SENSORS,
        DOOR_SENSORS
    }

    Map<Integer, List<ConfigurationRow>> groupPdus(List<ConfigurationRow> present);

    Map<Integer, List<ConfigurationRow>> groupBy(GroupingKey groupingKey, List<ConfigurationRow> rows, String type, String subTypePattern, int pduId);

    Map<Integer, List<ConfigurationRow>> groupByBreakers(List<ConfigurationRow> rows, int pduId);

    Map<Integer, List<ConfigurationRow>> groupByOutlets(List<ConfigurationRow> rows, int pduId);
}
