/*
 * Carries one shutdown group's settings as text values for JSON exchange, with Lombok generating
 * accessors, a builder and two constructors, one of which takes just the index.
 */
package com.cytatix.model.ups.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@RequiredArgsConstructor
public class ConfigShutdownGroups {
    /**
     * Final, so it gets no setter, and JSON reading and writing leave it out.
     */
    @JsonIgnore
    private final int shutdownIndex;

    private String groupName;
    private String shutdownType;
    private String time;
    private String capacity;
    // Request the UPS turn the group off
    private String requestGroupOff;
    // Reference to an outlet group
    private String outletGroup;
    // Tells the UPS to restore power after a shutdown
    private String restoreAfterShutdown;
}
