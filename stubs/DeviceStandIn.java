/*
 * Stand-in for an EL2P, UPS or ES2P network power device, used to run the `configure` and
 * `update-firmware` jobs of this project on this machine (ADDRESS 127.0.0.1:PORT). It is NOT a
 * device implementation: it only serves the HTTPS endpoints that SunriseDriver, UpsDriver and
 * Es2pDriver call, in the shapes those drivers parse, so that the project's own drivers can run.
 *
 * One process answers for all three models at once. Its state is a flat in-memory tree keyed by the
 * ids the drivers use ("config/user1", "//1/status/mfgData", "status/unit0/systemInfo", ...):
 *  - POST /api/login      {username,password[,newPassword]} -> 200 {status:"success",csrfToken} and a
 *                         session cookie; a wrong user or password gives 401 {status:"failure"}.
 *                         A non-blank newPassword (default-password change) replaces the password.
 *  - POST /api/logout     ends the session.
 *  - POST /api/bulk       {items:[{id}]} -> {query:{...}}: "a/b/*" gives the object "a/b", a trailing
 *                         "*" matches numbered keys ("config/user*"), "*" inside matches one segment
 *                         ("//*&#47;config/nmc/*"), and "a/b/field" gives one field of object "a/b".
 *  - POST /files/config   (EL2P, UPS) multipart part "file": a flat JSON object whose sections are
 *                         merged into the tree, so later bulk reads return what was written.
 *  - POST /api/config     (ES2P) systemInfo, thresholds, users, outletgroups and the other sections
 *                         are stored under the ids Es2pDriver reads back ("status/<section>", ...).
 *  - POST /api/control    (ES2P) reboot: ends all sessions.
 *  - POST /api/firmware/upload  reports a new firmware version
 *                         from then on (an "-app-X.Y.Z.bin" header line in the image, else the last
 *                         number of the current version plus one); ends all sessions (restart).
 *  - POST /api/certificate/upload  (ES2P) multipart parts "cert" and "key", or "mode=remove".
 * Every call but login/logout needs the session cookie and the x-csrf-token header of a login.
 * A login password written by configure (EL2P/UPS user slot or ES2P "update" of the login user)
 * replaces the login password, as on a device.
 *
 * Start, after the build: java -cp "$(cat target/classpath.txt)" stubs/DeviceStandIn.java PORT [USER PASSWORD]
 * (default admin / admin; PORT 0 = free). The build also compiles it for the tests.
 * It binds 127.0.0.1 only and makes a fresh self-signed certificate (JDK keytool) when it starts;
 * the jobs trust it through the trust store it writes (printed at start, trustStore in the tests).
 */
package com.cytatix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import tools.jackson.databind.json.JsonMapper;

@SuppressWarnings("unchecked")
public final class DeviceStandIn {
    private static final String[] ACCESS_LEVELS = {"Administrator", "Super-User", "Read-Only"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final JsonMapper JSON = new JsonMapper();

    /** PKCS12 trust store holding the certificate of the stand-in started last, and its password. */
    public static Path trustStore;
    public static String trustStorePassword;

    private final String user;
    private volatile String password;
    private final Map<String, Object> tree = new LinkedHashMap<>();          // guarded by this
    private final Map<String, String> sessions = new ConcurrentHashMap<>();  // session id -> CSRF token

    private record Reply(int code, Object body) { }

    public static void main(final String[] args) throws Exception {
        if (args.length != 1 && args.length != 3) {
            System.err.println("usage: java stubs/DeviceStandIn.java PORT [USER PASSWORD]");
            System.exit(2);
        }
        final HttpsServer server = start(Integer.parseInt(args[0]),
                                         args.length == 3 ? args[1] : "admin", args.length == 3 ? args[2] : "admin");
        System.out.println("device stand-in on https://127.0.0.1:" + server.getAddress().getPort()
                           + "; start the jobs with java -Djavax.net.ssl.trustStore=" + trustStore
                           + " -Djavax.net.ssl.trustStorePassword=" + trustStorePassword + " -jar ...");
    }

    /** Starts a stand-in on 127.0.0.1:port (0 = a free port); stop it with server.stop(0). */
    public static HttpsServer start(final int port, final String user, final String password) throws Exception {
        final DeviceStandIn device = new DeviceStandIn(user, password);
        final HttpsServer server = HttpsServer.create(
            new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        server.createContext("/", device::handle);
        server.start();
        return server;
    }

    private DeviceStandIn(final String user, final String password) {
        this.user = user;
        this.password = password;
        // EL2P: one PDU
        tree.put("config/daisyChainLocal", map("numDevices", "1"));
        tree.put("//1/status/mfgData", map("brand", "Stand-in", "serialNum", "SI-PDU-0001"));
        tree.put("//1/status/pduMeterMfg", map("phaseCount", "1", "groupCount", "2", "outletCount", "8", "partNum", "SI-PDU-8"));
        tree.put("//1/config/nmc", map("fwupdate", 0L, "fwactivate", 0L));
        // EL2P and UPS: user slots, temperature scale, date/time
        for (int i = 1; i <= 10; i++) {
            tree.put("config/user" + i, i == 1 ? map("enable", "1", "userName", user, "role", "Admin", "mustChangePasswordAtNextLogin", "0")
                                               : map("enable", "0", "userName", "", "role", "Viewer", "mustChangePasswordAtNextLogin", "0"));
        }
        tree.put("config/localization", map("temperatureUnits", "C"));
        tree.put("config/datetime", map());
        // UPS
        tree.put("config/upsInfo", map("upsManufacturer", "Stand-in", "upsModel", "SI-UPS-3000", "upsVersion", "1.0",
                                       "upsSerial", "SI-UPS-0001", "upsBatteryType", "VRLA", "upsTopology", "Online"));
        tree.put("status/mfgData", map("serialNum", "SI-NMC-0001", "modelNum", "SI-NMC", "brand", "Stand-in"));
        tree.put("config/upsConfig", map("outputMode", "Normal", "outputVoltage", "230", "outputFrequency", "50"));
        tree.put("config/outletGroup1", map("name", "Group 1"));
        tree.put("config/outletGroup2", map("name", "Group 2"));
        // ES2P: one unit
        tree.put("status/unit0/systemInfo", map("bootVer", "1.0.0", "interVer", "1.0.0", "hardwareVer", "1.0",
                                                "deviceName", "stand-in", "contactName", "", "location", ""));
        tree.put("status/snmp", map("trapserver", "", "version1", "disable", "version2", "disable", "version3", "disable",
                                    "readcommunity", "", "writecommunity", "", "username", "", "authprotocol", "none",
                                    "privprotocol", "none", "authkey", "", "privkey", ""));
        tree.put("status/email", map("smtpserver", "", "smtpport", "25", "smtpoverssl", "disable", "smtpauthen", "disable",
                                     "smtpusername", "", "smtppassword", "", "smtpaddrfrom", "", "smtpaddrto", ""));
        tree.put("status/user", map("users", new ArrayList<>(List.of(map("username", user, "access_level", "Administrator")))));
        setVersion("1.13.12");
    }

    private void handle(final HttpExchange ex) throws IOException {
        Reply reply;
        try {
            final byte[] body = ex.getRequestBody().readAllBytes();
            final String path = ex.getRequestURI().getPath();
            final String token = csrfToken(ex);
            if (!"POST".equals(ex.getRequestMethod())) {
                reply = new Reply(405, map("status", "failure", "message", "POST only"));
            } else if (path.equals("/api/login")) {
                reply = login(ex, (Map<String, Object>) JSON.readValue(body, Object.class));
            } else if (path.equals("/api/logout")) {
                sessions.remove(String.valueOf(sessionId(ex)));
                reply = new Reply(200, map("status", "success"));
            } else if (token == null) {
                reply = new Reply(401, map("status", "failure", "message", "not logged in or wrong CSRF token"));
            } else {
                synchronized (this) {
                    reply = switch (path) {
                        case "/api/bulk" -> bulk((List<Object>) ((Map<String, Object>) JSON.readValue(body, Object.class)).get("items"));
                        case "/files/config" -> uploadConfig(multipart(ex, body).get("file"), token);
                        case "/api/config" -> es2pConfig((Map<String, Object>) JSON.readValue(body, Object.class));
                        case "/api/control" -> control((Map<String, Object>) JSON.readValue(body, Object.class));
                        case "/api/firmware/upload" -> firmware(multipart(ex, body));
                        case "/api/certificate/upload" -> certificate(ex, body);
                        default -> new Reply(404, map("status", "failure", "message", "no such endpoint " + path));
                    };
                }
            }
        } catch (final RuntimeException e) {
            reply = new Reply(500, map("status", "failure", "message", String.valueOf(e)));
        }
        final byte[] out = JSON.writeValueAsBytes(reply.body());
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply.code(), out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Reply login(final HttpExchange ex, final Map<String, Object> request) {
        if (!user.equals(request.get("username")) || !password.equals(request.get("password"))) {
            return new Reply(401, map("status", "failure", "message", "Invalid username or password"));
        }
        final Object newPassword = request.get("newPassword");
        if (newPassword instanceof String s && !s.isBlank()) {
            password = s;
        }
        final String session = hex(16);
        final String token = hex(16);
        sessions.put(session, token);
        ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/; Secure; HttpOnly");
        return new Reply(200, map("status", "success", "csrfToken", token));
    }

    private Reply bulk(final List<Object> items) {
        section("config/datetime").put("currentTime",
            OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")));
        final Map<String, Object> query = new LinkedHashMap<>();
        for (final Object item : items) {
            final String id = (String) ((Map<String, Object>) item).get("id");
            final String key = id.endsWith("/*") ? id.substring(0, id.length() - 2) : id;
            if (key.contains("*")) {
                final String[] pieces = key.split("\\*", -1);
                final StringBuilder regex = new StringBuilder();
                for (int i = 0; i < pieces.length; i++) {
                    regex.append(Pattern.quote(pieces[i]));
                    if (i < pieces.length - 1) {
                        regex.append(i == pieces.length - 2 && pieces[i + 1].isEmpty() ? "\\d+" : "[^/]+");
                    }
                }
                tree.forEach((k, v) -> { if (k.matches(regex.toString())) query.put(k, v); });
            } else if (tree.containsKey(key)) {
                query.put(key, tree.get(key));
            } else if (key.lastIndexOf('/') > 0 && tree.get(key.substring(0, key.lastIndexOf('/'))) instanceof Map<?, ?> parent
                       && parent.containsKey(key.substring(key.lastIndexOf('/') + 1))) {
                query.put(id, parent.get(key.substring(key.lastIndexOf('/') + 1)));
            }
        }
        return new Reply(200, map("query", query));
    }

    private Reply uploadConfig(final byte[] file, final String token) {
        if (file == null || !(JSON.readValue(file, Object.class) instanceof Map<?, ?> config)) {
            return new Reply(500, map("status", "failure", "message", "no JSON object in multipart part 'file'"));
        }
        ((Map<String, Object>) config).forEach((key, value) -> {
            if (value instanceof Map<?, ?> fields) {
                section(key).putAll((Map<String, Object>) fields);
                if (key.matches("config/user\\d+") && user.equalsIgnoreCase(String.valueOf(fields.get("userName")))
                    && fields.get("password") instanceof String p && !p.isBlank()) {
                    password = p;
                }
            } else if (value != null) {
                tree.put(key, value);
            }
        });
        return new Reply(200, map("csrfToken", token));
    }

    private Reply es2pConfig(final Map<String, Object> payload) {
        for (final Map.Entry<String, Object> section : payload.entrySet()) {
            final Object value = section.getValue();
            switch (section.getKey()) {
                case "systemInfo" -> {
                    final Map<String, Object> info = new LinkedHashMap<>((Map<String, Object>) value);
                    final Object unit = info.remove("unit");
                    if (!(tree.get("status/" + unit + "/systemInfo") instanceof Map)) {
                        return failed("no unit " + unit);
                    }
                    section("status/" + unit + "/systemInfo").putAll(info);
                }
                case "thresholds" -> {
                    for (final Object o : (List<Object>) value) {
                        final Map<String, Object> item = (Map<String, Object>) o;
                        final String id = (String) item.get("id");
                        String number = String.valueOf(item.get("value"));
                        if (id.split("/").length > 2 && id.split("/")[2].startsWith("outlet")) {
                            number = String.valueOf(Double.parseDouble(number) / 10);  // outlets report a tenth
                        }
                        section(id.replaceFirst("/(?:temp|hum)([^/]*)$", "/sensor$1")).put((String) item.get("type"), number);
                    }
                }
                case "users" -> {
                    final Map<String, Object> change = (Map<String, Object>) value;
                    final String name = String.valueOf(change.get("username"));
                    final List<Object> users = (List<Object>) section("status/user").computeIfAbsent("users", k -> new ArrayList<>());
                    final Map<String, Object> existing = (Map<String, Object>) users.stream()
                        .filter(u -> name.equalsIgnoreCase(String.valueOf(((Map<String, Object>) u).get("username"))))
                        .findFirst().orElse(null);
                    switch (String.valueOf(change.get("action"))) {
                        case "add" -> {
                            final int level = change.get("accessLevel") instanceof Number n ? n.intValue() : -1;
                            if (existing != null || level < 0 || level >= ACCESS_LEVELS.length) {
                                return failed("cannot add user " + name);
                            }
                            users.add(map("username", name, "access_level", ACCESS_LEVELS[level]));
                        }
                        case "delete" -> {
                            if (existing == null) {
                                return failed("no user " + name);
                            }
                            users.remove(existing);
                        }
                        case "update" -> {
                            if (existing == null || !String.valueOf(change.get("password")).equals(String.valueOf(change.get("confirmPassword")))) {
                                return failed("cannot update user " + name);
                            }
                            if (user.equalsIgnoreCase(name) && change.get("password") instanceof String p && !p.isBlank()) {
                                password = p;
                            }
                        }
                        default -> { return failed("unknown user action " + change.get("action")); }
                    }
                }
                case "outletgroups" -> {
                    final Map<String, Object> change = (Map<String, Object>) value;
                    final String key = "status/outletgroup/" + change.get("group");
                    switch (String.valueOf(change.get("action"))) {
                        case "set" -> tree.put(key, map("group", change.get("group"), "pdus", change.get("pdus")));
                        case "delete" -> tree.remove(key);
                        default -> { return failed("unknown outlet group action " + change.get("action")); }
                    }
                }
                default -> {
                    if (!(value instanceof Map<?, ?> fields)) {
                        return failed("section " + section.getKey() + " is not an object");
                    }
                    section("status/" + section.getKey()).putAll((Map<String, Object>) fields);
                }
            }
        }
        return new Reply(200, map("updateResult", "Success"));
    }

    private Reply control(final Map<String, Object> request) {
        for (final Object o : (List<Object>) request.get("control")) {
            if (!"reboot".equals(((Map<String, Object>) o).get("action"))) {
                return new Reply(400, map("status", "failure", "message", "unknown control " + o));
            }
        }
        sessions.clear();
        return new Reply(200, map("status", "success"));
    }

    private Reply firmware(final Map<String, byte[]> parts) {
        final byte[] image = parts.isEmpty() ? null : parts.values().iterator().next();
        if (image == null || image.length == 0) {
            return new Reply(400, map("updateResult", "Failed", "message", "no firmware file"));
        }
        final Matcher header = Pattern.compile("-app-(\\d+(?:\\.\\d+)+)\\.bin")
            .matcher(new String(image, 0, Math.min(image.length, 0xA00), StandardCharsets.ISO_8859_1));
        final String current = (String) section("status/unit0/systemInfo").get("appVer");
        final int dot = current.lastIndexOf('.');
        setVersion(header.find() ? header.group(1) : current.substring(0, dot + 1) + (Long.parseLong(current.substring(dot + 1)) + 1));
        sessions.clear();
        return new Reply(200, map("updateResult", "Upload success"));
    }

    private Reply certificate(final HttpExchange ex, final byte[] body) {
        if ("mode=remove".equals(new String(body, StandardCharsets.UTF_8).trim())) {
            tree.remove("status/certificate");
            return new Reply(200, map("updateResult", "Remove success"));
        }
        final Map<String, byte[]> parts = multipart(ex, body);
        final String cert = parts.containsKey("cert") ? new String(parts.get("cert"), StandardCharsets.US_ASCII) : "";
        final String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.US_ASCII) : "";
        if (!cert.contains("-----BEGIN") || !key.contains("-----BEGIN")) {
            return new Reply(200, map("updateResult", "Failed: a PEM certificate and key are needed"));
        }
        tree.put("status/certificate", map("cert", cert));
        return new Reply(200, map("updateResult", "Upload success"));
    }

    private Reply failed(final String message) {
        return new Reply(200, map("updateResult", "Failed", "message", message));
    }

    private void setVersion(final String version) {
        section("//1/config/nmc").putAll(map("fwVersionStr", version, "flashFwVersionStr", version));
        section("//1/status/mfgData").put("fwVersionStr", version);
        section("status/mfgData").put("fwVersionStr", version);
        section("status/unit0/systemInfo").put("appVer", version);
    }

    private Map<String, Object> section(final String key) {
        if (!(tree.get(key) instanceof Map)) {
            tree.put(key, new LinkedHashMap<>());
        }
        return (Map<String, Object>) tree.get(key);
    }

    //region HTTP helpers
    private String sessionId(final HttpExchange ex) {
        final String cookies = ex.getRequestHeaders().getFirst("Cookie");
        final Matcher m = Pattern.compile("(?:^|;\\s*)session=([0-9a-f]+)").matcher(cookies == null ? "" : cookies);
        return m.find() ? m.group(1) : null;
    }

    private String csrfToken(final HttpExchange ex) {
        final String session = sessionId(ex);
        final String token = session == null ? null : sessions.get(session);
        return token != null && token.equals(ex.getRequestHeaders().getFirst("X-CSRF-Token")) ? token : null;
    }

    /** Parts of a multipart/form-data body by form field name ("" for an unnamed part). */
    private static Map<String, byte[]> multipart(final HttpExchange ex, final byte[] body) {
        final Map<String, byte[]> parts = new LinkedHashMap<>();
        final String type = ex.getRequestHeaders().getFirst("Content-Type");
        final Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            return parts;
        }
        for (final String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
            final int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            final Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(part.substring(0, end));
            final String content = part.substring(end + 4);
            parts.put(name.find() ? name.group(1) : "",
                      (content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static SSLContext selfSignedContext() throws Exception {
        final Path dir = Files.createTempDirectory("device-stand-in");
        final Path file = dir.resolve("stand-in.p12");
        final String secret = hex(12);
        trustStore = dir.resolve("trust.p12");
        trustStorePassword = secret;
        final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", file.toString(), "-storepass", secret, "-keypass", secret)
            .redirectErrorStream(true).start();
        final String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        final KeyStore store = KeyStore.getInstance("PKCS12");
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            try (InputStream in = Files.newInputStream(file)) {
                store.load(in, secret.toCharArray());
            }
            final KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stand-in", store.getCertificate("stand-in"));
            try (OutputStream out = Files.newOutputStream(trustStore)) {
                trust.store(out, secret.toCharArray());
            }
        } finally {
            Files.deleteIfExists(file);
        }
        dir.toFile().deleteOnExit();
        trustStore.toFile().deleteOnExit();
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, secret.toCharArray());
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static String hex(final int bytes) {
        final byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
    //endregion

    //region JSON
    private static Map<String, Object> map(final Object... keysAndValues) {
        final Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
    //endregion
}
