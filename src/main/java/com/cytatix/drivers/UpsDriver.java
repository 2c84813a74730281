/*
 * Drives a UPS network management card over HTTP with OkHttp. A login posts credentials to
 * /api/login, and the client that made the call, holding the session cookie, is paired with the
 * csrfToken from the reply into an UpsConnection that later calls reuse. Reads post a JSON list of
 * setting IDs to /api/bulk; the reply's "query" object is deserialized into UpsQuery, whose
 * any-setter sorts each dynamically keyed entry into typed fields and lists. Writes upload a JSON
 * config or a firmware image as multipart form data with the CSRF header. A login must come first,
 * because every other call takes its connection.
 */
package com.cytatix.drivers;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cytatix.configuration.Utils;
import com.cytatix.model.ups.FirmwareVersion;
import com.cytatix.model.ups.UpsConnection;
import com.cytatix.model.ups.UpsDevice;
import com.cytatix.model.ups.UpsDeviceInfo;
import com.cytatix.model.ups.config.UpsConfig;
import com.cytatix.model.utils.IpAddressUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Call;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.springframework.stereotype.Service;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

@Service
@Slf4j
public class UpsDriver {

    public static final String API_BULK = "api/bulk";
    private static final String APPLICATION_JSON = "application/json";
    /**
     * Bulk request for the manufacturing-data entry; the any-setter stores its "status/mfgData"
     * object in UpsQuery.mfgData.
     */
    public static final String REQUEST_FIRMWARE_VERSION = """
            {
                "items": [
                    {
                        "id": "status/mfgData/*"
                    }
                ]
            }
            """;
    /**
     * Bulk request for everything getUpsDevice assembles. Keys such as config/envSenTemp1 or
     * config/user2 in the reply are routed by the \d+ patterns in setDynamicField, while
     * wildcard-free IDs like config/datetime come back under that exact key.
     */
    public static final String REQUEST_DEVICE_INFO = """
            {
                "items": [
                    {
                        "id": "config/upsInfo/*"
                    },
                    {
                        "id": "config/envSenTemp*"
                    },
                    {
                        "id": "config/envSenHumidity*"
                    },
                    {
                        "id": "config/secSenDoor*"
                    },
                    {
                        "id": "config/secSenHandle*"
                    },
                    {
                        "id": "config/outletGroup*"
                    },
                    {
                        "id": "config/user*"
                    },
                    {
                        "id": "config/localization/temperatureUnits"
                    },
                    {
                        "id": "config/smtpUser*"
                    },
                    {
                        "id": "config/datetime"
                    }
                ]
            }
            """;
    /**
     * Only this user name, compared ignoring case, may have its default password replaced by
     * loginAndUpdateDefaultPassword.
     */
    private static final String ADMIN_USER = "admin";
    /**
     * Tried when the caller's password fails, and sent as the current password when a new one is
     * set.
     */
    private static final String ADMIN_USER_DEFAULT_PASSWORD = "admin";
    /**
     * Narrow bulk request used by validateModel, fetching only the UPS identity block.
     */
    private static final String REQUEST_UPS_INFO = """
            {
                "items": [
                    {
                        "id": "config/upsInfo/*"
                    }
                ]
            }
            """;

    /**
     * Posts the credentials once. A non-200 status, an unparsable body or a missing csrfToken all
     * end in a RuntimeException with a generic message; the cause is logged but not attached. The
     * returned connection keeps the login's own client, whose cookie jar holds the session, so
     * token and client must be used together.
     */
    public UpsConnection login(String ipAddress, String username, String password) {
        try {
            var httpStatus = loginToUpsResponse(ipAddress, username, password, null);

            if (httpStatus.code != 200) {
                throw new RuntimeException("Couldn't authenticate to the device " + ipAddress);
            }

            log.info("Logged into device {}", ipAddress);
            // findValue searches the whole tree, so the token is found at any depth; when it is
            // absent findValue returns null, the chained call throws, and the catch below handles
            // it.
            var csrfToken = new JsonMapper().readTree(httpStatus.response).findValue("csrfToken").asString();
            return new UpsConnection(csrfToken, httpStatus.client, ipAddress);
        } catch (Exception e) {
            log.error("Unable to connect to device {}", ipAddress, e);
            throw new RuntimeException("Unable to connect to device");
        }
    }

    /**
     * Tries the caller's password first. On any failure, network errors included because login
     * wraps everything, it checks that the default password works and then sets the caller's
     * password as the new one. A null username passes the admin check. Example: user "Admin" with
     * "s3cret" rejected, default accepted, then a second login sends newPassword "s3cret".
     */
    public UpsConnection loginAndUpdateDefaultPassword(String ipAddress, String username, String password) {
        try {
            return login(ipAddress, username, password);
        } catch (Exception e) {
            if (username != null && !username.equalsIgnoreCase(ADMIN_USER)) {
                throw new RuntimeException("Cannot change default password as username was not admin");
            }
            try {
                // Probe login: only its status is checked, and its client is dropped, because the
                // next call opens its own session.
                var httpStatus = loginToUpsResponse(ipAddress, username, ADMIN_USER_DEFAULT_PASSWORD, null);

                if (httpStatus.code != 200) {
                    throw new RuntimeException("Unable to login to device");
                }

                // Reached only after the probe returned 200, so a rejected default password never
                // gets as far as the password-change request.
                return loginToUpsAndUpdateDefaultPassword(ipAddress, username, password);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Logs in with the default password and newPassword set. Success is judged only by a non-empty
     * response body, not by the status code, and the token is taken from that body.
     */
    private UpsConnection loginToUpsAndUpdateDefaultPassword(String ipAddress, String username, String newPassword) {
        try {
            var httpStatus = loginToUpsResponse(ipAddress, username, ADMIN_USER_DEFAULT_PASSWORD, newPassword);
            if (httpStatus.response.isEmpty()) {
                var message = "Couldn't authenticate to the device " + ipAddress;
                log.info(message);
                throw new RuntimeException(message);
            }
            log.info("Received login response from device {}", ipAddress);
            var csrfToken = new JsonMapper().readTree(httpStatus.response).findValue("csrfToken").asString();
            return new UpsConnection(csrfToken, httpStatus.client, ipAddress);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Package-private. Builds a new OkHttpClient on each call, so each login gets its own cookie
     * jar. HTTP error statuses are returned to the caller, not thrown; only an IOException is
     * wrapped.
     */
    HttpStatus loginToUpsResponse(String ipAddress, String username, String password, String newPassword) {
        // Values go through escapeJson so a quote or backslash in a password keeps the JSON valid
        // (pa"ss is sent as pa\"ss). A null newPassword is sent as an empty string, not omitted.
        var loginPayload =
                """
                        {
                            "username": "%s",
                            "password": "%s",
                            "newPassword": "%s"
                        }
                        """
                        .formatted(escapeJson(username), escapeJson(password),
                                newPassword == null ? "" : escapeJson(newPassword));
        try {
            var client = createOkHttpClient();
            var body = RequestBody.create(loginPayload, MediaType.parse(APPLICATION_JSON));
            var request = new Request.Builder()
                    .url(IpAddressUtils.toDeviceUrl(ipAddress, "/api/login"))
                    .post(body)
                    .build();
            var call = client.newCall(request);
            try (Response response = call.execute()) {
                // The body is read inside try-with-resources because the response must be closed;
                // a missing body gives "".
                String message = response.body() != null ? response.body().string() : "";
                return new HttpStatus(client, response.code(), message);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends one bulk request for every ID in REQUEST_DEVICE_INFO and parses it with the lenient
     * mapper, which ignores unknown fields. Identity fields are copied into an UpsDevice, and the
     * lists and scalars UpsQuery collected go into the builder. Any failure, including a reply
     * without "query" (getUpsQuery then returns null), is wrapped in a RuntimeException.
     */
    public UpsDeviceInfo getUpsDevice(UpsConnection upsConnection) {
        try {
            var jsonMapper = getJsonMapper();

            var response = executeUpsRestPostCall(upsConnection, REQUEST_DEVICE_INFO);

            UpsQueryResponse upsQueryResponse = jsonMapper.readValue(response, UpsQueryResponse.class);

            // If the reply had no config/upsInfo entry, this is the default empty UpsInfo, so the
            // setters below receive nulls instead of throwing.
            var upsInfo = upsQueryResponse.getUpsQuery().getUpsInfo();

            var upsDevice = new UpsDevice();
            upsDevice.setManufacturer(upsInfo.getUpsManufacturer());
            upsDevice.setModel(upsInfo.getUpsModel());
            upsDevice.setSerialNumber(upsInfo.getUpsSerial());
            upsDevice.setVersion(upsInfo.getUpsVersion());
            upsDevice.setBatteryType(upsInfo.getUpsBatteryType());
            upsDevice.setTopology(upsInfo.getUpsTopology());

            UpsDeviceInfo upsDeviceInfo = UpsDeviceInfo.builder()
                    .upsDevice(upsDevice)
                    .users(upsQueryResponse.getUpsQuery().getUsers())
                    .temperatureScale(upsQueryResponse.getUpsQuery().getTemperatureScale())
                    .smtpEmails(upsQueryResponse.getUpsQuery().getSmtpEmails())
                    .temperatureSensors(upsQueryResponse.getUpsQuery().getTemperatureSensors())
                    .humiditySensors(upsQueryResponse.getUpsQuery().getHumiditySensors())
                    .doorSensors(upsQueryResponse.getUpsQuery().getDoorSensors())
                    .handleSensors(upsQueryResponse.getUpsQuery().getHandleSensors())
                    .outletGroupIndexes(upsQueryResponse.getUpsQuery().getOutletGroupIndexes())
                    .currentTime(upsQueryResponse.getUpsQuery().getCurrentTime())
                    .build();
            log.info(upsDeviceInfo.toString());
            return upsDeviceInfo;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only currentVersion comes from the device; the unit is fixed at 1, there is no pending
     * version, and update and activate are false. Without an mfgData entry the default empty
     * MfgData gives a null currentVersion. Failures are rethrown with only their message.
     */
    public FirmwareVersion getFirmwareVersion(UpsConnection connection) {
        try {
            var jsonMapper = new JsonMapper();
            var response = executeUpsRestPostCall(connection, REQUEST_FIRMWARE_VERSION);
            UpsQueryResponse upsQueryResponse = jsonMapper.readValue(response, UpsQueryResponse.class);

            var mfgData = upsQueryResponse.getUpsQuery().getMfgData();

            return FirmwareVersion.builder()
                    .currentVersion(mfgData.getFwVersionStr())
                    .pendingVersion(null)
                    .deviceUnit(1)
                    .update(false)
                    .activate(false)
                    .build();
        } catch (Exception e) {
            // The new exception carries the message text but not the original exception as its
            // cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Counts the device as a valid UPS when its upsInfo block has a non-blank manufacturer or
     * model. Any error, such as a network failure or a reply without "query", is logged and
     * reported as false instead of thrown.
     */
    public boolean validateModel(UpsConnection connection) {
        try {
            var response = executeUpsRestPostCall(connection, REQUEST_UPS_INFO);
            UpsInfo upsInfo = getJsonMapper().readValue(response, UpsQueryResponse.class)
                    .getUpsQuery()
                    .getUpsInfo();
            return upsInfo != null && (hasText(upsInfo.getUpsManufacturer()) || hasText(upsInfo.getUpsModel()));
        } catch (Exception e) {
            log.error("Failed to validate model for device {}", connection.getIpAddress(), e);
            return false;
        }
    }

    /**
     * Serializes the config without null fields and uploads it as a multipart part named "file",
     * with no filename, to /files/config. Status 500 throws. Any other status is parsed as a
     * ConfigResponse, and its errors map is returned, or an empty map when the device reports
     * none. Only an IOException from the call is wrapped here.
     */
    public Map<String, String> configure(UpsConnection upsConnection, UpsConfig upsConfig) {
        try {
            // Value inclusion drops null properties; content inclusion also drops null entries
            // inside maps and similar containers, so only set values reach the device.
            JsonMapper objectMapper = JsonMapper.builder()
                    .changeDefaultPropertyInclusion(incl -> incl.withValueInclusion(JsonInclude.Include.NON_NULL))
                    .changeDefaultPropertyInclusion(incl -> incl.withContentInclusion(JsonInclude.Include.NON_NULL))
                    .build();
            var configJson = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(upsConfig);
            log.info("configJson = {}", configJson);
            RequestBody requestBodyMultipart = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(
                            "file",
                            null,
                            RequestBody.create(
                                    configJson.getBytes(), MediaType.parse("application/octet-stream")))
                    .build();
            Request request = new Request.Builder()
                    .url(IpAddressUtils.toDeviceUrl(upsConnection.getIpAddress(), "/files/config"))
                    .addHeader("x-csrf-token", upsConnection.getCsrfToken())
                    .post(requestBodyMultipart)
                    .build();
            Call call = upsConnection.getOkHttpClient().newCall(request);
            try (Response response = call.execute()) {
                // The body is read before the status check, so it is logged and the response
                // released even on a 500.
                String responseBodyString = response.body() != null ? response.body().string() : "";
                log.debug(responseBodyString);
                if (response.code() == 500) {
                    throw new RuntimeException("Validation error. Unable to upload configuration.");
                }
                // An empty body cannot be parsed into a ConfigResponse, so it throws here.
                ConfigResponse configResponse = objectMapper.readValue(responseBodyString, ConfigResponse.class);
                if (configResponse.getErrors() != null) {
                    return configResponse.getErrors();
                }
                return new HashMap<>();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uploads the image as multipart part "firmwareFile" with the CSRF header. Only 200, 201 and
     * 202 count as accepted; anything else throws with the status code and reason phrase. Network
     * failures come out of performRequest as a RuntimeException.
     */
    public void updateFirmware(UpsConnection connection, byte[] bytes) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                        "firmwareFile",
                        null,
                        RequestBody.create(bytes, MediaType.parse("application/octet-stream")))
                .build();
        var request = new Request.Builder()
                .url(IpAddressUtils.toDeviceUrl(connection.getIpAddress(), "/api/firmware/upload"))
                .method("POST", body)
                .addHeader("x-csrf-token", connection.getCsrfToken())
                .build();
        try (var response = performRequest(connection, request)) {
            log.debug(response.toString());
            if (!(response.code() == 200 || response.code() == 201 || response.code() == 202)) {
                throw new RuntimeException(
                        "Unable to update firmware. Response code: " + response.code() + " " + response.message());
            }
        }
    }

    /**
     * Posts an empty JSON object with the CSRF header. The response is logged and closed whatever
     * its status, so a rejected logout does not throw.
     */
    public void logout(UpsConnection connection) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        var request = new Request.Builder()
                .url(IpAddressUtils.toDeviceUrl(connection.getIpAddress(), "/api/logout"))
                .addHeader("x-csrf-token", connection.getCsrfToken())
                .post(RequestBody.create("{}", JSON))
                .build();
        try (var response = performRequest(connection, request)) {
            log.info("Logout response: " + response);
        }
    }

    /**
     * Returns the open Response, and the caller must close it, as updateFirmware and logout do
     * with try-with-resources.
     */
    Response performRequest(UpsConnection connection, Request request) {
        try {
            return connection.getOkHttpClient().newCall(request).execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Read the current values of the given UPS config setting IDs with a single bulk request.
     * IDs missing from the response or not holding a plain value are skipped. Values are
     * returned as strings.
     */
    public Map<String, String> readUpsConfig(UpsConnection connection, List<String> fieldIds) {
        // LinkedHashMap keeps the found values in the order of fieldIds.
        Map<String, String> result = new LinkedHashMap<>();
        // A null or empty list returns an empty map without contacting the device.
        if (fieldIds == null || fieldIds.isEmpty()) return result;

        // IDs are inserted verbatim: ["config/x","config/y"] becomes
        // {"items":[{"id":"config/x"},{"id":"config/y"}]}.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < fieldIds.size(); i++) {
            if (i > 0) items.append(',');
            items.append("{\"id\":\"").append(fieldIds.get(i)).append("\"}");
        }
        String request = "{\"items\":[" + items + "]}";

        try {
            String response = executeUpsRestPostCall(connection, request);
            // makeCall returns null when the reply has no body.
            if (response == null || response.isBlank()) {
                throw new RuntimeException("empty response reading UPS config");
            }
            JsonNode query = getJsonMapper().readTree(response).get("query");
            if (query != null) {
                for (String id : fieldIds) {
                    JsonNode node = query.get(id);
                    // Objects, arrays and JSON null are skipped; numbers and booleans come back as
                    // text, e.g. 30 becomes "30" and true becomes "true".
                    if (node != null && node.isValueNode() && !node.isNull()) {
                        result.put(id, node.asString());
                    }
                }
            }
            return result;
        } catch (Exception e) {
            log.error("Failed to read UPS config from {}", connection.getIpAddress(), e);
            // Every failure, the empty-response case included, is rewrapped with the original
            // message appended.
            throw new RuntimeException("Unable to read UPS config: " + e.getMessage());
        }
    }

    /**
     * Every bulk read goes through here. It posts the JSON with the session's CSRF token on the
     * session's own client, so the login cookie goes with it.
     */
    private static String executeUpsRestPostCall(UpsConnection upsConnection, String requestJson) throws IOException {
        RequestBody body = RequestBody.create(requestJson, MediaType.parse(APPLICATION_JSON));

        var request = new Request.Builder()
                .url(IpAddressUtils.toDeviceUrl(upsConnection.getIpAddress(), "/api/bulk"))
                .addHeader("x-csrf-token", upsConnection.getCsrfToken())
                .post(body)
                .build();

        return makeCall(upsConnection.getOkHttpClient(), request);
    }

    /**
     * Returns the body text, or null when there is none. The body is read before the response
     * closes, then logged at debug level.
     */
    private static String makeCall(OkHttpClient client, Request request) throws IOException {
        Call call = client.newCall(request);
        String responseString;
        try (Response response = call.execute()) {
            responseString = response.body() != null ? response.body().string() : null;
        }
        log.debug(responseString);
        return responseString;
    }

    /**
     * Builds a fresh client on each call. The cookie manager accepts every cookie, so the session
     * cookie set by /api/login is stored and sent again on later requests from this client.
     * Connects time out after 30 seconds and reads and writes after 240 seconds, and failed
     * connections are retried.
     */
    public OkHttpClient createOkHttpClient() {
        try {
            // OkHttp's defaults check the device certificate against the JVM's trust store (cacerts,
            // or the file named by -Djavax.net.ssl.trustStore) and the host name.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            JavaNetCookieJar cookieJar = new JavaNetCookieJar(cookieManager);

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(240, TimeUnit.SECONDS);
            builder.writeTimeout(240, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(true);
            builder.cookieJar(cookieJar);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Top-level wrapper of a bulk reply; only the "query" object is mapped.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UpsQueryResponse {
        @JsonProperty("query")
        private UpsQuery upsQuery;
    }

    /**
     * Target of a bulk reply's "query" object. The lists are final and already created, so the
     * any-setter can append to them, and entries that never arrive leave them empty rather than
     * null. mfgData and upsInfo start as empty objects, so readers can call their getters without
     * null checks.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UpsQuery {
        private MfgData mfgData = new MfgData();
        private UpsInfo upsInfo = new UpsInfo();
        private final List<UpsUser> users = new ArrayList<>();
        private String temperatureScale;
        private final List<UpsSMTPEmail> smtpEmails = new ArrayList<>();
        private final List<UpsSensor> temperatureSensors = new ArrayList<>();
        private final List<UpsSensor> humiditySensors = new ArrayList<>();
        private final List<UpsSensor> doorSensors = new ArrayList<>();
        private final List<UpsSensor> handleSensors = new ArrayList<>();
        private final List<Integer> outletGroupIndexes = new ArrayList<>();
        private String currentTime;

        // Collects the dynamically keyed entries of a bulk query response
        @JsonAnySetter
        public void setDynamicField(String key, Object value) {
            // Entry objects arrive as maps; among the scalar keys, only the temperature units are
            // kept.
            if (value instanceof Map<?, ?>) {
                var mapper = getJsonMapper();
                if (key.equals("status/mfgData")) {
                    mfgData = mapper.convertValue(value, MfgData.class);
                }
                if (key.equals("config/datetime")) {
                    var dateTime = mapper.convertValue(value, UpsDateTime.class);
                    this.currentTime = dateTime.getCurrentTime();
                } else if (key.equals("config/upsInfo")) {
                    upsInfo = mapper.convertValue(value, UpsInfo.class);
                } else if (key.matches("config/envSenTemp\\d+")) {
                    putEnvironmentalSensorData(key, value, mapper, this.temperatureSensors);
                } else if (key.matches("config/envSenHumidity\\d+")) {
                    putEnvironmentalSensorData(key, value, mapper, this.humiditySensors);
                } else if (key.matches("config/secSenDoor\\d+")) {
                    putEnvironmentalSensorData(key, value, mapper, this.doorSensors);
                } else if (key.matches("config/secSenHandle\\d+")) {
                    putEnvironmentalSensorData(key, value, mapper, this.handleSensors);
                } else if (key.matches("config/outletGroup\\d+")) {
                    putOutletGroupData(key, this.outletGroupIndexes);
                } else if (key.matches("config/user\\d+")) {
                    putUserData(key, value, mapper, this.users);
                } else if (key.matches("config/smtpUser\\d+")) {
                    putSmtpEmailData(key, value, mapper, this.smtpEmails);
                }
            } else {
                if (key.equals("config/localization/temperatureUnits")) {
                    // String.valueOf keeps a numeric or boolean unit as text; a null value is
                    // stored as the text "null".
                    this.temperatureScale = String.valueOf(value);
                }
            }
        }
    }

    /**
     * Only the index from the key is kept and the entry's value is not read; keys that yield no
     * index are ignored.
     */
    private static void putOutletGroupData(String key, List<Integer> outletGroupIndexes) {
        var outletGroupIndex = Utils.extractSensorIndexFromKey(key);
        outletGroupIndex.ifPresent(index -> outletGroupIndexes.add(Utils.parseStringToInt(index, key)));
    }

    /**
     * The index from the key replaces any index in the entry itself; keys without one add nothing.
     */
    private static void putUserData(String key, Object value, JsonMapper mapper, List<UpsUser> users) {
        var userIndex = Utils.extractSensorIndexFromKey(key);
        if (userIndex.isPresent()) {
            var user = mapper.convertValue(value, UpsUser.class);
            user.setIndex(Utils.parseStringToInt(userIndex.get(), key));
            users.add(user);
        }
    }

    /**
     * Same pattern as putUserData: the index comes from the key, and entries without one are
     * skipped.
     */
    private static void putSmtpEmailData(
            String key, Object value, JsonMapper mapper, List<UpsSMTPEmail> smtpEmails) {
        var smtpIndex = Utils.extractSensorIndexFromKey(key);
        if (smtpIndex.isPresent()) {
            var smtpEmail = mapper.convertValue(value, UpsSMTPEmail.class);
            smtpEmail.setIndex(Utils.parseStringToInt(smtpIndex.get(), key));
            smtpEmails.add(smtpEmail);
        }
    }

    /**
     * Shared by the temperature, humidity, door and handle lists; sensorIndex from the key
     * overrides any value the entry carried.
     */
    private static void putEnvironmentalSensorData(
            String key, Object value, JsonMapper mapper, List<UpsSensor> sensors) {
        var sensorIndex = Utils.extractSensorIndexFromKey(key);
        if (sensorIndex.isPresent()) {
            var sensor = mapper.convertValue(value, UpsSensor.class);
            sensor.setSensorIndex(Utils.parseStringToInt(sensorIndex.get(), key));
            sensors.add(sensor);
        }
    }

    /**
     * Manufacturing data; only fwVersionStr is read, by getFirmwareVersion.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MfgData {
        private String ethMacAddr;
        private String serialNum;
        private String partNum;
        private String modelNum;
        private String buildDate;
        private String retestDate;
        private String hwVersion;
        private String hwVersionStr;
        private String fwVersionStr;
        private String fwBuildDate;
        private String brand;
    }

    /**
     * Identity block; getUpsDevice copies each field into an UpsDevice, and validateModel checks
     * manufacturer and model.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UpsInfo {
        private String upsManufacturer;
        private String upsModel;
        private String upsVersion;
        private String upsSerial;
        private String upsBatteryType;
        private String upsTopology;
    }

    /**
     * Only currentTime is passed on, by setDynamicField.
     */
    @Data
    public static class UpsDateTime {
        private String date;
        private String time;
        private String currentTime;
    }

    /**
     * Filled from the entry by convertValue, after which sensorIndex is set from the key.
     */
    @Data
    public static class UpsSensor {
        private int sensorIndex;
        private String name;
    }

    /**
     * Settings are kept as strings as received; index is set from the key, not from the entry.
     */
    @Data
    public static class UpsUser {
        private Integer index;
        private String enable;
        private String userName;
        private String role;
        private String mustChangePasswordAtNextLogin;
    }

    @Data
    public static class UpsSMTPEmail {
        private Integer index;
        private String enable;
        private String emailAddress;
    }

    /**
     * Reply to a config upload; when errors is null, configure returns an empty map instead.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ConfigResponse {
        @JsonProperty("csrfToken")
        private String csrfToken;

        @JsonProperty("errors")
        private Map<String, String> errors;
    }

    /**
     * Carries the client that made the login call, so its cookie jar can be reused, plus the
     * status code and the body text.
     */
    private record HttpStatus(OkHttpClient client, int code, String response) {}

    /**
     * A new mapper on each call that ignores unknown properties; used for bulk replies and for the
     * entry conversions in setDynamicField.
     */
    private static JsonMapper getJsonMapper() {
        return JsonMapper.builder()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .build();
    }

    /**
     * Whitespace-only strings count as empty.
     */
    private static boolean hasText(String value) {
        return value != null && !value.isBlank();
    }

    // Escapes a value for use inside a JSON string literal; null becomes "null"
    private static String escapeJson(String value) {
        // Backslashes are escaped first; otherwise the backslash added before a quote would be
        // doubled. Example: a"b\ becomes a\"b\\.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
