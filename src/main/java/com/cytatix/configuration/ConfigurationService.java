/*
 * Declares operations for one configuration kind T: naming its type and class, firmware update,
 * device configuration, CSV and JSON conversion, and encrypting or decrypting password fields in
 * JSON.
 */
package com.cytatix.configuration;

import com.cytatix.configuration.el2p.ConfigureParams;
import com.cytatix.configuration.el2p.FirmwareUpdateParams;
import com.cytatix.model.configuration.Configuration;

import java.io.IOException;
import java.util.List;

public interface ConfigurationService<T extends Configuration> {
    void updateFirmware(FirmwareUpdateParams params);

    String getType();

    Class<T> getConfigurationClass();

    DeviceConfigurationResponse configure(ConfigureParams<T> params);

    /**
     * Takes raw CSV bytes and declares a bare Exception, so callers must handle any checked
     * exception.
     */
    String csvToJson(byte[] csv) throws Exception;

    List<String> jsonToCsv(T config) throws IOException;

    String encryptPasswordFieldsInJson(T config);

    String decryptPasswordFieldsInJson(T config);
}
