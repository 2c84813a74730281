/*
 * Keypad settings kept as strings, with Lombok-generated accessors and both constructors but no
 * builder.
 */
package com.cytatix.model.sunrise.config;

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
