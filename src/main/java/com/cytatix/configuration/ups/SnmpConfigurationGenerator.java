/*
 * Fills the SNMP part of the device configuration from the SNMP management section of a request.
 * It first sets the agent settings and the v1/v2c and v3 manager users, then the v1 and v3 trap
 * receivers. The conversion itself is done by the shared SnmpParamsConverter instance; this class
 * only places its results on the device configuration. An absent section is logged and nothing is
 * written.
 */
package com.cytatix.configuration.ups;

import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.ups.config.ConfigSnmpAgent;
import com.cytatix.model.sunrise.config.ConfigSnmpV1Trap;
import com.cytatix.model.sunrise.config.ConfigSnmpV1V2CUser;
import com.cytatix.model.sunrise.config.ConfigSnmpV3Trap;
import com.cytatix.model.sunrise.config.ConfigSnmpV3User;
import com.cytatix.model.ups.config.UpsConfig;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnmpConfigurationGenerator extends ConfigurationGenerator {
    private static final Logger LOG = LoggerFactory.getLogger(SnmpConfigurationGenerator.class);

    public SnmpConfigurationGenerator(UpsConfig upsConfig, UpsConfiguration configRequest) {
        super(upsConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        UpsConfiguration.SnmpManagement snmpManagement = getConfigRequest().getSnmpManagement();

        // whether SNMP info is empty
        if (snmpManagement == null  ) {
            LOG.info("SNMP Information doesn't contain data...");
            return;
        }

        // Both steps write to the same device configuration object but set different fields, so
        // their order does not change which fields each one writes.
        processSnmpData( getDeviceConfig(),snmpManagement);
        processTrapData( getDeviceConfig(),snmpManagement);
    }

    private void processSnmpData(UpsConfig upsConfig, UpsConfiguration.SnmpManagement snmpManagement) {
        SnmpParamsConverter converter = SnmpParamsConverter.getInstance();
        // The agent is built from the nested SNMP configuration alone, while the manager lists
        // take the whole management section. Whatever the converter returns is stored as is,
        // replacing any earlier values.
        ConfigSnmpAgent snmpAgent = converter.convertSnmpConfiguration(snmpManagement.getSnmpConfiguration());
        List<ConfigSnmpV1V2CUser> snmpV1V2Managers = converter.convertSnmpV1V2Managers(snmpManagement);
        List<ConfigSnmpV3User> snmpV3Managers = converter.convertSnmpV3Managers(snmpManagement);

        upsConfig.setConfigSnmpAgent(snmpAgent);
        upsConfig.setConfigSnmpV1V2CUsers(snmpV1V2Managers);
        upsConfig.setConfigSnmpV3Users(snmpV3Managers);
    }


    private void processTrapData(UpsConfig upsConfig, UpsConfiguration.SnmpManagement snmpManagement) {
        //.......................................................
        // ~ SNMP Trap Configuration
        //.......................................................
        SnmpParamsConverter converter = SnmpParamsConverter.getInstance();
        // Trap receivers are converted from the whole management section, like the manager lists.
        List<ConfigSnmpV1Trap> snmpV1Traps = converter.convertSnmpV1TrapReceivers(snmpManagement);
        List<ConfigSnmpV3Trap> snmpV3Traps = converter.convertSnmpV3TrapReceivers(snmpManagement);

        upsConfig.setConfigSnmpV1Traps(snmpV1Traps);
        upsConfig.setConfigSnmpV3Traps(snmpV3Traps);
    }
}
