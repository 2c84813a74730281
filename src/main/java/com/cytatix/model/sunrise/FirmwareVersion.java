/*
 * Lombok bean, created through its builder, pairing current and pending firmware version strings
 * with a device unit and two flags.
 */
package com.cytatix.model.sunrise;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class FirmwareVersion {
    private String currentVersion;
    private String pendingVersion;
    private int deviceUnit;
    private boolean update;
    private boolean activate;
}
