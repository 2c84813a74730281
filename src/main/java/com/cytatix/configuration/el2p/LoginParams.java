/*
 * Builder-built holder of a device's login address, credentials and a flag for updating the
 * default password.
 */
package com.cytatix.configuration.el2p;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class LoginParams {

    private String ipAddress;
    private String userName;
    private String password;
    private boolean updateDefaultPassword;

}
