/*
 * Flattens each PDU's threshold values into id/type/value items and splits them into payloads of
 * at most BATCH_SIZE items. For each PDU with an index, five helpers append to one list in a fixed
 * order: device, phase, bank, outlet, then sensor. Because the list is rebuilt per PDU, a batch
 * never mixes units. addItem drops null values and formats numbers with one decimal, while sensor
 * values are written with String.valueOf.
 */
package com.cytatix.configuration.es2p;

import com.cytatix.model.configuration.es2p.Es2pConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps threshold data from canonical {@link Es2pConfiguration} PDU data to
 * ES2P threshold payloads.
 *
 * <p>Thresholds are split into separate payloads of at most {@link #BATCH_SIZE} items.
 */
public class Es2pThresholdConfigurationGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(Es2pThresholdConfigurationGenerator.class);

    /**
     * Upper bound of items per payload. For example, 12 items for one unit give payloads of 5, 5
     * and 2.
     */
    static final int BATCH_SIZE = 5;

    /**
     * Returns payloads grouped by PDU in list order. Absent power strip or PDU data gives an empty
     * list.
     */
    public List<Es2pConfigPayload> generate(Es2pConfiguration configuration) {
        List<Es2pConfigPayload> payloads = new ArrayList<>();
        Es2pConfiguration.PowerStrip powerStrip = configuration.getPowerStrip();
        if (powerStrip == null || powerStrip.getPdus() == null || powerStrip.getPdus().isEmpty()) {
            LOG.info("No PDU threshold data found in ES2P configuration, skipping thresholds");
            return payloads;
        }

        for (Es2pConfiguration.Pdu pdu : powerStrip.getPdus()) {
            Integer index = pdu.getIndex();
            if (index == null) {
                LOG.warn("PDU entry missing index, skipping thresholds");
                continue;
            }
            // Same rule as the system management payloads: index 1 becomes "unit0".
            String unitId = "unit" + (index - 1);

            // A new list per PDU keeps batches from spanning two units.
            List<Es2pConfigPayload.ThresholdItem> items = new ArrayList<>();
            addDeviceThresholds(items, unitId, pdu);
            addPhaseThresholds(items, unitId, pdu);
            addBankThresholds(items, unitId, pdu);
            addOutletThresholds(items, unitId, pdu);
            addSensorThresholds(items, unitId, pdu);

            // A PDU with no usable thresholds contributes no payload at all.
            if (items.isEmpty()) {
                LOG.info("No threshold items generated for ES2P {}, skipping", unitId);
                continue;
            }

            // Batch items into payloads of at most BATCH_SIZE items
            for (int i = 0; i < items.size(); i += BATCH_SIZE) {
                // subList is only a view onto items, so each batch is copied into its own list
                // before going into a payload. With 12 items, the last pass has i=10 and takes
                // subList(10, 12).
                List<Es2pConfigPayload.ThresholdItem> batch = items.subList(i, Math.min(i + BATCH_SIZE, items.size()));
                Es2pConfigPayload payload = Es2pConfigPayload.builder()
                        .thresholds(new ArrayList<>(batch))
                        .build();
                payloads.add(payload);
            }
            // The logged count is the batch count: ceil(12 / 5.0) gives 3.
            LOG.info("Generated {} threshold payload(s) with {} item(s) for ES2P {}",
                    (int) Math.ceil(items.size() / (double) BATCH_SIZE), items.size(), unitId);
        }
        return payloads;
    }

    private void addDeviceThresholds(List<Es2pConfigPayload.ThresholdItem> items, String unitId,
                                      Es2pConfiguration.Pdu pdu) {
        // All device items share this id, e.g. "threshold/unit0/device", and differ only by type.
        String id = "threshold/" + unitId + "/device";

        Es2pConfiguration.ThresholdPair load = pdu.getDeviceLoadThresholds();
        // A null pair skips both of its items; inside a pair, addItem drops each null value on its
        // own.
        if (load != null) {
            addItem(items, id, "load_upper_critical", load.getHighCritical());
            addItem(items, id, "load_lower_warning", load.getLowWarning());
        }

        Es2pConfiguration.ThresholdPair freq = pdu.getDeviceFrequencyThresholds();
        if (freq != null) {
            addItem(items, id, "freq_upper_critical", freq.getHighCritical());
            addItem(items, id, "freq_lower_critical", freq.getLowWarning());
        }
    }

    private void addPhaseThresholds(List<Es2pConfigPayload.ThresholdItem> items, String unitId,
                                     Es2pConfiguration.Pdu pdu) {
        if (pdu.getPhaseCurrentThresholds() != null) {
            // Phase entries without an index are skipped. Current and voltage items for one phase
            // share an id such as "threshold/unit0/phase1" and are told apart by type. All current
            // items are appended before any voltage item.
            for (Es2pConfiguration.IndexedThresholdPair phase : pdu.getPhaseCurrentThresholds()) {
                if (phase.getIndex() == null) {
                    continue;
                }
                String id = "threshold/" + unitId + "/phase" + phase.getIndex();
                addItem(items, id, "current_upper_critical", phase.getHighCritical());
                addItem(items, id, "current_lower_warning", phase.getLowWarning());
            }
        }

        if (pdu.getPhaseVoltageThresholds() != null) {
            for (Es2pConfiguration.IndexedThresholdPair phase : pdu.getPhaseVoltageThresholds()) {
                if (phase.getIndex() == null) {
                    continue;
                }
                String id = "threshold/" + unitId + "/phase" + phase.getIndex();
                addItem(items, id, "voltage_upper_critical", phase.getHighCritical());
                addItem(items, id, "voltage_lower_warning", phase.getLowWarning());
            }
        }
    }

    private void addBankThresholds(List<Es2pConfigPayload.ThresholdItem> items, String unitId,
                                    Es2pConfiguration.Pdu pdu) {
        if (pdu.getBankCurrentThresholds() == null) {
            return;
        }
        // Banks follow the phase pattern, with ids such as "threshold/unit0/bank2". Entries
        // without an index are skipped.
        for (Es2pConfiguration.IndexedThresholdPair bank : pdu.getBankCurrentThresholds()) {
            if (bank.getIndex() == null) {
                continue;
            }
            String id = "threshold/" + unitId + "/bank" + bank.getIndex();
            addItem(items, id, "current_upper_critical", bank.getHighCritical());
            addItem(items, id, "current_lower_warning", bank.getLowWarning());
        }
    }

    private void addOutletThresholds(List<Es2pConfigPayload.ThresholdItem> items, String unitId,
                                      Es2pConfiguration.Pdu pdu) {
        if (pdu.getOutlets() == null) {
            return;
        }
        for (Es2pConfiguration.Outlet outlet : pdu.getOutlets()) {
            if (outlet.getIndex() == null) {
                continue;
            }
            // An outlet without a power threshold adds nothing. Otherwise its id looks like
            // "threshold/unit0/outlet4".
            Es2pConfiguration.ThresholdPair threshold = outlet.getOutletPowerThreshold();
            if (threshold == null) {
                continue;
            }
            String id = "threshold/" + unitId + "/outlet" + outlet.getIndex();
            addItem(items, id, "load_upper_critical", threshold.getHighCritical());
            addItem(items, id, "load_lower_warning", threshold.getLowWarning());
        }
    }

    private void addSensorThresholds(List<Es2pConfigPayload.ThresholdItem> items, String unitId,
                                      Es2pConfiguration.Pdu pdu) {
        if (pdu.getExternalSensors() == null) {
            return;
        }
        for (Es2pConfiguration.ExternalSensor sensor : pdu.getExternalSensors()) {
            if (sensor.getIndex() == null) {
                continue;
            }
            // Unboxed only after the null check above.
            int idx = sensor.getIndex();

            // Temperature and humidity use separate id prefixes, "temp" and "hum", with the sensor
            // index, and are added directly. Their values therefore skip the one-decimal
            // formatting done in addItem.
            if (sensor.getTemperatureUpperCritical() != null) {
                items.add(Es2pConfigPayload.ThresholdItem.builder()
                        .id("threshold/" + unitId + "/temp" + idx)
                        .type("temperature_upper_critical")
                        .value(String.valueOf(sensor.getTemperatureUpperCritical()))
                        .build());
            }

            if (sensor.getHumidityLowerCritical() != null) {
                items.add(Es2pConfigPayload.ThresholdItem.builder()
                        .id("threshold/" + unitId + "/hum" + idx)
                        .type("humidity_lower_critical")
                        .value(String.valueOf(sensor.getHumidityLowerCritical()))
                        .build());
            }
        }
    }

    /**
     * Null values are dropped, so absent thresholds produce no item. Other values are formatted
     * with "%.1f" in Locale.ROOT, which always gives a '.' decimal point. For example, 16 becomes
     * "16.0" and 12.34 becomes "12.3".
     */
    private void addItem(List<Es2pConfigPayload.ThresholdItem> items, String id,
                          String type, Number value) {
        if (value == null) {
            return;
        }
        items.add(Es2pConfigPayload.ThresholdItem.builder()
                .id(id)
                .type(type)
                .value(String.format(Locale.ROOT, "%.1f", value.doubleValue()))
                .build());
    }
}
