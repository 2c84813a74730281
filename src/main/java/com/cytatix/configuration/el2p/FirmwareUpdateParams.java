/*
 * Builder-built holder, with getters only, for device login details, firmware bytes and the device
 * model and type.
 */
package com.cytatix.configuration.el2p;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class FirmwareUpdateParams {
    private String ipAddress;
    private String userName;
    private String password;
    private byte[] firmware;
    private String deviceModel;
    private String deviceType;
}
