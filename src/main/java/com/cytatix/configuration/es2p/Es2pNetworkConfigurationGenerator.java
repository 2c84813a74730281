/*
 * Turns the network section of an ES2P configuration into a list holding at most one device
 * payload. Web access, syslog, IPv4, IPv6 and Modbus sub-sections are each checked for null and
 * written into one shared payload builder. A local flag records whether any of them set something,
 * and the builder is built only when it did. Boolean switches are sent as the words "enable" or
 * "disable" via booleanToStatus.
 */
package com.cytatix.configuration.es2p;

import com.cytatix.model.configuration.es2p.Es2pConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps a canonical {@link Es2pConfiguration} to the ES2P network payload.
 *
 * <p>Only sections present in the configuration are included.
 * If network config is missing or no section contributes content, returns an empty list
 * so the caller can skip the network step entirely.
 */
public class Es2pNetworkConfigurationGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(Es2pNetworkConfigurationGenerator.class);
    /**
     * The status words the device payload uses for boolean switches; only booleanToStatus picks
     * between them.
     */
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";

    /**
     * Returns an empty list or a single payload. The configuration itself must be non-null, since
     * getNetwork is called on it directly.
     */
    public List<Es2pConfigPayload> generate(Es2pConfiguration configuration) {
        List<Es2pConfigPayload> payloads = new ArrayList<>();
        Es2pConfiguration.Network network = configuration.getNetwork();
        // A missing network section yields the empty list so the caller can skip the network step.
        if (network == null) {
            LOG.info("No network configuration found in ES2P configuration, skipping network");
            return payloads;
        }

        // One builder is shared by every section below, so all sections end up in the same payload
        // rather than separate ones.
        Es2pConfigPayload.Es2pConfigPayloadBuilder payloadBuilder = Es2pConfigPayload.builder();
        // Set only where a section really adds a field. Without it, an empty builder would still
        // be sent as a payload.
        boolean hasContent = false;

        if (network.getWebAccessConfiguration() != null) {
            Es2pConfiguration.WebAccessConfiguration webAccess = network.getWebAccessConfiguration();
            // HTTP and HTTPS are handled independently. For example, enableHTTP=true with
            // enableHTTPS=null gives an http status of "enable" and no https part. If both are
            // null, web access adds nothing and leaves hasContent unchanged, though the log line
            // still runs.
            if (webAccess.getEnableHTTP() != null) {
                payloadBuilder.http(Es2pConfigPayload.Http.builder()
                        .status(booleanToStatus(webAccess.getEnableHTTP()))
                        .build());
                hasContent = true;
            }
            if (webAccess.getEnableHTTPS() != null) {
                payloadBuilder.https(Es2pConfigPayload.Https.builder()
                        .status(booleanToStatus(webAccess.getEnableHTTPS()))
                        .build());
                hasContent = true;
            }
            LOG.info("Generated ES2P network web access payload: HTTP={}, HTTPS={}",
                    webAccess.getEnableHTTP(), webAccess.getEnableHTTPS());
        } else {
            LOG.warn("Web access configuration is null, skipping HTTP/HTTPS section");
        }

        if (network.getSysLogConfiguration() != null) {
            Es2pConfiguration.SysLogConfiguration syslog = network.getSysLogConfiguration();
            Es2pConfigPayload.Syslog.SyslogBuilder syslogBuilder = Es2pConfigPayload.Syslog.builder();
            // Status and port are set only when non-null, while the server address is copied as
            // is, even when null. A present syslog section counts as content even if every field
            // in it is null.
            if (syslog.getEnable() != null) {
                syslogBuilder.status(booleanToStatus(syslog.getEnable()));
            }
            syslogBuilder.syslogserver(syslog.getServerAddress());
            if (syslog.getServerPort() != null) {
                // The port is sent as text, e.g. 514 becomes "514".
                syslogBuilder.syslogport(String.valueOf(syslog.getServerPort()));
            }
            payloadBuilder.syslog(syslogBuilder.build());
            hasContent = true;
            LOG.info("Generated ES2P network syslog payload: enable={}, server={}, port={}",
                    syslog.getEnable(), syslog.getServerAddress(), syslog.getServerPort());
        } else {
            LOG.warn("Syslog configuration is null, skipping syslog section");
        }

        if (network.getIpv4Configuration() != null) {
            Es2pConfiguration.Ipv4Configuration ipv4 = network.getIpv4Configuration();
            // IPv4 fields are copied without null checks. The presence of the section alone marks
            // content.
            payloadBuilder.tcpip(Es2pConfigPayload.Tcpip.builder()
                    .bootmode(ipv4.getBootmode())
                    .ipv4addr(ipv4.getIpv4addr())
                    .subnetmask(ipv4.getSubnetmask())
                    .defaultgw(ipv4.getDefaultgw())
                    .defaultdns(ipv4.getDefaultdns())
                    .build());
            hasContent = true;
            LOG.info("Generated ES2P network tcpip payload: bootmode={}", ipv4.getBootmode());
        } else {
            LOG.warn("IPv4 configuration is null, skipping tcpip section");
        }

        if (network.getIpv6Configuration() != null) {
            Es2pConfiguration.Ipv6Configuration ipv6 = network.getIpv6Configuration();
            // Like IPv4, the IPv6 fields are copied as given, and a present section always counts
            // as content.
            payloadBuilder.ipv6(Es2pConfigPayload.Ipv6.builder()
                    .mode(ipv6.getMode())
                    .ipv6Address(ipv6.getIpv6Address())
                    .gateway(ipv6.getGateway())
                    .build());
            hasContent = true;
            LOG.info("Generated ES2P network ipv6 payload: mode={}", ipv6.getMode());
        } else {
            LOG.warn("IPv6 configuration is null, skipping ipv6 section");
        }

        if (network.getModbus() != null) {
            Es2pConfiguration.Modbus modbus = network.getModbus();
            // Unlike syslog, Modbus counts only when enable is non-null. An empty Modbus section
            // adds nothing and logs nothing.
            if (modbus.getEnable() != null) {
                payloadBuilder.modbus(Es2pConfigPayload.Modbus.builder()
                        .enable(booleanToStatus(modbus.getEnable()))
                        .build());
                hasContent = true;
                LOG.info("Generated ES2P network modbus payload: enable={}", modbus.getEnable());
            }
        } else {
            LOG.warn("Modbus configuration is null, skipping modbus section");
        }

        // Only add the payload when some section contributed. Otherwise the empty list tells the
        // caller there is nothing to send.
        if (hasContent) {
            payloads.add(payloadBuilder.build());
        }

        return payloads;
    }

    /**
     * Takes a primitive boolean; every caller checks the Boolean getter for null first, so
     * unboxing never meets a null.
     */
    private String booleanToStatus(boolean value) {
        return value ? ENABLE : DISABLE;
    }
}
