/*
 * Holds HTTP and HTTPS server settings as plain strings, built and read through Lombok-generated
 * builder and accessors.
 */
package com.cytatix.model.sunrise.config;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ConfigWeb {


    /**
     * Flags and ports stay unparsed strings, so this class checks no values or ranges.
     */
    private String enableHTTP;
    private String httpPort;

    private String enableHTTPS;
    private String httpsPort;
    private String httpsCertificate;
    private String httpsPrivateKey;
    private String httpsPrivKeyPass;
}
