/*
 * Talks to networked power units (the code calls them PDUs) over their HTTP JSON API, using OkHttp
 * for transport and Jackson for parsing. A login posts credentials to /api/login on a new client
 * whose cookie jar keeps the session. The csrfToken from the reply is packed with that client and
 * the address into a DeviceConnection. Every later call needs that connection: it reuses the
 * client, so the session cookie goes along, and it sends the token in the x-csrf-token header.
 * Queries are lists of item ids posted to /api/bulk, and PduQuery sorts the reply's query object
 * by key pattern into typed maps and lists, which the public methods turn into model objects.
 */
package com.cytatix.drivers;

import static com.cytatix.model.utils.IpAddressUtils.toDeviceUrl;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cytatix.configuration.Utils;
import com.cytatix.model.sunrise.DeviceConnection;
import com.cytatix.model.sunrise.FirmwareVersion;
import com.cytatix.model.sunrise.SunrisePdu;
import com.cytatix.model.sunrise.SunrisePduInfo;
import com.cytatix.model.sunrise.config.SunriseConfig;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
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
import org.springframework.util.StringUtils;

import tools.jackson.core.io.JsonStringEncoder;
import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The bean keeps no instance fields, so one instance can serve any number of devices; all
 * per-device state travels in the DeviceConnection passed to each call.
 */
@Slf4j
@Service
public class SunriseDriver {

    public static final String API_BULK = "api/bulk";

    private static final String APPLICATION_JSON = "application/json";

    /**
     * Bulk query with one item id; getNumberOfDevices searches the reply for this same id as a key
     * to read the unit count.
     */
    public static final String DEVICES_NUMBER_JSON = """
            {
                "items": [
                    {
                        "id": "config/daisyChainLocal/numDevices"
                    }
                ]
            }
            """;

    /**
     * The %s takes a unit number; getFirmwareVersionForPdus passes * so that the nmc config of
     * every unit is requested at once, and reply keys matching //<digits>/config/nmc are filed
     * into nmcMap by PduQuery.setDynamicField.
     */
    public static final String REQUEST_FIRMWARE_VERSION = """
            {
                "items": [
                    {
                        "id": "//%s/config/nmc/*"
                    }
                ]
            }
            """;

    public static final String ADMIN_USER = "admin";

    /**
     * Password tried by loginAndUpdateDefaultPassword when the caller's own password fails, and
     * sent as the current password when the new one is set.
     */
    public static final String ADMIN_USER_DEFAULT_PASSWORD = "admin";

    /**
     * Logs in with the given credentials and returns a connection that holds the session client
     * and the CSRF token, which every later call on the device needs. Any failure surfaces as one
     * generic RuntimeException; the real cause is only logged.
     */
    public DeviceConnection login(String ipAddress, String username, String password) {
        try {
            HttpStatus httpStatus = loginToEl2pResponse(ipAddress, username, password, null);
            // Only status 200 counts as success; this throw is caught just below and replaced by
            // the generic message.
            if (httpStatus.code != 200) {
                throw new RuntimeException("Couldn't authenticate to the device " + ipAddress);
            }
            log.info("Logged into device {}", ipAddress);
            // findValue searches the whole reply tree, so the token may sit at any depth; if it is
            // absent, findValue returns null and asString throws, which also ends in the generic
            // exception.
            String csrfToken = new JsonMapper().readTree(httpStatus.response).findValue("csrfToken").asString();
            return new DeviceConnection(csrfToken, httpStatus.client, ipAddress);
        } catch (Exception e) {
            log.error("Unable to connect to device {}", ipAddress, e);
            throw new RuntimeException("Unable to connect to device");
        }
    }

    /**
     * Tries a normal login first. If that fails for any reason and the user is admin,
     * case-insensitively, or null, it proves that the default password works and then logs in
     * again while setting the caller's password as the new one. The connection returned comes from
     * that last login.
     */
    public DeviceConnection loginAndUpdateDefaultPassword(String ipAddress, String username, String password) {
        try {
            return login(ipAddress, username, password);
        } catch (Exception e) {
            // A null username passes this check and goes on to the default-password attempt.
            if (username != null && !username.equalsIgnoreCase(ADMIN_USER)) {
                throw new RuntimeException("Cannot change default password as username was not admin");
            }
            try{
                // This probe login only tests the default password; its client and session are
                // dropped, and a fresh login follows.
                HttpStatus httpStatus = loginToEl2pResponse(ipAddress, username, ADMIN_USER_DEFAULT_PASSWORD, null);
                if (httpStatus.code != 200) {
                    throw new RuntimeException("Unable to login to device");
                }
                return loginToEl2pAndUpdateDefaultPassword(ipAddress, username, password);
            }catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    private DeviceConnection loginToEl2pAndUpdateDefaultPassword(String ipAddress, String username, String newPassword) {
        try {
            HttpStatus httpStatus = loginToEl2pResponse(ipAddress, username, ADMIN_USER_DEFAULT_PASSWORD, newPassword);
            if (httpStatus.response.isEmpty()) {
                String message = "Couldn't authenticate to the device " + ipAddress;
                log.info(message);
                throw new RuntimeException(message);
            }
            log.info("Logged into device {}", ipAddress);
            String csrfToken = new JsonMapper().readTree(httpStatus.response).findValue("csrfToken").asString();
            return new DeviceConnection(csrfToken, httpStatus.client, ipAddress);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts one login request on a brand-new client and returns that client with the status code
     * and body, so callers can keep the session cookies it received. A blank or null newPassword
     * gives the two-field payload; otherwise the third field asks the device to change the
     * password. Values are JSON-escaped, but a null username or password is formatted by
     * String.format as the text null inside the quotes.
     */
    HttpStatus loginToEl2pResponse(String ipAddress, String username, String password, String newPassword) {
        String loginPayload;
        if (newPassword != null && !newPassword.isBlank()) {
            loginPayload = """
                    {
                        "username": "%s",
                        "password": "%s",
                        "newPassword": "%s"
                    }
                    """.formatted(escapeJson(username), escapeJson(password), escapeJson(newPassword));
        } else {
            loginPayload = """
                    {
                        "username": "%s",
                        "password": "%s"
                    }
                    """.formatted(escapeJson(username), escapeJson(password));
        }
        try {
            // A new client means a new cookie jar, so each login starts a separate session.
            OkHttpClient client = createOkHttpClient();

            RequestBody body = RequestBody.create(loginPayload, MediaType.parse(APPLICATION_JSON));

            Request request = new Request.Builder()
                    .url(toDeviceUrl(ipAddress, "/api/login"))
                    .post(body)
                    .build();

            Call call = client.newCall(request);
            // The body is read before try-with-resources closes the response, because it cannot be
            // read after closing; a missing body becomes an empty string.
            try (Response response = call.execute()) {
                String message = response.body() != null ? response.body().string() : "";
                return new HttpStatus(client, response.code(), message);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one bulk query for every unit, sends it, and maps the reply into a SunrisePduInfo
     * holding per-unit manufacturing data, sensors, users, mail recipients and the temperature
     * unit. Any failure, such as a non-numeric count or a missing unit entry, is rethrown as a
     * RuntimeException carrying only the original message.
     */
    public SunrisePduInfo getSunrisePdu(DeviceConnection sunriseConnection) {
        try {
            String noOfDevices = getNumberOfDevices(sunriseConnection);
            if (noOfDevices == null || noOfDevices.isEmpty()) {
                throw new RuntimeException("Unable to retrieve number of PDU's from Sunrise");
            }
            // Throws NumberFormatException on non-numeric text; a count of 0 leaves both unit
            // loops empty, but the three device-wide items are still requested.
            int noOfPdus = Integer.parseInt(noOfDevices);
            StringBuilder sb = new StringBuilder();
            // Units are numbered from 1, so for a count of 2 the loop adds six items for //1 and
            // six for //2, and with the three device-wide items below the request holds 15 items.
            IntStream.range(1, noOfPdus + 1)
                    .forEach(i -> {
                        sb.append("""
                                {
                                        "id": "//%s/status/mfgData/*"
                                },
                                """.formatted(i));
                        sb.append("""
                                {
                                        "id": "//%s/status/pduMeterMfg/*"
                                },
                                """.formatted(i));
                        sb.append("""
                                {
                                        "id": "//%s/config/envSenTemp*"
                                },
                                """.formatted(i));
                        sb.append("""
                                {
                                        "id": "//%s/config/envSenHumidity*"
                                },
                                """.formatted(i));
                        sb.append("""
                                {
                                        "id": "//%s/config/secSenHandle*"
                                },
                                """.formatted(i));
                        sb.append("""
                                {
                                        "id": "//%s/config/secSenDoor*"
                                },
                                """.formatted(i));
                    });

            // pdu users
            sb.append("""
                    {
                            "id": "config/user*"
                    },
                    """);

            // temperature scale
            sb.append("""
                    {
                          "id": "config/localization/temperatureUnits"
                    },
                    """);

            // pdu smtp mail recipients
            sb.append("""
                    {
                          "id": "config/smtpUser*"
                    },
                    """);

            // Each appended item ends with "},\n", so the character at length minus 2 is the
            // trailing comma; removing it keeps the items array valid JSON. Any new item appended
            // last must keep this ending.
            sb.deleteCharAt(sb.length() - 2);

            String requestPduInfoJson = """
                    {
                        "items": [
                                    %s
                                ]
                    }
                    """.formatted(sb.toString());

            JsonMapper jsonMapper = getJsonMapper();

            // The reply's query object is parsed through PduQuery's any-setter, which sorts each
            // key into its typed map or list.
            String response = executeSunriseRestPostCall(sunriseConnection, requestPduInfoJson);

            PduQueryResponse pduQueryResponse = jsonMapper.readValue(response, PduQueryResponse.class);

            // The sensor maps are keyed by unit number, and the user and mail lists keep the order
            // in which the reply listed them.
            SunrisePduInfo sunrisePduInfo = SunrisePduInfo.builder()
                    .pduCount(noOfPdus)
                    .sunrisePdus(new ArrayList<>(noOfPdus))
                    .temperatureScale(pduQueryResponse.getPduQuery().getTemperatureScale())
                    .pduUsers(pduQueryResponse.getPduQuery().getPduUserList())
                    .pduSMTPEmails(pduQueryResponse.getPduQuery().getPduSMTPEmailList())
                    .temperatureSensors(pduQueryResponse.getPduQuery().getTemperatureSensors())
                    .humiditySensors(pduQueryResponse.getPduQuery().getHumiditySensors())
                    .doorSensors(pduQueryResponse.getPduQuery().getDoorSensors())
                    .handleSensors(pduQueryResponse.getPduQuery().getHandleSensors())
                    .build();
            IntStream.range(1, noOfPdus + 1)
                    .forEach(i -> {
                        SunrisePdu sunrisePdu = new SunrisePdu();

                        MfgData mfgData = pduQueryResponse.getPduQuery().getMfgDataMap().get("//%s/status/mfgData".formatted(i));
                        sunrisePdu.setBrand(mfgData.getBrand());
                        sunrisePdu.setFwVersionStr(mfgData.getFwVersionStr());
                        sunrisePdu.setSerialNum(mfgData.getSerialNum());

                        PduMeterMfg pduMeterMfg = pduQueryResponse.getPduQuery().getPduMeterMfgMap().get("//%s/status/pduMeterMfg".formatted(i));
                        // The device reports these counts as strings, so each is parsed; a null or
                        // non-numeric value throws and aborts the whole call.
                        sunrisePdu.setGroupCount(Integer.parseInt(pduMeterMfg.getGroupCount()));
                        sunrisePdu.setOutletCount(Integer.parseInt(pduMeterMfg.getOutletCount()));
                        sunrisePdu.setPhaseCount(Integer.parseInt(pduMeterMfg.getPhaseCount()));
                        sunrisePdu.setPartNum(pduMeterMfg.getPartNum());

                        sunrisePduInfo.getSunrisePdus().add(sunrisePdu);
                    });

            log.info(sunrisePduInfo.toString());
            return sunrisePduInfo;

        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Reads the unit count as text, for example "2", and leaves parsing to the caller. A reply
     * without the key gives a null node, and the resulting exception is rethrown with only its
     * message.
     */
    public static String getNumberOfDevices(DeviceConnection sunriseConnection) {
        try {
            JsonMapper jsonMapper = getJsonMapper();

            String numberOfDevicesResponse = executeSunriseRestPostCall(sunriseConnection, DEVICES_NUMBER_JSON);

            JsonNode sunriseJsonNodes = jsonMapper.readTree(numberOfDevicesResponse);

            JsonNode sunriseJsonNode = sunriseJsonNodes.findValue("config/daisyChainLocal/numDevices");

            return sunriseJsonNode.asString();

        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Asks for the nmc config of all units with one wildcard query and turns each unit that
     * reports a version into a FirmwareVersion.
     */
    public List<FirmwareVersion> getFirmwareVersionForPdus(DeviceConnection connection) {
        try {
            JsonMapper jsonMapper = getJsonMapper();

            String requestFirmwareVersion = REQUEST_FIRMWARE_VERSION.formatted("*");
            String response = executeSunriseRestPostCall(connection, requestFirmwareVersion);

            PduQueryResponse pduQueryResponse = jsonMapper.readValue(response, PduQueryResponse.class);
            // Holds only keys that match //<digits>/config/nmc, so the key always carries a unit
            // number for getDeviceUnit.
            Map<String, NmcData> nmcData = pduQueryResponse.getPduQuery().nmcMap;
            return convertDataForFirmwareVersions(nmcData);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Entries follow the HashMap's iteration order, so the list is not sorted by unit.
     */
    private List<FirmwareVersion> convertDataForFirmwareVersions(Map<String, NmcData> nmcData) {
        List<FirmwareVersion> pdus = new ArrayList<>();
        for (Map.Entry<String, NmcData> e : nmcData.entrySet()) {
            NmcData data = e.getValue();
            // Skips units where neither the running nor the pending version string has text.
            if (hasInput(data)) {
                int deviceUnit =  getDeviceUnit(e.getKey());
                FirmwareVersion firmwareVersion = FirmwareVersion.builder()
                        .currentVersion(data.fwVersionStr)
                        .pendingVersion(data.flashFwVersionStr)
                        .deviceUnit(deviceUnit)
                        .update(Utils.bitToBoolean(data.fwupdate))
                        .activate(Utils.bitToBoolean(data.fwactivate))
                        .build();
                pdus.add(firmwareVersion);
            }
        }
        log.info("Querying current firmware version data from pdus: {}.", pdus);
        return pdus;
    }

    /**
     * Takes the digits between the leading // and the next slash: for //12/config/nmc the slash
     * search starts at index 3 and finds index 4, giving "12"; for //3/config/nmc it finds index
     * 3, giving "3".
     */
    private int getDeviceUnit(String deviceKey) {
        // get the unit portion from "//unit/config/nmc"
        return Integer.parseInt(deviceKey.substring(2, deviceKey.indexOf('/', 3)));
    }

    /**
     * StringUtils.hasText is false for null, empty and whitespace-only strings.
     */
    private boolean hasInput(NmcData data) {
        return StringUtils.hasText(data.fwVersionStr) || StringUtils.hasText(data.flashFwVersionStr);
    }

    /**
     * Uploads the whole configuration as a JSON file and returns the device's per-field error map,
     * or an empty map when it reports none. Status 500 throws; other statuses still have their
     * body parsed as a ConfigResponse.
     */
    public Map<String, String> configure(DeviceConnection sunriseConnection, SunriseConfig sunriseConfig) {
        try {
            // Both inclusion rules drop nulls, null fields and null map or collection values, so
            // only the parts of SunriseConfig that are set reach the device.
            JsonMapper objectMapper = JsonMapper.builder()
                    .changeDefaultPropertyInclusion(incl -> incl.withValueInclusion(JsonInclude.Include.NON_NULL))
                    .changeDefaultPropertyInclusion(incl -> incl.withContentInclusion(JsonInclude.Include.NON_NULL))
                    .build();

            String configJson = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(sunriseConfig);
            log.info("configJson = {}", configJson);
            // The device receives the JSON as a form part named file, with no filename and a
            // generic binary type.
            RequestBody requestBodyMultipart = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", null, RequestBody.create(configJson.getBytes(), MediaType.parse("application/octet-stream")))
                    .build();

            Request request = new Request.Builder()
                    .url(toDeviceUrl(sunriseConnection.getIpAddress(), "/files/config"))
                    .addHeader("x-csrf-token", sunriseConnection.getCsrfToken())
                    .post(requestBodyMultipart)
                    .build();

            // Uses the session client from login so that its cookie goes with the upload.
            Call call = sunriseConnection.getOkHttpClient().newCall(request);
            try (Response response = call.execute()) {
                String responseBodyString = response.body() != null ? response.body().string() : "";
                log.debug(responseBodyString);
                if(response.code() == 500){
                    throw new RuntimeException("Validation error. Unable to upload configuration.");
                }
                ConfigResponse configResponse = objectMapper.readValue(responseBodyString, ConfigResponse.class);
                if (configResponse.getErrors() != null) {
                    return configResponse.getErrors();
                }
            }
            return new HashMap<>();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts the firmware image as the form part firmwareFile on the session client. Any of 200,
     * 201 or 202 counts as accepted, and any other code throws with the code and message; the
     * response is closed on every path.
     */
    public void updateFirmware(DeviceConnection connection, byte[] bytes) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("firmwareFile", null, RequestBody.create(bytes, MediaType.parse("application/octet-stream")))
                .build();

        Request request = new Request.Builder()
                .url(toDeviceUrl(connection.getIpAddress(), "/api/firmware/upload"))
                .method("POST", body)
                .addHeader("x-csrf-token", connection.getCsrfToken())
                .build();

        try (Response response = performRequest(connection, request)) {
            log.debug(response.toString());
            if (response.code() != 200
                    && response.code() != 201
                    && response.code() != 202) {
                throw new RuntimeException("Unable to update firmware. Response code: " + response.code() + " " + response.message());
            }
        }
    }

    /**
     * Reports whether unit 1 answers a meter-manufacturing query. It gives false, never an
     * exception, when the request fails, the reply cannot be parsed, or the entry is absent.
     */
    public boolean validateModel(DeviceConnection connection) {
        try {
            String requestJson = """
                {
                    "items": [
                        {
                            "id": "//1/status/pduMeterMfg/*"
                        }
                    ]
                }
                """;

            JsonMapper jsonMapper = getJsonMapper();
            String response = executeSunriseRestPostCall(connection, requestJson);
            
            PduQueryResponse pduQueryResponse = jsonMapper.readValue(response, PduQueryResponse.class);
            PduMeterMfg pduMeterMfg = pduQueryResponse.getPduQuery().getPduMeterMfgMap().get("//1/status/pduMeterMfg");

            // check if the response contains valid model data
            return pduMeterMfg != null;
        } catch (Exception e) {
            log.error("Failed to validate model for device {}", connection.getIpAddress(), e);
            return false;
        }
    }

    /**
     * Ends the session with an empty JSON body. The reply is only logged, so a refused logout does
     * not throw, but an I/O failure does, wrapped in a RuntimeException.
     */
    public void logout(DeviceConnection connection) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(toDeviceUrl(connection.getIpAddress(), "/api/logout"))
                .addHeader("x-csrf-token", connection.getCsrfToken())
                .post(RequestBody.create("{}", JSON))
                .build();
        try (Response response = performRequest(connection, request)) {
            log.info("Logout response: " + response);
        }
    }

    /**
     * Returns the open Response, so the caller must close it; both callers use try-with-resources.
     */
    Response performRequest(DeviceConnection connection, Request request) {
        try {
            return connection.getOkHttpClient().newCall(request).execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts a bulk item query to /api/bulk with the session client and CSRF header and returns the
     * raw body text.
     */
    private static String executeSunriseRestPostCall(DeviceConnection sunriseConnection, final String requestJson) throws IOException {
        RequestBody body = RequestBody.create(requestJson, MediaType.parse(APPLICATION_JSON));
        Request request = new Request.Builder()
                .url(toDeviceUrl(sunriseConnection.getIpAddress(), "/api/bulk"))
                .addHeader("x-csrf-token", sunriseConnection.getCsrfToken())
                .post(body)
                .build();

        return makeCall(sunriseConnection.getOkHttpClient(), request);
    }

    /**
     * No status check is made, so an error body is returned like any other and fails later when
     * parsed.
     */
    private static String makeCall(OkHttpClient client, Request request) throws IOException {
        Call call = client.newCall(request);
        String responseString;
        try (Response response = call.execute()) {
            // A missing body gives null here, unlike the login path, which uses an empty string.
            responseString = response.body() != null ? response.body().string() : null;
        }
        log.debug(responseString);
        return responseString;
    }

    /**
     * Builds the client that carries one device session. Every call creates a separate cookie jar,
     * so cookies from one login never reach another client.
     */
    public OkHttpClient createOkHttpClient() {
        try {
            // OkHttp's defaults check the device certificate against the JVM's trust store (cacerts,
            // or the file named by -Djavax.net.ssl.trustStore) and the host name.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            CookieManager cookieManager = new CookieManager();
            // ACCEPT_ALL makes the jar store the session cookie set by the login reply, which
            // later requests on the same client need.
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            JavaNetCookieJar cookieJar = new JavaNetCookieJar(cookieManager);

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

            // Read and write timeouts of 240 seconds leave room for slow device replies such as
            // the firmware upload; connection failures are retried by OkHttp.
            return builder
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(240, TimeUnit.SECONDS)
                    .writeTimeout(240, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .cookieJar(cookieJar)
                    .build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //region JSON response objects

    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class PduQueryResponse {
        /**
         * The device wraps all bulk results in a query object; everything inside it is routed
         * through PduQuery.
         */
        @JsonProperty("query")
        private PduQuery pduQuery;
    }

    @AllArgsConstructor
    @Data
    public static class PduQuery {
        /**
         * These collections start empty and are filled only by setDynamicField as Jackson meets
         * each reply key.
         */
        private final Map<String, MfgData> mfgDataMap = new HashMap<>();
        private final Map<String, PduMeterMfg> pduMeterMfgMap = new HashMap<>();
        private final Map<String, NmcData> nmcMap = new HashMap<>();
        private final List<PduUser> pduUserList = new ArrayList<>();
        private String temperatureScale;
        private final List<PduSMTPEmail> pduSMTPEmailList = new ArrayList<>();
        private final Map<Integer, List<PduSensor>> temperatureSensors = new HashMap<>();
        private final Map<Integer, List<PduSensor>> humiditySensors = new HashMap<>();
        private final Map<Integer, List<PduSensor>> doorSensors = new HashMap<>();
        private final Map<Integer, List<PduSensor>> handleSensors = new HashMap<>();

        /**
         * Jackson calls this for each key of the query object that matches no declared property.
         * Object values are converted by key pattern; keys that match no pattern are ignored. The
         * one scalar key kept is the temperature unit.
         */
        @JsonAnySetter
        public void setDynamicField(String key, Object value) {
            // Only JSON objects arrive as Map, so scalar or array values for the patterned keys
            // are skipped.
            if (value instanceof Map) {
                JsonMapper mapper = getJsonMapper();
                if (key.matches("//\\d+/status/pduMeterMfg")) {
                    PduMeterMfg pduMeterMfg = mapper.convertValue(value, PduMeterMfg.class);
                    pduMeterMfgMap.put(key, pduMeterMfg);
                } else if (key.matches("//\\d+/status/mfgData")) {
                    MfgData mfgData = mapper.convertValue(value, MfgData.class);
                    mfgDataMap.put(key, mfgData);
                } else if (key.matches("//\\d+/config/nmc")) {
                    NmcData nmcData = mapper.convertValue(value, NmcData.class);
                    nmcMap.put(key, nmcData);
                } else if (key.matches("config/user\\d+")) {
                    putUserData(key, value, mapper, pduUserList);
                } else if (key.matches("config/smtpUser\\d+")) {
                    // Mail recipients keep no index and are only appended in reply order.
                    pduSMTPEmailList.add(mapper.convertValue(value, PduSMTPEmail.class));
                } else if (key.matches("//\\d+/config/envSenTemp\\d+")) {
                    putEnvironmentalSensorData(key, value, mapper, this.temperatureSensors);
                } else if (key.matches("//\\d+/config/envSenHumidity\\d+")) {
                    putEnvironmentalSensorData(key, value, mapper, this.humiditySensors);
                } else if (key.matches("//\\d+/config/secSenDoor\\d+")) {
                    putEnvironmentalSensorData(key, value, mapper, this.doorSensors);
                } else if (key.matches("//\\d+/config/secSenHandle\\d+")) {
                    putEnvironmentalSensorData(key, value, mapper, this.handleSensors);
                }

            } else if (key.equals("config/localization/temperatureUnits")) {
                // String.valueOf turns a null value into the text null.
                this.temperatureScale = String.valueOf(value);
            }
        }

        /**
         * Sets the index from the trailing digits of the key, so config/user12 gives index 12; the
         * key pattern checked by setDynamicField guarantees those digits exist. Any failure is
         * wrapped with the key in the message.
         */
        private void putUserData(String key,
                                 Object value,
                                 JsonMapper mapper,
                                 List<PduUser> pduUserList) {
            try {
                Pattern userIndex = Pattern.compile("\\d+$");
                Matcher matcher = userIndex.matcher(key);
                Optional<String> indexOpt = matcher.find() ? Optional.ofNullable(matcher.group(0)) : Optional.empty();
                String index = indexOpt.orElseThrow();

                PduUser pduUser = mapper.convertValue(value, PduUser.class);
                pduUser.setIndex(Utils.parseStringToInt(index, key));
                pduUserList.add(pduUser);
            } catch (Exception e) {
                throw new RuntimeException("Couldn't get user data for %s".formatted(key), e);
            }
        }
    }

    /**
     * Files one sensor under its unit number, appending to that unit's list in reply order. When
     * either index cannot be taken from the key, the entry is dropped without error.
     */
    private static void putEnvironmentalSensorData(String key,
                                                   Object value,
                                                   JsonMapper mapper,
                                                   Map<Integer, List<PduSensor>> sensors) {
        Optional<String> pduIndex = Utils.extractPduIndexFromKey(key);
        Optional<String> sensorIndex = Utils.extractSensorIndexFromKey(key);
        if (pduIndex.isPresent() && sensorIndex.isPresent()) {
            PduSensor pduSensor = mapper.convertValue(value, PduSensor.class);
            Integer pduIndexValue = Utils.parseStringToInt(pduIndex.get(), key);
            pduSensor.setSensorIndex(Utils.parseStringToInt(sensorIndex.get(), key));
            // computeIfAbsent creates the unit's list the first time one of its sensors is seen.
            sensors.computeIfAbsent(pduIndexValue, k -> new ArrayList<>()).add(pduSensor);
        }
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Builder
    public static class NmcData {
        private String fwVersionStr;
        private String flashFwVersionStr;
        /**
         * These two int flags are turned into booleans by Utils.bitToBoolean; a missing JSON field
         * leaves them at 0.
         */
        private int fwupdate;
        private int fwactivate;
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Builder
    public static class MfgData {
        private String brand;
        private String fwVersionStr;
        private String serialNum;
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Builder
    public static class PduMeterMfg {
        /**
         * All counts arrive as strings and are parsed by getSunrisePdu.
         */
        private String phaseCount;
        private String groupCount;
        private String outletCount;
        private String partNum;
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Builder
    public static class ConfigResponse {
        @JsonProperty("csrfToken")
        private String csrfToken;
        /**
         * The device sends this map when it rejects configuration values, and configure returns it
         * as is.
         */
        @JsonProperty("errors")
        private Map<String, String> errors;
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Builder
    public static class PduUser {
        /**
         * Set from the key by putUserData, not from the JSON body.
         */
        private Integer index;
        private String enable;
        private String userName;
        private String role;
        private String mustChangePasswordAtNextLogin;
    }

    @Getter
    public static class PduSMTPEmail {
        private String enable;
        private String emailAddress;
    }

    @NoArgsConstructor
    @Data
    public static class PduSensor {
        /**
         * Set from the key by putEnvironmentalSensorData, not from the JSON body.
         */
        private int sensorIndex;
        private String name;
    }
    //endregion

    //region Helper classes
    private record HttpStatus(OkHttpClient client, int code, String response) {

    }
    //endregion

    //region private methods
    private static JsonMapper getJsonMapper() {
        // Unknown properties are ignored, so extra fields in device objects do not break readValue
        // or convertValue into the small DTOs above; a new mapper is built on each call.
        return JsonMapper.builder()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .build();
    }

    // escapes a value for use inside a quoted JSON string
    private static String escapeJson(String value) {
        // A null value stays null, which String.format then writes as the text null.
        return value == null ? null : new String(JsonStringEncoder.getInstance().quoteAsCharArray(value));
    }
    //endregion
}
