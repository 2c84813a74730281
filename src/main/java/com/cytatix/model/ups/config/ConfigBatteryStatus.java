/*
 * Carries low-battery warning and critical settings, each threshold paired with its own enable
 * flag, all kept as strings.
 */
package com.cytatix.model.ups.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConfigBatteryStatus {
    private String lowCriticalThreshold;
    private String lowCriticalEnable;
    private String lowWarningEnable;
    private String lowWarningThreshold;
}
