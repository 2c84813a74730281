/*
 * Carries one shutdown schedule entry, with its start date and time split into separate text
 * fields, and Lombok generating accessors, a builder and constructors.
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
public class ConfigShutdownSchedules {
    /**
     * Fixed when the object is built, with no setter, and left out of JSON.
     */
    @JsonIgnore
    private final int scheduleIndex;

    private String enable;
    private String shutdownGroup;
    private String recurrence;
    private String dayOfWeek;
    private String startYear;
    private String startMonth ;
    private String startDay;
    private String startHour;
    private String startMinute;
    private String duration;
}
