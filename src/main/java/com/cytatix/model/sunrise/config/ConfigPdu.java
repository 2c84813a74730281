/*
 * Gathers every configuration part of one PDU, keyed by a final index, into one Lombok data object
 * with accessors, equals and hashCode.
 */
package com.cytatix.model.sunrise.config;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
@AllArgsConstructor
public class ConfigPdu {
	/**
	 * The only argument of the required-args constructor; being final, it gets no setter.
	 */
	private final int index;
	private ConfigPduMeter configPduMeter;
	/**
	 * Lists start empty when built from the index alone; the all-args constructor replaces them
	 * with whatever it is given.
	 */
	private List<ConfigPhaseMeter> configPhaseMeters = new ArrayList<>();
	private List<ConfigGroupMeter> configGroupMeters = new ArrayList<>();
	private List<ConfigOutlet> configOutlets = new ArrayList<>();
	private List<ConfigOutletInfo> configOutletInfos = new ArrayList<>();
	private List<ConfigOutletControlThreshold> configOutletControlThresholds = new ArrayList<>();
	private List<ConfigEnvSensor> configTemperatureSensors = new ArrayList<>();
	private List<ConfigEnvSensor> configHumiditySensors = new ArrayList<>();
	private List<ConfigDoorSensor> configDoorSensors = new ArrayList<>();
	private List<ConfigHandleSensor> configHandleSensors = new ArrayList<>();
	private ConfigPanelLocation configPanelLocation;
}
