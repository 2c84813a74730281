/*
 * Copies the control-management section of a configuration request onto the device configuration
 * held by the base class. When that section is absent it only logs. Otherwise it applies the UPS
 * sub-sections, then outlet group control, outlet groups, shutdown groups, smart loads and
 * shutdown schedules, and each step skips itself on null input. The UPS sub-sections and outlet
 * group control share one ConfigUpsConfig on the device, which is created and attached on first
 * use and updated afterwards. List sections are rebuilt from the request and replace the device's
 * lists whole. The optional UTC offset is used only for the battery install date.
 */
package com.cytatix.configuration.ups;

import static com.cytatix.configuration.Utils.booleanStringToStatus;
import static com.cytatix.configuration.Utils.booleanToBitValue;
import static com.cytatix.configuration.Utils.convertUpsBatteryInstallDate;
import static com.cytatix.configuration.Utils.integerToString;

import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.configuration.ups.UpsConfiguration.AudibleAlarm;
import com.cytatix.model.configuration.ups.UpsConfiguration.BatteryInformation;
import com.cytatix.model.configuration.ups.UpsConfiguration.BatteryTest;
import com.cytatix.model.configuration.ups.UpsConfiguration.ControlManage;
import com.cytatix.model.configuration.ups.UpsConfiguration.MainInput;
import com.cytatix.model.configuration.ups.UpsConfiguration.MainOutput;
import com.cytatix.model.configuration.ups.UpsConfiguration.ManualTest;
import com.cytatix.model.configuration.ups.UpsConfiguration.OutletGroup;
import com.cytatix.model.configuration.ups.UpsConfiguration.OutletGroupControl;
import com.cytatix.model.configuration.ups.UpsConfiguration.Parallel;
import com.cytatix.model.configuration.ups.UpsConfiguration.ScheduledShutdown;
import com.cytatix.model.configuration.ups.UpsConfiguration.ShutdownGroup;
import com.cytatix.model.configuration.ups.UpsConfiguration.SmartLoad;
import com.cytatix.model.configuration.ups.UpsConfiguration.Ups;
import com.cytatix.model.configuration.ups.UpsConfiguration.Voltage;
import com.cytatix.model.ups.config.ConfigBatteryTest;
import com.cytatix.model.ups.config.ConfigManualTest;
import com.cytatix.model.ups.config.ConfigOutletGroups;
import com.cytatix.model.ups.config.ConfigShutdownGroups;
import com.cytatix.model.ups.config.ConfigShutdownSchedules;
import com.cytatix.model.ups.config.ConfigSmartLoad;
import com.cytatix.model.ups.config.ConfigUpsConfig;
import com.cytatix.model.ups.config.UpsConfig;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ControlManagementConfigurationGenerator
        extends ConfigurationGenerator {

    /**
     * Offset handed to the battery install date conversion and used nowhere else; it is null when
     * the two-argument constructor is used.
     */
    private final ZoneOffset deviceUtcOffset;

    /**
     * Delegates to the three-argument constructor with a null offset, so battery install dates are
     * converted with a null offset.
     */
    public ControlManagementConfigurationGenerator(UpsConfig upsConfig,
            UpsConfiguration configRequest) {
        this(upsConfig, configRequest, null);
    }

    public ControlManagementConfigurationGenerator(UpsConfig upsConfig,
            UpsConfiguration configRequest, ZoneOffset deviceUtcOffset) {
        super(upsConfig, configRequest);
        this.deviceUtcOffset = deviceUtcOffset;
    }

    @Override
    public void generateConfiguration() {
        // A request with no control-management section leaves the device configuration untouched
        // and only writes a log line.
        ControlManage controlManage = getConfigRequest().getControlManage();
        if (controlManage == null) {
            log.info("No Control Management information found in config...");
            return;
        }
        // UPS settings run first, so any ConfigUpsConfig they create is reused by the outlet group
        // control step below.
        Ups ups = controlManage.getUps();
        if (!(ups == null)) {
            configureUps(ups);
        }

        // Each of these steps checks its own argument for null or emptiness, so they are called
        // unconditionally. An invalid index in one list throws after the earlier steps have
        // already changed the device configuration.
        configureOutletGroupControl(controlManage.getOutletGroupControl());
        configureOutletGroups(controlManage.getOutletGroups());
        configureShutdownGroups(controlManage.getShutdownGroups());
        configureSmartLoads(controlManage.getSmartLoads());
        configureShutdownSchedules(controlManage.getScheduledShutdown());
    }

    /**
     * Writes the outlet group control status into the device's ConfigUpsConfig, creating and
     * attaching one when the device has none yet; a null argument changes nothing.
     */
    private void configureOutletGroupControl(
            OutletGroupControl outletGroupControl) {

        if (outletGroupControl == null) {
            return;
        }
        // The status is converted before the lookup so both the create branch and the update
        // branch store the same value.
        String outletGroupControlStatus = booleanStringToStatus(
                outletGroupControl.getEnabled());

        ConfigUpsConfig configUps = getDeviceConfig().getConfigUpsConfig();
        if (configUps == null) { 
            configUps = new ConfigUpsConfig();
            configUps.setOutletGroupControl(outletGroupControlStatus);

            getDeviceConfig().setConfigUpsConfig(configUps);
        } else { 
            // This reads the same non-null object already held in configUps.
            getDeviceConfig().getConfigUpsConfig().setOutletGroupControl(outletGroupControlStatus);
        }

    }

    /**
     * Applies each UPS sub-section present in the request; absent ones leave the matching device
     * fields as they were. The first present sub-section that writes to ConfigUpsConfig creates
     * and attaches it when the device has none, and later ones update that same instance. Manual
     * test and battery test work differently: each builds a fresh object that replaces the
     * device's one outright.
     */
    private void configureUps(Ups ups) {
        if (ups.getAudibleAlarm() != null) {
            AudibleAlarm audibleAlarmInfo = ups.getAudibleAlarm();
            ConfigUpsConfig configUps = getDeviceConfig().getConfigUpsConfig();
            if (configUps == null) { // need create
                configUps = new ConfigUpsConfig();
                configureAudibleAlarm(audibleAlarmInfo, configUps);
                // Attaching after filling means the next sub-section finds this instance through
                // getConfigUpsConfig and updates it rather than creating another.
                getDeviceConfig().setConfigUpsConfig(configUps);
            } else { // need update
                configureAudibleAlarm(audibleAlarmInfo,
                        getDeviceConfig().getConfigUpsConfig());
            }
        }

        if (ups.getMainOutput() != null) {
            MainOutput mainOutputInfo = ups.getMainOutput();
            ConfigUpsConfig configUps = getDeviceConfig().getConfigUpsConfig();
            if (configUps == null) { // need create
                configUps = new ConfigUpsConfig();
                configureMainOutput(mainOutputInfo, configUps);
                getDeviceConfig().setConfigUpsConfig(configUps);
            } else { // need update
                configureMainOutput(mainOutputInfo,
                        getDeviceConfig().getConfigUpsConfig());
            }
        }

        if (ups.getMainInput() != null) {
            MainInput mainInputInfo = ups.getMainInput();
            ConfigUpsConfig configUps = getDeviceConfig().getConfigUpsConfig();
            if (configUps == null) { // need create
                configUps = new ConfigUpsConfig();
                configureMainInput(mainInputInfo, configUps);
                getDeviceConfig().setConfigUpsConfig(configUps);
            } else { // need update
                configureMainInput(mainInputInfo,
                        getDeviceConfig().getConfigUpsConfig());
            }
        }

        if (ups.getVoltage() != null) {
            Voltage voltageInfo = ups.getVoltage();
            ConfigUpsConfig configUps = getDeviceConfig().getConfigUpsConfig();
            if (configUps == null) { // need create
                configUps = new ConfigUpsConfig();
                configureVoltage(voltageInfo, configUps);
                getDeviceConfig().setConfigUpsConfig(configUps);
            } else { // need update
                configureVoltage(voltageInfo,
                        getDeviceConfig().getConfigUpsConfig());
            }
        }

        if (ups.getParallel() != null) {
            Parallel parallelInfo = ups.getParallel();
            ConfigUpsConfig configUps = getDeviceConfig().getConfigUpsConfig();
            if (configUps == null) { // need create
                configUps = new ConfigUpsConfig();
                configureParallel(parallelInfo, configUps);
                getDeviceConfig().setConfigUpsConfig(configUps);
            } else { // need update
                configureParallel(parallelInfo,
                        getDeviceConfig().getConfigUpsConfig());
            }
        }

        if (ups.getBatteryInformation() != null) {
            BatteryInformation batteryInfo = ups.getBatteryInformation();
            ConfigUpsConfig configUps = getDeviceConfig().getConfigUpsConfig();
            if (configUps == null) { // need create
                configUps = new ConfigUpsConfig();
                configureBatteryInformation(batteryInfo, configUps);
                getDeviceConfig().setConfigUpsConfig(configUps);
            } else { // need update
                configureBatteryInformation(batteryInfo,
                        getDeviceConfig().getConfigUpsConfig());
            }
        }

        // The device's manual test settings are replaced, not merged, with an object built only
        // from the request.
        if (ups.getManualTest() != null) {
            ConfigManualTest configManualTest = getConfigManualTest(
                    ups.getManualTest());
            getDeviceConfig().setConfigManualTest(configManualTest);
        }

        if (ups.getBatteryTest() != null) {
            ConfigBatteryTest configBatteryTest = getConfigBatteryTest(
                    ups.getBatteryTest());
            getDeviceConfig().setConfigBatteryTest(configBatteryTest);
        }
    }

    /**
     * The helpers below set every field they handle, even when the request value is null, so a
     * present sub-section overwrites all of its device fields.
     */
    private static void configureAudibleAlarm(AudibleAlarm audibleAlarm,
            ConfigUpsConfig configUps) {
        configUps.setAudibleAlarmEnable(
                booleanStringToStatus(audibleAlarm.getEnable()));
    }

    /**
     * Voltage is the only converted field here; mode, frequency, inverter control and phase are
     * copied as given.
     */
    private static void configureMainOutput(MainOutput mainOutput,
            ConfigUpsConfig configUps) {
        configUps.setOutputMode(mainOutput.getMode());
        configUps.setOutputVoltage(integerToString(mainOutput.getVoltage()));
        configUps.setOutputFrequency(mainOutput.getFrequency());
        configUps.setInverterControl(mainOutput.getInverterControl());
        configUps.setOutputPhase(mainOutput.getOutputPhase());
    }

    private static void configureMainInput(MainInput mainInput,
            ConfigUpsConfig configUps) {
        configUps.setInputSensitivity(mainInput.getSensitivity());
    }

    private static void configureVoltage(Voltage voltage,
            ConfigUpsConfig configUps) {
        configUps.setBypassVoltageULimit(voltage.getBypassVoltageUpperLimit());
        configUps.setBypassVoltageLLimit(voltage.getBypassVoltageLowerLimit());
        configUps.setBypassFreqTrackRange(
                voltage.getBypassFrequencyTrackingRange());
    }

    /**
     * Parallel mode goes through the boolean-string-to-status conversion, the unit counts go
     * through integerToString, and the ID is copied directly.
     */
    private static void configureParallel(Parallel parallel,
            ConfigUpsConfig configUps) {
        configUps.setParallelMode(
                booleanStringToStatus(parallel.getParallelMode()));
        configUps.setParallelID(parallel.getParallelID());
        configUps.setParallelBasicUnit(
                integerToString(parallel.getParallelBasicUnit()));
        configUps.setParallelRedundUnit(
                integerToString(parallel.getParallelRedundUnit()));
    }

    /**
     * Not static, unlike its neighbours, because the install date conversion needs the instance's
     * deviceUtcOffset.
     */
    private void configureBatteryInformation(BatteryInformation battery,
            ConfigUpsConfig configUps) {
        configUps.setBatteryCapacitySetting(
                integerToString(battery.getCapacity()));
        configUps.setBatteryGroupSetting(integerToString(battery.getCount()));
        configUps.setBatteryBoostFloatConversion(
                integerToString(battery.getBatteryBoostFloatConversion()));
        configUps.setBatteryCellFloatVoltage(
                integerToString(battery.getBatteryCellFloatVoltage()));
        configUps.setBatteryCellBoostVoltage(
                integerToString(battery.getBatteryCellBoostVoltage()));
        configUps.setBatteryBoostChargeSetting(
                booleanStringToStatus(battery.getBatteryBoostChargeSetting()));
        configUps.setSharedBattery(
                booleanStringToStatus(battery.getSharedBattery()));
        configUps.setNoBatteryWarning(
                booleanStringToStatus(battery.getNoBatteryWarning()));
        configUps.setBatteryReplaceNotification(
                integerToString(battery.getBatteryReplaceNotification()));
        configUps.setBatteryReplaceAlarm(
                integerToString(battery.getBatteryReplaceAlarm()));
        configUps.setBatteryInstallDate(
                convertUpsBatteryInstallDate(battery.getBatteryInstallDate(), deviceUtcOffset));
    }

    /**
     * Builds a new manual test from the request's type and length, with the length turned into a
     * string.
     */
    private static ConfigManualTest getConfigManualTest(
            ManualTest manualTest) {
        return ConfigManualTest.builder()
                .testType(manualTest.getType())
                .timedTestLength(integerToString(manualTest.getLength()))
                .build();
    }

    /**
     * The enable flag uses the bit-value conversion here, whereas outlet group control and the
     * audible alarm use the status conversion.
     */
    private static ConfigBatteryTest getConfigBatteryTest(
            BatteryTest batteryTest) {
        return ConfigBatteryTest.builder()
                .enable(booleanToBitValue(batteryTest.getEnable()))
                .period(integerToString(batteryTest.getPeriod()))
                .build();
    }

    /**
     * Rebuilds the device's outlet group list from the request. A null or empty request list
     * leaves the device list as it was, and null entries are skipped. A given group number must be
     * at least 1: group 0 or -2 throws IllegalArgumentException, while a missing group is stored
     * as index 0.
     */
    private void configureOutletGroups(List<OutletGroup> outletGroups) {
        if (outletGroups == null || outletGroups.isEmpty()) {
            return;
        }

        List<ConfigOutletGroups> configOutletGroups = new ArrayList<>();

        for (OutletGroup outletGroup : outletGroups) {
            if (outletGroup == null) {
                continue;
            }

            Integer outletIndex = outletGroup.getGroup();
            // The null check comes first so a missing index is let through; only an explicit value
            // below 1 is rejected.
            if (outletIndex != null && outletIndex < 1) {
                throw new IllegalArgumentException(
                        "Invalid index " + outletIndex + " for outlet group " +
                                outletGroup);
            }

            // Delays and reboot duration are stored as strings; name, power control and startup
            // state are copied unchanged.
            ConfigOutletGroups configOutletGroup = ConfigOutletGroups.builder()
                    .outletIndex(outletIndex == null ? 0 : outletIndex)
                    .name(outletGroup.getName())
                    .powerControl(outletGroup.getPowerControl())
                    .onDelay(integerToString(outletGroup.getOnDelay()))
                    .offDelay(integerToString(outletGroup.getOffDelay()))
                    .stateOnStartup(outletGroup.getStateOnStartup())
                    .rebootDuration(
                            integerToString(outletGroup.getRebootDuration()))
                    .build();

            configOutletGroups.add(configOutletGroup);
        }
        // The device list is replaced only after the whole request list has been converted, so a
        // throw in the middle of the loop leaves the previous list in place.
        getDeviceConfig().setConfigOutletGroups(configOutletGroups);
    }

    /**
     * Follows the same pattern as outlet groups. A null or empty list changes nothing, null
     * entries are skipped, an explicit group below 1 throws, and a missing group becomes shutdown
     * index 0.
     */
    private void configureShutdownGroups(
            List<ShutdownGroup> shutdownGroups) {
        if (shutdownGroups == null || shutdownGroups.isEmpty()) {
            return;
        }

        List<ConfigShutdownGroups> configShutdownGroups = new ArrayList<>();

        for (ShutdownGroup shutdownGroup : shutdownGroups) {
            if (shutdownGroup == null) {
                continue;
            }

            Integer shutdownIndex = shutdownGroup.getGroup();
            if (shutdownIndex != null && shutdownIndex < 1) {
                throw new IllegalArgumentException(
                        "Invalid index " + shutdownIndex + " for shutdown group " + shutdownGroup);
            }

            // The group-off request and restore-after-shutdown flags use the bit-value conversion,
            // while time and capacity become strings.
            ConfigShutdownGroups configShutdownGroup = ConfigShutdownGroups.builder()
                    .shutdownIndex(shutdownIndex == null ? 0 : shutdownIndex)
                    .groupName(shutdownGroup.getName())
                    .shutdownType(shutdownGroup.getType())
                    .time(integerToString(shutdownGroup.getTime()))
                    .capacity(integerToString(shutdownGroup.getCapacity()))
                    .requestGroupOff(booleanToBitValue(shutdownGroup.getRequestGroupOff()))
                    .outletGroup(shutdownGroup.getOutletGroup())
                    .restoreAfterShutdown(booleanToBitValue(shutdownGroup.getRestoreAfterShutdown()))
                    .build();

            configShutdownGroups.add(configShutdownGroup);
        }

        // Replaces the whole device list; entries absent from the request are not carried over.
        getDeviceConfig().setConfigShutdownGroups(configShutdownGroups);
    }

    /**
     * Converts scheduled shutdowns with the same rules as the group lists: the schedule number,
     * when present, must be at least 1, and a missing one is stored as index 0.
     */
    private void configureShutdownSchedules(
            List<ScheduledShutdown> schedules) {
        if (schedules == null || schedules.isEmpty()) {
            return;
        }

        List<ConfigShutdownSchedules> configShutdownSchedules = new ArrayList<>();

        for (ScheduledShutdown schedule : schedules) {
            if (schedule == null) {
                continue;
            }

            Integer scheduleIndex = schedule.getSchedule();
            if (scheduleIndex != null && scheduleIndex < 1) {
                throw new IllegalArgumentException(
                        "Invalid index " + scheduleIndex + " for scheduled shutdown " + schedule);
            }

            // Year, day, hour, minute and duration become strings, while start month, recurrence
            // and day of week are copied as given.
            ConfigShutdownSchedules configShutdownSchedule = ConfigShutdownSchedules.builder()
                    .scheduleIndex((scheduleIndex == null) ? 0 : scheduleIndex)
                    .enable(booleanToBitValue(schedule.getEnable()))
                    .shutdownGroup(schedule.getGroup())
                    .recurrence(schedule.getRecurrence())
                    .dayOfWeek(schedule.getDayOfWeek())
                    .startYear(integerToString(schedule.getStartYear()))
                    .startMonth(schedule.getStartMonth())
                    .startDay(integerToString(schedule.getStartDay()))
                    .startHour(integerToString(schedule.getStartHour()))
                    .startMinute(integerToString(schedule.getStartMinute()))
                    .duration(integerToString(schedule.getDuration()))
                    .build();

            configShutdownSchedules.add(configShutdownSchedule);
        }

        getDeviceConfig().setConfigShutdownSchedules(configShutdownSchedules);
    }

    /**
     * Converts smart loads, whose index arrives as text rather than as an Integer.
     */
    private void configureSmartLoads(
            List<SmartLoad> smartLoads) {
        if (smartLoads == null || smartLoads.isEmpty()) {
            return;
        }

        List<ConfigSmartLoad> configSmartLoads = new ArrayList<>();

        for (SmartLoad smartLoad : smartLoads) {
            if (smartLoad == null) {
                continue;
            }

            String load = smartLoad.getLoad();
            // A null load maps to index 0; otherwise the text is parsed, so "3" gives 3, while
            // "abc" or " 3" makes Integer.parseInt throw NumberFormatException before any range
            // check.
            Integer loadIndex = (load == null) ? 0 : Integer.parseInt(load);
            // Testing load rather than loadIndex keeps the null-to-0 default from being rejected;
            // "0" or "-1" parse successfully and then throw here.
            if (load != null && loadIndex < 1) {
                throw new IllegalArgumentException(
                        "Invalid index " + loadIndex + " for smart load " + smartLoad);
            }

            // The connection and shutdown flags go through the bit-value conversion; the hash is
            // stored under serverHash and the username under userName.
            ConfigSmartLoad configSmartLoad = ConfigSmartLoad.builder()
                    .loadIndex(loadIndex)
                    .enable(booleanToBitValue(smartLoad.getEnable()))
                    .name(smartLoad.getName())
                    .group(smartLoad.getGroup())
                    .shutdownDelay(integerToString(smartLoad.getShutdownDelay()))
                    .address(smartLoad.getAddress())
                    .method(smartLoad.getMethod())
                    .userName(smartLoad.getUsername())
                    .serverHash(smartLoad.getHash())
                    .command(smartLoad.getCommand())
                    .verifyConnection(booleanToBitValue(smartLoad.getVerifyConnection()))
                    .manualShutdown(booleanToBitValue(smartLoad.getManualShutdown()))
                    .build();

            configSmartLoads.add(configSmartLoad);
        }

        // As with the other lists, replacement happens only after every entry has converted
        // without throwing.
        getDeviceConfig().setConfigSmartLoads(configSmartLoads);
    }

}
