package com.cytatix.configuration.es2p;

import com.cytatix.model.configuration.es2p.Es2pConfiguration;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps a canonical {@link Es2pConfiguration} to the ES2P SNMP payload.
 *
 * <p>When the configuration selects a non-none SNMPv3 auth or privacy protocol on
 * firmware below {@link #MIN_DIRECT_PROTOCOL_CHANGE_VERSION}, this generator emits
 * a two-step sequence:
 * <ol>
 * <li>Step 1 — select the {@code none} protocol (preserving all other settings)</li>
 * <li>Step 2 — apply the configuration's auth/priv protocols</li>
 * </ol>
 * On firmware at or above that version a single payload is emitted.
 * Unchanged fields that appear in the current device state are included in every
 * generated payload so the device does not reset them.
 *
 * <p>When the firmware version cannot be parsed the generator fails locally rather
 * than proceeding with an unknown firmware branch.
 */
public class Es2pSnmpConfigurationGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(Es2pSnmpConfigurationGenerator.class);
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";
    private static final String NONE = "none";

    /**
     * Minimum ES2P firmware version for which SNMPv3 protocol changes are sent
     * in a single payload. On firmware below this, the two-step path is used.
     */
    static final String MIN_DIRECT_PROTOCOL_CHANGE_VERSION = "1.13.11";

    private final String firmwareVersion;
    private final Es2pConfigPayload.Snmp currentSnmp;

    public Es2pSnmpConfigurationGenerator(String firmwareVersion,
                                           Es2pConfigPayload.Snmp currentSnmp) {
        this.firmwareVersion = firmwareVersion;
        this.currentSnmp = currentSnmp;
    }

    public List<Es2pConfigPayload> generate(Es2pConfiguration configuration) {
        List<Es2pConfigPayload> payloads = new ArrayList<>();
        Es2pConfiguration.SnmpManagement snmpManagement = configuration.getSnmpManagement();
        if (snmpManagement == null) {
            LOG.info("No SNMP management found in ES2P configuration, skipping SNMP");
            return payloads;
        }

        Es2pConfiguration.SnmpConfiguration snmpConfig = snmpManagement.getSnmpConfiguration();
        // Starts from the current device values so any field the configuration leaves unset is
        // resent unchanged instead of being cleared.
        Es2pConfigPayload.Snmp.SnmpBuilder snmpBuilder = toBuilder(currentSnmp);
        boolean hasContent = false;

        if (snmpConfig != null) {
            if (snmpConfig.getTrapServer() != null) {
                snmpBuilder.trapserver(snmpConfig.getTrapServer());
            }
            // An explicit false disables all three versions regardless of snmpVersion; a null
            // enable leaves the version flags at their current values.
            if (Boolean.FALSE.equals(snmpConfig.getEnable())) {
                snmpBuilder.version1(DISABLE);
                snmpBuilder.version2(DISABLE);
                snmpBuilder.version3(DISABLE);
            } else if (Boolean.TRUE.equals(snmpConfig.getEnable()) && snmpConfig.getSnmpVersion() != null) {
                applySnmpVersion(snmpBuilder, snmpConfig.getSnmpVersion());
            }
            // The section counts as content even when it changes nothing, which still makes the
            // current settings and firmware version mandatory below.
            hasContent = true;
            LOG.info("SNMP configuration: trapServer={}, snmpVersion={}, enable={}",
                    snmpConfig.getTrapServer(), snmpConfig.getSnmpVersion(), snmpConfig.getEnable());
        } else {
            LOG.warn("SNMP configuration section is null, skipping trap server and version");
        }

        List<Es2pConfiguration.SnmpV1V2cManager> v1v2cManagers = snmpManagement.getSnmpV1V2cManagers();
        if (v1v2cManagers != null && !v1v2cManagers.isEmpty()) {
            // Only the first manager in each list is applied; the payload holds a single set of
            // community and v3 fields.
            Es2pConfiguration.SnmpV1V2cManager manager = v1v2cManagers.get(0);
            if (manager.getReadCommunity() != null) {
                snmpBuilder.readcommunity(manager.getReadCommunity());
            }
            if (manager.getWriteCommunity() != null) {
                snmpBuilder.writecommunity(manager.getWriteCommunity());
            }
            hasContent = true;
            // The community string is a credential, so only its presence is logged
            LOG.info("SNMP V1/V2c manager: readCommunity={}", manager.getReadCommunity() == null ? null : "****");
        }

        String v3AuthProtocol = null;
        String v3PrivProtocol = null;
        String v3AuthKey = null;
        String v3PrivKey = null;

        List<Es2pConfiguration.SnmpV3Manager> v3Managers = snmpManagement.getSnmpV3Managers();
        if (v3Managers != null && !v3Managers.isEmpty()) {
            Es2pConfiguration.SnmpV3Manager manager = v3Managers.get(0);
            if (manager.getUsername() != null) {
                snmpBuilder.username(manager.getUsername());
            }
            if (manager.getAuthPassword() != null) {
                snmpBuilder.authkey(manager.getAuthPassword());
            }
            if (manager.getAuthAlgorithm() != null) {
                snmpBuilder.authprotocol(manager.getAuthAlgorithm());
            }
            if (manager.getPrivacyKey() != null) {
                snmpBuilder.privkey(manager.getPrivacyKey());
            }
            if (manager.getPrivacyAlgorithm() != null) {
                snmpBuilder.privprotocol(manager.getPrivacyAlgorithm());
            }
            // These track the effective v3 protocols for validation and branching; a null
            // algorithm means "unchanged" and is treated as none here even if the device currently
            // has a non-none protocol.
            v3AuthProtocol = manager.getAuthAlgorithm();
            v3PrivProtocol = manager.getPrivacyAlgorithm();
            // If the configuration did not provide a key, fall back to the current device value
            // so that metadata-only config changes do not fail the key validation.
            v3AuthKey = (manager.getAuthPassword() == null && currentSnmp != null) ? currentSnmp.getAuthkey() : manager.getAuthPassword();
            v3PrivKey = (manager.getPrivacyKey() == null && currentSnmp != null) ? currentSnmp.getPrivkey() : manager.getPrivacyKey();
            hasContent = true;
            LOG.info("SNMP V3 manager: username={}", manager.getUsername());
        }

        List<String> clearTables = snmpManagement.getClearTables();
        if (clearTables != null && !clearTables.isEmpty()) {
            // Table names match case-insensitively, and clearing runs after the manager lists so
            // it overrides any values they set.
            if (clearTables.stream().anyMatch(t -> t.equalsIgnoreCase("snmpV1V2cManagers"))) {
                snmpBuilder.readcommunity("");
                snmpBuilder.writecommunity("");
                hasContent = true;
                LOG.info("clearTables: resetting snmpV1V2cManagers");
            }
            if (clearTables.stream().anyMatch(t -> t.equalsIgnoreCase("snmpV3Managers"))) {
                snmpBuilder.username("");
                snmpBuilder.authkey("");
                snmpBuilder.authprotocol(NONE);
                snmpBuilder.privkey("");
                snmpBuilder.privprotocol(NONE);
                // After a v3 clear both protocols are none, so key validation passes and a single
                // payload is sent.
                v3AuthProtocol = NONE;
                v3PrivProtocol = NONE;
                v3AuthKey = null;
                v3PrivKey = null;
                hasContent = true;
                LOG.info("clearTables: resetting snmpV3Managers");
            }
        }

        // Checked before the current-state and firmware checks so that configurations without SNMP
        // content never fail on those.
        if (!hasContent) {
            LOG.warn("SNMP management present but no content to send, skipping SNMP");
            return payloads;
        }

        // Current SNMP settings are required: fields we do not intend to change must be preserved
        if (currentSnmp == null) {
            throw new ConfigurationValidationException(
                    "ES2P current SNMP settings could not be determined",
                    List.of("SNMP configuration requires the current device 'status/snmp' values so that "
                            + "fields not present in the configuration are preserved rather than erased"));
        }

        // Firmware version gates the branch. If we can't parse the firmware
        // we fail rather than guessing which protocol-change path to take.
        if (!Es2pFirmwareVersion.isParseable(firmwareVersion)) {
            throw new ConfigurationValidationException(
                    "ES2P firmware version could not be determined",
                    List.of("SNMP configuration requires a known firmware version to select the "
                            + "correct update sequence; reported version was '%s'".formatted(firmwareVersion)));
        }

        // Validate key requirements for configured protocols before sending payloads to the device
        boolean authNonNone = v3AuthProtocol != null && !NONE.equalsIgnoreCase(v3AuthProtocol);
        // Protocol names are compared to "none" case-insensitively, so "NONE" also counts as none.
        boolean privNonNone = v3PrivProtocol != null && !NONE.equalsIgnoreCase(v3PrivProtocol);
        // Runs before any payload is built so a missing key fails the whole SNMP step instead of
        // leaving the device half-updated.
        validateV3Keys(authNonNone, v3AuthProtocol, v3AuthKey, privNonNone, v3PrivProtocol, v3PrivKey);

        Es2pConfigPayload.Snmp targetSnmp = snmpBuilder.build();

        // If neither auth nor priv is set to non-none, a single payload is sent.
        if (!authNonNone && !privNonNone) {
            payloads.add(Es2pConfigPayload.builder().snmp(targetSnmp).build());
            return payloads;
        }

        if (Es2pFirmwareVersion.isAtLeast(firmwareVersion, MIN_DIRECT_PROTOCOL_CHANGE_VERSION)) {
            // Newer firmware applies v3 protocol changes in a single pass.
            payloads.add(Es2pConfigPayload.builder().snmp(targetSnmp).build());
            LOG.info("Firmware {} applies V3 protocol changes directly, single SNMP payload: auth={}, priv={}",
                    firmwareVersion, v3AuthProtocol, v3PrivProtocol);
            return payloads;
        }

        // Older firmware: two-step sequence, first with both protocols set to none.
        Es2pConfigPayload.Snmp step1Snmp = Es2pConfigPayload.Snmp.builder()
                .trapserver(targetSnmp.getTrapserver())
                .version1(targetSnmp.getVersion1())
                .version2(targetSnmp.getVersion2())
                .version3(targetSnmp.getVersion3())
                .readcommunity(targetSnmp.getReadcommunity())
                .writecommunity(targetSnmp.getWritecommunity())
                .username(targetSnmp.getUsername())
                .authkey(targetSnmp.getAuthkey())
                .privkey(targetSnmp.getPrivkey())
                .authprotocol(NONE)
                .privprotocol(NONE)
                .build();

        // Order matters: step 1 must reach the device before step 2 applies the real protocols.
        payloads.add(Es2pConfigPayload.builder().snmp(step1Snmp).build());
        payloads.add(Es2pConfigPayload.builder().snmp(targetSnmp).build());
        LOG.info("SCUL-864: Two-step SNMP V3 protocol change on firmware {} — step 1: none, step 2: auth={}, priv={}",
                firmwareVersion, v3AuthProtocol, v3PrivProtocol);
        return payloads;
    }

    private void validateV3Keys(boolean authNonNone, String authProtocol, String authKey,
                                boolean privNonNone, String privProtocol, String privKey) {
        List<String> errors = new ArrayList<>();
        // A blank key counts as missing, so whitespace-only keys are rejected as well as null
        // ones.
        if (authNonNone && (authKey == null || authKey.isBlank())) {
            errors.add("SNMPv3 authPassword is required when authAlgorithm is '%s'".formatted(authProtocol));
        }
        if (privNonNone && (privKey == null || privKey.isBlank())) {
            errors.add("SNMPv3 privacyKey is required when privacyAlgorithm is '%s'".formatted(privProtocol));
        }
        if (!errors.isEmpty()) {
            throw new ConfigurationValidationException(errors);
        }
    }

    private void applySnmpVersion(Es2pConfigPayload.Snmp.SnmpBuilder builder, String snmpVersion) {
        // Substring matching, so a value can enable several versions; "V1/2c" enables both v1 and
        // v2, and a value with none of these markers disables all three.
        boolean v1Enabled = snmpVersion.contains("V1");
        boolean v2Enabled = snmpVersion.contains("V2c") || snmpVersion.contains("V1/2c");
        boolean v3Enabled = snmpVersion.contains("V3");
        builder.version1(v1Enabled ? ENABLE : DISABLE);
        builder.version2(v2Enabled ? ENABLE : DISABLE);
        builder.version3(v3Enabled ? ENABLE : DISABLE);
    }

    /**
     * With no current state the builder starts empty; generate then throws later if there is any
     * content to send.
     */
    private Es2pConfigPayload.Snmp.SnmpBuilder toBuilder(Es2pConfigPayload.Snmp current) {
        if (current == null) {
            return Es2pConfigPayload.Snmp.builder();
        }
        return Es2pConfigPayload.Snmp.builder()
                .trapserver(current.getTrapserver())
                .version1(current.getVersion1())
                .version2(current.getVersion2())
                .version3(current.getVersion3())
                .readcommunity(current.getReadcommunity())
                .writecommunity(current.getWritecommunity())
                .username(current.getUsername())
                .authprotocol(current.getAuthprotocol())
                .privprotocol(current.getPrivprotocol())
                .authkey(current.getAuthkey())
                .privkey(current.getPrivkey());
    }
}
