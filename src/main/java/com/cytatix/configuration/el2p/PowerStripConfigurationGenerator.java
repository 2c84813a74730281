/*
 * Applies the power-strip section of an El2p configuration request to a SunriseConfig device
 * configuration, editing that configuration in place instead of returning a result.
 * generateConfiguration walks each requested PDU and finds the ConfigPdu with the same index that
 * the device configuration already holds. It then passes both to private helpers that fill
 * thresholds, panel location, phase and group meters, outlets and external sensors. Unit names and
 * rack locations are gathered across PDUs and assigned as device-wide lists after the loop,
 * followed by rack access control and the shared outlet-control settings. A bad index or an
 * unmatched sensor name stops the run with an exception, and whatever was written before that
 * point stays in place.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigAccessCard;
import com.cytatix.model.sunrise.config.ConfigBeacon;
import com.cytatix.model.sunrise.config.ConfigDoorSensor;
import com.cytatix.model.sunrise.config.ConfigEnvSensor;
import com.cytatix.model.sunrise.config.ConfigGroupMeter;
import com.cytatix.model.sunrise.config.ConfigHandleSensor;
import com.cytatix.model.sunrise.config.ConfigKeypadSetting;
import com.cytatix.model.sunrise.config.ConfigLED;
import com.cytatix.model.sunrise.config.ConfigOutlet;
import com.cytatix.model.sunrise.config.ConfigOutletControlThreshold;
import com.cytatix.model.sunrise.config.ConfigOutletInfo;
import com.cytatix.model.sunrise.config.ConfigPanelLocation;
import com.cytatix.model.sunrise.config.ConfigPdu;
import com.cytatix.model.sunrise.config.ConfigPduConfig;
import com.cytatix.model.sunrise.config.ConfigPduMeter;
import com.cytatix.model.sunrise.config.ConfigPhaseMeter;
import com.cytatix.model.sunrise.config.ConfigRackAccess;
import com.cytatix.model.sunrise.config.ConfigRackLocation;
import com.cytatix.model.sunrise.config.ConfigUnitInfo;
import com.cytatix.model.sunrise.config.SunriseConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclass of ConfigurationGenerator whose only public entry point besides the constructor is
 * generateConfiguration; every other method is a private step called from it, and the only field
 * is the static logger.
 */
public class PowerStripConfigurationGenerator extends ConfigurationGenerator {
    private static final Logger LOG = LoggerFactory.getLogger(PowerStripConfigurationGenerator.class);

    /**
     * Both objects go straight to the superclass; generateConfiguration reads them back later
     * through the inherited getConfigRequest and getDeviceConfig.
     */
    public PowerStripConfigurationGenerator(SunriseConfig sunriseConfig, El2pConfiguration el2pConfiguration) {
        super(sunriseConfig, el2pConfiguration);
    }

    /**
     * Works in a fixed order: per-PDU settings, then rack access, then the three ConfigPduConfig
     * values. If the request has no power strip, it logs and returns without touching the device
     * configuration.
     */
    @Override
    public void generateConfiguration() {
        El2pConfiguration.PowerStrip powerStrip = getConfigRequest().getPowerStrip();
        if (powerStrip == null) {
            LOG.info("No power strip info found in config...");
            return;
        }

        // Every later step mutates this one object.
        SunriseConfig deviceConfig = getDeviceConfig();

        // When the PDU list is null or empty, the whole per-PDU block is skipped, so the setters
        // for unit-info and rack-location lists are never called.
        if (powerStrip.getPdus() != null && !powerStrip.getPdus().isEmpty()) {
            List<ConfigPdu> configPdus = deviceConfig.getConfigPdus();
            List<El2pConfiguration.Pdu> pdus = powerStrip.getPdus();

            // These are filled across all PDUs and assigned only once the loop ends, so the device
            // receives one list of each kind that covers every PDU in the request.
            List<ConfigUnitInfo> configUnitInfos = new ArrayList<>();
            List<ConfigRackLocation> configRackLocations = new ArrayList<>();

            for (El2pConfiguration.Pdu pdu : pdus) {
                // A null PDU entry is skipped quietly, but a present PDU with a bad index stops
                // the whole run.
                if (pdu == null) {
                    continue;
                }

                Integer pduIndex = pdu.getIndex();
                // PDU indexes start at 1. A missing, zero or negative index raises
                // IllegalArgumentException before anything is written for this PDU, though PDUs
                // earlier in the list have already been updated.
                if (pduIndex == null || pduIndex < 1) {
                    throw new IllegalArgumentException("Invalid index " + pduIndex + " for pdu " + pdu);
                }

                // The request can only edit PDUs that the device configuration already lists. If
                // none has this index, orElseThrow raises NoSuchElementException. If several share
                // the index, the first in list order is used.
                ConfigPdu configPdu = configPdus.stream()
                        .filter(cp -> cp.getIndex() == pduIndex)
                        .findFirst()
                        .orElseThrow();

                // Each helper writes its own part of configPdu. Panel location, phase meters and
                // group meters are assigned on every call, even when the request gives none. The
                // meter, outlets and sensors are touched only when the request supplies them.
                configureThreshold(pdu, pduIndex, configPdu);
                configurePanelLocation(pdu, pduIndex, configPdu);

                configurePhaseMeter(pdu, pduIndex, configPdu);
                configureGroupMeter(pdu, pduIndex, configPdu);

                configureOutlets(pdu, pduIndex, configPdu);
                configureSensors(pdu, pduIndex, configPdu);

                // A unit-info entry is added only when a name is given, so a PDU without a name
                // has no entry in the final list.
                El2pConfiguration.UnitInformation unitInformation = pdu.getUnitInformation();
                if (unitInformation != null) {
                    if (unitInformation.getName() != null) {
                        ConfigUnitInfo configUnitInfo = new ConfigUnitInfo(pduIndex, unitInformation.getName());
                        configUnitInfos.add(configUnitInfo);
                    }
                }

                // Rack location is copied field by field and keyed by this PDU's index.
                El2pConfiguration.RackLocation rackLocation = pdu.getRackLocation();
                if (rackLocation != null) {
                    ConfigRackLocation configRackLocation = getConfigRackLocation(rackLocation, pduIndex);
                    configRackLocations.add(configRackLocation);
                }
            }

            // Assigned once every PDU has been processed. If an exception aborted the loop,
            // neither list is set.
            deviceConfig.setConfigUnitInfos(configUnitInfos);
            deviceConfig.setConfigRackLocations(configRackLocations);
        }

        // Rack access control applies to the whole device, not to one PDU, so it runs once after
        // the loop.
        El2pConfiguration.RackAccessControl rackAccessControl = powerStrip.getRackAccessControl();
        if (rackAccessControl != null) {
            configureRackAccess(rackAccessControl);
        }

        El2pConfiguration.OutletControl outletControl = powerStrip.getOutletControl();
        if (outletControl != null) {
            // The enabled flag is converted by Utils.booleanStringToStatus and wrapped in a new
            // ConfigPduConfig, which replaces any existing one. This block must run before the two
            // threshold blocks below; in the opposite order, this replacement would discard the
            // threshold values they add.
            String outletControlStatus = Utils.booleanStringToStatus(outletControl.getEnabled());
            ConfigPduConfig outletControlConfig = new ConfigPduConfig(outletControlStatus);
            deviceConfig.setConfigPduConfig(outletControlConfig);
        }

        Integer lowVoltageBreakerDetection = powerStrip.getLowVoltageBreakerDetection();
        if (lowVoltageBreakerDetection != null) {
            // Adds the value to an existing ConfigPduConfig, or otherwise creates one with only
            // the third constructor argument filled. For example, a value of 5 is stored as the
            // string "5".
            ConfigPduConfig outletControlConfig = deviceConfig.getConfigPduConfig();
            if (outletControlConfig == null) {
                outletControlConfig = new ConfigPduConfig(null, null, String.valueOf(lowVoltageBreakerDetection), null);
                deviceConfig.setConfigPduConfig(outletControlConfig);
            } else {
                deviceConfig.getConfigPduConfig().setNoVoltageThreshold(String.valueOf(lowVoltageBreakerDetection));
            }
        }

        Integer outletLoadDetection = powerStrip.getOutletLoadDetection();
        if (outletLoadDetection != null) {
            // Uses the same merge-or-create pattern as the block above, but puts the value in the
            // fourth constructor argument, or sets it through setNoLoadThreshold when a config
            // already exists. When both values are given, the earlier block may create the config
            // and this one then only sets a field on it.
            ConfigPduConfig outletControlConfig = deviceConfig.getConfigPduConfig();
            if (outletControlConfig == null) {
                outletControlConfig = new ConfigPduConfig(null, null, null, String.valueOf(outletLoadDetection));
                deviceConfig.setConfigPduConfig(outletControlConfig);
            } else {
                deviceConfig.getConfigPduConfig().setNoLoadThreshold(String.valueOf(outletLoadDetection));
            }
        }
    }

    /**
     * Copies the six rack fields from the request unchanged; only the PDU index comes from the
     * caller.
     */
    private static ConfigRackLocation getConfigRackLocation(El2pConfiguration.RackLocation rackLocation,
            Integer pduIndex) {
        ConfigRackLocation configRackLocation = new ConfigRackLocation(pduIndex);
        configRackLocation.setRackName(rackLocation.getRackName());
        configRackLocation.setRackHeight(rackLocation.getRackHeight());
        configRackLocation.setRackID(rackLocation.getRackID());
        configRackLocation.setRoomName(rackLocation.getRoomName());
        configRackLocation.setRowPosition(rackLocation.getRowPosition());
        configRackLocation.setRowName(rackLocation.getRowName());
        return configRackLocation;
    }

    /**
     * Always assigns a new panel location, even when the PDU gives none of its fields, so any
     * earlier panel location on configPdu is replaced.
     */
    private static void configurePanelLocation(El2pConfiguration.Pdu pdu, int pduIndex, ConfigPdu configPdu) {
        ConfigPanelLocation panelLocation = getConfigPanelLocation(pduIndex, pdu);
        configPdu.setConfigPanelLocation(panelLocation);
    }

    /**
     * The PDU-level meter is written only when a power threshold or an unbalance-current threshold
     * is present; otherwise configPdu keeps whatever meter it had.
     */
    private static void configureThreshold(El2pConfiguration.Pdu pdu, int pduIndex, ConfigPdu configPdu) {
        El2pConfiguration.PowerThreshold powerThreshold = pdu.getPowerThreshold();
        El2pConfiguration.UnbalanceCurrentThreshold unbalanceCurrentThreshold = pdu.getUnbalanceThreshold();
        if (powerThreshold != null || unbalanceCurrentThreshold != null) {
            ConfigPduMeter pduMeter = getConfigPduMeter(pduIndex, powerThreshold, unbalanceCurrentThreshold);
            configPdu.setConfigPduMeter(pduMeter);
        }
    }

    /**
     * Fills the builder with the PDU index plus core location, power panel name and core unit
     * position; a missing request field goes in as null.
     */
    private static ConfigPanelLocation getConfigPanelLocation(int pduIndex, El2pConfiguration.Pdu pdu) {
        return ConfigPanelLocation.builder()
                .pduIndex(pduIndex)
                .coreLocation(pdu.getCoreLocation())
                .powerPanelName(pdu.getPowerPanelName())
                .coreUPosition(pdu.getCoreUnitPosition())
                .build();
    }

    /**
     * Creates a meter for the PDU index and copies whichever threshold groups are non-null. Active
     * power gets high and low limits at both warning and critical level, while unbalance current
     * gets only the two high limits.
     */
    private static ConfigPduMeter getConfigPduMeter(int pduIndex, El2pConfiguration.PowerThreshold pt,
            El2pConfiguration.UnbalanceCurrentThreshold ut) {
        ConfigPduMeter meter = new ConfigPduMeter(pduIndex);
        if (pt != null) {
            // The explicit null check keeps a missing limit as null, because String.valueOf on a
            // null object returns the text "null". Enable flags are converted by
            // Utils.booleanToBitValue.
            meter.setActivePowerHCL(pt.getHighCritical() == null ? null : String.valueOf(pt.getHighCritical()));
            meter.setActivePowerHCLEnable(Utils.booleanToBitValue(pt.getEnableHighCritical()));
            meter.setActivePowerHWL(pt.getHighWarning() == null ? null : String.valueOf(pt.getHighWarning()));
            meter.setActivePowerHWLEnable(Utils.booleanToBitValue(pt.getEnableHighWarning()));
            meter.setActivePowerLWL(pt.getLowWarning() == null ? null : String.valueOf(pt.getLowWarning()));
            meter.setActivePowerLWLEnable(Utils.booleanToBitValue(pt.getEnableLowWarning()));
            meter.setActivePowerLCL(pt.getLowCritical() == null ? null : String.valueOf(pt.getLowCritical()));
            meter.setActivePowerLCLEnable(Utils.booleanToBitValue(pt.getEnableLowCritical()));
        }
        // Unbalance current has no low limits here, so its low fields stay as the ConfigPduMeter
        // constructor left them.
        if (ut != null) {
            meter.setUnbCurrentHCL(ut.getHighCritical() == null ? null : String.valueOf(ut.getHighCritical()));
            meter.setUnbCurrentHCLEnable(Utils.booleanToBitValue(ut.getEnableHighCritical()));
            meter.setUnbCurrentHWL(ut.getHighWarning() == null ? null : String.valueOf(ut.getHighWarning()));
            meter.setUnbCurrentHWLEnable(Utils.booleanToBitValue(ut.getEnableHighWarning()));
        }
        return meter;
    }

    /**
     * Replaces the phase-meter list on every call, so a PDU with no phase thresholds ends up with
     * an empty list.
     */
    private static void configurePhaseMeter(El2pConfiguration.Pdu pdu, Integer pduIndex, ConfigPdu configPdu) {
        List<ConfigPhaseMeter> configPhaseMeters = getConfigPhaseMeter(pduIndex, pdu);
        configPdu.setConfigPhaseMeters(configPhaseMeters);
    }

    /**
     * Merges four independent threshold lists into one meter per phase index. For example, current
     * thresholds for phase 1 and voltage thresholds for phases 1 and 2 give two meters: phase 1
     * carries current and voltage fields, and phase 2 carries voltage fields only.
     */
    private static List<ConfigPhaseMeter> getConfigPhaseMeter(int pduIndex, El2pConfiguration.Pdu pdu) {
        List<El2pConfiguration.PhaseCurrentThreshold> phaseCurrentThresholds = pdu.getPhaseCurrentThresholds();
        List<El2pConfiguration.PhaseVoltageThreshold> phaseVoltageThresholds = pdu.getPhaseVoltageThresholds();
        List<El2pConfiguration.PhaseActivePowerThreshold> phaseActivePowerThresholds = pdu
                .getPhaseActivePowerThresholds();
        List<El2pConfiguration.PhaseApparentPowerThreshold> phaseApparentPowerThresholds = pdu
                .getPhaseApparentPowerThresholds();
        // phase meters keyed by phase index, shared by all threshold kinds
        Map<Integer, ConfigPhaseMeter> configPhaseMeters = new HashMap<>();

        // Each list is optional, and a null list or null entry is skipped. The four loops fill
        // separate fields, so their order does not change the result. If one list repeats a phase
        // index, the last entry's values overwrite the earlier ones.
        if (phaseCurrentThresholds != null) {
            for (El2pConfiguration.PhaseCurrentThreshold t : phaseCurrentThresholds) {
                if (t == null) {
                    continue;
                }

                Integer currentIndex = t.getIndex();
                // get config phase meter if exists or create new one otherwise
                ConfigPhaseMeter phaseMeter = configPhaseMeters.computeIfAbsent(currentIndex,
                        key -> new ConfigPhaseMeter(pduIndex, key));

                phaseMeter.setLineCurrentHCL(t.getHighCritical() == null ? null : String.valueOf(t.getHighCritical()));
                phaseMeter.setLineCurrentHWL(t.getHighWarning() == null ? null : String.valueOf(t.getHighWarning()));
                phaseMeter.setLineCurrentLCL(t.getLowCritical() == null ? null : String.valueOf(t.getLowCritical()));
                phaseMeter.setLineCurrentLWL(t.getLowWarning() == null ? null : String.valueOf(t.getLowWarning()));
                phaseMeter.setLineCurrentHWLEnable(Utils.booleanToBitValue(t.getEnableHighWarning()));
                phaseMeter.setLineCurrentHCLEnable(Utils.booleanToBitValue(t.getEnableHighCritical()));
                phaseMeter.setLineCurrentLCLEnable(Utils.booleanToBitValue(t.getEnableLowCritical()));
                phaseMeter.setLineCurrentLWLEnable(Utils.booleanToBitValue(t.getEnableLowWarning()));
            }
        }

        // Voltage limits go into the meter that an earlier loop created for this phase, or into a
        // new one if no earlier loop did.
        if (phaseVoltageThresholds != null) {
            for (El2pConfiguration.PhaseVoltageThreshold t : phaseVoltageThresholds) {
                if (t == null) {
                    continue;
                }

                Integer voltageIndex = t.getIndex();
                ConfigPhaseMeter phaseMeter = configPhaseMeters.computeIfAbsent(voltageIndex,
                        key -> new ConfigPhaseMeter(pduIndex, key));

                phaseMeter.setVoltageHCL(t.getHighCritical() == null ? null : String.valueOf(t.getHighCritical()));
                phaseMeter.setVoltageHWL(t.getHighWarning() == null ? null : String.valueOf(t.getHighWarning()));
                phaseMeter.setVoltageLCL(t.getLowCritical() == null ? null : String.valueOf(t.getLowCritical()));
                phaseMeter.setVoltageLWL(t.getLowWarning() == null ? null : String.valueOf(t.getLowWarning()));
                phaseMeter.setVoltageHWLEnable(Utils.booleanToBitValue(t.getEnableHighWarning()));
                phaseMeter.setVoltageHCLEnable(Utils.booleanToBitValue(t.getEnableHighCritical()));
                phaseMeter.setVoltageLCLEnable(Utils.booleanToBitValue(t.getEnableLowCritical()));
                phaseMeter.setVoltageLWLEnable(Utils.booleanToBitValue(t.getEnableLowWarning()));
            }
        }

        // Active power limits use the same lookup, so one phase can carry current, voltage, active
        // and apparent power limits together.
        if (phaseActivePowerThresholds != null) {
            for (El2pConfiguration.PhaseActivePowerThreshold t : phaseActivePowerThresholds) {
                if (t == null) {
                    continue;
                }

                Integer activePowerIndex = t.getIndex();
                ConfigPhaseMeter phaseMeter = configPhaseMeters.computeIfAbsent(activePowerIndex,
                        key -> new ConfigPhaseMeter(pduIndex, key));

                phaseMeter.setActivePowerHCL(t.getHighCritical() == null ? null : String.valueOf(t.getHighCritical()));
                phaseMeter.setActivePowerHWL(t.getHighWarning() == null ? null : String.valueOf(t.getHighWarning()));
                phaseMeter.setActivePowerLCL(t.getLowCritical() == null ? null : String.valueOf(t.getLowCritical()));
                phaseMeter.setActivePowerLWL(t.getLowWarning() == null ? null : String.valueOf(t.getLowWarning()));
                phaseMeter.setActivePowerHWLEnable(Utils.booleanToBitValue(t.getEnableHighWarning()));
                phaseMeter.setActivePowerHCLEnable(Utils.booleanToBitValue(t.getEnableHighCritical()));
                phaseMeter.setActivePowerLCLEnable(Utils.booleanToBitValue(t.getEnableLowCritical()));
                phaseMeter.setActivePowerLWLEnable(Utils.booleanToBitValue(t.getEnableLowWarning()));
            }
        }

        if (phaseApparentPowerThresholds != null) {
            for (El2pConfiguration.PhaseApparentPowerThreshold t : phaseApparentPowerThresholds) {
                if (t == null) {
                    continue;
                }

                Integer apparentPowerIndex = t.getIndex();
                ConfigPhaseMeter phaseMeter = configPhaseMeters.computeIfAbsent(apparentPowerIndex,
                        key -> new ConfigPhaseMeter(pduIndex, key));

                phaseMeter.setAppPowerHCL(t.getHighCritical() == null ? null : String.valueOf(t.getHighCritical()));
                phaseMeter.setAppPowerHWL(t.getHighWarning() == null ? null : String.valueOf(t.getHighWarning()));
                phaseMeter.setAppPowerLCL(t.getLowCritical() == null ? null : String.valueOf(t.getLowCritical()));
                phaseMeter.setAppPowerLWL(t.getLowWarning() == null ? null : String.valueOf(t.getLowWarning()));
                phaseMeter.setAppPowerHWLEnable(Utils.booleanToBitValue(t.getEnableHighWarning()));
                phaseMeter.setAppPowerHCLEnable(Utils.booleanToBitValue(t.getEnableHighCritical()));
                phaseMeter.setAppPowerLCLEnable(Utils.booleanToBitValue(t.getEnableLowCritical()));
                phaseMeter.setAppPowerLWLEnable(Utils.booleanToBitValue(t.getEnableLowWarning()));
            }
        }

        // The meters come out in HashMap iteration order, which is not guaranteed to follow phase
        // index order.
        return new ArrayList<>(configPhaseMeters.values());
    }

    /**
     * Like the phase meters, the group-meter list is replaced on every call, and it is empty when
     * the PDU has no breakers.
     */
    private static void configureGroupMeter(El2pConfiguration.Pdu pdu, Integer pduIndex, ConfigPdu configPdu) {
        List<ConfigGroupMeter> groupMeters = getConfigGroupMeters(pduIndex, pdu);
        configPdu.setConfigGroupMeters(groupMeters);
    }

    /**
     * Builds one group meter for each non-null breaker, in list order, keyed by the PDU index and
     * the breaker's own index. The name is copied even when the breaker has no current threshold.
     */
    private static List<ConfigGroupMeter> getConfigGroupMeters(int pduIndex, El2pConfiguration.Pdu pdu) {
        ArrayList<El2pConfiguration.Breaker> breakers = pdu.getBreakers();
        if (breakers == null || breakers.isEmpty()) {
            // Collections.emptyList is immutable, so nothing can later be added to the list
            // returned here.
            return Collections.emptyList();
        }

        List<ConfigGroupMeter> configGroupMeters = new ArrayList<>();

        for (El2pConfiguration.Breaker b : breakers) {
            if (b == null) {
                continue;
            }

            ConfigGroupMeter groupMeter = new ConfigGroupMeter(pduIndex, b.getIndex());
            groupMeter.setName(b.getName());

            El2pConfiguration.BreakerCurrentThreshold breakerCurrentThreshold = b.getBreakerCurrentThreshold();
            // A breaker without a current threshold still yields a group meter, carrying only its
            // indexes and name.
            if (breakerCurrentThreshold != null) {
                groupMeter.setCurrentHCL(breakerCurrentThreshold.getHighCritical() == null ? null
                        : String.valueOf(breakerCurrentThreshold.getHighCritical()));
                groupMeter.setCurrentHCLEnable(Utils.booleanToBitValue(breakerCurrentThreshold.getEnableHighCritical()));
                groupMeter.setCurrentHWL(breakerCurrentThreshold.getHighWarning() == null ? null
                        : String.valueOf(breakerCurrentThreshold.getHighWarning()));
                groupMeter.setCurrentHWLEnable(Utils.booleanToBitValue(breakerCurrentThreshold.getEnableHighWarning()));
                groupMeter.setCurrentLCL(breakerCurrentThreshold.getLowCritical() == null ? null
                        : String.valueOf(breakerCurrentThreshold.getLowCritical()));
                groupMeter.setCurrentLCLEnable(Utils.booleanToBitValue(breakerCurrentThreshold.getEnableLowCritical()));
                groupMeter.setCurrentLWL(breakerCurrentThreshold.getLowWarning() == null ? null
                        : String.valueOf(breakerCurrentThreshold.getLowWarning()));
                groupMeter.setCurrentLWLEnable(Utils.booleanToBitValue(breakerCurrentThreshold.getEnableLowWarning()));
            }

            configGroupMeters.add(groupMeter);
        }

        return configGroupMeters;
    }

    /**
     * Turns each outlet into up to three records: a name record always, a control-threshold record
     * when outlet configuration is present, and an active-power record when a power threshold is
     * present. A null or empty outlet list returns before configPdu is touched.
     */
    private static void configureOutlets(El2pConfiguration.Pdu pdu, int pduIndex, ConfigPdu configPdu) {
        List<El2pConfiguration.Outlet> outlets = pdu.getOutlets();
        if (outlets == null || outlets.isEmpty()) {
            return;
        }

        List<ConfigOutlet> configOutlets = new ArrayList<>();
        List<ConfigOutletInfo> configOutletInfos = new ArrayList<>();
        List<ConfigOutletControlThreshold> configOutletControlThresholds = new ArrayList<>();

        for (El2pConfiguration.Outlet outlet : outlets) {
            if (outlet == null) {
                continue;
            }

            Integer outletIndex = outlet.getIndex();
            // Outlet indexes also start at 1, and a bad index aborts the whole run with
            // IllegalArgumentException.
            if (outletIndex == null || outletIndex < 1) {
                throw new IllegalArgumentException("Invalid index " + outletIndex + " for outlet " + outlet);
            }

            // Every valid outlet gets a name record, even when its name is null.
            ConfigOutletInfo info = new ConfigOutletInfo(pduIndex, outletIndex, outlet.getName());
            configOutletInfos.add(info);

            El2pConfiguration.OutletConfiguration oc = outlet.getOutletConfiguration();
            if (oc != null) {
                // Delays, reboot duration and the two sequence values are stored as strings, with
                // nulls kept as null. The startup state is passed through unchanged.
                ConfigOutletControlThreshold threshold = ConfigOutletControlThreshold.builder()
                        .outletIndex(outletIndex)
                        .pduIndex(pduIndex)
                        .delayOn(oc.getOnDelay() == null ? null : String.valueOf(oc.getOnDelay()))
                        .delayOff(oc.getOffDelay() == null ? null : String.valueOf(oc.getOffDelay()))
                        .powerOnState(oc.getStateOnStartup())
                        .rebootDuration(oc.getRebootDelay() == null ? null : String.valueOf(oc.getRebootDelay()))
                        .sequenceNum(oc.getSequenceNum() == null ? null : String.valueOf(oc.getSequenceNum()))
                        .delaySequenceOn(
                                oc.getDelaySequenceOn() == null ? null : String.valueOf(oc.getDelaySequenceOn()))
                        .build();
                configOutletControlThresholds.add(threshold);
            }

            El2pConfiguration.OutletPowerThreshold opt = outlet.getOutletPowerThreshold();
            if (opt != null) {
                // Holds the outlet's active-power limits at high and low warning and critical
                // level, plus the converted enable flags.
                ConfigOutlet configOutlet = ConfigOutlet.builder()
                        .pduIndex(pduIndex)
                        .outletIndex(outletIndex)
                        .activePowerHCL(opt.getHighCritical() == null ? null : String.valueOf(opt.getHighCritical()))
                        .activePowerHCLEnable(Utils.booleanToBitValue(opt.getEnableHighCritical()))
                        .activePowerHWL(opt.getHighWarning() == null ? null : String.valueOf(opt.getHighWarning()))
                        .activePowerHWLEnable(Utils.booleanToBitValue(opt.getEnableHighWarning()))
                        .activePowerLWL(opt.getLowWarning() == null ? null : String.valueOf(opt.getLowWarning()))
                        .activePowerLWLEnable(Utils.booleanToBitValue(opt.getEnableLowWarning()))
                        .activePowerLCL(opt.getLowCritical() == null ? null : String.valueOf(opt.getLowCritical()))
                        .activePowerLCLEnable(Utils.booleanToBitValue(opt.getEnableLowCritical()))
                        .build();

                configOutlets.add(configOutlet);
            }

            // The three lists are assigned inside the loop, so configPdu holds the same list
            // objects throughout and later additions appear in them. If every outlet entry is
            // null, they are never assigned.
            configPdu.setConfigOutlets(configOutlets);
            configPdu.setConfigOutletInfos(configOutletInfos);
            configPdu.setConfigOutletControlThresholds(configOutletControlThresholds);
        }
    }

    /**
     * Applies device-wide rack access settings. A request to clear access cards takes priority:
     * the method writes delete entries and returns, so keypad, rack access, beacon and LED
     * settings in the same request are not applied.
     */
    private void configureRackAccess(El2pConfiguration.RackAccessControl rackAccessControl) {
        SunriseConfig deviceConfig = getDeviceConfig();

        // The table name is compared ignoring case, so "accessCards" and "ACCESSCARDS" both
        // trigger the clear.
        if (rackAccessControl.getClearTables() != null
                && rackAccessControl.getClearTables().stream().anyMatch(e -> e.equalsIgnoreCase("accessCards"))) {
            List<ConfigAccessCard> configCards = new ArrayList<>();
            // Writes 200 entries with indexes 0 to 199, each carrying deleteUser "1" and no card
            // data.
            for (int i = 0; i < 200; i++) {
                ConfigAccessCard configCard = ConfigAccessCard.builder().index(i).deleteUser("1").build();
                configCards.add(configCard);
            }
            deviceConfig.setConfigAccessCards(configCards);
            return;
        }

        // A null card list leaves the stored access cards alone, while an empty list still
        // produces 200 delete entries.
        List<El2pConfiguration.Card> cards = rackAccessControl.getAccessCards();
        if (cards != null) {
            List<ConfigAccessCard> configCards = new ArrayList<>();
            // Card slots are zero-based and follow the card's position in the list.
            for (int i = 0; i < cards.size(); i++) {
                El2pConfiguration.Card card = cards.get(i);

                ConfigAccessCard configCard = ConfigAccessCard.builder()
                        .index(i)
                        .cardId(card.getCardID())
                        .username(card.getUsername())
                        .pin(card.getPin())
                        .tempUser(Utils.booleanToBitValue(card.getTempUser()))
                        .startTime(card.getStartTime())
                        .cardAisle(card.getCardAisle())
                        .expireTime(card.getExpireTime())
                        .build();
                configCards.add(configCard);
            }

            // Pads the remaining slots with delete entries, so the list reaches 200 whenever fewer
            // cards are given. For example, 3 cards fill slots 0 to 2 and slots 3 to 199 are
            // deleted. With more than 200 cards this loop does nothing and every card is kept.
            for (int i = cards.size(); i < 200; i++) {
                ConfigAccessCard configCard = ConfigAccessCard.builder().index(i).deleteUser("1").build();
                configCards.add(configCard);
            }

            deviceConfig.setConfigAccessCards(configCards);
        }

        El2pConfiguration.KeypadSetting ks = rackAccessControl.getKeypadSettings();
        if (ks != null) {
            // Only the pin length and the hide-pin flag are copied; the pin length becomes a
            // string, with null kept as null.
            ConfigKeypadSetting configKeypadSetting = new ConfigKeypadSetting();
            configKeypadSetting.setPinLength(ks.getPinLength() == null ? null : String.valueOf(ks.getPinLength()));
            configKeypadSetting.setHidePinCode(Utils.booleanToBitValue(ks.getHidePinCode()));

            deviceConfig.setConfigKeypadSetting(configKeypadSetting);
        }

        El2pConfiguration.RackAccessSettings ras = rackAccessControl.getRackAccessSettings();
        if (ras != null) {
            // Replaces the device's rack access record with one built entirely from the request.
            ConfigRackAccess configRackAccess = getConfigRackAccess(ras);

            deviceConfig.setConfigRackAccess(configRackAccess);
        }

        El2pConfiguration.BeaconSetting beaconSetting = rackAccessControl.getBeaconSetting();
        if (beaconSetting != null) {
            // Beacon color and function are copied as given.
            ConfigBeacon configBeacon = new ConfigBeacon();
            configBeacon.setBeaconColor(beaconSetting.getColor());
            configBeacon.setBeaconFunction(beaconSetting.getFunction());

            deviceConfig.setConfigBeacon(configBeacon);
        }

        El2pConfiguration.LEDSetting ledSetting = rackAccessControl.getLedSetting();
        // Only the LED color is taken from the request.
        if (ledSetting != null) {
            ConfigLED configLED = new ConfigLED(ledSetting.getColor());

            deviceConfig.setConfigLED(configLED);
        }
    }

    /**
     * Copies aisle control directly and stores the work mode as the auth mode. The three time
     * values become strings, and any missing one stays null.
     */
    private static ConfigRackAccess getConfigRackAccess(El2pConfiguration.RackAccessSettings ras) {
        ConfigRackAccess configRackAccess = new ConfigRackAccess();
        configRackAccess.setAisleControl(ras.getAisleControl());
        configRackAccess
                .setAutoLockTime(ras.getAutoLockTime() == null ? null : String.valueOf(ras.getAutoLockTime()));
        configRackAccess.setDoorOpenTime(ras.getDoorOpenTime() == null ? null : String.valueOf(ras.getDoorOpenTime()));
        configRackAccess.setMaxDoorOpenTime(
                ras.getMaxDoorOpenTime() == null ? null : String.valueOf(ras.getMaxDoorOpenTime()));
        configRackAccess.setAuthMode(ras.getWorkMode());
        return configRackAccess;
    }

    /**
     * Handles the four external sensor kinds independently, each only when its list is present.
     * Temperature, humidity and handle sensors update records already held by configPdu, while
     * door sensors replace the door-sensor list with new records.
     */
    private void configureSensors(El2pConfiguration.Pdu pdu, int pduIndex, ConfigPdu configPdu) {
        El2pConfiguration.ExternalSensors externalSensors = pdu.getExternalSensors();
        if (externalSensors == null) {
            return;
        }

        List<El2pConfiguration.TemperatureSensor> temperatureSensors = externalSensors.getTemperatureSensors();
        if (temperatureSensors != null) {
            List<ConfigEnvSensor> configTemperatureSensors = getConfigTemperatureSensors(pduIndex,
                    temperatureSensors,
                    configPdu.getConfigTemperatureSensors());
            configPdu.setConfigTemperatureSensors(configTemperatureSensors);
        }

        List<El2pConfiguration.HumiditySensor> humiditySensors = externalSensors.getHumiditySensors();
        if (humiditySensors != null) {
            List<ConfigEnvSensor> configHumiditySensors = getConfigHumiditySensors(pduIndex, humiditySensors,
                    configPdu.getConfigHumiditySensors());
            configPdu.setConfigHumiditySensors(configHumiditySensors);
        }

        List<El2pConfiguration.DoorSensor> doorSensors = externalSensors.getDoorSensors();
        if (doorSensors != null) {
            List<ConfigDoorSensor> configDoorSensors = getConfigDoorSensors(pduIndex, doorSensors);
            configPdu.setConfigDoorSensors(configDoorSensors);
        }

        List<El2pConfiguration.HandleSensor> handleSensors = externalSensors.getHandleSensors();
        if (handleSensors != null) {
            List<ConfigHandleSensor> configHandleSensors = getConfigHandleSensors(handleSensors,
                    configPdu.getConfigHandleSensors());
            configPdu.setConfigHandleSensors(configHandleSensors);
        }
    }

    /**
     * Updates existing handle sensors in place. Each device record looks for a request entry with
     * the same sensor index and, if one is found, takes its name, alarm string, alarm enable,
     * alarm level and harness. Records with no match are left unchanged, request entries that
     * match no record are ignored, and the same list object is returned.
     */
    private List<ConfigHandleSensor> getConfigHandleSensors(List<El2pConfiguration.HandleSensor> handleSensors,
            List<ConfigHandleSensor> configHandleSensors) {
        configHandleSensors.forEach(configHandleSensor -> {
            if (handleSensors == null) {
                return;
            }

            // findAny gives no promise about which entry is used when several request entries
            // share an index.
            handleSensors.stream()
                    .filter(h -> configHandleSensor.getSensorIndex() == h.getIndex())
                    .findAny().ifPresent(
                            h -> {
                                configHandleSensor.setName(h.getAcuName());
                                configHandleSensor.setAlarmString(h.getAlarmString());
                                configHandleSensor.setAlarmEnable(
                                        Utils.booleanToBitValue(h.getEnableAlarmState()));
                                configHandleSensor.setAlarmLevelCfg(h.getAlarmLevelCfg());
                                configHandleSensor.setHarness(h.getHarness());
                            });
        });
        return configHandleSensors;
    }

    /**
     * Builds a new door-sensor list with one record per request entry, in order, so the caller's
     * setter replaces the door sensors configPdu held before. The request's alarm state goes into
     * the alarm string field.
     */
    private static List<ConfigDoorSensor> getConfigDoorSensors(int pduIndex,
            List<El2pConfiguration.DoorSensor> doorSensors) {
        List<ConfigDoorSensor> configDoorSensors = new ArrayList<>();
        for (El2pConfiguration.DoorSensor doorSensor : doorSensors) {
            ConfigDoorSensor configDoorSensor = ConfigDoorSensor.builder()
                    .pduIndex(pduIndex)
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
     * Updates existing temperature records instead of creating new ones. Each request sensor is
     * matched by its default name against the current record names and must match exactly one
     * record. That record then receives the PDU index, the new name and the thresholds. No match,
     * or more than one, raises IllegalArgumentException.
     */
    private static List<ConfigEnvSensor> getConfigTemperatureSensors(int pduIndex,
            List<El2pConfiguration.TemperatureSensor> envSensors, List<ConfigEnvSensor> configEnvSensors) {
        for (El2pConfiguration.TemperatureSensor sensor : envSensors) {
            if (sensor == null) {
                continue;
            }

            String defaultName = sensor.getDefaultName();
            List<ConfigEnvSensor> matchedConfigSensors = matchConfigEnvSensor(defaultName, configEnvSensors);
            // Once a record has been renamed to its configure name, it no longer matches its
            // default name. A second request entry with the same default name therefore finds
            // nothing and fails, unless the configure name equals the default name.
            if (matchedConfigSensors.isEmpty()) {
                throw new IllegalArgumentException("No temperature sensor found with name " + defaultName);
            }

            if (matchedConfigSensors.size() > 1) {
                throw new IllegalArgumentException("Multiple temperature sensors found with name " + defaultName);
            }

            ConfigEnvSensor matched = matchedConfigSensors.get(0);
            if (matched != null) {
                matched.setPduIndex(pduIndex);
                // The record's name is overwritten here, so every later lookup in this list sees
                // the new name.
                matched.setName(sensor.getConfigureName());
                matched.setHighCriticalThreshold(
                        sensor.getHighCritical() == null ? null : String.valueOf(sensor.getHighCritical()));
                matched.setHighCriticalEnable(Utils.booleanToBitValue(sensor.getEnableHighCritical()));
                matched.setLowCriticalThreshold(
                        sensor.getLowCritical() == null ? null : String.valueOf(sensor.getLowCritical()));
                matched.setLowCriticalEnable(Utils.booleanToBitValue(sensor.getEnableLowCritical()));
                matched.setHighWarningThreshold(
                        sensor.getHighWarning() == null ? null : String.valueOf(sensor.getHighWarning()));
                matched.setHighWarningEnable(Utils.booleanToBitValue(sensor.getEnableHighWarning()));
                matched.setLowWarningThreshold(
                        sensor.getLowWarning() == null ? null : String.valueOf(sensor.getLowWarning()));
                matched.setLowWarningEnable(Utils.booleanToBitValue(sensor.getEnableLowWarning()));
            }
        }
        return configEnvSensors;
    }

    /**
     * Follows the same matching and update rules as the temperature sensors, applied to the
     * humidity list held by configPdu.
     */
    private static List<ConfigEnvSensor> getConfigHumiditySensors(int pduIndex,
            List<El2pConfiguration.HumiditySensor> humiditySensors, List<ConfigEnvSensor> configEnvSensors) {
        for (El2pConfiguration.HumiditySensor sensor : humiditySensors) {
            if (sensor == null) {
                continue;
            }

            String defaultName = sensor.getDefaultName();
            List<ConfigEnvSensor> matchedConfigSensors = matchConfigEnvSensor(defaultName, configEnvSensors);
            if (matchedConfigSensors.isEmpty()) {
                throw new IllegalArgumentException("No humidity sensor found with name " + defaultName);
            }

            if (matchedConfigSensors.size() > 1) {
                throw new IllegalArgumentException("Multiple humidity sensors found with name " + defaultName);
            }

            ConfigEnvSensor matched = matchedConfigSensors.get(0);
            if (matched != null) {
                matched.setPduIndex(pduIndex);
                matched.setName(sensor.getConfigureName());
                matched.setHighCriticalThreshold(
                        sensor.getHighCritical() == null ? null : String.valueOf(sensor.getHighCritical()));
                matched.setHighCriticalEnable(Utils.booleanToBitValue(sensor.getEnableHighCritical()));
                matched.setLowCriticalThreshold(
                        sensor.getLowCritical() == null ? null : String.valueOf(sensor.getLowCritical()));
                matched.setLowCriticalEnable(Utils.booleanToBitValue(sensor.getEnableLowCritical()));
                matched.setHighWarningThreshold(
                        sensor.getHighWarning() == null ? null : String.valueOf(sensor.getHighWarning()));
                matched.setHighWarningEnable(Utils.booleanToBitValue(sensor.getEnableHighWarning()));
                matched.setLowWarningThreshold(
                        sensor.getLowWarning() == null ? null : String.valueOf(sensor.getLowWarning()));
                matched.setLowWarningEnable(Utils.booleanToBitValue(sensor.getEnableLowWarning()));
            }
        }
        return configEnvSensors;
    }

    /**
     * Returns every record whose name equals defaultName exactly, case included; the callers
     * decide what zero or several matches mean.
     */
    private static List<ConfigEnvSensor> matchConfigEnvSensor(String defaultName,
            List<ConfigEnvSensor> configTemperatureSensors) {
        return configTemperatureSensors.stream()
                .filter(configSensor -> configSensor.getName().equals(defaultName))
                .toList();
    }
}
