/*
 * Carries keypad PIN settings as strings, with Lombok generating accessors and empty and full
 * constructors.
 */
package com.cytatix.model.ups.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConfigKeypadSetting {
  private String hidePinCode;
  private String pinLength;
}
