package com.cytatix.configuration.es2p;

import com.cytatix.model.configuration.es2p.Es2pConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates the ES2P date/time payload from the YAML configuration.
 *
 * <p>The payload carries the mode, timezone, NTP server, NTP update interval,
 * date and time. In auto mode it also sets {@code ntpUpdateNow=1}.
 */
public class Es2pDateTimeConfigurationGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(Es2pDateTimeConfigurationGenerator.class);

    /** Minimum ES2 firmware version that supports setting the date/time. */
    public static final String MIN_FIRMWARE_VERSION = "1.13.11";

    private static final String MODE_AUTO = "auto";

    /** The "ntpUpdateNow" value that makes the switch sync from the NTP server now. */
    private static final int NTP_UPDATE_NOW = 1;

    /** Generates the list of date/time payloads to send to the switch. */
    public List<Es2pConfigPayload> generate(Es2pConfiguration configuration) {
        List<Es2pConfigPayload> payloads = new ArrayList<>();

        Es2pConfiguration.DateTimeConfiguration dateTime = configuration.getDateTime();
        if (dateTime == null) {
            LOG.info("No dateTime configuration found in ES2P configuration, skipping datetime");
            return payloads;
        }

        Es2pConfigPayload.Datetime.DatetimeBuilder builder = Es2pConfigPayload.Datetime.builder()
            .mode(dateTime.getMode())
            .timezone(dateTime.getTimezone())
            .ntpServer(dateTime.getNtpServer())
            .ntpUpdateFreq(dateTime.getNtpUpdateFreq())
            .date(dateTime.getDate())
            .time(dateTime.getTime());

        // Auto mode syncs from the NTP server right away.
        if (MODE_AUTO.equalsIgnoreCase(dateTime.getMode())) {
            builder.ntpUpdateNow(NTP_UPDATE_NOW);
        }

        payloads.add(Es2pConfigPayload.builder()
            .datetime(builder.build())
            .build());

        LOG.info("Generated ES2P datetime payload: mode={}", dateTime.getMode());
        return payloads;
    }
}
