/*
 * Carries error strings from a device configuration; the no-args constructor starts with an empty,
 * mutable list.
 */
package com.cytatix.configuration;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceConfigurationResponse {
    private List<String> errorsFromPdu = new ArrayList<>();
}
