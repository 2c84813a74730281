/*
 * Holds one configuration row: a position index plus type, subtype, attribute and value strings.
 */
package com.cytatix.configuration;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
@AllArgsConstructor
@RequiredArgsConstructor
@Builder
public class ConfigurationRow {
    private final long index;
    private String type;
    private String subType;
    private String attribute;
    private String value;

    @Override
    public String toString() {
        // Numeric addition runs before string concatenation, so index 0 prints as "1->", giving a
        // one-based position.
        return index + 1 + "->" + type + "," + subType + "," + attribute + "," + value;
    }
}
