/*
 * LCD display settings, each kept as an unparsed string. Lombok supplies accessors, equals,
 * hashCode, toString, a builder and both constructors.
 */
package com.cytatix.model.sunrise.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ConfigLCD {

    private String rotate;

    private String saverMode;

    private String sleepMode;

    private String language;

    private String locate;

    private String locateColor;

    private String usbScreen;

}
