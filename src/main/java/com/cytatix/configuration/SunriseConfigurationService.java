/*
 * Implements the EL2P configuration service on top of a Sunrise device driver: it pushes a
 * requested configuration to a device, runs and checks firmware updates, and converts
 * configurations between CSV and JSON. A configure call logs in, checks the model, reads the
 * device's current state into SunriseConfig objects, lets generator classes fill them from the
 * request, and sends them to the driver, logging out at the end once login has succeeded.
 * Secret-named JSON fields are encrypted behind a prefix marker when CSV is written and decrypted
 * when JSON is produced. Firmware updates poll the device, with a fresh login for each check,
 * until every PDU reports the new version or the retries run out.
 */
package com.cytatix.configuration;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.cytatix.configuration.el2p.ConfigurationGenerator;
import com.cytatix.configuration.el2p.ConfigureParams;
import com.cytatix.configuration.el2p.El2pProperties;
import com.cytatix.configuration.el2p.EmailSettingsConfigurationGenerator;
import com.cytatix.configuration.el2p.EventNotificationConfigurationGenerator;
import com.cytatix.configuration.el2p.FirmwareUpdateParams;
import com.cytatix.configuration.el2p.LDAPConfigurationGenerator;
import com.cytatix.configuration.el2p.LoginParams;
import com.cytatix.configuration.el2p.NetworkConfigurationGenerator;
import com.cytatix.configuration.el2p.PowerStripConfigurationGenerator;
import com.cytatix.configuration.el2p.PrerequisiteHandleSettingsConfigurationGenerator;
import com.cytatix.configuration.el2p.PrerequisiteSystemManagementConfigurationGenerator;
import com.cytatix.configuration.el2p.PrerequisiteUserAccountsConfigurationGenerator;
import com.cytatix.configuration.el2p.SnmpConfigurationGenerator;
import com.cytatix.configuration.el2p.SystemManagementConfigurationGenerator;
import com.cytatix.configuration.el2p.UserAccountsConfigurationGenerator;
import com.cytatix.configuration.el2p.parser.CSVToEL2PConfigurationMapper;
import com.cytatix.configuration.el2p.parser.El2pJsonToCsvMapper;
import com.cytatix.configuration.el2p.parser.UnboundedGroupingStrategy;
import com.cytatix.drivers.SunriseDriver;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.DeviceConnection;
import com.cytatix.model.sunrise.FirmwareVersion;
import com.cytatix.model.sunrise.SunrisePduInfo;
import com.cytatix.model.sunrise.config.ConfigDoorSensor;
import com.cytatix.model.sunrise.config.ConfigEnvSensor;
import com.cytatix.model.sunrise.config.ConfigHandleSensor;
import com.cytatix.model.sunrise.config.ConfigPdu;
import com.cytatix.model.sunrise.config.ConfigSmtpUser;
import com.cytatix.model.sunrise.config.ConfigTemperatureScale;
import com.cytatix.model.sunrise.config.ConfigUser;
import com.cytatix.model.sunrise.config.SunriseConfig;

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

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.Strings;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class SunriseConfigurationService implements ConfigurationService<El2pConfiguration> {
    /**
     * Limits and settings for EL2P, handed to the request validator, the CSV mappers and the
     * user-accounts generator.
     */
    private final El2pProperties el2pProperties;

    /**
     * Every device operation goes through this driver: login, model check, reads, configuration
     * push, firmware upload and logout.
     */
    private final SunriseDriver sunriseDriver;

    /**
     * Encrypts and decrypts single secret values for processNode; encrypted output is stored after
     * ENCRYPTED_PREFIX.
     */
    private final ShortCryptoUtil cryptoUtil;

    /**
     * Seconds slept between firmware status checks, 10 unless the property is set.
     */
    @Value("${scu.firmware.retry.wait.seconds:10}")
    private int sleep;

    /**
     * Written into generated CSV together with templateVersion by El2pJsonToCsvMapper.
     */
    @Value("${app.version}")
    private String appVersion;

    @Value("${template.version}")
    private String templateVersion;

    /**
     * Marks a value as already encrypted, so encryption runs at most once per value and decryption
     * touches only marked values.
     */
    private static final String ENCRYPTED_PREFIX = "$$$ENC$$$";
    /**
     * Field names are matched exactly at any depth of the JSON tree; a field is treated as secret
     * only when its value is a JSON string.
     */
    private static final Set<String> SECURE_FIELDS = Set.of(
            "httpsPrivKeyPass", "clientPrivKeyPass", "password", "authPassword",
            "privacyKey", "clientKeyPass", "bindPass", "pin", "readCommunity",
            "writeCommunity", "community", "secret");

    @Override
    public String encryptPasswordFieldsInJson(El2pConfiguration configuration) {
        // The mapper is built per call and set to NON_EMPTY, so nulls, empty strings and empty
        // collections are left out of the JSON.
        try {
            JsonMapper objectMapper = JsonMapper.builder().build();
            objectMapper.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_EMPTY, JsonInclude.Include.NON_EMPTY));
            // The configuration becomes a mutable tree, so secrets can be rewritten in place
            // without changing the configuration object itself.
            JsonNode root = objectMapper.valueToTree(configuration);
            processNode(root, true);
            return objectMapper.writeValueAsString(root);
        } catch (Exception e) {
            // Any serialization or crypto failure surfaces as one unchecked exception with the
            // original as cause.
            throw new RuntimeException("Failed to encrypt secure fields", e);
        }
    }

    @Override
    public String decryptPasswordFieldsInJson(El2pConfiguration configuration) {
        // Mirrors encryptPasswordFieldsInJson with the same NON_EMPTY mapper, but removes the
        // prefix and decrypts marked values.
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

    // Recursively encrypts or decrypts the text values of secure fields in place.
    private void processNode(JsonNode node, boolean encrypt) {
        // Lets the recursion stop at leaves, where a null child would otherwise be passed on.
        if (node == null) return;

        if (node.isObject()) {
            ObjectNode objectNode = (ObjectNode) node;
            Iterator<String> fieldNames = objectNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode value = objectNode.get(fieldName);

                // A secret name holding an object, array or number is not rewritten but is walked
                // like any other value, so secret names nested inside it are still handled.
                if (SECURE_FIELDS.contains(fieldName) && value.isTextual()) {
                    String originalValue = value.asText();
                    String updatedValue = originalValue;

                    if (encrypt) {
                        // Skipping values that already carry the prefix keeps encryption
                        // idempotent: encrypting "abc" gives prefix+cipher, and a second pass
                        // leaves that unchanged.
                        if (!originalValue.startsWith(ENCRYPTED_PREFIX)) {
                            updatedValue = ENCRYPTED_PREFIX + cryptoUtil.encrypt(originalValue);
                        }
                    } else {
                        // Unmarked values are treated as plain text and kept as they are, so
                        // decrypting an already-plain configuration changes nothing.
                        if (originalValue.startsWith(ENCRYPTED_PREFIX)) {
                            updatedValue = cryptoUtil.decrypt(originalValue.substring(ENCRYPTED_PREFIX.length()));
                        }
                    }
                    // Replaces the value of an existing key; no keys are added or removed while
                    // the field names are iterated.
                    objectNode.put(fieldName, updatedValue);

                } else {
                    processNode(value, encrypt);
                }
            }
        }

        // Arrays are walked element by element; any element that is an object gets the same field
        // checks.
        if (node.isArray()) {
            for (JsonNode child : node) {
                processNode(child, encrypt);
            }
        }
    }

    @Override
    public DeviceConfigurationResponse configure(ConfigureParams<El2pConfiguration> params) {
        // Login happens outside the try, so a failed login throws straight to the caller and no
        // logout is attempted.
        DeviceConnection sunriseConnection = loginToSunrise(getLoginParams(params));
        try {
            if (!sunriseDriver.validateModel(sunriseConnection)) {
                throw new RuntimeException("Device at %s is not a supported EL2P model".formatted(params.getIpAddress()));
            }
            // Reads the device once here and again on the next line; both reads happen before
            // anything is pushed, so the main config reflects the device state before the
            // prerequisite changes.
            SunriseConfig prerequisiteSunriseConfig = initializePrerequisiteSunriseConfig(sunriseConnection);
            SunrisePduInfo sunrisePduInfo = sunriseDriver.getSunrisePdu(sunriseConnection);
            SunriseConfig sunriseConfig = initializeSunriseConfig(sunrisePduInfo);
            El2pConfiguration el2pConfig = params.getConfiguration();
            // The request is checked against the live PDU info and the properties before any
            // change is sent to the device.
            SunriseConfigurationValidator.validateRequest(sunrisePduInfo, el2pConfig, el2pProperties);
            // Prerequisite changes are pushed in a separate configure call before the main steps,
            // and only when at least one prerequisite step applies.
            if (executePrerequisiteConfigurationSteps(prerequisiteSunriseConfig, el2pConfig)) {
                sunriseDriver.configure(sunriseConnection, prerequisiteSunriseConfig);
            }
            log.info("Sunrise Config = {}", sunriseConfig);
            executeConfigurationSteps(sunriseConfig, el2pConfig);
            // The driver's returned map holds per-item results from the device and becomes the
            // error list of the response.
            Map<String, String> responseMap = sunriseDriver.configure(sunriseConnection, sunriseConfig);
            return buildConfigurationResponse(responseMap);
        } finally {
            // The null check guards the logout in case the driver returned no connection.
            if (sunriseConnection != null) {
                sunriseDriver.logout(sunriseConnection);
            }
        }
    }

    @Override
    public String csvToJson(byte[] bytes) throws Exception {
        // Rows go through the CSV mapper with an unbounded grouping strategy, and the result is
        // returned as JSON with secrets decrypted.
        List<ConfigurationRow> rows = Utils.parseCsv(bytes);
        CSVToEL2PConfigurationMapper mapper = new CSVToEL2PConfigurationMapper(el2pProperties, new UnboundedGroupingStrategy());
        El2pConfiguration configuration = mapper.configurationFromCSV(rows);
        return decryptPasswordFieldsInJson(configuration);
    }

    @Override
    public List<String> jsonToCsv(El2pConfiguration configuration) {
        // Encrypts the secrets first and reads the JSON back into a new object, so the CSV
        // generator sees prefixed ciphertext in every secret field while the caller's object stays
        // unchanged.
        String encryptedJson = encryptPasswordFieldsInJson(configuration);
        JsonMapper objectMapper = JsonMapper.builder().build();
        objectMapper.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_EMPTY, JsonInclude.Include.NON_EMPTY));
        El2pConfiguration encryptedConfiguration;
        try {
            encryptedConfiguration = objectMapper.readValue(encryptedJson, El2pConfiguration.class);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Unable to convert Encrypted JSON to El2pConfiguration object", e);
        }
        // The app and template versions are passed in so the generated CSV records which version
        // produced it.
        El2pJsonToCsvMapper mapper = new El2pJsonToCsvMapper(el2pProperties, appVersion, templateVersion);
        return mapper.generateCsv(encryptedConfiguration);
    }

    @Override
    public void updateFirmware(FirmwareUpdateParams params) {
        log.trace("In update firmware method.");
        LoginParams loginParams = getLoginParams(params);
        try {
            // Any failure inside this outer try, including the checks below, is wrapped again at
            // the end with the device address.
            var connection = loginToSunrise(loginParams);
            if (!sunriseDriver.validateModel(connection)) {
                sunriseDriver.logout(connection);
                throw new RuntimeException("Device at %s is not a supported EL2P model".formatted(params.getIpAddress()));
            }
            // The device count sets how long to wait after the upload; a missing or empty count
            // ends the update before any firmware is sent.
            String numberOfDevices = SunriseDriver.getNumberOfDevices(connection);
            if (numberOfDevices != null && !numberOfDevices.isEmpty()) {
                int noOfPdus;
                try {
                    // A count that does not parse throws here; the finally still logs out, and the
                    // outer catch wraps the error.
                    noOfPdus = Integer.parseInt(numberOfDevices);
                    log.info("Updating firmware");
                    sunriseDriver.updateFirmware(connection, params.getFirmware());
                    log.info("Updated firmware");
                } finally {
                    if (connection != null) {
                        sunriseDriver.logout(connection);
                    }
                }
                int attempt = 0;
                // The number of status checks is derived from the PDU count; when it is zero or
                // less, the loop never runs and the method returns without checking versions.
                int maxAttempts = Utils.getPDUFirmwareUpdateWaitTimeIterationCount(noOfPdus);
                log.info("Will wait for a total of approx. {} seconds for firmware to update.", maxAttempts * 10);
                List<FirmwareVersion> versions = null;
                while (attempt < maxAttempts) {
                    try {
                        try {
                            // A new login each round lets the check work whether or not the
                            // earlier session survived the device's update.
                            connection = loginToSunrise(loginParams);
                            versions = sunriseDriver.getFirmwareVersionForPdus(connection);
                        } finally {
                            if (connection != null) {
                                sunriseDriver.logout(connection);
                            }
                        }
                        // checkFirmwareStatus returns true or throws, so a not-yet-updated device
                        // reaches the catch below and is retried.
                        boolean passed = checkFirmwareStatus(versions);
                        if (passed) {
                            log.info("Successfully updated the firmware for device {} to version {}", params.getIpAddress(), versions.get(0).getCurrentVersion());
                            return;
                        }
                    } catch (Exception e) {
                        // attempt is still zero-based here, so the first failure logs as 0 of
                        // maxAttempts.
                        log.info("%s/%s - Check firmware failed, cause: %s".formatted(attempt, maxAttempts, e));
                        // With maxAttempts of 3, failures move attempt from 0 to 1 and 1 to 2 with
                        // a sleep after each, and the third failure throws; that is three checks
                        // and two sleeps.
                        if (++attempt == maxAttempts) {
                            // versions holds the last successful read, or null if no read has
                            // worked yet.
                            throw new RuntimeException(Utils.getRetriesExhaustedDebugString(versions));
                        }
                        log.info("Going to sleep for {} seconds before retrying.", sleep);
                        sleepBeforeRetry(sleep);
                    }
                }
            } else {
                // Closes the session before throwing, since this branch never reaches the upload's
                // finally block.
                sunriseDriver.logout(connection);
                throw new RuntimeException("Unable to retrieve number of PDU's from Sunrise");
            }
        } catch (Exception e) {
            // Only the cause's message goes into the new exception text; the cause object itself
            // is not attached.
            throw new RuntimeException("Firmware update failed for device %s, cause: %s".formatted(params.getIpAddress(), e.getMessage()));
        }
    }

    /**
     * Returns true only when every PDU has equal current and pending versions and both its update
     * and activate flags are clear; otherwise it throws with a debug listing. Objects.equals
     * counts two null versions as equal.
     */
    private static boolean checkFirmwareStatus(List<FirmwareVersion> versions) {
        // An empty or null list counts as not updated, not as success, so the caller retries.
        if (versions == null || versions.isEmpty()) {
            throw new RuntimeException("Firmware not yet updated, no firmware versions returned.");
        }
        boolean allMatch = versions.stream()
                .allMatch(v -> Objects.equals(v.getCurrentVersion(), v.getPendingVersion()) && !v.isUpdate() && !v.isActivate());
        if (!allMatch) {
            throw new RuntimeException("Firmware not yet updated, current status: %s".formatted(Utils.getDebugVersions(versions)));
        }
        log.info("Firmware status: {}", Utils.getDebugVersions(versions));
        return true;
    }

    /**
     * An interrupt becomes an unchecked exception, which the outer catch in updateFirmware wraps,
     * ending the update instead of waiting again.
     */
    private void sleepBeforeRetry(int seconds) {
        try {
            TimeUnit.SECONDS.sleep(seconds);
        } catch (InterruptedException ex) {
            log.warn("Interrupted while waiting for device to wake up. Aborting.");
            throw new RuntimeException(ex);
        }
    }

    /**
     * When the flag is set, the driver's combined call logs in and changes the default password;
     * otherwise it does a plain login with the given credentials.
     */
    private DeviceConnection loginToSunrise(LoginParams params) {
        log.info("Logging to EL2P device.");
        return params.isUpdateDefaultPassword() ?
                sunriseDriver.loginAndUpdateDefaultPassword(params.getIpAddress(), params.getUserName(), params.getPassword()) :
                sunriseDriver.login(params.getIpAddress(), params.getUserName(), params.getPassword());
    }

    /**
     * Holds only the temperature scale and empty PDU entries numbered from 1; a pduCount of 3
     * gives PDUs 1, 2 and 3, and a count of 0 gives none. The prerequisite generators fill in the
     * rest.
     */
    private SunriseConfig initializePrerequisiteSunriseConfig(DeviceConnection sunriseConnection) {
        SunrisePduInfo sunrisePduInfo = sunriseDriver.getSunrisePdu(sunriseConnection);
        SunriseConfig sunriseConfig = new SunriseConfig();
        var temperatureScale = sunrisePduInfo.getTemperatureScale();
        // Without a reported scale the config has no ConfigTemperatureScale, and
        // createPrerequisiteSteps then adds no temperature step.
        if (temperatureScale != null) {
            sunriseConfig.setConfigTemperatureScale(new ConfigTemperatureScale(temperatureScale));
        }
        for (int i = 1; i <= sunrisePduInfo.getPduCount(); i++) {
            sunriseConfig.getConfigPdus().add(new ConfigPdu(i));
        }
        return sunriseConfig;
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
     * Unlike the configure variant, updateDefaultPassword is not set here.
     */
    private LoginParams getLoginParams(FirmwareUpdateParams firmwareUpdateParams) {
        return LoginParams.builder()
                .ipAddress(firmwareUpdateParams.getIpAddress())
                .userName(firmwareUpdateParams.getUserName())
                .password(firmwareUpdateParams.getPassword())
                .build();
    }

    /**
     * Mirrors the device's users, SMTP recipients and sensors onto PDU entries numbered from 1, so
     * the generators can work on top of what is already configured.
     */
    private SunriseConfig initializeSunriseConfig(SunrisePduInfo sunrisePduInfo) {
        SunriseConfig sunriseConfig = new SunriseConfig();
        for (int i = 1; i <= sunrisePduInfo.getPduCount(); i++) {
            sunriseConfig.getConfigPdus().add(new ConfigPdu(i));
        }

        List<SunriseDriver.PduUser> pduUsers = sunrisePduInfo.getPduUsers();
        // Sorts the list from the PDU info in place by index, so users are added in device index
        // order; the list must be mutable.
        pduUsers.sort(Comparator.comparingInt(SunriseDriver.PduUser::getIndex));
        pduUsers.forEach(pduUser -> {
            ConfigUser configUser = ConfigUser.builder()
                    .userName(pduUser.getUserName())
                    .enable(pduUser.getEnable())
                    .role(pduUser.getRole())
                    .mustChangePasswordAtNextLogin(pduUser.getMustChangePasswordAtNextLogin())
                    .build();
            sunriseConfig.getConfigUsers().add(configUser);
        });

        sunrisePduInfo.getPduSMTPEmails()
                .forEach(pduSmtpEmail -> {
                    ConfigSmtpUser smtpUser = new ConfigSmtpUser(pduSmtpEmail.getEmailAddress(), pduSmtpEmail.getEnable());
                    sunriseConfig.getConfigSmtpUsers().add(smtpUser);
                });

        List<ConfigPdu> configPdus = sunriseConfig.getConfigPdus();

        // Each map key is a PDU index; sensors are attached to the PDU with that index, and groups
        // whose key matches no PDU are dropped. The same pattern repeats below for humidity, door
        // and handle sensors.
        sunrisePduInfo.getTemperatureSensors()
                .forEach((i, sensors) ->
                        configPdus.stream()
                                .filter(pdu -> pdu.getIndex() == i)
                                .findAny()
                                .ifPresent(pdu ->
                                        pdu.getConfigTemperatureSensors().addAll(
                                                sensors.stream()
                                                        .map(s -> new ConfigEnvSensor(i, s.getSensorIndex(), s.getName()))
                                                        .toList())));

        sunrisePduInfo.getHumiditySensors()
                .forEach((i, sensors) ->
                        configPdus.stream()
                                .filter(pdu -> pdu.getIndex() == i)
                                .findAny()
                                .ifPresent(pdu ->
                                        pdu.getConfigHumiditySensors().addAll(
                                                sensors.stream()
                                                        .map(s -> new ConfigEnvSensor(i, s.getSensorIndex(), s.getName()))
                                                        .toList())));

        sunrisePduInfo.getDoorSensors()
                .forEach((i, sensors) ->
                        configPdus.stream()
                                .filter(pdu -> pdu.getIndex() == i)
                                .findAny()
                                .ifPresent(pdu ->
                                        pdu.getConfigDoorSensors().addAll(
                                                sensors.stream()
                                                        .map(s -> new ConfigDoorSensor(i, s.getSensorIndex(), s.getName()))
                                                        .toList())));

        sunrisePduInfo.getHandleSensors()
                .forEach((i, sensors) ->
                        configPdus.stream()
                                .filter(pdu -> pdu.getIndex() == i)
                                .findAny()
                                .ifPresent(pdu ->
                                        pdu.getConfigHandleSensors().addAll(
                                                sensors.stream()
                                                        .map(s -> new ConfigHandleSensor(i, s.getSensorIndex(), s.getName()))
                                                        .toList())));
        return sunriseConfig;
    }

    /**
     * Runs every applicable prerequisite generator on the given config and returns whether any
     * ran, which tells configure whether a prerequisite push is needed.
     */
    private boolean executePrerequisiteConfigurationSteps(SunriseConfig sunriseConfig, El2pConfiguration el2pConfiguration) {
        List<ConfigurationGenerator> prerequisiteSteps = createPrerequisiteSteps(sunriseConfig, el2pConfiguration);
        boolean runSteps = !prerequisiteSteps.isEmpty();
        if (runSteps) {
            prerequisiteSteps.forEach(ConfigurationGenerator::generateConfiguration);
        }
        return runSteps;
    }

    private List<ConfigurationGenerator> createPrerequisiteSteps(SunriseConfig sunriseConfig, El2pConfiguration el2pConfiguration) {
        List<ConfigurationGenerator> prerequisiteSteps = new ArrayList<>();

        // A temperature step is added only when the request names a scale, the device reported
        // one, and they differ ignoring case: device "C" with request "c" adds nothing, with
        // request "F" it adds the step.
        Optional<String> requestScaleOpt = Utils.getRequestScale(el2pConfiguration);
        requestScaleOpt.ifPresent(requestScale -> {
            var configTemperatureScale = sunriseConfig.getConfigTemperatureScale();
            if (configTemperatureScale == null) return;
            if (!Strings.CI.equals(configTemperatureScale.getTemperatureUnits(), requestScale)) {
                log.info("Configure prerequisite step, new temperature = {}", requestScale);
                prerequisiteSteps.add(new PrerequisiteUserAccountsConfigurationGenerator(sunriseConfig, el2pConfiguration));
            }
        });

        El2pConfiguration.SystemManagement systemManagement = el2pConfiguration.getSystemManagement();
        if (systemManagement != null) {
            El2pConfiguration.LinkedConfiguration linkedConfiguration = systemManagement.getLinkedConfiguration();
            El2pConfiguration.RegionConfiguration regionConfiguration = systemManagement.getRegionConfiguration();
            // Either a linked or a region configuration in the request is enough to add the
            // system-management prerequisite.
            if (linkedConfiguration != null || regionConfiguration != null) {
                log.info("Configure prerequisite step, new linked config = {}", linkedConfiguration);
                prerequisiteSteps.add(new PrerequisiteSystemManagementConfigurationGenerator(sunriseConfig, el2pConfiguration));
            }
        }

        El2pConfiguration.PowerStrip powerStrip = el2pConfiguration.getPowerStrip();
        if (powerStrip != null) {
            ArrayList<El2pConfiguration.Pdu> pdus = powerStrip.getPdus();
            // A power strip with no PDUs, or a null list, adds no handle-settings step.
            if (pdus != null && !pdus.isEmpty()) {
                prerequisiteSteps.add(new PrerequisiteHandleSettingsConfigurationGenerator(sunriseConfig, el2pConfiguration));
            }
        }
        return prerequisiteSteps;
    }

    private void executeConfigurationSteps(SunriseConfig sunriseConfig, El2pConfiguration el2pConfiguration) {
        // All generators write into the same SunriseConfig in list order, so a later step sees and
        // can overwrite what earlier steps set.
        List<ConfigurationGenerator> configurationSteps = Arrays.asList(
                new SystemManagementConfigurationGenerator(sunriseConfig, el2pConfiguration),
                new SnmpConfigurationGenerator(sunriseConfig, el2pConfiguration),
                new PowerStripConfigurationGenerator(sunriseConfig, el2pConfiguration),
                new EventNotificationConfigurationGenerator(sunriseConfig, el2pConfiguration),
                new EventNotificationConfigurationGenerator(sunriseConfig, el2pConfiguration),
                new LDAPConfigurationGenerator(sunriseConfig, el2pConfiguration),
                new UserAccountsConfigurationGenerator(sunriseConfig, el2pConfiguration, el2pProperties),
                new NetworkConfigurationGenerator(sunriseConfig, el2pConfiguration),
                new EmailSettingsConfigurationGenerator(sunriseConfig, el2pConfiguration)
        );
        configurationSteps.forEach(ConfigurationGenerator::generateConfiguration);
    }

    /**
     * Each driver entry becomes a "key = value" string; an empty map gives an empty error list.
     */
    private DeviceConfigurationResponse buildConfigurationResponse(Map<String, String> responseMap) {
        DeviceConfigurationResponse response = new DeviceConfigurationResponse();
        response.setErrorsFromPdu(responseMap.entrySet().stream()
                .map(entry -> String.format("%s = %s", entry.getKey(), entry.getValue()))
                .toList());
        return response;
    }

    @Override
    public String getType() {
        // The string under which this service is identified as the EL2P implementation.
        return "EL2P";
    }

    @Override
    public Class<El2pConfiguration> getConfigurationClass() {
        // Tells callers which class to bind EL2P configuration JSON to.
        return El2pConfiguration.class;
    }
}
