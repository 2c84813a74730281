/*
 * Carries a system name and contact details as strings; Lombok generates accessors, value-based
 * equals and hashCode, toString, a builder, and empty and all-argument constructors.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ConfigSystemInfo {
    private String systemName;
    private String contactName;

    private String contactEmail;

    private String contactPhone;

    private String contactLocation;

}
