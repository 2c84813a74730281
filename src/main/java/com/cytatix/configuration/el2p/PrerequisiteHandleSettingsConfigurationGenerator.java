/*
 * Copies the harness value of each requested handle sensor onto the matching handle sensor already
 * in the device config. Request PDUs are matched to device PDUs by index, then sensors inside a
 * PDU by sensor index. Anything without a counterpart on the device is skipped, not created.
 * Device PDUs and their handle sensors must therefore be populated before this runs, or nothing
 * changes.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigHandleSensor;
import com.cytatix.model.sunrise.config.ConfigPdu;
import com.cytatix.model.sunrise.config.SunriseConfig;

import java.util.ArrayList;
import java.util.List;

public class PrerequisiteHandleSettingsConfigurationGenerator extends ConfigurationGenerator {

  public PrerequisiteHandleSettingsConfigurationGenerator(
      SunriseConfig sunriseConfig, El2pConfiguration el2pConfiguration) {
    super(sunriseConfig, el2pConfiguration);
  }

  @Override
  public void generateConfiguration() {
    El2pConfiguration configRequest = getConfigRequest();
    El2pConfiguration.PowerStrip powerStrip = configRequest.getPowerStrip();
    if (powerStrip == null) {
      return;
    }

    ArrayList<El2pConfiguration.Pdu> pdus = powerStrip.getPdus();

    // Each return inside these lambdas skips only the current PDU or sensor, not the rest of the
    // loop.
    pdus.forEach(
        pdu -> {
          El2pConfiguration.ExternalSensors externalSensors = pdu.getExternalSensors();
          if (externalSensors == null) {
            return;
          }

          ArrayList<El2pConfiguration.HandleSensor> handleSensors =
              externalSensors.getHandleSensors();
          if (handleSensors == null) {
            return;
          }

          List<ConfigPdu> configPdus = getDeviceConfig().getConfigPdus();

          if (configPdus == null) {
            return;
          }

          // findAny picks at most one device PDU for each request PDU, so when indexes are
          // duplicated only one of those PDUs is updated.
          ConfigPdu matchedConfigPdu =
              configPdus.stream()
                  .filter(cp -> cp.getIndex() == pdu.getIndex())
                  .findAny()
                  .orElse(null);

          if (matchedConfigPdu == null) {
            return;
          }

          handleSensors.forEach(
              hs -> {
                List<ConfigHandleSensor> configHandleSensors =
                    matchedConfigPdu.getConfigHandleSensors();

                if (configHandleSensors == null) {
                  return;
                }

                // Only the harness changes. For example, request sensor 2 on PDU 1 updates device
                // sensor 2 of device PDU 1 and nothing else.
                configHandleSensors.stream()
                    .filter(chs -> chs.getSensorIndex() == hs.getIndex())
                    .findAny()
                    .ifPresent(chs -> chs.setHarness(hs.getHarness()));
              });
        });
  }
}
