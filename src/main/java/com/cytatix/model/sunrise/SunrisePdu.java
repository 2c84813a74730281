/*
 * Mutable Lombok bean holding identity strings (brand, firmware version, serial and part numbers)
 * alongside phase, group and outlet counts.
 */
package com.cytatix.model.sunrise;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SunrisePdu {
    private String brand;
    private String fwVersionStr;
    private String serialNum;
    private String partNum;
    private int phaseCount;
    private int groupCount;
    private int outletCount;
}
