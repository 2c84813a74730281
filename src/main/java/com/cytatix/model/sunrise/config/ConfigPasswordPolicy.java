/*
 * Password policy settings, minimum length and complexity flag, stored as strings.
 */
package com.cytatix.model.sunrise.config;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ConfigPasswordPolicy {
    private String minLength;
    private String mustBeComplex;
}
