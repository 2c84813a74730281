/*
 * Builds one system-info payload for each PDU that carries unit information. The PDU's 1-based
 * index is turned into the device's unit id. PDUs lacking unit information or an index are
 * skipped, and payloads come out in PDU list order, each standing alone.
 */
package com.cytatix.configuration.es2p;

import com.cytatix.model.configuration.es2p.Es2pConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps a canonical {@link Es2pConfiguration} to ES2P system info payloads.
 *
 * <p>One payload per configured unit. The unit id is derived from the canonical
 * config using the rule {@code unit{index - 1}} so a {@code pdu.index} of {@code 1}
 * maps to {@code unit0}.
 */
public class Es2pSystemManagementGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(Es2pSystemManagementGenerator.class);

    /**
     * A null power strip or a null or empty PDU list gives an empty list; otherwise the list has
     * one entry per usable PDU.
     */
    public List<Es2pConfigPayload> generate(Es2pConfiguration configuration) {
        List<Es2pConfigPayload> payloads = new ArrayList<>();
        Es2pConfiguration.PowerStrip powerStrip = configuration.getPowerStrip();
        if (powerStrip == null || powerStrip.getPdus() == null || powerStrip.getPdus().isEmpty()) {
            LOG.info("No PDU unit information found in ES2P configuration, skipping system management");
            return payloads;
        }

        for (Es2pConfiguration.Pdu pdu : powerStrip.getPdus()) {
            Es2pConfiguration.UnitInformation unitInfo = pdu.getUnitInformation();
            // PDUs without unit information are skipped silently, unlike a missing index, which is
            // logged as a warning.
            if (unitInfo == null) {
                continue;
            }
            Integer index = pdu.getIndex();
            if (index == null) {
                LOG.warn("PDU entry missing index, skipping");
                continue;
            }
            // Index 3 becomes "unit2". Name, contact name and location are copied as given, nulls
            // included.
            String unitId = "unit" + (index - 1);
            Es2pConfigPayload payload = Es2pConfigPayload.builder()
                    .systemInfo(Es2pConfigPayload.SystemInfo.builder()
                            .unit(unitId)
                            .deviceName(unitInfo.getName())
                            .contactName(unitInfo.getContactName())
                            .location(unitInfo.getLocation())
                            .build())
                    .build();
            LOG.info("Generated ES2P systemInfo payload for {}: deviceName={}, contactName={}, location={}",
                    unitId, unitInfo.getName(), unitInfo.getContactName(), unitInfo.getLocation());
            payloads.add(payload);
        }
        return payloads;
    }
}
