/*
 * Holds battery self-test settings, an enable flag and a period, as plain strings.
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
public class ConfigBatteryTest {
   private String enable;
   private String period;
}
