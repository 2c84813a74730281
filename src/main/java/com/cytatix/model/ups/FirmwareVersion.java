/*
 * Value object for one device unit's current and pending firmware version strings and two boolean
 * flags, built with Lombok's builder.
 */
package com.cytatix.model.ups;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class FirmwareVersion {
    private String currentVersion;
    private String pendingVersion;
    private int deviceUnit;
    private boolean update;
    private boolean activate;
}
