/*
 * Copies the system-management section of a UPS configuration request into the device config:
 * system identity and contact details, rack location and power panel location.
 * generateConfiguration reads the request through getConfigRequest and writes into the object from
 * getDeviceConfig, mapping the three sub-sections independently. A missing sub-section leaves the
 * matching device setting untouched. A missing system-management block only logs and returns.
 */
package com.cytatix.configuration.ups;

import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.ups.config.ConfigPanelLocation;
import com.cytatix.model.ups.config.ConfigRackLocation;
import com.cytatix.model.sunrise.config.ConfigSystemInfo;
import com.cytatix.model.ups.config.UpsConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemManagementConfigurationGenerator extends ConfigurationGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(SystemManagementConfigurationGenerator.class);

    /**
     * The constructor does no mapping itself; it only passes both objects to the base class.
     */
    public SystemManagementConfigurationGenerator(UpsConfig upsConfig,
            UpsConfiguration configRequest) {
        super(upsConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        final UpsConfiguration.SystemManagement systemManagement = getConfigRequest().getSystemManagement();
        // With no block, this returns before getDeviceConfig is called, so the device config is
        // left as it was.
        if (systemManagement == null) {
            LOG.info("No System Information rows found in config...");
            return;
        }

        final UpsConfiguration.SystemInformation systemInformation = systemManagement.getSystemInformation();
        UpsConfig deviceConfig = getDeviceConfig();
        // Each sub-section is handled on its own, so a request carrying only a rack location
        // updates just that part.
        if (systemInformation != null) {
            final ConfigSystemInfo configSystemInfo = getConfigSystemInfo(systemInformation);
            deviceConfig.setConfigSystemInfo(configSystemInfo);
        }
        final UpsConfiguration.RackLocation rackLocation = systemManagement.getRackLocation();
        if (rackLocation != null) {
            final ConfigRackLocation configRackLocation = getConfigRackLocation(
                    rackLocation);
            deviceConfig.setConfigRackLocation(configRackLocation);
        }
        final UpsConfiguration.PanelLocation panelLocation = systemManagement.getPanelLocation();
        if (panelLocation != null) {
            final ConfigPanelLocation configPanelLocation = getConfigPanelLocation(
                    panelLocation);
            deviceConfig.setConfigPanelLocation(configPanelLocation);
        }
    }

    /**
     * Copies the five identity and contact fields one to one through the builder.
     */
    private static ConfigSystemInfo getConfigSystemInfo(UpsConfiguration.SystemInformation systemInformation) {
        return ConfigSystemInfo.builder()
                .systemName(systemInformation.getSystemName())
                .contactName(systemInformation.getContactName())
                .contactEmail(systemInformation.getContactEmail())
                .contactPhone(systemInformation.getContactPhone())
                .contactLocation(systemInformation.getContactLocation())
                .build();
    }

    /**
     * Uses setters rather than a builder; all six rack fields are copied as they are.
     */
    private static ConfigRackLocation getConfigRackLocation(UpsConfiguration.RackLocation rackLocation) {
        final ConfigRackLocation configRackLocation = new ConfigRackLocation();
        configRackLocation.setRoomName(rackLocation.getRoomName());
        configRackLocation.setRowName(rackLocation.getRowName());
        configRackLocation.setRowPosition(rackLocation.getRowPosition());
        configRackLocation.setRackName(rackLocation.getRackName());
        configRackLocation.setRackID(rackLocation.getRackID());
        configRackLocation.setRackHeight(rackLocation.getRackHeight());
        return configRackLocation;
    }

    /**
     * The request's core unit position feeds coreUPosition; the other two fields keep their names.
     */
    private static ConfigPanelLocation getConfigPanelLocation(UpsConfiguration.PanelLocation panelLocation) {
        return ConfigPanelLocation.builder()
                .coreLocation(panelLocation.getCoreLocation())
                .powerPanelName(panelLocation.getPowerPanelName())
                .coreUPosition(panelLocation.getCoreUnitPosition())
                .build();
    }
}
