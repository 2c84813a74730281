/*
 * Holds the manual test settings, a test type and a timed test length, as strings.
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
public class ConfigManualTest {
   private String testType;
   private String timedTestLength;
}
