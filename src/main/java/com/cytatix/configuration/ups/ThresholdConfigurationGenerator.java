/*
 * Copies the threshold section of a UPS configuration request onto the device configuration held
 * by the base generator. generateConfiguration builds a new battery-status object, then passes the
 * external sensors to configureSensors. Temperature, humidity and handle sensor entries already on
 * the device config are updated in place, matched by name or by index, while the door sensor list
 * is rebuilt from the request. A null section is skipped and leaves that part of the device config
 * as it was. A temperature or humidity entry that matches no device sensor, or more than one,
 * throws IllegalArgumentException, and any sections written before it stay changed.
 */
package com.cytatix.configuration.ups;

import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.ups.config.ConfigBatteryStatus;
import com.cytatix.model.ups.config.ConfigDoorSensor;
import com.cytatix.model.ups.config.ConfigEnvSensor;
import com.cytatix.model.ups.config.ConfigHandleSensor;
import com.cytatix.model.ups.config.UpsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ThresholdConfigurationGenerator extends ConfigurationGenerator {

    public ThresholdConfigurationGenerator(UpsConfig upsConfig, UpsConfiguration configRequest) {
        super(upsConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        UpsConfiguration.Thresholds thresholds = getConfigRequest().getThresholds();

        // Without a thresholds section nothing on the device config is touched, including the
        // sensors.
        if (thresholds == null) {
            return;
        }

        UpsConfiguration.BatteryLevelAlarm batteryLevel = thresholds.getBatteryLevel();
        UpsConfig deviceConfig = getDeviceConfig();
        if (batteryLevel != null) {
            // The battery status is replaced as a whole rather than merged, so the device's
            // previous battery settings are not carried over.
            ConfigBatteryStatus configBatteryStatus = getConfigBatteryStatus(batteryLevel);
            deviceConfig.setConfigBatteryStatus(configBatteryStatus);
        }

        configureSensors(thresholds.getExternalSensors());
    }

    /**
     * Only the four low-side enable and threshold fields are set on the builder; any other field
     * of ConfigBatteryStatus is left unset.
     */
    private static ConfigBatteryStatus getConfigBatteryStatus(UpsConfiguration.BatteryLevelAlarm batteryLevel) {
        return ConfigBatteryStatus.builder()
                .lowCriticalEnable(Utils.booleanToBitValue(batteryLevel.getEnableLowCritical()))
                .lowCriticalThreshold(Utils.integerToString(batteryLevel.getLowCritical()))
                .lowWarningEnable(Utils.booleanToBitValue(batteryLevel.getEnableLowWarning()))
                .lowWarningThreshold(Utils.integerToString(batteryLevel.getLowWarning()))
                .build();
    }

    private void configureSensors(UpsConfiguration.ExternalSensors externalSensors) {
        if (externalSensors == null) {
            return;
        }

        List<UpsConfiguration.TemperatureSensor> temperatureSensors = externalSensors.getTemperatureSensors();
        if (temperatureSensors != null) {
            // The device's current list is passed in and changed in place, so the setter stores
            // the same list instance back.
            List<ConfigEnvSensor> configTemperatureSensors = getConfigTemperatureSensors(temperatureSensors, getDeviceConfig().getConfigTemperatureSensors());
            getDeviceConfig().setConfigTemperatureSensors(configTemperatureSensors);
        }

        List<UpsConfiguration.HumiditySensor> humiditySensors = externalSensors.getHumiditySensors();
        if (humiditySensors != null) {
            List<ConfigEnvSensor> configHumiditySensors = getConfigHumiditySensors(humiditySensors, getDeviceConfig().getConfigHumiditySensors());
            getDeviceConfig().setConfigHumiditySensors(configHumiditySensors);
        }

        List<UpsConfiguration.DoorSensor> doorSensors = externalSensors.getDoorSensors();
        if (doorSensors != null) {
            // Door sensors are not matched against existing entries: the device list is replaced,
            // so a device door sensor missing from the request is dropped.
            List<ConfigDoorSensor> configDoorSensors = getConfigDoorSensors(doorSensors);
            getDeviceConfig().setConfigDoorSensors(configDoorSensors);
        }

        List<UpsConfiguration.HandleSensor> handleSensors = externalSensors.getHandleSensors();
        if (handleSensors != null) {
            List<ConfigHandleSensor> configHandleSensors = getConfigHandleSensors(handleSensors, getDeviceConfig().getConfigHandleSensors());
            getDeviceConfig().setConfigHandleSensors(configHandleSensors);
        }
    }

    /**
     * Each existing device handle entry is matched to the request sensor with the same index and
     * updated in place. A device entry with no match keeps its values, and a request sensor with
     * no device entry is ignored. findAny gives no order guarantee when two request sensors share
     * an index.
     */
    private List<ConfigHandleSensor> getConfigHandleSensors(List<UpsConfiguration.HandleSensor> handleSensors, List<ConfigHandleSensor> configHandleSensors) {
        configHandleSensors.forEach((ConfigHandleSensor configHandleSensor) -> {
            if (handleSensors == null) {
                return;
            }
            Optional<UpsConfiguration.HandleSensor> optionalHandleSensor = handleSensors.stream()
                    .filter(h -> configHandleSensor.getSensorIndex() == h.getIndex())
                    .findAny();

            optionalHandleSensor.ifPresent(h -> {
                // The device name comes from the request's getAcuName value.
                configHandleSensor.setName(h.getAcuName());
                configHandleSensor.setAlarmString(h.getAlarmString());
                configHandleSensor.setAlarmEnable(Utils.booleanToBitValue(h.getEnableAlarmState()));
                configHandleSensor.setAlarmLevelCfg(h.getAlarmLevelCfg());
                configHandleSensor.setHarness(h.getHarness());
            });
        });
        return configHandleSensors;
    }

    /**
     * Builds one new door entry per request sensor, in request order, so the output list has
     * exactly as many entries as the request.
     */
    private static List<ConfigDoorSensor> getConfigDoorSensors(List<UpsConfiguration.DoorSensor> doorSensors) {
        List<ConfigDoorSensor> configDoorSensors = new ArrayList<>();
        for (UpsConfiguration.DoorSensor doorSensor : doorSensors) {
            ConfigDoorSensor configDoorSensor = ConfigDoorSensor.builder()
                    .sensorIndex(doorSensor.getIndex())
                    .name(doorSensor.getName())
                    .alarmString(doorSensor.getAlarmState())
                    .alarmEnable(Utils.booleanToBitValue(doorSensor.getEnableAlarmState()))
                    .alarmLevelCfg(doorSensor.getAlarmLevelCfg())
                    .build();
            configDoorSensors.add(configDoorSensor);
        }
        return configDoorSensors;
    }

    /**
     * Each request sensor is located by its defaultName among the device's current names, then
     * renamed to its configureName. Because the rename happens in place during the loop, a later
     * request entry has to match the new name. For example, renaming "Temp 1" to "Rack A" means a
     * second entry with defaultName "Temp 1" finds nothing and throws.
     */
    private static List<ConfigEnvSensor> getConfigTemperatureSensors(List<UpsConfiguration.TemperatureSensor> envSensors, List<ConfigEnvSensor> configEnvSensors) {
        for (UpsConfiguration.TemperatureSensor sensor : envSensors) {
            // Null request entries are skipped, not treated as a reset.
            if (sensor == null) {
                continue;
            }
            String defaultName = sensor.getDefaultName();
            List<ConfigEnvSensor> matchedConfigSensors = matchConfigEnvSensor(defaultName, configEnvSensors);
            // The match must be unique. Zero matches and more than one match both stop the whole
            // generation.
            if (matchedConfigSensors.isEmpty()) {
                throw new IllegalArgumentException("No temperature sensor found with name " + defaultName);
            } else if (matchedConfigSensors.size() > 1) {
                throw new IllegalArgumentException("Multiple temperature sensors found with name " + defaultName);
            }

            ConfigEnvSensor matched = matchedConfigSensors.get(0);
            if (matched != null) {
                matched.setName(sensor.getConfigureName());
                // A missing threshold stays null on the device; otherwise the number is written as
                // text, so 35 becomes "35".
                matched.setHighCriticalThreshold(sensor.getHighCritical() == null ? null : String.valueOf(sensor.getHighCritical()));
                matched.setHighCriticalEnable(Utils.booleanToBitValue(sensor.getEnableHighCritical()));
                matched.setLowCriticalThreshold(sensor.getLowCritical() == null ? null : String.valueOf(sensor.getLowCritical()));
                matched.setLowCriticalEnable(Utils.booleanToBitValue(sensor.getEnableLowCritical()));
                matched.setHighWarningThreshold(sensor.getHighWarning() == null ? null : String.valueOf(sensor.getHighWarning()));
                matched.setHighWarningEnable(Utils.booleanToBitValue(sensor.getEnableHighWarning()));
                matched.setLowWarningThreshold(sensor.getLowWarning() == null ? null : String.valueOf(sensor.getLowWarning()));
                matched.setLowWarningEnable(Utils.booleanToBitValue(sensor.getEnableLowWarning()));
            }

        }
        return configEnvSensors;
    }

    /**
     * Follows the same matching and in-place update rules as the temperature path, but reports
     * humidity in its error messages.
     */
    private static List<ConfigEnvSensor> getConfigHumiditySensors(List<UpsConfiguration.HumiditySensor> humiditySensors, List<ConfigEnvSensor> configEnvSensors) {
        for (UpsConfiguration.HumiditySensor sensor : humiditySensors) {
            if (sensor == null) {
                continue;
            }
            String defaultName = sensor.getDefaultName();
            List<ConfigEnvSensor> matchedConfigSensors = matchConfigEnvSensor(defaultName, configEnvSensors);
            if (matchedConfigSensors.isEmpty()) {
                throw new IllegalArgumentException("No humidity sensor found with name " + defaultName);
            } else if (matchedConfigSensors.size() > 1) {
                throw new IllegalArgumentException("Multiple humidity sensors found with name " + defaultName);
            }

            // After the uniqueness checks above, the list holds exactly one element.
            ConfigEnvSensor matched = matchedConfigSensors.get(0);
            if (matched != null) {
                matched.setName(sensor.getConfigureName());
                matched.setHighCriticalThreshold(sensor.getHighCritical() == null ? null : String.valueOf(sensor.getHighCritical()));
                matched.setHighCriticalEnable(Utils.booleanToBitValue(sensor.getEnableHighCritical()));
                matched.setLowCriticalThreshold(sensor.getLowCritical() == null ? null : String.valueOf(sensor.getLowCritical()));
                matched.setLowCriticalEnable(Utils.booleanToBitValue(sensor.getEnableLowCritical()));
                matched.setHighWarningThreshold(sensor.getHighWarning() == null ? null : String.valueOf(sensor.getHighWarning()));
                matched.setHighWarningEnable(Utils.booleanToBitValue(sensor.getEnableHighWarning()));
                matched.setLowWarningThreshold(sensor.getLowWarning() == null ? null : String.valueOf(sensor.getLowWarning()));
                matched.setLowWarningEnable(Utils.booleanToBitValue(sensor.getEnableLowWarning()));
            }

        }
        return configEnvSensors;
    }

    /**
     * The comparison is exact and case-sensitive against each device sensor's current name, so
     * every device entry must have a non-null name.
     */
    private static List<ConfigEnvSensor> matchConfigEnvSensor(String defaultName, List<ConfigEnvSensor> configEnvSensors) {
        return configEnvSensors.stream()
                .filter(configSensor -> configSensor.getName().equals(defaultName))
                .toList();
    }
}
