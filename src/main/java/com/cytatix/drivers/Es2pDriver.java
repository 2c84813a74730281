package com.cytatix.drivers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cytatix.configuration.es2p.Es2pConfigPayload;
import com.cytatix.model.sunrise.DeviceConnection;
import com.cytatix.model.utils.IpAddressUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.springframework.stereotype.Service;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * Drives ES2P PDU devices. The driver logs in via {@code /api/login} (CSRF
 * token in the response) and reads device information through
 * {@code POST /api/bulk}; configuration, certificate, firmware and reboot
 * requests go to their own endpoints and carry the CSRF token as the
 * {@code X-CSRF-Token} header.
 *
 * <p>Daisy-chained units are addressed by their index in the
 * {@code status/unit<N>/systemInfo} query ids - {@link #getUnitCount} counts
 * them and {@link #getSystemInfoForUnit} reads each one individually.
 */
@Service
@Slf4j
public class Es2pDriver {

    private static final String APPLICATION_JSON = "application/json";

    /**
     * Bulk query id for the device-level system information (the unit0 query).
     */
    private static final String SYSTEM_INFO_UNIT0_ID = "status/unit0/systemInfo";

    /**
     * Bulk query ids for the SNMP and email/SMTP configuration read back by
     * {@link #readDeviceState}.
     */
    private static final String SNMP_STATUS_ID = "status/snmp";
    private static final String EMAIL_STATUS_ID = "status/email";
    /**
     * Bulk query id for the ES2P user configuration (the {@code users} array of
     * the query response).
     */
    private static final String USER_STATUS_ID = "status/user";

    /**
     * Number of outlet groups queried ({@code status/outletgroup/<N>},
     * {@code <N>} is 1-10).
     */
    private static final int MAX_OUTLET_GROUPS = 10;

    /**
     * Message of the exception thrown when the ES2P device rejects a login
     * attempt (non-200 status or a non-success status in the response body).
     */
    private static final String AUTH_FAILURE_MESSAGE = "Invalid username or password";

    private static final String SYSTEM_INFO_REQUEST = """
            {
                "items": [
                    {
                        "id": "%s"
                    }
                ]
            }
            """.formatted(SYSTEM_INFO_UNIT0_ID);

    /**
     * Matches credential fields in ES2P JSON so they can be masked before
     * logging (the payload carries SNMPv3 and SMTP secrets in plain text).
     */
    private static final Pattern SECRET_JSON_FIELDS = Pattern.compile(
            "(\"(?:authkey|privkey|smtppassword|password|confirmpassword)\"\\s*:\\s*\")[^\"]*(\")");

    /**
     * Upper bound for the {@link #getUnitCount(DeviceConnection)} probe sweep;
     * the sweep stops at the first missing unit id.
     */
    private static final int MAX_DAISY_CHAIN_UNITS = 16;

    /**
     * Retry policy for bulk queries: transient connection failures are retried
     * up to the given number of attempts, with a short delay between attempts.
     */
    private static final int BULK_QUERY_MAX_ATTEMPTS = 3;
    private static final long BULK_QUERY_RETRY_DELAY_MS = 500;

    /**
     * Maximum number of query ids sent in a single bulk request.
     */
    private static final int BULK_QUERY_MAX_ITEMS = 5;

    /**
     * Threshold fields collected from each {@code query} entry by
     * {@link #readThresholds}; fields absent from an entry are skipped.
     */
    private static final String[] THRESHOLD_VALUE_FIELDS = {
            "load_lower_warning", "load_upper_critical",
            "freq_lower_critical", "freq_upper_critical",
            "current_lower_warning", "current_upper_critical",
            "voltage_lower_warning", "voltage_upper_critical",
            "temperature_upper_critical", "humidity_lower_critical"
    };

    private final SunriseDriver sunriseDriver;

    public Es2pDriver(final SunriseDriver sunriseDriver) {
        this.sunriseDriver = sunriseDriver;
    }

    /**
     * Authenticates against the ES2P device. The device returns a CSRF token in
     * the {@code /api/login} response body; that token must be sent as the
     * {@code X-CSRF-Token} header on subsequent calls.
     */
    public DeviceConnection login(final String ipAddress, final String username, final String password) {
        return login(ipAddress, username, password, true);
    }

    /**
     * Fingerprinting variant: when {@code logConnectionErrors} is false, routine
     * failures are reported at debug level instead of error/warn.
     */
    public DeviceConnection login(final String ipAddress, final String username,
                                  final String password, final boolean logConnectionErrors) {
        final Map<String, String> credentials = new LinkedHashMap<>();
        credentials.put("username", username);
        credentials.put("password", password);
        final String json = new JsonMapper().writeValueAsString(credentials);

        try {
            final OkHttpClient client = sunriseDriver.createOkHttpClient();
            final RequestBody body = RequestBody.create(json, MediaType.parse(APPLICATION_JSON));
            final Request request = new Request.Builder()
                    .url(IpAddressUtils.toDeviceUrl(ipAddress, "/api/login"))
                    .post(body)
                    .build();

            try (final Response response = client.newCall(request).execute()) {
                final String responseBody = response.body() != null ? response.body().string() : "";
                final JsonNode root = responseBody.isBlank() ? null : new JsonMapper().readTree(responseBody);
                final JsonNode statusNode = (root != null) ? root.findValue("status") : null;
                final boolean authenticated = response.code() == 200
                        && statusNode != null
                        && statusNode.asString().equalsIgnoreCase("success");

                if (!authenticated) {
                    if (logConnectionErrors) {
                        log.warn("ES2P authentication failed for {} (HTTP {}): {}",
                                ipAddress,
                                response.code(),
                                responseBody);
                    } else {
                        log.debug("ES2P probe: authentication failed for {} (HTTP {})", ipAddress, response.code());
                    }
                    throw new RuntimeException(AUTH_FAILURE_MESSAGE);
                }

                final JsonNode loginResponse = new JsonMapper().readTree(responseBody);
                final String csrfToken = loginResponse.findValue("csrfToken").asString();

                log.info("Logged into ES2P device {}", ipAddress);
                return new DeviceConnection(csrfToken, client, ipAddress);
            }
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            if (logConnectionErrors) {
                log.error("Unable to connect to ES2P device {}", ipAddress, e);
            } else {
                log.debug("ES2P probe: {} did not respond ({})", ipAddress, e.getMessage());
            }
            throw new RuntimeException("Unable to connect to ES2P device: " + e.getMessage());
        }
    }

    /**
     * Invalidates the ES2P session at the end of a device operation.
     * Best-effort: failures are only logged at debug level.
     */
    public void logout(final DeviceConnection deviceConnection) {
        try {
            final RequestBody body = RequestBody.create("{}", MediaType.parse(APPLICATION_JSON));
            final Request request = new Request.Builder()
                    .url(IpAddressUtils.toDeviceUrl(deviceConnection.getIpAddress(), "/api/logout"))
                    .addHeader("X-CSRF-Token", deviceConnection.getCsrfToken())
                    .post(body)
                    .build();

            try (final Response response = deviceConnection.getOkHttpClient().newCall(request).execute()) {
                log.info("ES2P logout response: {}", response.code());
            }
        } catch (final Exception e) {
            log.debug("ES2P logout for {}: {}", deviceConnection.getIpAddress(), e.getMessage());
        }
    }

    /**
     * Retrieves device identity: firmware/application version, device name,
     * location and contact.
     */
    public Es2pSystemInfo getSystemInfo(final DeviceConnection deviceConnection) {
        try {
            final Es2pBulkResponse response = executePostCall(deviceConnection, SYSTEM_INFO_REQUEST);
            return response.getQuery().getSystemInfo();
        } catch (final Exception e) {
            log.error("Failed to get ES2P system info from {}", deviceConnection.getIpAddress(), e);
            throw new RuntimeException("Unable to retrieve ES2P system info: " + e.getMessage());
        }
    }

    /**
     * Confirms the connected device is ES2P hardware: the system-info query
     * must come back as an object with a non-blank application version.
     */
    public boolean validateModel(final DeviceConnection deviceConnection) {
        try {
            final JsonNode response = executeBulkQuery(deviceConnection, SYSTEM_INFO_REQUEST);
            final JsonNode systemInfo = response.path("query").path(SYSTEM_INFO_UNIT0_ID);
            return systemInfo.isObject() && !systemInfo.path("appVer").asString("").isBlank();
        } catch (final Exception e) {
            log.error("Failed to validate model for device {}", deviceConnection.getIpAddress(), e);
            return false;
        }
    }

    /**
     * Determines the number of daisy-chain units behind this device by sweeping
     * the system-info query ids from {@code status/unit0/systemInfo} upward and
     * stopping at the first id the bulk query does not return. Unit ids are
     * assumed contiguous from 0. Returns at least 1, and falls back to 1 if the
     * device answers with an error status; throws if the device stops responding.
     */
    public int getUnitCount(final DeviceConnection deviceConnection) {
        try {
            int unitCount = 0;
            for (int unit = 0; unit < MAX_DAISY_CHAIN_UNITS; unit++) {
                final String unitId = "status/unit" + unit + "/systemInfo";
                final String request = "{\"items\": [{\"id\": \"" + unitId + "\"}]}";
                log.info("Probing ES2P unit {} on {}", unit, deviceConnection.getIpAddress());
                final JsonNode response = executeBulkQuery(deviceConnection, request);
                final JsonNode query = response.get("query");
                if (query == null || !query.has(unitId)) {
                    break;
                }
                unitCount++;
            }
            log.info("ES2P daisy chain unit count for {}: {}", deviceConnection.getIpAddress(), unitCount);
            return Math.max(unitCount, 1);
        } catch (final Es2pApiStatusException e) {
            // The device answered, but with a non-200 status: treat it as a
            // single unit.
            log.warn("Failed to determine ES2P unit count for {}, defaulting to 1: {}",
                    deviceConnection.getIpAddress(), e.getMessage());
            return 1;
        } catch (final IOException e) {
            // The device stopped responding; transient connection errors have
            // already been retried by executeBulkQuery, so abort here.
            log.error("ES2P device {} stopped responding while determining daisy-chain unit count; aborting firmware update to avoid further requests: {}",
                    deviceConnection.getIpAddress(), e.getMessage());
            throw new RuntimeException("ES2P device " + deviceConnection.getIpAddress()
                    + " became unresponsive while determining daisy-chain unit count: " + e.getMessage());
        } catch (final Exception e) {
            log.warn("Failed to determine ES2P unit count for {}, defaulting to 1: {}",
                    deviceConnection.getIpAddress(), e.getMessage());
            return 1;
        }
    }

    /**
     * Retrieves system information for a single daisy-chain unit.
     */
    public Es2pSystemInfo getSystemInfoForUnit(final DeviceConnection deviceConnection,
                                               final int unitId) {
        final String request = """
                {
                    "items": [
                        {"id": "status/unit%d/systemInfo"}
                    ]
                }
                """.formatted(unitId);
        try {
            final JsonNode response = executeBulkQuery(deviceConnection, request);
            final JsonNode query = response.get("query");
            final String queryId = "status/unit" + unitId + "/systemInfo";
            if (query == null || !query.has(queryId)) {
                throw new RuntimeException("No system info returned for unit " + unitId);
            }
            return parseSystemInfoNode(query.get(queryId));
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            log.error("Failed to get ES2P system info for unit {} from {}", unitId, deviceConnection.getIpAddress(), e);
            throw new RuntimeException("Unable to retrieve ES2P system info for unit " + unitId + ": " + e.getMessage());
        }
    }

    /**
     * Reads the device's current configuration: the unit 0 system information
     * plus, optionally, the SNMP, email/SMTP and user sections, one bulk call
     * per section. Throws if any requested section is missing or not an object.
     */
    public Es2pDeviceState readDeviceState(final DeviceConnection deviceConnection,
                                           final boolean readSnmp, final boolean readEmail,
                                           final boolean readUsers) {
        try {
            final Es2pDeviceState state = new Es2pDeviceState();
            state.setSystemInfo(parseSystemInfoNode(readSection(deviceConnection, SYSTEM_INFO_UNIT0_ID)));
            if (readSnmp) {
                state.setSnmp(parseSnmpNode(readSection(deviceConnection, SNMP_STATUS_ID)));
            }
            if (readEmail) {
                state.setEmail(parseEmailNode(readSection(deviceConnection, EMAIL_STATUS_ID)));
            }
            if (readUsers) {
                state.setUsers(parseUsersNode(readSection(deviceConnection, USER_STATUS_ID)));
            }
            return state;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            log.error("Failed to read ES2P device state from {}", deviceConnection.getIpAddress(), e);
            throw new RuntimeException("Unable to read ES2P device state: " + e.getMessage());
        }
    }

    /**
     * Executes a single-item bulk read and returns the entry for the requested
     * id; throws when the response has no {@code query} section or the entry
     * is absent or not an object.
     */
    private JsonNode readSection(final DeviceConnection deviceConnection,
                                 final String queryId) throws IOException {
        final String request = "{\"items\": [{\"id\": \"" + queryId + "\"}]}";
        final JsonNode response = executeBulkQuery(deviceConnection, request);
        final JsonNode query = response.get("query");
        if (query == null) {
            throw new RuntimeException("ES2P bulk query returned no 'query' section");
        }
        return requireNode(query, queryId);
    }

    /**
     * Reads the configured threshold values for the given query ids, split into
     * bulk requests of at most {@link #BULK_QUERY_MAX_ITEMS} items. For every id
     * the device returned as an object, a field name -> string value map of the
     * known threshold fields ({@link #THRESHOLD_VALUE_FIELDS}) present in the
     * entry is collected under the query id. Query ids the device did not
     * return are absent from the result.
     */
    public Map<String, Map<String, String>> readThresholds(final DeviceConnection deviceConnection,
                                                           final List<String> queryIds) {
        final Map<String, Map<String, String>> thresholds = new LinkedHashMap<>();
        for (int start = 0; start < queryIds.size(); start += BULK_QUERY_MAX_ITEMS) {
            final List<String> chunk = queryIds.subList(
                    start, Math.min(start + BULK_QUERY_MAX_ITEMS, queryIds.size()));
            final StringBuilder items = new StringBuilder();
            for (int i = 0; i < chunk.size(); i++) {
                if (i > 0) {
                    items.append(',');
                }
                items.append("{\"id\": \"").append(chunk.get(i)).append("\"}");
            }
            final String request = "{\"items\": [" + items + "]}";
            try {
                final JsonNode response = executeBulkQuery(deviceConnection, request);
                final JsonNode query = response.get("query");
                if (query == null) {
                    continue;
                }
                for (final String queryId : chunk) {
                    final JsonNode node = query.get(queryId);
                    if (node != null && node.isObject()) {
                        final Map<String, String> values = new LinkedHashMap<>();
                        for (final String field : THRESHOLD_VALUE_FIELDS) {
                            if (node.has(field)) {
                                values.put(field, node.get(field).asString());
                            }
                        }
                        thresholds.put(queryId, values);
                    }
                }
            } catch (final RuntimeException e) {
                throw e;
            } catch (final Exception e) {
                log.error("Failed to read ES2P thresholds from {}", deviceConnection.getIpAddress(), e);
                throw new RuntimeException("Unable to read ES2P thresholds: " + e.getMessage());
            }
        }
        return thresholds;
    }

    /**
     * Uploads an HTTPS certificate and its private key to the ES2P device
     * ({@code /api/certificate/upload}).
     *
     * <p>The request is {@code multipart/form-data} with two
     * {@code application/octet-stream} file parts: the PEM certificate named
     * {@code cert} and the PEM private key named {@code key}. A new
     * {@code csrfToken} in the response body is stored on the connection.
     */
    public String uploadCertificate(final DeviceConnection deviceConnection,
                                    final byte[] certPemBytes,
                                    final byte[] keyPemBytes) {
        final String boundary = "----WebKitFormBoundary" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);

        final RequestBody requestBody;
        try {
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            writeCertFilePart(body, boundary, "cert", "cert.pem", certPemBytes);
            writeCertFilePart(body, boundary, "key", "key.pem", keyPemBytes);
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));

            final byte[] bodyBytes = body.toByteArray();
            requestBody = RequestBody.create(bodyBytes,
                    MediaType.parse("multipart/form-data; boundary=" + boundary));
            log.debug("ES2P certificate upload: body size={} bytes, cert size={} bytes, key size={} bytes",
                    bodyBytes.length, certPemBytes.length, keyPemBytes.length);
        } catch (final IOException e) {
            throw new RuntimeException("Failed to prepare certificate upload body: " + e.getMessage(), e);
        }

        final Request request = new Request.Builder()
                .url(IpAddressUtils.toDeviceUrl(deviceConnection.getIpAddress(), "/api/certificate/upload"))
                .addHeader("X-CSRF-Token", deviceConnection.getCsrfToken())
                .post(requestBody)
                .build();

        return sendCertificateRequest(deviceConnection, request, "upload");
    }

    /**
     * Removes the installed certificate and private key. The same
     * {@code /api/certificate/upload} endpoint accepts a form-urlencoded body
     * with a single {@code mode=remove}.
     */
    public String removeCertificate(final DeviceConnection deviceConnection) {
        final RequestBody requestBody = RequestBody.create(
                "mode=remove",
                MediaType.parse("application/x-www-form-urlencoded"));

        final Request request = new Request.Builder()
                .url(IpAddressUtils.toDeviceUrl(deviceConnection.getIpAddress(), "/api/certificate/upload"))
                .addHeader("X-CSRF-Token", deviceConnection.getCsrfToken())
                .post(requestBody)
                .build();

        return sendCertificateRequest(deviceConnection, request, "remove");
    }

    /**
     * Sends a {@code /api/certificate/upload} request and applies the shared
     * status/csrf/updateResult handling used by both {@link #uploadCertificate}
     * and {@link #removeCertificate}. {@code action} is only used for
     * log/error wording.
     */
    private String sendCertificateRequest(final DeviceConnection deviceConnection,
                                          final Request request,
                                          final String action) {
        try (final Response response = deviceConnection.getOkHttpClient().newCall(request).execute()) {
            final String responseBody = response.body() != null ? response.body().string() : "";

            if (response.code() != 200) {
                throw new RuntimeException("ES2P certificate " + action + " API returned status " + response.code()
                        + ": " + responseBody);
            }
            log.info("ES2P certificate {} response for {}: {}",
                    action, deviceConnection.getIpAddress(), responseBody);

            final JsonMapper jsonMapper = new JsonMapper();
            final JsonNode root = jsonMapper.readTree(responseBody);

            // The device rotates the CSRF token after the action - carry the new one forward.
            if (root.has("csrfToken")) {
                deviceConnection.setCsrfToken(root.get("csrfToken").asString());
            }

            // An "updateResult" containing "success" is the success signal; anything
            // else, including an absent field, is a rejected action.
            final String updateResult = root.has("updateResult") ? root.get("updateResult").asString() : "";
            if (!updateResult.toLowerCase(Locale.ROOT).contains("success")) {
                throw new RuntimeException("ES2P device rejected certificate " + action + ": " + responseBody);
            }

            return updateResult;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            log.error("Failed to {} ES2P certificate on {}", action, deviceConnection.getIpAddress(), e);
            throw new RuntimeException("ES2P certificate " + action + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Writes a single certificate file part of the form-data body - boundary,
     * Content-Disposition (name, filename), an {@code application/octet-stream}
     * Content-Type, a blank line, the raw file bytes and the closing CRLF.
     */
    private void writeCertFilePart(final ByteArrayOutputStream body,
                                   final String boundary,
                                   final String fieldName,
                                   final String fileName,
                                   final byte[] bytes) throws IOException {
        body.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
        body.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        body.write("Content-Type: application/octet-stream\r\n".getBytes(StandardCharsets.US_ASCII));
        body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        body.write(bytes);
        body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Uploads a firmware image to the ES2P device ({@code /api/firmware/upload}).
     *
     * <p>The request is {@code multipart/form-data} with the binary as an
     * unnamed {@code application/octet-stream} part with filename
     * {@code firmware.bin}. HTTP 200, 201 and 202 are accepted; if the response
     * carries an {@code updateResult}, it must contain "success".
     */
    public void updateFirmware(final DeviceConnection deviceConnection,
                               final byte[] firmwareBytes) {
        final String boundary = "----WebKitFormBoundary"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 16);

        final RequestBody requestBody;
        try {
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
            body.write("Content-Disposition: form-data; name=\"\"; filename=\"firmware.bin\"\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            body.write("Content-Type: application/octet-stream\r\n".getBytes(StandardCharsets.US_ASCII));
            body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            body.write(firmwareBytes);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));

            final byte[] bodyBytes = body.toByteArray();
            requestBody = RequestBody.create(bodyBytes,
                    MediaType.parse("multipart/form-data; boundary=" + boundary));
            log.debug("ES2P firmware upload: body size={} bytes, firmware size={} bytes",
                    bodyBytes.length, firmwareBytes.length);
        } catch (final IOException e) {
            throw new RuntimeException("Failed to prepare firmware upload body: " + e.getMessage(), e);
        }

        final Request request = new Request.Builder()
                .url(IpAddressUtils.toDeviceUrl(deviceConnection.getIpAddress(), "/api/firmware/upload"))
                .addHeader("X-CSRF-Token", deviceConnection.getCsrfToken())
                .post(requestBody)
                .build();

        try (final Response response = deviceConnection.getOkHttpClient().newCall(request).execute()) {
            final String responseBody = response.body() != null ? response.body().string() : "";

            if (response.code() != 200 && response.code() != 201 && response.code() != 202) {
                throw new RuntimeException("ES2P firmware upload failed. Response code: " + response.code()
                        + " " + responseBody);
            }
            log.info("ES2P firmware upload response: {}", responseBody);

            // The upload rotates the CSRF token - carry the new one forward.
            final JsonMapper jsonMapper = new JsonMapper();
            final JsonNode root = jsonMapper.readTree(responseBody);
            if (root.has("csrfToken")) {
                deviceConnection.setCsrfToken(root.get("csrfToken").asString());
            }
            // When present, updateResult must report success; an absent field passes.
            if (root.has("updateResult")) {
                final String updateResult = root.get("updateResult").asString();
                if (!updateResult.toLowerCase().contains("success")) {
                    throw new RuntimeException("ES2P firmware upload rejected by device: " + updateResult);
                }
            }
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            throw new RuntimeException("ES2P firmware upload failed: " + e.getMessage(), e);
        }
    }

    /**
     * Sends a configuration payload to the ES2P device ({@code POST /api/config}).
     * The body is serialized from {@link Es2pConfigPayload}.
     *
     * @return the device's {@code updateResult}, or "OK" when the response has none
     */
    public String configureDevice(final DeviceConnection deviceConnection,
                                  final Es2pConfigPayload payload) {
        try {
            final JsonMapper jsonMapper = new JsonMapper();
            final String json = jsonMapper.writeValueAsString(payload);
            log.debug("ES2P config payload: {}", maskSecrets(json));

            final RequestBody body = RequestBody.create(json, MediaType.parse(APPLICATION_JSON));

            final Request request = new Request.Builder()
                    .url(IpAddressUtils.toDeviceUrl(deviceConnection.getIpAddress(), "/api/config"))
                    .addHeader("X-CSRF-Token", deviceConnection.getCsrfToken())
                    .post(body)
                    .build();

            try (final Response response = deviceConnection.getOkHttpClient().newCall(request).execute()) {
                final String responseBody = response.body() != null ? response.body().string() : "";

                if (response.code() != 200) {
                    throw new RuntimeException("ES2P config API returned status " + response.code()
                            + ": " + responseBody);
                }
                log.debug("ES2P config response: {}", responseBody);

                final JsonNode root = jsonMapper.readTree(responseBody);
                if (root.has("csrfToken")) {
                    deviceConnection.setCsrfToken(root.get("csrfToken").asString());
                }
                final String updateResult = root.has("updateResult") ? root.get("updateResult").asString() : "OK";
                if ("Failed".equalsIgnoreCase(updateResult)) {
                    throw new RuntimeException("ES2P device rejected configuration: " + responseBody);
                }
                return updateResult;
            }
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            log.error("Failed to configure ES2P device {}", deviceConnection.getIpAddress(), e);
            throw new RuntimeException("ES2P configuration failed: " + e.getMessage(), e);
        }
    }

    /**
     * Reboots the ES2P device ({@code POST /api/control}). A new CSRF token in
     * the response is stored on the connection.
     */
    public void rebootDevice(final DeviceConnection deviceConnection) {
        final String json = """
                {"control": [{"id": "unit0/device", "action": "reboot"}]}
                """;
        try {
            final RequestBody body = RequestBody.create(json, MediaType.parse(APPLICATION_JSON));

            final Request request = new Request.Builder()
                    .url(IpAddressUtils.toDeviceUrl(deviceConnection.getIpAddress(), "/api/control"))
                    .addHeader("X-CSRF-Token", deviceConnection.getCsrfToken())
                    .post(body)
                    .build();

            try (final Response response = deviceConnection.getOkHttpClient().newCall(request).execute()) {
                final String responseBody = response.body() != null ? response.body().string() : "";

                if (response.code() != 200) {
                    throw new RuntimeException("ES2P reboot API returned status " + response.code()
                            + ": " + responseBody);
                }
                log.info("ES2P reboot response for {}: {}", deviceConnection.getIpAddress(), responseBody);

                final JsonMapper jsonMapper = new JsonMapper();
                final JsonNode root = jsonMapper.readTree(responseBody);
                if (root.has("csrfToken")) {
                    deviceConnection.setCsrfToken(root.get("csrfToken").asString());
                }
            }
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            log.error("Failed to reboot ES2P device {}", deviceConnection.getIpAddress(), e);
            throw new RuntimeException("ES2P reboot failed: " + e.getMessage(), e);
        }
    }

    private Es2pBulkResponse executePostCall(final DeviceConnection deviceConnection, final String requestJson) throws IOException {
        final RequestBody body = RequestBody.create(requestJson, MediaType.parse(APPLICATION_JSON));

        final Request request = new Request.Builder()
                .url(IpAddressUtils.toDeviceUrl(deviceConnection.getIpAddress(), "/api/bulk"))
                .addHeader("X-CSRF-Token", deviceConnection.getCsrfToken())
                .post(body)
                .build();

        final Call call = deviceConnection.getOkHttpClient().newCall(request);

        try (final Response response = call.execute()) {
            final String responseBody = response.body() != null ? response.body().string() : "";

            if (response.code() != 200) {
                throw new IOException("ES2P API returned status " + response.code());
            }
            log.debug("ES2P response: {}", maskSecrets(responseBody));

            final JsonMapper jsonMapper = new JsonMapper();
            final Es2pBulkResponse bulkResponse = jsonMapper.readValue(responseBody, Es2pBulkResponse.class);

            // Carry the refreshed CSRF token forward for subsequent calls.
            if (bulkResponse.getCsrfToken() != null) {
                deviceConnection.setCsrfToken(bulkResponse.getCsrfToken());
            }
            return bulkResponse;
        }
    }

    /**
     * Runs a bulk query and parses the whole response as a tree, so that any
     * number of items can be requested (unlike {@link #executePostCall}, which
     * is typed to the unit 0 system info).
     *
     * <p>A non-200 status is thrown as {@link Es2pApiStatusException} without
     * retrying. Other {@code IOException}s that
     * {@link #isTransientConnectionFailure} accepts are retried up to
     * {@link #BULK_QUERY_MAX_ATTEMPTS} times with
     * {@link #BULK_QUERY_RETRY_DELAY_MS} between attempts.
     */
    private JsonNode executeBulkQuery(final DeviceConnection deviceConnection,
                                      final String requestJson) throws IOException {
        final RequestBody body = RequestBody.create(requestJson, MediaType.parse(APPLICATION_JSON));

        final Request request = new Request.Builder()
                .url(IpAddressUtils.toDeviceUrl(deviceConnection.getIpAddress(), "/api/bulk"))
                .addHeader("X-CSRF-Token", deviceConnection.getCsrfToken())
                .post(body)
                .build();

        IOException lastFailure = null;
        for (int attempt = 1; attempt <= BULK_QUERY_MAX_ATTEMPTS; attempt++) {
            try (final Response response = deviceConnection.getOkHttpClient().newCall(request).execute()) {
                final String responseBody = response.body() != null ? response.body().string() : "";

                if (response.code() != 200) {
                    throw new Es2pApiStatusException(response.code());
                }
                log.debug("ES2P response: {}", maskSecrets(responseBody));

                final JsonMapper jsonMapper = new JsonMapper();
                final JsonNode root = jsonMapper.readTree(responseBody);

                // Carry the refreshed CSRF token forward for subsequent calls.
                if (root.has("csrfToken")) {
                    deviceConnection.setCsrfToken(root.get("csrfToken").asString());
                }
                return root;
            } catch (final IOException e) {
                if (!isTransientConnectionFailure(e) || attempt == BULK_QUERY_MAX_ATTEMPTS) {
                    throw e;
                }
                lastFailure = e;
                log.warn("ES2P bulk query to {} failed on attempt {}/{} with a transient connection error ({}); retrying",
                        deviceConnection.getIpAddress(), attempt, BULK_QUERY_MAX_ATTEMPTS, e.getMessage());
                try {
                    Thread.sleep(BULK_QUERY_RETRY_DELAY_MS);
                } catch (final InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
        throw lastFailure != null ? lastFailure : new IOException("ES2P bulk query failed without a captured cause");
    }

    /**
     * True for connection-level failures worth retrying: EOF and socket
     * exceptions, and exceptions whose message reports an unexpected end of
     * stream, a reset, a closed connection, a broken pipe or an aborted
     * connection.
     */
    private boolean isTransientConnectionFailure(final IOException ioException) {
        if (ioException instanceof EOFException || ioException instanceof SocketException) {
            return true;
        }
        final String message = ioException.getMessage();
        if (message == null) {
            return false;
        }
        final String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("unexpected end of stream")
                || lower.contains("connection reset")
                || lower.contains("connection closed")
                || lower.contains("broken pipe")
                || lower.contains("software caused connection abort");
    }

    /**
     * Thrown when the ES2P device answers a bulk query with a non-200 status.
     */
    private static class Es2pApiStatusException extends IOException {
        Es2pApiStatusException(final int statusCode) {
            super("ES2P API returned status " + statusCode);
        }
    }

    /**
     * Returns the given JSON with every credential value replaced by
     * {@code ****} before it is written to a log.
     */
    private String maskSecrets(final String json) {
        return json == null ? null : SECRET_JSON_FIELDS.matcher(json).replaceAll("$1****$2");
    }

    private Es2pSystemInfo parseSystemInfoNode(final JsonNode node) {
        final Es2pSystemInfo systemInfo = new Es2pSystemInfo();
        if (node.has("appVer")) {
            systemInfo.setAppVer(node.get("appVer").asString());
        }
        if (node.has("bootVer")) {
            systemInfo.setBootVer(node.get("bootVer").asString());
        }
        if (node.has("interVer")) {
            systemInfo.setInterVer(node.get("interVer").asString());
        }
        if (node.has("hardwareVer")) {
            systemInfo.setHardwareVer(node.get("hardwareVer").asString());
        }
        if (node.has("contactName")) {
            systemInfo.setContactName(node.get("contactName").asString());
        }
        if (node.has("location")) {
            systemInfo.setLocation(node.get("location").asString());
        }
        if (node.has("deviceName")) {
            systemInfo.setDeviceName(node.get("deviceName").asString());
        }
        return systemInfo;
    }

    /**
     * Fetches the named entry from a bulk query result; throws when the entry
     * is absent or not an object.
     */
    private JsonNode requireNode(final JsonNode query, final String queryId) {
        final JsonNode node = query.get(queryId);
        if (node != null && node.isObject()) {
            return node;
        }
        throw new RuntimeException("ES2P bulk query returned no data for '" + queryId + "'");
    }

    /**
     * Maps the {@code status/snmp} query node to the config payload's SNMP
     * section. Field names align with the write payload.
     */
    private Es2pConfigPayload.Snmp parseSnmpNode(final JsonNode node) {
        return Es2pConfigPayload.Snmp.builder()
                .trapserver(text(node, "trapserver"))
                .version1(text(node, "version1"))
                .version2(text(node, "version2"))
                .version3(text(node, "version3"))
                .readcommunity(text(node, "readcommunity"))
                .writecommunity(text(node, "writecommunity"))
                .username(text(node, "username"))
                .authprotocol(text(node, "authprotocol"))
                .privprotocol(text(node, "privprotocol"))
                .authkey(text(node, "authkey"))
                .privkey(text(node, "privkey"))
                .build();
    }

    /**
     * Maps the {@code status/email} query node to the config payload's
     * email/SMTP section.
     */
    private Es2pConfigPayload.Email parseEmailNode(final JsonNode node) {
        return Es2pConfigPayload.Email.builder()
                .smtpserver(text(node, "smtpserver"))
                .smtpport(text(node, "smtpport"))
                .smtpoverssl(text(node, "smtpoverssl"))
                .smtpauthen(text(node, "smtpauthen"))
                .smtpusername(text(node, "smtpusername"))
                .smtppassword(text(node, "smtppassword"))
                .smtpaddrfrom(text(node, "smtpaddrfrom"))
                .smtpaddrto(text(node, "smtpaddrto"))
                .build();
    }

    /** Extracts a string field, or null when the node does not carry it. */
    private String text(final JsonNode node, final String field) {
        return node.has(field) ? node.get(field).asString() : null;
    }

    /**
     * Maps the {@code users} array of the {@code status/user} query node into
     * a list; the empty list when the node carries no users array.
     */
    private List<Es2pUser> parseUsersNode(final JsonNode node) {
        final List<Es2pUser> users = new ArrayList<>();
        final JsonNode usersNode = node.get("users");
        if (usersNode != null && usersNode.isArray()) {
            for (final JsonNode userNode : usersNode) {
                users.add(new Es2pUser(
                        text(userNode, "username"),
                        text(userNode, "access_level")));
            }
        }
        return users;
    }

    /**
     * Reads the device's outlet-to-group assignments in one bulk call:
     * {@code POST /api/bulk} with one {@code status/outletgroup/<N>} item per
     * group (N = 1-10). Groups whose entries are absent or not objects are
     * left out of the result.
     */
    public List<Es2pOutletGroup> readOutletGroups(final DeviceConnection deviceConnection) {
        final StringBuilder items = new StringBuilder();
        for (int group = 1; group <= MAX_OUTLET_GROUPS; group++) {
            if (group > 1) {
                items.append(',');
            }
            items.append("{\"id\": \"status/outletgroup/").append(group).append("\"}");
        }
        final String request = "{\"items\": [" + items + "]}";
        try {
            final JsonNode response = executeBulkQuery(deviceConnection, request);
            final JsonNode query = response.get("query");
            final List<Es2pOutletGroup> groups = new ArrayList<>();
            if (query == null) {
                return groups;
            }
            for (int group = 1; group <= MAX_OUTLET_GROUPS; group++) {
                final JsonNode node = query.get("status/outletgroup/" + group);
                if (node != null && node.isObject()) {
                    groups.add(parseOutletGroupNode(group, node));
                }
            }
            return groups;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            log.error("Failed to read ES2P outlet groups from {}", deviceConnection.getIpAddress(), e);
            throw new RuntimeException("Unable to read ES2P outlet groups: " + e.getMessage());
        }
    }

    /** Maps one outlet-group bulk query entry. */
    private Es2pOutletGroup parseOutletGroupNode(final int group, final JsonNode node) {
        // Prefer the group number carried by the entry; fall back to the
        // queried number when the field is absent.
        final int resolvedGroup = node.has("group") ? node.get("group").asInt() : group;
        final List<Es2pOutletGroupPdu> pdus = new ArrayList<>();
        final JsonNode pdusNode = node.get("pdus");
        if (pdusNode != null && pdusNode.isArray()) {
            for (final JsonNode pduNode : pdusNode) {
                final int pdu = pduNode.has("pdu") ? pduNode.get("pdu").asInt() : 0;
                final List<Integer> outlets = new ArrayList<>();
                final JsonNode outletsNode = pduNode.get("outlets");
                if (outletsNode != null && outletsNode.isArray()) {
                    for (final JsonNode outletNode : outletsNode) {
                        outlets.add(outletNode.asInt());
                    }
                }
                pdus.add(new Es2pOutletGroupPdu(pdu, outlets));
            }
        }
        return new Es2pOutletGroup(resolvedGroup, pdus);
    }

    // ---- ES2P bulk API response model ----

    @Data
    @AllArgsConstructor
    public static class Es2pBulkResponse {
        private Es2pQueryResult query;
        private Object errors;
        private String csrfToken;

        public Es2pBulkResponse() {
        }
    }

    @Data
    @AllArgsConstructor
    public static class Es2pQueryResult {
        @JsonProperty("status/unit0/systemInfo")
        private Es2pSystemInfo systemInfo;

        public Es2pQueryResult() {
        }
    }

    @Data
    @AllArgsConstructor
    public static class Es2pSystemInfo {
        private String appVer;
        private String bootVer;
        private String interVer;
        private String hardwareVer;
        private String contactName;
        private String location;
        private String deviceName;

        public Es2pSystemInfo() {
        }
    }

    /**
     * Device configuration read back from the ES2P bulk API. The SNMP and email
     * sections reuse the configure payload's nested types; sections that were
     * not requested stay null.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Es2pDeviceState {
        private Es2pSystemInfo systemInfo;
        private Es2pConfigPayload.Snmp snmp;
        private Es2pConfigPayload.Email email;
        private List<Es2pUser> users;
    }

    /**
     * A device user account from the configuration snapshot.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Es2pUser {
        private String username;
        private String accessLevel;
    }

    /**
     * Outlet-to-group assignment for one group (see {@link #readOutletGroups}).
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Es2pOutletGroup {
        private int group;
        private List<Es2pOutletGroupPdu> pdus;
    }

    /** One PDU's member outlets within an {@link Es2pOutletGroup}. */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Es2pOutletGroupPdu {
        private int pdu;
        private List<Integer> outlets;
    }
}
