/*
 * Updates firmware on and applies configuration to ES2P devices through Es2pDriver, logging in,
 * checking the model and logging out around each step. A firmware update records each
 * daisy-chained unit's application version, uploads the image, logs out, then logs in again on a
 * timer until every unit reports a different version or the attempt budget runs out. Configuration
 * reads the current device state once when any section needs it, applies the system-info,
 * threshold, user, date/time, outlet-group and certificate sections in that order, then sends
 * network, SNMP and email as one merged payload or as an SNMP two-step pair. Section failures are
 * gathered into an error list returned in the response, while a failed state read or an
 * unparseable firmware version for SNMP aborts the apply with a validation exception. A reboot
 * follows accepted common-config, certificate or threshold changes, and accepted thresholds are
 * then re-read over a fresh login and checked.
 */
package com.cytatix.configuration.es2p;

import com.cytatix.configuration.ConfigurationService;
import com.cytatix.configuration.DeviceConfigurationResponse;
import com.cytatix.configuration.PasswordFieldEncryptor;
import com.cytatix.configuration.Utils;
import com.cytatix.configuration.el2p.ConfigureParams;
import com.cytatix.configuration.el2p.FirmwareUpdateParams;
import com.cytatix.drivers.Es2pDriver;
import com.cytatix.model.configuration.es2p.Es2pConfiguration;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;
import com.cytatix.model.sunrise.DeviceConnection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * {@link ConfigurationService} implementation for ES2P devices.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class Es2pConfigurationService implements ConfigurationService<Es2pConfiguration> {

    /**
     * Both poll intervals are in seconds and are turned into milliseconds only at the Thread.sleep
     * calls; the firmware budget is this interval times an attempt count that grows with the
     * number of units.
     */
    private static final int FIRMWARE_POLL_INTERVAL_SECONDS = 10;
    private static final int REBOOT_POLL_INTERVAL_SECONDS = 10;
    /**
     * Multiplied by REBOOT_POLL_INTERVAL_SECONDS this gives 18 × 10 = 180 seconds, the figure
     * waitForDeviceReboot logs up front and puts in its timeout message.
     */
    private static final int REBOOT_MAX_ATTEMPTS = 18; // 3 minutes max

    /**
     * Every device call in this class goes through this driver; the class pairs each login it
     * makes with a logout, mostly in finally blocks, and drops the session explicitly around a
     * reboot.
     */
    private final Es2pDriver es2pDriver;
    /**
     * Used only by the two password-field methods at the end of the class.
     */
    private final PasswordFieldEncryptor passwordFieldEncryptor;

    @Override
    public String getType() {
        return "ES2P";
    }

    /**
     * Returns the concrete model type matching this service's generic parameter.
     */
    @Override
    public Class<Es2pConfiguration> getConfigurationClass() {
        return Es2pConfiguration.class;
    }

    /**
     * Login, model check, version snapshot and upload share one connection, which is logged out
     * before polling starts because the upload makes the device reboot. Any exception, including
     * the poll's own timeout or interrupt exception, is rethrown as one RuntimeException whose
     * message holds the device address and the inner message.
     */
    @Override
    public void updateFirmware(FirmwareUpdateParams params) {
        log.info("Starting ES2P firmware update for device {}", params.getIpAddress());

        try {
            // Login sits outside the inner try, so a failed login leaves nothing to log out and
            // goes straight to the outer catch.
            DeviceConnection connection = es2pDriver.login(
                    params.getIpAddress(), params.getUserName(), params.getPassword());

            // Declared outside the inner try so the poll after the finally can use it; any path
            // that leaves the try without assigning it has thrown, so polling only runs with a
            // real count.
            int unitCount;
            // Insertion order keeps keys in unit order 0, 1, 2, …, so the timeout message lists
            // the versions unit by unit.
            Map<Integer, String> versionsBefore = new LinkedHashMap<>();

            try {
                // An unsupported model stops the update before anything is read or uploaded; the
                // exception still passes through the finally logout.
                if (!es2pDriver.validateModel(connection)) {
                    throw new RuntimeException("Device at %s is not a supported ES2P model"
                            .formatted(params.getIpAddress()));
                }

                // Record the firmware version of every unit in the daisy chain before upload,
                // so each unit can be verified after the reboot.
                unitCount = es2pDriver.getUnitCount(connection);
                log.info("ES2P device {} has {} unit(s) in daisy chain",
                        params.getIpAddress(), unitCount);

                // Units are addressed by zero-based index; with a unit count of 3 the map ends up
                // with keys 0, 1 and 2, which the poll reads back by the same indexes.
                for (int i = 0; i < unitCount; i++) {
                    Es2pDriver.Es2pSystemInfo info =
                            es2pDriver.getSystemInfoForUnit(connection, i);
                    versionsBefore.put(i, info.getAppVer());
                    log.info("ES2P unit {} current firmware version: {}", i, info.getAppVer());
                }

                // Upload firmware; the device reboots afterwards
                es2pDriver.updateFirmware(connection, params.getFirmware());
                log.info("ES2P firmware uploaded to device {}, waiting for reboot",
                        params.getIpAddress());

            } finally {
                // The session does not survive the reboot triggered by the upload, so it is closed
                // here and each poll attempt logs in anew.
                es2pDriver.logout(connection);
            }

            // Reached only when the upload returned normally; any earlier exception skips polling
            // and goes to the outer catch.
            pollFirmwareUpdateCompletion(params, unitCount, versionsBefore);

        } catch (Exception e) {
            // The outer catch sees both device errors and the RuntimeException thrown by the poll,
            // so callers get one exception type with the inner message embedded in its text.
            throw new RuntimeException("Firmware update failed for device %s, cause: %s"
                    .formatted(params.getIpAddress(), e.getMessage()));
        }
    }

    /**
     * Poll until every unit in the chassis reports an appVer different from {@code versionsBefore}.
     *
     * <p>Uses {@link Utils#getEs2pFirmwareUpdateWaitTimeIterationCount(int)} to scale the number of
     * attempts by unit count.
     */
    private void pollFirmwareUpdateCompletion(
            FirmwareUpdateParams params, int unitCount, Map<Integer, String> versionsBefore) {
        // The total wait is this count times 10 seconds; for instance a count of 30 would mean
        // about 300 seconds, the figure logged next.
        int maxAttempts = Utils.getEs2pFirmwareUpdateWaitTimeIterationCount(unitCount);
        log.info("Will wait for a total of approx. {} seconds for ES2P firmware to update on {} unit(s).",
                maxAttempts * FIRMWARE_POLL_INTERVAL_SECONDS, unitCount);
        // Each attempt sleeps before checking, so the first check happens a full interval after
        // the upload rather than while the device is still going down.
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            try {
                Thread.sleep(FIRMWARE_POLL_INTERVAL_SECONDS * 1000L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before aborting so code further up can still see
                // that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Firmware update polling interrupted", e);
            }

            try {
                // A new login per attempt, since connections opened before the reboot are no
                // longer usable.
                DeviceConnection conn = es2pDriver.login(
                        params.getIpAddress(), params.getUserName(), params.getPassword());
                try {
                    // Starts true and any unit still on its old version clears it; the loop still
                    // reads and logs every unit on each attempt instead of stopping at the first
                    // unchanged one.
                    boolean allUpdated = true;
                    for (int i = 0; i < unitCount; i++) {
                        Es2pDriver.Es2pSystemInfo info =
                                es2pDriver.getSystemInfoForUnit(conn, i);
                        String currentVersion = info.getAppVer();
                        String previousVersion = versionsBefore.get(i);
                        log.info("ES2P firmware poll {}/{}: unit {} version {}",
                                attempt + 1, maxAttempts, i, currentVersion);
                        // A unit counts as updated once its version differs from the one
                        // recorded before the upload.
                        if (previousVersion.equals(currentVersion)) {
                            // Example: before {0=1.13.10, 1=1.13.10}, now unit 0 reports 1.13.12
                            // and unit 1 still 1.13.10; unit 1 clears the flag and the poll waits
                            // for another attempt.
                            allUpdated = false;
                        }
                    }
                    if (allUpdated) {
                        log.info("ES2P firmware update confirmed for all {} unit(s) on device {}",
                                unitCount, params.getIpAddress());
                        // Success leaves the method here; the finally below still logs out the
                        // poll connection.
                        return;
                    }
                } finally {
                    // If this logout throws, its exception replaces a pending return and is
                    // handled by the catch below as a not-ready attempt, so polling continues.
                    es2pDriver.logout(conn);
                }
            } catch (Exception e) {
                // Device may be unreachable while rebooting — that's expected
                log.info("ES2P firmware poll {}/{}: device {} not ready - {}",
                        attempt + 1, maxAttempts, params.getIpAddress(), e.getMessage());
            }
        }

        // Reached only when no attempt saw all units change; the message carries the total seconds
        // waited and the recorded versions, e.g. {0=1.13.10, 1=1.13.10}.
        throw new RuntimeException("ES2P firmware update timed out for device "
                + params.getIpAddress() + " after "
                + (maxAttempts * FIRMWARE_POLL_INTERVAL_SECONDS)
                + " seconds. Versions before: " + versionsBefore);
    }

    /**
     * Runs the whole apply on one connection until a reboot, after which the variable is cleared
     * so the outer finally does not log out a session the reboot ended. Section failures are
     * appended to one shared error list and returned in the response rather than thrown; only the
     * model check, the state read, the SNMP firmware check, the post-reboot login and the
     * threshold read-back login can end the method with an exception.
     */
    @Override
    public DeviceConfigurationResponse configure(
            ConfigureParams<Es2pConfiguration> params) {
        log.info("Starting ES2P configuration for device {}", params.getIpAddress());

        // Unlike updateFirmware, a failed login here is not wrapped and reaches the caller as
        // thrown by the driver.
        DeviceConnection connection = es2pDriver.login(
                params.getIpAddress(), params.getUserName(), params.getPassword());

        try {
            if (!es2pDriver.validateModel(connection)) {
                throw new RuntimeException("Device at %s is not a supported ES2P model"
                        .formatted(params.getIpAddress()));
            }

            Es2pConfiguration configuration = params.getConfiguration();
            // Shared with the apply helpers, which append to it; its final contents become the
            // response errors.
            List<String> errors = new ArrayList<>();

            // All need flags are false when configuration is null; users and outlet groups also
            // need a non-empty list, so an empty list applies nothing for those sections.
            boolean needsSnmp = configuration != null && configuration.getSnmpManagement() != null;
            boolean needsEmail = configuration != null && configuration.getEmailSetup() != null;
            boolean needsUsers = configuration != null && configuration.getUserManagement() != null
                    && configuration.getUserManagement().getUsers() != null
                    && !configuration.getUserManagement().getUsers().isEmpty();

            // Read the current device state once when any section needs it.
            boolean needsDatetime = configuration != null && configuration.getDateTime() != null;
            // Decided by the certificate generator's static check, which is passed the
            // configuration even when it is null.
            boolean needsCertificate = Es2pCertificateConfigurationGenerator
                    .hasCertificateOperation(configuration);
            boolean needsOutletGroups = configuration != null
                    && configuration.getOutletGroups() != null
                    && !configuration.getOutletGroups().isEmpty();
            // One read serves every section and is skipped entirely when none needs it, leaving
            // deviceState null; the helpers then treat the firmware version as unknown. The snmp,
            // email and users flags narrow what is read, while the date/time, certificate and
            // outlet-group sections use the read only for the application version in their
            // firmware checks.
            Es2pDriver.Es2pDeviceState deviceState = (needsSnmp || needsEmail || needsUsers
                    || needsDatetime || needsCertificate || needsOutletGroups)
                    ? readDeviceState(connection, params.getIpAddress(), needsSnmp, needsEmail, needsUsers)
                    : null;
            // Only the SNMP path needs the version here; an unparseable one throws before any
            // write is made.
            String firmwareVersion = needsSnmp
                    ? requireFirmwareVersion(deviceState, params.getIpAddress()) : null;

            Es2pSystemManagementGenerator sysManagementGenerator = new Es2pSystemManagementGenerator();
            List<Es2pConfigPayload> systemInfoPayloads = sysManagementGenerator.generate(configuration);
            // System-info payloads go out first, one call each; a failed call records the unit and
            // the loop moves on to the next payload.
            for (Es2pConfigPayload payload : systemInfoPayloads) {
                try {
                    String result = es2pDriver.configureDevice(connection, payload);
                    log.info("ES2P systemInfo config result for {}: {}",
                            payload.getSystemInfo().getUnit(), result);
                } catch (Exception e) {
                    String errorMsg = "systemInfo[%s] = %s"
                            .formatted(payload.getSystemInfo().getUnit(), e.getMessage());
                    log.error("ES2P config error: {}", errorMsg);
                    errors.add(errorMsg);
                }
            }

            // Apply per-outlet threshold changes in batches, tracking which batches the device
            // accepted so they can be verified after the reboot.
            Es2pThresholdConfigurationGenerator thresholdGenerator =
                    new Es2pThresholdConfigurationGenerator();
            List<Es2pConfigPayload> thresholdPayloads = thresholdGenerator.generate(configuration);
            // Holds only the batches whose configureDevice call returned normally; only these
            // later decide the reboot and get verified.
            List<Es2pConfigPayload> appliedThresholdPayloads = new ArrayList<>();
            for (int i = 0; i < thresholdPayloads.size(); i++) {
                Es2pConfigPayload payload = thresholdPayloads.get(i);
                try {
                    String result = es2pDriver.configureDevice(connection, payload);
                    appliedThresholdPayloads.add(payload);
                    log.info("ES2P threshold config result (batch {}/{}): {}",
                            i + 1, thresholdPayloads.size(), result);
                } catch (Exception e) {
                    // For example, the second of three batches failing records "thresholds[batch
                    // 2/3] = <message>".
                    String errorMsg = "thresholds[batch %d/%d] = %s"
                            .formatted(i + 1, thresholdPayloads.size(), e.getMessage());
                    log.error("ES2P config error: {}", errorMsg);
                    errors.add(errorMsg);
                }
            }
            // One accepted batch is enough to require a reboot and a post-reboot check.
            boolean thresholdsApplied = !appliedThresholdPayloads.isEmpty();

            // Users, date/time, outlet groups and certificate are applied in this order on the
            // same connection, all before the common payload and the reboot.
            if (needsUsers) {
                applyUserAccounts(connection, params.getIpAddress(), configuration, deviceState, errors);
            }

            if (needsDatetime) {
                applyDateTime(connection, params.getIpAddress(), configuration, deviceState, errors);
            }

            if (needsOutletGroups) {
                applyOutletGroups(connection, params.getIpAddress(), configuration, deviceState, errors);
            }

            // Stays false unless an upload or remove call returned normally, so a rejected or
            // failed certificate section does not force a reboot by itself.
            boolean certificateApplied = false;
            if (needsCertificate) {
                certificateApplied = applyCertificate(
                        connection, params.getIpAddress(), configuration, deviceState, errors);
            }

            // Generate all remaining payloads (network, snmp, email)
            Es2pNetworkConfigurationGenerator networkGenerator = new Es2pNetworkConfigurationGenerator();
            // The SNMP generator gets the firmware version, null when there is no SNMP section,
            // plus the SNMP object read from the device; the email generator likewise gets the
            // current email object, since these writes replace the whole object on the device.
            Es2pSnmpConfigurationGenerator snmpGenerator = new Es2pSnmpConfigurationGenerator(firmwareVersion,
                    deviceState != null ? deviceState.getSnmp() : null);

            Es2pEmailConfigurationGenerator emailGenerator =
                    new Es2pEmailConfigurationGenerator(
                            deviceState != null ? deviceState.getEmail() : null);

            // Each generator may be given a null configuration; an empty list means that part has
            // nothing to send.
            List<Es2pConfigPayload> networkPayloads = networkGenerator.generate(configuration);
            List<Es2pConfigPayload> snmpPayloads = snmpGenerator.generate(configuration);
            List<Es2pConfigPayload> emailPayloads = emailGenerator.generate(configuration);

            boolean commonConfigApplied = false;
            // Two-step SNMP update: step 1 carries network and email together with the first
            // SNMP payload, step 2 applies the target protocols.
            if (snmpPayloads.size() > 1) {
                Es2pConfigPayload step1Merged =
                        mergePayloads(networkPayloads, List.of(snmpPayloads.get(0)), emailPayloads);
                if (step1Merged != null) {
                    try {
                        String result = es2pDriver.configureDevice(connection, step1Merged);
                        log.info("ES2P SNMP step 1 (protocols=none + network+email) result: {}", result);
                        commonConfigApplied = true;
                    } catch (Exception e) {
                        String errorMsg = "snmp step 1 (protocols=none) = %s"
                                .formatted(e.getMessage());
                        log.error("ES2P config error: {}", errorMsg);
                        errors.add(errorMsg);
                    }
                }
                // Step 2 is sent even when step 1 failed; success of either step sets
                // commonConfigApplied and so leads to a reboot.
                Es2pConfigPayload step2 = snmpPayloads.get(1);
                try {
                    String result = es2pDriver.configureDevice(connection, step2);
                    log.info("ES2P SNMP step 2 (target protocols+keys) result: {}", result);
                    commonConfigApplied = true;
                } catch (Exception e) {
                    String errorMsg = "snmp step 2 (target protocols) = %s"
                            .formatted(e.getMessage());
                    log.error("ES2P config error: {}", errorMsg);
                    errors.add(errorMsg);
                }
            } else {
                // Network + snmp + email merge into a single combined payload; skipped when
                // there is nothing to send.
                Es2pConfigPayload mergedPayload =
                        mergePayloads(networkPayloads, snmpPayloads, emailPayloads);
                if (mergedPayload != null) {
                    try {
                        String result = es2pDriver.configureDevice(connection, mergedPayload);
                        log.info("ES2P combined config (network+snmp+email) result: {}", result);
                        commonConfigApplied = true;
                    } catch (Exception e) {
                        String errorMsg = "combined config = %s".formatted(e.getMessage());
                        log.error("ES2P config error: {}", errorMsg);
                        errors.add(errorMsg);
                    }
                }
            }

            // Reboot the device after common-config, certificate or threshold changes, then wait
            // for it to come back online. Later calls need a fresh login.
            boolean rebooted = false;
            // No reboot happens when none of these was accepted, e.g. a configuration that only
            // changes users or date/time.
            if (commonConfigApplied || certificateApplied || thresholdsApplied) {
                try {
                    es2pDriver.rebootDevice(connection);
                    log.info("ES2P device {} rebooted after configuration changes",
                            params.getIpAddress());
                    // Logout is best-effort while the device reboots.
                    try {
                        // The reboot may drop the session before logout completes, so a failed
                        // logout is only logged at debug level.
                        es2pDriver.logout(connection);
                    } catch (Exception logoutError) {
                        log.debug("Logout after reboot ignored (device is rebooting): {}",
                                logoutError.getMessage());
                    }
                    // Cleared before waiting, so even if the wait times out the outer finally does
                    // not log out the dropped session.
                    connection = null;
                    // Throws on timeout or interrupt; the catch below records it and rebooted
                    // stays false, which skips threshold verification.
                    waitForDeviceReboot(params);
                    rebooted = true;
                } catch (Exception e) {
                    String errorMsg = "reboot after config = %s".formatted(e.getMessage());
                    log.error("ES2P reboot error: {}", errorMsg);
                    errors.add(errorMsg);
                }
            }

            // Verification needs both accepted thresholds and a completed reboot; without the
            // reboot it is skipped.
            if (thresholdsApplied && rebooted) {
                // Re-read the applied thresholds after the reboot, using a fresh login.
                DeviceConnection verifyConnection = es2pDriver.login(
                        params.getIpAddress(), params.getUserName(), params.getPassword());
                try {
                    verifyThresholds(verifyConnection, params.getIpAddress(),
                            appliedThresholdPayloads, errors);
                } finally {
                    es2pDriver.logout(verifyConnection);
                }
            }

            DeviceConfigurationResponse response = new DeviceConfigurationResponse();
            // The list may be empty when every section succeeded.
            response.setErrorsFromPdu(errors);
            return response;
        } finally {
            // Null after a reboot call returned, since that session was already handled; otherwise
            // the original login is closed here, including on exceptions.
            if (connection != null) {
                es2pDriver.logout(connection);
            }
        }
    }

    /**
     * Re-read the thresholds just applied and report every value the device did not accept.
     * A read failure is reported as an error as well.
     */
    private void verifyThresholds(DeviceConnection connection, String ipAddress,
                                  List<Es2pConfigPayload> thresholdPayloads, List<String> errors) {
        try {
            // Only the query ids derived from the accepted payloads are read back, so rejected
            // batches are not compared.
            Map<String, Map<String, String>> applied = es2pDriver.readThresholds(connection,
                    Es2pThresholdVerifier.queryIds(thresholdPayloads));
            // Each mismatch becomes its own error entry; the warning logs their count.
            List<String> mismatches = Es2pThresholdVerifier.verify(thresholdPayloads, applied);
            if (!mismatches.isEmpty()) {
                log.warn("ES2P {} rejected {} threshold value(s) outside device limits",
                        ipAddress, mismatches.size());
                errors.addAll(mismatches);
            }
        } catch (Exception e) {
            // A failed read-back is recorded as one error rather than aborting the response.
            String errorMsg = "threshold verification = %s".formatted(e.getMessage());
            log.error("ES2P config error: {}", errorMsg);
            errors.add(errorMsg);
        }
    }

    /**
     * Read the device's current state ahead of apply. Fails with a validation error when the
     * read fails, so nothing is written without the current state.
     */
    private Es2pDriver.Es2pDeviceState readDeviceState(
            DeviceConnection connection, String ipAddress,
            boolean includeSnmp, boolean includeEmail, boolean includeUsers) {
        try {
            // Any driver failure is converted into a ConfigurationValidationException, which
            // escapes configure after the model check and before any write, since all writes
            // follow this read.
            return es2pDriver.readDeviceState(connection, includeSnmp, includeEmail, includeUsers);
        } catch (Exception e) {
            log.error("Unable to read current ES2P settings from {}: {}", ipAddress, e.getMessage());
            throw new ConfigurationValidationException(
                    "Current ES2P settings could not be read from device " + ipAddress,
                    List.of("SNMP, email, and user-account updates need the current device state read first "
                            + "(SNMP and email writes replace the whole object; user changes are diffed "
                            + "against the existing accounts), so the read must succeed before applying; "
                            + "the read failed with: %s".formatted(e.getMessage())));
        }
    }

    /**
     * Return the device's current firmware version for the SNMP update. Fails with a validation
     * error when the version cannot be parsed.
     */
    private String requireFirmwareVersion(Es2pDriver.Es2pDeviceState deviceState, String ipAddress) {
        // A null state or missing system info yields a null version, which the parse check
        // rejects; the error text then shows 'null'.
        String version = deviceState != null && deviceState.getSystemInfo() != null
                ? deviceState.getSystemInfo().getAppVer() : null;
        if (!Es2pFirmwareVersion.isParseable(version)) {
            throw new ConfigurationValidationException(
                    "ES2P firmware version could not be determined for device " + ipAddress,
                    List.of("SNMP configuration requires a known firmware version to select the "
                            + "correct update sequence; reported version was '%s'".formatted(version)));
        }
        log.info("ES2P device {} firmware version {}", ipAddress, version);
        return version;
    }

    /**
     * Apply the user account changes as one call per changed/added/removed account. Requires
     * firmware 1.13.11 or later; on older firmware the section is rejected. Per-call failures
     * are collected without aborting the remaining calls; validation failures surface the
     * same way.
     */
    private void applyUserAccounts(DeviceConnection connection, String ipAddress,
                                   Es2pConfiguration configuration,
                                   Es2pDriver.Es2pDeviceState deviceState, List<String> errors) {
        String appVer = deviceState != null && deviceState.getSystemInfo() != null
                ? deviceState.getSystemInfo().getAppVer() : null;
        // The parse check comes first, so isAtLeast is only reached with a parseable version.
        String minVersion = Es2pUserAccountConfigurationGenerator.MIN_FIRMWARE_VERSION;
        if (!Es2pFirmwareVersion.isParseable(appVer) || !Es2pFirmwareVersion.isAtLeast(appVer, minVersion)) {
            String errorMsg = "User account management is not supported on ES2P firmware %s; requires %s or later"
                    .formatted(appVer != null && !appVer.isBlank() ? appVer : "unknown", minVersion);
            log.warn("ES2P {}: {}", ipAddress, errorMsg);
            errors.add(errorMsg);
            return;
        }
        List<Es2pConfigPayload> userPayloads;
        try {
            // The generator diffs the configured accounts against those read from the device; its
            // validation errors are added one by one and nothing in this section is sent.
            userPayloads = new Es2pUserAccountConfigurationGenerator()
                    .generate(configuration, deviceState != null ? deviceState.getUsers() : null);
        } catch (ConfigurationValidationException e) {
            log.error("ES2P user account validation error for {}: {}", ipAddress, e.getMessage());
            errors.addAll(e.getErrors());
            return;
        }
        // One call per account change; the payload's action and username label any failure, e.g.
        // "users[<action> <username>] = <message>".
        for (Es2pConfigPayload payload : userPayloads) {
            Es2pConfigPayload.Users user = payload.getUsers();
            try {
                String result = es2pDriver.configureDevice(connection, payload);
                log.info("ES2P user account config result ({} {}): {}",
                        user.getAction(), user.getUsername(), result);
            } catch (Exception e) {
                String errorMsg = "users[%s %s] = %s"
                        .formatted(user.getAction(), user.getUsername(), e.getMessage());
                log.error("ES2P config error: {}", errorMsg);
                errors.add(errorMsg);
            }
        }
    }

    /**
     * Apply the NTP / Date & Time section. Requires firmware 1.13.11 or later; on older
     * firmware the section is rejected. Failed calls are collected as errors.
     */
    private void applyDateTime(DeviceConnection connection, String ipAddress,
                               Es2pConfiguration configuration,
                               Es2pDriver.Es2pDeviceState deviceState, List<String> errors) {
        String appVer = deviceState != null && deviceState.getSystemInfo() != null
                ? deviceState.getSystemInfo().getAppVer() : null;
        // Same gate and error text format as the user-account section.
        String minVersion = Es2pDateTimeConfigurationGenerator.MIN_FIRMWARE_VERSION;
        if (!Es2pFirmwareVersion.isParseable(appVer) || !Es2pFirmwareVersion.isAtLeast(appVer, minVersion)) {
            String errorMsg = "NTP / Date & Time configuration is not supported on ES2P firmware %s; requires %s or later"
                    .formatted(appVer != null && !appVer.isBlank() ? appVer : "unknown", minVersion);
            log.warn("ES2P {}: {}", ipAddress, errorMsg);
            errors.add(errorMsg);
            return;
        }
        // Unlike users and outlet groups, this generator works from the configuration alone,
        // without current device data.
        List<Es2pConfigPayload> payloads =
                new Es2pDateTimeConfigurationGenerator().generate(configuration);
        for (Es2pConfigPayload payload : payloads) {
            try {
                String result = es2pDriver.configureDevice(connection, payload);
                log.info("ES2P datetime config result: {}", result);
            } catch (Exception e) {
                String errorMsg = "datetime = %s".formatted(e.getMessage());
                log.error("ES2P config error: {}", errorMsg);
                errors.add(errorMsg);
            }
        }
    }

    /**
     * Apply the outlet group section as one call per changed / added / removed group, reading
     * the current groups from the device first. Requires firmware 1.13.12 or later; on older
     * firmware the section is rejected. Per-call failures are collected without aborting the
     * remaining calls; a failed read or validation surfaces the same way.
     */
    private void applyOutletGroups(DeviceConnection connection, String ipAddress,
                                   Es2pConfiguration configuration,
                                   Es2pDriver.Es2pDeviceState deviceState, List<String> errors) {
        String appVer = deviceState != null && deviceState.getSystemInfo() != null
                ? deviceState.getSystemInfo().getAppVer() : null;
        // This section has a higher minimum than the others, which use 1.13.11.
        String minVersion = Es2pOutletGroupConfigurationGenerator.MIN_FIRMWARE_VERSION;
        if (!Es2pFirmwareVersion.isParseable(appVer) || !Es2pFirmwareVersion.isAtLeast(appVer, minVersion)) {
            String errorMsg = "Outlet group configuration is not supported on ES2P firmware %s; requires %s or later"
                    .formatted(appVer != null && !appVer.isBlank() ? appVer : "unknown", minVersion);
            log.warn("ES2P {}: {}", ipAddress, errorMsg);
            errors.add(errorMsg);
            return;
        }
        List<Es2pDriver.Es2pOutletGroup> currentGroups;
        try {
            // The configured groups are diffed against the groups currently on the device.
            currentGroups = es2pDriver.readOutletGroups(connection);
        } catch (Exception e) {
            String errorMsg = "outletGroups = could not read current device outlet groups: %s"
                    .formatted(e.getMessage());
            log.error("ES2P config error: {}", errorMsg);
            errors.add(errorMsg);
            return;
        }
        List<Es2pConfigPayload> payloads;
        try {
            // The generator turns the diff into per-group payloads; its validation errors are
            // added one by one and nothing is sent.
            payloads = new Es2pOutletGroupConfigurationGenerator()
                    .generate(configuration, currentGroups);
        } catch (ConfigurationValidationException e) {
            log.error("ES2P outlet group validation error for {}: {}", ipAddress, e.getMessage());
            errors.addAll(e.getErrors());
            return;
        }
        for (Es2pConfigPayload payload : payloads) {
            Es2pConfigPayload.Outletgroups outletGroup = payload.getOutletgroups();
            try {
                String result = es2pDriver.configureDevice(connection, payload);
                log.info("ES2P outlet group config result ({} group {}): {}",
                        outletGroup.getAction(), outletGroup.getGroup(), result);
            } catch (Exception e) {
                // Labels failures by action and group number, e.g. "outletGroups[<action> group 2]
                // = <message>".
                String errorMsg = "outletGroups[%s group %d] = %s"
                        .formatted(outletGroup.getAction(), outletGroup.getGroup(), e.getMessage());
                log.error("ES2P config error: {}", errorMsg);
                errors.add(errorMsg);
            }
        }
    }

    /**
     * Upload or remove the HTTPS certificate. Requires firmware 1.13.11 or later; on older
     * firmware the section is rejected. Returns whether a certificate operation actually ran,
     * so the caller reboots for it.
     */
    private boolean applyCertificate(DeviceConnection connection, String ipAddress,
                                     Es2pConfiguration configuration,
                                     Es2pDriver.Es2pDeviceState deviceState, List<String> errors) {
        String appVer = deviceState != null && deviceState.getSystemInfo() != null
                ? deviceState.getSystemInfo().getAppVer() : null;
        // Same gate and error format as the other version-gated sections.
        String minVersion = Es2pCertificateConfigurationGenerator.MIN_FIRMWARE_VERSION;
        if (!Es2pFirmwareVersion.isParseable(appVer) || !Es2pFirmwareVersion.isAtLeast(appVer, minVersion)) {
            String errorMsg = "HTTPS certificate upload is not supported on ES2P firmware %s; requires %s or later"
                    .formatted(appVer != null && !appVer.isBlank() ? appVer : "unknown", minVersion);
            log.warn("ES2P {}: {}", ipAddress, errorMsg);
            errors.add(errorMsg);
            return false;
        }
        Es2pCertificateConfigurationGenerator.CertificateOperation operation;
        try {
            // Validation errors from the generator are added one by one and return false, so no
            // reboot is triggered by this section.
            operation = new Es2pCertificateConfigurationGenerator().generate(configuration);
        } catch (ConfigurationValidationException e) {
            log.error("ES2P certificate validation error for {}: {}", ipAddress, e.getMessage());
            errors.addAll(e.getErrors());
            return false;
        }
        try {
            // UPLOAD sends the certificate and private key PEM strings, REMOVE clears the
            // certificate; any other action returns false with no call and no error.
            switch (operation.getAction()) {
                case UPLOAD -> {
                    String result = es2pDriver.uploadCertificate(connection,
                            operation.getCertificatePem(), operation.getPrivateKeyPem());
                    log.info("ES2P certificate upload result for {}: {}", ipAddress, result);
                }
                case REMOVE -> {
                    String result = es2pDriver.removeCertificate(connection);
                    log.info("ES2P certificate remove result for {}: {}", ipAddress, result);
                }
                default -> {
                    return false;
                }
            }
        } catch (Exception e) {
            String errorMsg = "certificate = %s".formatted(e.getMessage());
            log.error("ES2P config error: {}", errorMsg);
            errors.add(errorMsg);
            return false;
        }
        // Reached only after an UPLOAD or REMOVE call returned normally, which tells configure to
        // reboot.
        return true;
    }

    /**
     * Merge the first payload of {@code networkPayloads}, {@code snmpPayloads}, and
     * {@code emailPayloads} into one combined payload. Returns {@code null} when all lists are empty.
     */
    private Es2pConfigPayload mergePayloads(List<Es2pConfigPayload> networkPayloads,
                                            List<Es2pConfigPayload> snmpPayloads,
                                            List<Es2pConfigPayload> emailPayloads) {
        // Only the first entry of each list is used; the network entry contributes its http,
        // https, syslog, tcpip, ipv6 and modbus sections.
        Es2pConfigPayload.Es2pConfigPayloadBuilder builder = Es2pConfigPayload.builder();
        boolean hasContent = false;

        if (!networkPayloads.isEmpty()) {
            Es2pConfigPayload network = networkPayloads.get(0);
            builder.http(network.getHttp())
                    .https(network.getHttps())
                    .syslog(network.getSyslog())
                    .tcpip(network.getTcpip())
                    .ipv6(network.getIpv6())
                    .modbus(network.getModbus());
            hasContent = true;
        }
        if (!snmpPayloads.isEmpty()) {
            builder.snmp(snmpPayloads.get(0).getSnmp());
            hasContent = true;
        }
        if (!emailPayloads.isEmpty()) {
            builder.email(emailPayloads.get(0).getEmail());
            hasContent = true;
        }
        // Null lets callers skip sending when there is no network, SNMP or email content.
        return hasContent ? builder.build() : null;
    }

    /**
     * Poll the device until it comes back online after reboot.
     */
    private void waitForDeviceReboot(ConfigureParams<Es2pConfiguration> params) {
        log.info("Waiting for ES2P device {} to come back online after reboot (max {} seconds)",
                params.getIpAddress(), REBOOT_MAX_ATTEMPTS * REBOOT_POLL_INTERVAL_SECONDS);

        // Like the firmware poll, each attempt sleeps first; with 18 attempts of 10 seconds the
        // last check is about 180 seconds after the reboot call.
        for (int attempt = 0; attempt < REBOOT_MAX_ATTEMPTS; attempt++) {
            try {
                Thread.sleep(REBOOT_POLL_INTERVAL_SECONDS * 1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Reboot polling interrupted", e);
            }

            try {
                DeviceConnection conn = es2pDriver.login(
                        params.getIpAddress(), params.getUserName(), params.getPassword());
                // A login followed at once by a logout is the readiness test; a failure of either
                // counts as not ready and costs one attempt.
                es2pDriver.logout(conn);
                log.info("ES2P device {} is back online after reboot (attempt {}/{})",
                        params.getIpAddress(), attempt + 1, REBOOT_MAX_ATTEMPTS);
                return;
            } catch (Exception e) {
                log.info("ES2P reboot poll {}/{}: device {} not ready - {}",
                        attempt + 1, REBOOT_MAX_ATTEMPTS, params.getIpAddress(), e.getMessage());
            }
        }

        // configure catches this, records it as a reboot error and skips threshold verification.
        throw new RuntimeException("ES2P device " + params.getIpAddress()
                + " did not come back online after reboot within "
                + (REBOOT_MAX_ATTEMPTS * REBOOT_POLL_INTERVAL_SECONDS) + " seconds");
    }

    /**
     * CSV conversion is not supported for ES2P; throws {@link UnsupportedOperationException}.
     */
    @Override
    public String csvToJson(byte[] bytes) {
        // Always throws, whatever the input bytes are.
        throw new UnsupportedOperationException("ES2P CSV to JSON is not yet supported");
    }

    /**
     * CSV conversion is not supported for ES2P.
     */
    @Override
    public List<String> jsonToCsv(Es2pConfiguration configuration) {
        // Always throws, whatever configuration is passed.
        throw new UnsupportedOperationException("ES2P JSON to CSV is not yet supported");
    }

    /**
     * Encrypt the password fields on the {@link Es2pConfiguration} via {@link PasswordFieldEncryptor}.
     */
    @Override
    public String encryptPasswordFieldsInJson(Es2pConfiguration configuration) {
        // The returned string comes straight from the encryptor; this service adds no handling of
        // its own.
        return passwordFieldEncryptor.encrypt(configuration);
    }

    /**
     * Decrypt the password fields via {@link PasswordFieldEncryptor#decrypt}.
     */
    @Override
    public String decryptPasswordFieldsInJson(Es2pConfiguration configuration) {
        // Delegates to the encryptor and returns its result unchanged.
        return passwordFieldEncryptor.decrypt(configuration);
    }
}
