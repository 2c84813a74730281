/*
 * Fills the device config's SNMP agent, its v1/v2c and v3 manager lists, and its v1 and v3 trap
 * receivers from the request's SNMP management section. The conversion itself is done by the
 * shared SnmpParamsConverter instance. This class only calls the converter and stores each result
 * on the device config. A missing section is logged at info level and changes nothing.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigSnmpAgent;
import com.cytatix.model.sunrise.config.ConfigSnmpV1Trap;
import com.cytatix.model.sunrise.config.ConfigSnmpV1V2CUser;
import com.cytatix.model.sunrise.config.ConfigSnmpV3Trap;
import com.cytatix.model.sunrise.config.ConfigSnmpV3User;
import com.cytatix.model.sunrise.config.SunriseConfig;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnmpConfigurationGenerator extends ConfigurationGenerator {

  private static final Logger LOG = LoggerFactory.getLogger(SnmpConfigurationGenerator.class);

  public SnmpConfigurationGenerator(SunriseConfig deviceConfig, El2pConfiguration configRequest) {
    super(deviceConfig, configRequest);
  }

  @Override
  public void generateConfiguration() {
    El2pConfiguration.SnmpManagement snmpManagement = getConfigRequest().getSnmpManagement();
    if (snmpManagement == null) {
      LOG.info("SNMP Information doesn't contain data...");
      return;
    }

    // Both helpers receive the same device config and section. Agent and managers are written
    // before trap receivers, and neither step uses the other's output.
    processSnmpData(getDeviceConfig(), snmpManagement);
    processTrapData(getDeviceConfig(), snmpManagement);
  }

  private void processSnmpData(
      SunriseConfig sunriseConfig, El2pConfiguration.SnmpManagement snmpManagement) {
    final SnmpParamsConverter converter = SnmpParamsConverter.getInstance();

    // The agent is built only from the nested SNMP configuration, while both manager lists are
    // built from the whole management section.
    ConfigSnmpAgent snmpAgent = converter.convertSnmpConfiguration(snmpManagement.getSnmpConfiguration());
    List<ConfigSnmpV1V2CUser> snmpV1V2Managers = converter.convertSnmpV1V2Managers(snmpManagement);
    List<ConfigSnmpV3User> snmpV3Managers = converter.convertSnmpV3Managers(snmpManagement);

    sunriseConfig.setConfigSnmpAgent(snmpAgent);
    sunriseConfig.setConfigSnmpV1V2CUsers(snmpV1V2Managers);
    sunriseConfig.setConfigSnmpV3Users(snmpV3Managers);
  }

  private void processTrapData(
      SunriseConfig sunriseConfig, El2pConfiguration.SnmpManagement snmpManagement) {
    final SnmpParamsConverter converter = SnmpParamsConverter.getInstance();

    // The converter is fetched again through getInstance. Each trap list is set on the device
    // config exactly as the converter returns it.
    List<ConfigSnmpV1Trap> snmpV1Traps = converter.convertSnmpV1TrapReceivers(snmpManagement);
    List<ConfigSnmpV3Trap> snmpV3Traps = converter.convertSnmpV3TrapReceivers(snmpManagement);

    sunriseConfig.setConfigSnmpV1Traps(snmpV1Traps);
    sunriseConfig.setConfigSnmpV3Traps(snmpV3Traps);
  }
}
