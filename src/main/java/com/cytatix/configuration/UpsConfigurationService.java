/*
 * Applies a requested configuration to a UPS device and updates its firmware through UpsDriver. It
 * also rewrites a configuration's JSON with sensitive fields encrypted or decrypted. For
 * configuration, it logs in, reads the device state into fresh UpsConfig objects, validates the
 * request, and lets an ordered chain of generators fill those objects. It writes an optional
 * temperature-scale prerequisite first and then the main config, and it reads control values back
 * to confirm the device kept them. For firmware, it uploads the image in one session, then logs in
 * repeatedly to poll the version until it changes or the attempts run out. Each device session is
 * closed in a finally block once a login has succeeded.
 */
package com.cytatix.configuration;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.cytatix.configuration.el2p.ConfigureParams;
import com.cytatix.configuration.el2p.FirmwareUpdateParams;
import com.cytatix.configuration.el2p.LoginParams;
import com.cytatix.configuration.ups.ConfigurationGenerator;
import com.cytatix.configuration.ups.ControlManagementConfigurationGenerator;
import com.cytatix.configuration.ups.EmailSettingsConfigurationGenerator;
import com.cytatix.configuration.ups.LDAPConfigurationGenerator;
import com.cytatix.configuration.ups.NetworkConfigurationGenerator;
import com.cytatix.configuration.ups.PrerequisiteUserAccountsConfigurationGenerator;
import com.cytatix.configuration.ups.RackAccessConfigurationGenerator;
import com.cytatix.configuration.ups.SnmpConfigurationGenerator;
import com.cytatix.configuration.ups.SystemManagementConfigurationGenerator;
import com.cytatix.configuration.ups.ThresholdConfigurationGenerator;
import com.cytatix.configuration.ups.UpsControlVerifier;
import com.cytatix.configuration.ups.UpsProperties;
import com.cytatix.configuration.ups.UserAccountsConfigurationGenerator;
import com.cytatix.drivers.UpsDriver;
import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.ups.FirmwareVersion;
import com.cytatix.model.ups.UpsConnection;
import com.cytatix.model.ups.UpsDeviceInfo;
import com.cytatix.model.ups.config.ConfigDoorSensor;
import com.cytatix.model.ups.config.ConfigEnvSensor;
import com.cytatix.model.ups.config.ConfigHandleSensor;
import com.cytatix.model.ups.config.ConfigSmtpUser;
import com.cytatix.model.sunrise.config.ConfigTemperatureScale;
import com.cytatix.model.ups.config.ConfigUpsConfig;
import com.cytatix.model.sunrise.config.ConfigUser;
import com.cytatix.model.ups.config.UpsConfig;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.Strings;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class UpsConfigurationService implements ConfigurationService<UpsConfiguration> {

    private final UpsProperties upsProperties;
    private final UpsDriver upsDriver;
    private final ShortCryptoUtil cryptoUtil;

    /**
     * Seconds to wait between firmware-version polling attempts after an upload; defaults to 10.
     */
    @Value("${scu.firmware.retry.wait.seconds:10}")
    private int sleep;

    @Value("${app.version}")
    private String appVersion;

    @Value("${template.version}")
    private String templateVersion;

    /**
     * Seconds to wait after the main write before reading control values back; defaults to 20, and
     * zero or a negative value skips the wait.
     */
    @Value("${scu.ups.verify.settle.seconds:20}")
    private int verifySettleSeconds;

    /**
     * Marks a value as already encrypted, so encrypting twice leaves it unchanged and decryption
     * touches only values that carry it.
     */
    private static final String ENCRYPTED_PREFIX     = "$$$ENC$$$";

    /**
     * Only the first 0xA00 (2560) bytes of an uploaded firmware image are scanned for the version
     * line, or fewer if the image is shorter.
     */
    private static final int FIRMWARE_HEADER_SIZE = 0xA00;

    /**
     * Matches a whole line made of 64 hex characters, spaces or tabs, then
     * "ups-nmc-app-<version>.bin", and captures the dotted version; for a line ending in
     * "ups-nmc-app-1.2.3.bin", group 1 is "1.2.3". A trailing carriage return is allowed so CRLF
     * headers still match.
     */
    private static final Pattern FIRMWARE_HEADER_VERSION = Pattern.compile(
            "(?m)^[0-9a-fA-F]{64}[\\t ]+ups-nmc-app-([0-9]+(?:\\.[0-9]+)+)\\.bin[\\t ]*\\r?$");

    /**
     * Set of field names that hold sensitive data and should be encrypted.
     */
    private static final Set<String> SECURE_FIELDS = Set.of(
        "httpsPrivKeyPass", "clientPrivKeyPass", "password", "authPassword",
        "privacyKey", "clientKeyPass", "bindPass", "pin",
        "readCommunity", "writeCommunity", "community", "secret"
    );

    @Override
    public String encryptPasswordFieldsInJson(UpsConfiguration configuration) {
        try {
            JsonMapper objectMapper = JsonMapper.builder().build();
            objectMapper.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_EMPTY, JsonInclude.Include.NON_EMPTY));
            JsonNode root = objectMapper.valueToTree(configuration);
            processNode(root, true);
            return objectMapper.writeValueAsString(root);
        } catch (Exception e) {
            throw new RuntimeException("Failed to encrypt secure fields", e);
        }
    }

    @Override
    public String decryptPasswordFieldsInJson(UpsConfiguration configuration) {
        try {
            JsonMapper objectMapper = JsonMapper.builder().build();
            objectMapper.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_EMPTY, JsonInclude.Include.NON_EMPTY));
            JsonNode root = objectMapper.valueToTree(configuration);
            processNode(root, false);
            return objectMapper.writeValueAsString(root);
        } catch (Exception e) {
            throw new RuntimeException("Failed to decrypt secure fields", e);
        }
    }

    /**
     * Recursively traverses the JSON tree. When a field matches {@link #SECURE_FIELDS},
     * its textual value is encrypted (if {@code encrypt == true}) or decrypted (if false).
     */
    private void processNode(JsonNode node, boolean encrypt) {
        // A null child, such as an absent field value, ends this branch of the recursion.
        if (node == null) return;

        if (node.isObject()) {
            ObjectNode objectNode = (ObjectNode) node;
            Iterator<String> fieldNames = objectNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode value = objectNode.get(fieldName);
                // Matching is by field name alone at any depth, so a "password" nested inside a
                // list of users is handled like a top-level one. A secure name holding a non-text
                // value, such as an object, is recursed into instead.
                if (SECURE_FIELDS.contains(fieldName) && value.isTextual()) {
                    String originalValue = value.asText();
                    String updatedValue = originalValue;
                    if (encrypt) {
                        // For example, "abc" becomes "$$$ENC$$$" followed by the cipher text, and
                        // a value already carrying the prefix is written back unchanged.
                        if (!originalValue.startsWith(ENCRYPTED_PREFIX)) {
                            updatedValue = ENCRYPTED_PREFIX + cryptoUtil.encrypt(originalValue);
                        }
                    } else {
                        if (originalValue.startsWith(ENCRYPTED_PREFIX)) {
                            // The prefix is stripped before decrypting, so the crypto utility only
                            // ever sees the cipher text it produced.
                            updatedValue = cryptoUtil.decrypt(originalValue.substring(ENCRYPTED_PREFIX.length()));
                        }
                    }
                    // Overwrites the existing key, so the object keeps the same set of fields
                    // while the iteration continues.
                    objectNode.put(fieldName, updatedValue);
                } else {
                    processNode(value, encrypt);
                }
            }
        }

        if (node.isArray()) {
            for (JsonNode child : node) {
                processNode(child, encrypt);
            }
        }
    }

    @Override
    public DeviceConfigurationResponse configure(ConfigureParams<UpsConfiguration> params) {
        // Login happens outside the try, so if it throws there is no session and no logout is
        // attempted.
        UpsConnection upsConnection = loginToUps(getLoginParams(params));

        try {
            // Reads the device's current temperature scale into a separate config, which may be
            // written before the main one.
            UpsConfig prerequisiteUpsConfig = initializePrerequisiteUpsConfig(upsConnection);
            UpsDeviceInfo upsDeviceInfo = upsDriver.getUpsDevice(upsConnection);
            UpsConfig upsConfig = initializeUpsConfig(upsDeviceInfo);
            UpsConfiguration upsConfiguration = params.getConfiguration();

            // Validate the request before any device writes are sent.
            UpsConfigurationValidator.validateRequest(upsDeviceInfo, upsConfiguration, upsProperties);

            // Execute prerequisite configuration steps if needed (e.g., temperature scale change)
            boolean performPostPrereqConfig = executePrerequisiteConfigurationSteps(prerequisiteUpsConfig, upsConfiguration);

            // The prerequisite write is sent only when a generator actually ran, so an unchanged
            // scale costs no extra round trip.
            if (performPostPrereqConfig) {
                upsDriver.configure(upsConnection, prerequisiteUpsConfig);
            }

            log.info("UPS Config = {}", upsConfig);

            // Execute the configuration steps in order
            ZoneOffset deviceUtcOffset = Utils.parseUpsDateTimeOffset(upsDeviceInfo.getCurrentTime()).orElse(null);
            executeConfigurationSteps(upsConfig, upsConfiguration, deviceUtcOffset);

            // Every entry the driver returns is reported as an error in the response;
            // control-value mismatches are then added to the same list.
            Map<String, String> responseMap = upsDriver.configure(upsConnection, upsConfig);
            DeviceConfigurationResponse response = buildConfigurationResponse(responseMap);
            verifyControlValuesRetained(upsConnection, upsConfig, response);

            return response;
        } finally {
            if (upsConnection != null) {
                upsDriver.logout(upsConnection);
            }
        }
    }

    /**
     * Re-reads the control values that were written and adds any that {@link UpsControlVerifier}
     * reports as not retained to the response's {@code errorsFromPdu}.
     * <p>
     * Waits {@link #verifySettleSeconds} before the read-back. An interruption or a read-back
     * failure is logged and added to the errors as well.
     */
    private void verifyControlValuesRetained(UpsConnection connection, UpsConfig upsConfig,
                                             DeviceConfigurationResponse response) {
        // Builds the list of field ids to read back from the control section that was written.
        // With nothing to verify it returns before any wait or device read.
        ConfigUpsConfig configUpsConfig = upsConfig.getConfigUpsConfig();
        List<String> fieldIds = UpsControlVerifier.queryIds(configUpsConfig);
        if (fieldIds.isEmpty()) {
            return;
        }

        // Copies the list because buildConfigurationResponse creates it with Stream.toList, which
        // cannot be modified.
        List<String> errors = new ArrayList<>(response.getErrorsFromPdu());
        try {
            if (verifySettleSeconds > 0) {
                TimeUnit.SECONDS.sleep(verifySettleSeconds);
            }
            Map<String, String> deviceValues = upsDriver.readUpsConfig(connection, fieldIds);
            List<String> mismatches = UpsControlVerifier.verify(configUpsConfig, deviceValues);
            if (!mismatches.isEmpty()) {
                log.warn("UPS {} did not retain {} control value(s)", connection.getIpAddress(), mismatches.size());
                errors.addAll(mismatches);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption;
            // the verification gap is recorded as an error rather than thrown.
            Thread.currentThread().interrupt();
            errors.add("control value verification interrupted for " + connection.getIpAddress());
        } catch (Exception e) {
            log.error("UPS control value verification failed for {}: {}", connection.getIpAddress(), e.getMessage());
            // Read-back failures are reported through the response instead of failing the whole
            // configure call, since the device writes have already been made.
            errors.add("control value verification = " + e.getMessage());
        }
        response.setErrorsFromPdu(errors);
    }

    @Override
    public String csvToJson(final byte[] bytes) throws Exception {
        // Both CSV conversions always throw UnsupportedOperationException; only JSON
        // configurations are handled.
        throw new UnsupportedOperationException("CSV is no longer supported");
    }

    @Override
    public List<String> jsonToCsv(UpsConfiguration configuration) {
        throw new UnsupportedOperationException("CSV is no longer supported");
    }

    /**
     * Updates the firmware of the UPS device. This process involves logging to the device, uploading the firmware,
     * and subsequently verifying the success of the update by logging to the device again.
     * <p>
     * The device needs time to reboot and apply the new firmware, so the firmware version is polled repeatedly,
     * waiting a configurable number of seconds between attempts. If the version is unchanged but matches the version
     * found in the uploaded package header, the update is treated as successful.
     *
     * @param params The {@link FirmwareUpdateParams} object containing all necessary parameters for the firmware update
     *               process, such as the device IP address, the firmware image, and login credentials.
     */
    @Override
    public void updateFirmware(FirmwareUpdateParams params) {
        log.trace("In update firmware method.");
        LoginParams loginParams = getLoginParams(params);

        try {
            // The first session checks the model, records the version before the update and
            // uploads the image, and it is logged out before polling starts.
            UpsConnection connection = loginToUps(loginParams);
            String versionBefore;

            try {
                if (!upsDriver.validateModel(connection)) {
                    throw new RuntimeException("Device at %s is not a supported UPS model".formatted(params.getIpAddress()));
                }
                FirmwareVersion firmwareVersion = upsDriver.getFirmwareVersion(connection);
                versionBefore = firmwareVersion.getCurrentVersion();
                log.info("UPS device {} current firmware version: {}", params.getIpAddress(), versionBefore);

                log.info("Updating firmware");
                upsDriver.updateFirmware(connection, params.getFirmware());
                log.info("UPS firmware uploaded to device {}, waiting for reboot", params.getIpAddress());
            } finally {
                if (connection != null) {
                    upsDriver.logout(connection);
                }
            }

            // Retry state
            int attempt = 0;
            // Each loop pass opens a new session, because the device reboots after the upload and
            // any earlier session no longer applies.
            int maxAttempts = Utils.getUpsFirmwareUpdateWaitTimeIterationCount();
            log.info("Will wait for a total of approx. {} seconds for firmware to update.", maxAttempts * 10);
            FirmwareVersion version = null;
            boolean firmwareVersionRead = false;
            // Retry logic
            while (attempt < maxAttempts) {
                // Reset on every pass, so after the loop it is true only if the last attempt
                // managed to read a version.
                firmwareVersionRead = false;
                try {

                    try {
                        connection = loginToUps(loginParams);
                        version = upsDriver.getFirmwareVersion(connection);
                    } finally {
                        if (connection != null) {
                            upsDriver.logout(connection);
                        }
                    }
                    firmwareVersionRead = true;

                    // Check if firmware is updated
                    boolean passed = checkFirmwareStatus(version, versionBefore);

                    if (passed) {
                        log.info("Successfully updated the firmware for device {} to version {}", params.getIpAddress(), version.getCurrentVersion());
                        return;
                    }
                } catch (Exception e) {
                    log.info("%s/%s - Check firmware failed, cause: %s".formatted(attempt, maxAttempts, e));
                    attempt++;
                    if (attempt != maxAttempts) {
                        log.info("Going to sleep for {} seconds before retrying.", sleep);
                        sleepBeforeRetry(sleep);
                    }
                }
            }

            // This fallback covers an upload of the version that is already installed, where the
            // version never changes. It counts as success only if the last read worked and the
            // installed version equals the one in the package header.
            if (firmwareVersionRead && isSameFirmwareUploaded(params.getFirmware(), versionBefore, version)) {
                log.info("Same version of firmware uploaded to UPS device {}: {}. Marking firmware update as successful.", params.getIpAddress(), version.getCurrentVersion());
                return;
            }

            throw new RuntimeException(Utils.getRetriesExhaustedDebugString(version));

        } catch (Exception e) {
            // Every failure, including the exhausted-retries exception above, is wrapped again
            // with the device address and the cause message.
            throw new RuntimeException("Firmware update failed for device %s, cause: %s"
                    .formatted(params.getIpAddress(), e.getMessage()));
        }
    }

    private static boolean isSameFirmwareUploaded(byte[] firmware, String versionBefore, FirmwareVersion version) {
        // Returns false unless the polled version exists and equals the version recorded before
        // the upload.
        if (version == null || version.getCurrentVersion() == null
                || !Objects.equals(versionBefore, version.getCurrentVersion())) {
            return false;
        }

        // Decodes the header as US-ASCII; any non-ASCII bytes in the binary part become
        // replacement characters, which do not affect the line match.
        String header = new String(firmware, 0, Math.min(firmware.length, FIRMWARE_HEADER_SIZE), StandardCharsets.US_ASCII);
        Matcher matcher = FIRMWARE_HEADER_VERSION.matcher(header);
        if (!matcher.find()) {
            log.warn("Unable to determine UPS firmware version from package header; firmware update remains failed.");
            return false;
        }

        // Strips whitespace and one leading "v" or "V" before comparing; for example, " v1.2.3"
        // becomes "1.2.3" and matches a header that captured "1.2.3".
        String currentVersion = version.getCurrentVersion().strip().replaceFirst("^[vV]", "");
        return matcher.group(1).equals(currentVersion);
    }

    private static boolean checkFirmwareStatus(FirmwareVersion firmwareVersion, String versionBefore) {
        // Signals "not yet updated" by throwing rather than returning false, and the polling loop
        // in updateFirmware depends on this.
        if (firmwareVersion == null || firmwareVersion.getCurrentVersion() == null) {
            throw new RuntimeException("Firmware not yet updated, no firmware version returned.");
        }

        if (Objects.equals(firmwareVersion.getCurrentVersion(), versionBefore)) {
            throw new RuntimeException("Firmware not yet updated, version still %s".formatted(firmwareVersion.getCurrentVersion()));
        }

        log.info("Firmware updated from {} to {}", versionBefore, firmwareVersion.getCurrentVersion());
        return true;
    }

    /**
     * An interrupt during the wait ends the whole firmware update, because the RuntimeException
     * escapes the retry loop's catch block and reaches the outer handler.
     */
    private void sleepBeforeRetry(int sleep) {
        try {
            TimeUnit.SECONDS.sleep(sleep);
        } catch (InterruptedException ex) {
            // Log the interruption
            log.warn("Interrupted while waiting for device to wake up. Aborting.");

            // Abort the wait by rethrowing as an unchecked exception
            throw new RuntimeException(ex);
        }
    }

    private UpsConnection loginToUps(LoginParams params) {
        log.info("Logging to UPS device.");

        // With updateDefaultPassword set, the driver's login variant that also changes the default
        // password is used; otherwise it is a plain login.
        return params.isUpdateDefaultPassword() ?
                upsDriver.loginAndUpdateDefaultPassword(params.getIpAddress(), params.getUserName(), params.getPassword()) :
                upsDriver.login(params.getIpAddress(), params.getUserName(), params.getPassword());

    }

    private UpsConfig initializePrerequisiteUpsConfig(UpsConnection upsConnection) {
        // Reads the device again instead of reusing the read in configure, so this config holds
        // only the current temperature scale, if the device reports one.
        UpsDeviceInfo upsDeviceInfo = upsDriver.getUpsDevice(upsConnection);
        UpsConfig upsConfig = new UpsConfig();

        String temperatureScale = upsDeviceInfo.getTemperatureScale();

        if (temperatureScale != null) {
            upsConfig.setConfigTemperatureScale(new ConfigTemperatureScale(temperatureScale));
        }
        return upsConfig;
    }

    private LoginParams getLoginParams(ConfigureParams<?> configureParams) {
        return LoginParams.builder()
                .ipAddress(configureParams.getIpAddress())
                .updateDefaultPassword(configureParams.isUpdateDefaultPassword())
                .userName(configureParams.getUserName())
                .password(configureParams.getPassword())
                .build();
    }

    /**
     * Unlike the configure variant, this builder does not set updateDefaultPassword, so firmware
     * logins use the builder's default for that flag.
     */
    private LoginParams getLoginParams(FirmwareUpdateParams firmwareUpdateParams) {
        return LoginParams.builder()
                .ipAddress(firmwareUpdateParams.getIpAddress())
                .userName(firmwareUpdateParams.getUserName())
                .password(firmwareUpdateParams.getPassword())
                .build();
    }

    /**
     * Seeds a fresh config with the device's current users, SMTP recipients and sensors, and the
     * generators then receive this object. Users are sorted in place in the device-info list by
     * their device index, and emails are sorted by index in a stream, so entries keep the device's
     * slot order.
     */
    private UpsConfig initializeUpsConfig(UpsDeviceInfo upsDeviceInfo) {
        UpsConfig upsConfig = new UpsConfig();

        List<UpsDriver.UpsUser> users = upsDeviceInfo.getUsers();
        users.sort(Comparator.comparingInt(UpsDriver.UpsUser::getIndex));
        users.forEach(upsUser -> {
            ConfigUser configUser = ConfigUser.builder()
                .userName(upsUser.getUserName())
                .enable(upsUser.getEnable())
                .role(upsUser.getRole())
                .mustChangePasswordAtNextLogin(upsUser.getMustChangePasswordAtNextLogin())
                .build();
            upsConfig.getConfigUsers().add(configUser);
        });

        upsDeviceInfo.getSmtpEmails().stream()
                .sorted(Comparator.comparingInt(UpsDriver.UpsSMTPEmail::getIndex))
                .forEach(upsSmtpEmail -> {
                    ConfigSmtpUser smtpUser = new ConfigSmtpUser(upsSmtpEmail.getEmailAddress(), upsSmtpEmail.getEnable());
                    upsConfig.getConfigSmtpUsers().add(smtpUser);
                });

        upsConfig.getConfigTemperatureSensors()
                .addAll(upsDeviceInfo.getTemperatureSensors().stream()
                        .map(s -> new ConfigEnvSensor(s.getSensorIndex(), s.getName())).toList());

        upsConfig.getConfigHumiditySensors()
                .addAll(upsDeviceInfo.getHumiditySensors().stream()
                        .map(s -> new ConfigEnvSensor(s.getSensorIndex(), s.getName())).toList());

        upsConfig.getConfigDoorSensors()
                .addAll(upsDeviceInfo.getDoorSensors().stream()
                        .map(s -> new ConfigDoorSensor(s.getSensorIndex(), s.getName())).toList());

        upsConfig.getConfigHandleSensors()
                .addAll(upsDeviceInfo.getHandleSensors().stream()
                        .map(s -> new ConfigHandleSensor(s.getSensorIndex(), s.getName())).toList());

        return upsConfig;
    }

    /**
     * Executes any prerequisite configuration steps required before the main configuration can be applied.
     * Currently, a prerequisite step is added when the request specifies a different temperature scale than the
     * current one of the UPS device.
     *
     * @param upsConfig        The UPS configuration object to be updated with prerequisite settings.
     * @param upsConfiguration The user request containing the desired configuration.
     * @return true if prerequisite steps were executed and the prerequisite configuration must be applied, false otherwise.
     */
    private boolean executePrerequisiteConfigurationSteps(UpsConfig upsConfig, UpsConfiguration upsConfiguration) {
        // Fills upsConfig in place and tells the caller whether that prerequisite config now needs
        // to be written.
        List<ConfigurationGenerator> prerequisiteSteps = createPrerequisiteSteps(upsConfig, upsConfiguration);
        boolean runSteps = !prerequisiteSteps.isEmpty();
        if (runSteps) {
            prerequisiteSteps.forEach(ConfigurationGenerator::generateConfiguration);
        }
        return runSteps;
    }

    private List<ConfigurationGenerator> createPrerequisiteSteps(UpsConfig upsConfig, UpsConfiguration upsConfiguration) {
        List<ConfigurationGenerator> prerequisiteSteps = new ArrayList<>();
        Optional<String> requestScaleOpt = Utils.getRequestScale(upsConfiguration);
        // A step is added only when the request names a scale, the device reports one, and the two
        // differ ignoring case. For example, device "Celsius" with request "fahrenheit" adds one
        // step, while "celsius" with "CELSIUS" adds none.
        requestScaleOpt.ifPresent(requestScale -> {
            ConfigTemperatureScale configTemperatureScale = upsConfig.getConfigTemperatureScale();
            if (configTemperatureScale == null) {
                return;
            }
            if (!Strings.CI.equals(configTemperatureScale.getTemperatureUnits(), requestScale)) {
                log.info("Configure prerequisite step, new temperature = {}", requestScale);
                prerequisiteSteps.add(new PrerequisiteUserAccountsConfigurationGenerator(upsConfig, upsConfiguration));
            }

        });
        return prerequisiteSteps;
    }

    private void executeConfigurationSteps(UpsConfig upsConfig, UpsConfiguration upsConfiguration,
                                           ZoneOffset deviceUtcOffset) {
        // Each generator writes into the same upsConfig, in this list order, so a later step sees
        // everything the earlier steps set.
        List<ConfigurationGenerator> configurationSteps = Arrays.asList(
                new SystemManagementConfigurationGenerator(upsConfig, upsConfiguration),
                new SnmpConfigurationGenerator(upsConfig, upsConfiguration),
                new LDAPConfigurationGenerator(upsConfig, upsConfiguration),
                new UserAccountsConfigurationGenerator(upsConfig, upsConfiguration, upsProperties),
                new NetworkConfigurationGenerator(upsConfig, upsConfiguration),
                new EmailSettingsConfigurationGenerator(upsConfig, upsConfiguration),
                new RackAccessConfigurationGenerator(upsConfig, upsConfiguration),
                new ThresholdConfigurationGenerator(upsConfig, upsConfiguration),
                new ControlManagementConfigurationGenerator(upsConfig, upsConfiguration, deviceUtcOffset)
        );

        configurationSteps.forEach(ConfigurationGenerator::generateConfiguration);
    }

    private DeviceConfigurationResponse buildConfigurationResponse(Map<String, String> responseMap) {
        DeviceConfigurationResponse response = new DeviceConfigurationResponse();
        // Turns each driver response entry into a "key = value" string. An empty map yields an
        // empty error list.
        response.setErrorsFromPdu(responseMap.entrySet().stream()
                .map(entry -> String.format("%s = %s", entry.getKey(), entry.getValue())).toList());
        return response;
    }

    @Override
    public String getType() {
        // Returns the fixed type key "UPS" through ConfigurationService.getType.
        return "UPS";
    }

    @Override
    public Class<UpsConfiguration> getConfigurationClass() {
        return UpsConfiguration.class;
    }
}
