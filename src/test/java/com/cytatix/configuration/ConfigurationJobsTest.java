/*
 * Runs the configuration jobs against the full Spring context using three inline JSON samples, one
 * per device model. Each sample is converted to CSV and back, encrypted and decrypted, and checked
 * against its model's schema. Calls go through the autowired ConfigurationServiceProvider, which
 * picks a service by the model string, or through SchemaValidationService. JSON results are
 * compared as trees, so key order and whitespace do not matter. The failing cases assert that a
 * single exception message gathers every error found instead of stopping at the first.
 */
package com.cytatix.configuration;

import com.cytatix.model.DeviceIdentificationDTO;
import com.cytatix.model.configuration.SchemaValidationService;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The jobs that need no device (csv-to-json, json-to-csv, encrypt, decrypt, validate) through the
 * ConfigurationServiceProvider as the Spring context joins it.
 */
@SpringBootTest
class ConfigurationJobsTest {
    /**
     * The round-trip test needs every value here to survive CSV unchanged, and
     * validateAcceptsAGoodConfiguration needs this sample to stay valid against the EL2P schema.
     */
    static final String EL2P = """
        {"systemManagement":{"systemInformation":{"systemName":"rack-a1","contactName":"Ops"},"regionConfiguration":{"region":"EMEA"}},
         "userAccounts":{"temperature":{"scale":"Celsius"},"users":[
           {"username":"alice","password":"Secret#111","enabled":true,"role":"Admin","mustChangePasswordAtNextLogin":false},
           {"username":"bob","password":"Secret#222","enabled":false,"role":"Viewer","mustChangePasswordAtNextLogin":true}]},
         "snmpManagement":{"snmpConfiguration":{"enable":true,"snmpVersion":"V3","snmpPort":161,"snmpTrapPort":162},
           "snmpV1V2cManagers":[{"readCommunity":"public","writeCommunity":"private","ipAddress":"10.0.0.5","enable":true}],
           "snmpV3Managers":[{"enable":true,"username":"snmpuser","authPassword":"AuthPass#1","privacyKey":"PrivKey#1",
             "securityLevel":"AuthPriv","authAlgorithm":"SHA","privacyAlgorithm":"AES128"}]},
         "network":{"ntp":{"enable":true,"primaryServer":"ntp1.example.org"},"sshConfig":{"sshAccess":true,"sshPort":22}},
         "emailSetup":{"smtpSettings":{"emailServerAddress":"smtp.example.org","username":"mailer","password":"Mail#Pass1","port":25,
           "security":"None","requiresAuthentication":true},"emailRecipients":[{"emailAddress":"a@example.org","enable":true}]}}""";
    /**
     * Its secret values include the fragments the encrypt test searches for, such as Pass1 in the
     * user passwords and the RADIUS secret.
     */
    static final String UPS = """
        {"userAccounts":{"users":[{"username":"alice","password":"Ups#Pass1","role":"Admin","enabled":true},
                                  {"username":"carol","password":"Ups#Pass2","role":"Viewer","enabled":true}],
           "radius1":{"enable":true,"server":"radius.example.org","port":1812,"secret":"Rad#Secret"}},
         "snmpManagement":{"snmpV1V2cManagers":[{"enable":true,"ipAddress":"10.0.0.7","readCommunity":"pub","writeCommunity":"priv"}],
           "snmpV3Managers":[{"enable":true,"username":"v3","authPassword":"Auth#Ups1","privacyKey":"Priv#Ups1"}]},
         "controlManage":{"outletGroups":[{"group":1,"name":"Servers","onDelay":5},{"group":2,"name":"Network","offDelay":10}]}}""";
    /**
     * The second outlet group's PDU entry begins with the exact text that the validation test
     * strips to remove its pdu key.
     */
    static final String ES2P = """
        {"dateTime":{"mode":"NTP","timezone":"UTC","ntpServer":"ntp.example.org","ntpUpdateFreq":60},
         "userManagement":{"users":[{"username":"ops","password":"Secret#123","accessLevel":"Administrator"},
                                    {"username":"viewer","password":"Secret#456","accessLevel":"Read-Only"}]},
         "outletGroups":[{"group":1,"pdus":[{"pdu":1,"outlets":[1,2,3]}]},{"group":2,"pdus":[{"pdu":2,"outlets":[1]}]}]}""";

    /**
     * In the tools.jackson packages, readTree throws unchecked exceptions, so the test methods
     * need no throws clause.
     */
    private static final JsonMapper JSON = new JsonMapper();

    @Autowired
    private ConfigurationServiceProvider provider;

    @Autowired
    private SchemaValidationService schemaValidationService;

    /**
     * Any name other than EL2P or UPS falls through to the ES2P sample, so the parameterized tests
     * must list only known models.
     */
    static String sample(final String model) {
        return switch (model) {
            case "EL2P" -> EL2P;
            case "UPS" -> UPS;
            default -> ES2P;
        };
    }

    @Test
    void el2pJsonToCsvAndBackKeepsTheValues() {
        // The expected line reads section, subsection, field, type and value, followed by a
        // trailing comma; the next check shows that the first user's password is not written into
        // the CSV as plain text.
        final List<String> csv = this.provider.jsonToCsv(new DeviceIdentificationDTO("EL2P"), EL2P);
        assertThat(csv).contains("System Management,System Information,System Name,String,rack-a1,");
        assertThat(csv).noneMatch(line -> line.contains("Secret#111"));

        // csvToJson takes bytes, so the lines are rejoined with newlines and encoded as UTF-8.
        // Tree equality then proves the password also came back, so the CSV carried it in some
        // other form.
        final String json = this.provider.csvToJson(new DeviceIdentificationDTO("EL2P"),
                                                    String.join("\n", csv).getBytes(StandardCharsets.UTF_8));
        assertThat(JSON.readTree(json)).isEqualTo(JSON.readTree(EL2P));
        // validateConfiguration returns normally when the JSON fits the schema and throws
        // otherwise, so reaching the end means the test passes.
        this.schemaValidationService.validateConfiguration(json, "EL2P");
    }

    @Test
    void el2pJsonToCsvAndBackKeepsBreakerAndDetectionThresholdsOfPdusWithoutOtherThresholds() {
        // Each input holds only breaker or detection thresholds and no others, yet the CSV must
        // still carry the ###Thresholds marker and the round trip must reproduce the input
        // exactly.
        for (final String el2p : List.of(
                "{\"powerStrip\":{\"pdus\":[{\"index\":1,\"breakers\":[{\"index\":1,\"breakerCurrentThreshold\":{\"highCritical\":16}}]}]}}",
                "{\"powerStrip\":{\"lowVoltageBreakerDetection\":1,\"outletLoadDetection\":0}}")) {
            final List<String> csv = this.provider.jsonToCsv(new DeviceIdentificationDTO("EL2P"), el2p);
            assertThat(csv).contains("###Thresholds");
            final String json = this.provider.csvToJson(new DeviceIdentificationDTO("EL2P"),
                                                        String.join("\n", csv).getBytes(StandardCharsets.UTF_8));
            assertThat(JSON.readTree(json)).isEqualTo(JSON.readTree(el2p));
        }
    }

    @Test
    void csvToJsonReportsEveryInvalidAndUnreadRowTogether() {
        final String csv = """
            Cytatix PDU Detailed Configuration
            System Management,Region Configuration,Region,North America | EMEA,Europe,
            User Accounts,User 1,Name,String,alice,
            User Accounts,User 1,Enable,Checked - Yes | Checked - No,Maybe,
            Foo,Bar,Baz,String,1,
            """;
        // All three messages in one exception show that errors are collected across the whole
        // file; the unread row is reported by its line number, 5, with the type column dropped,
        // giving Foo,Bar,Baz,1.
        assertThatThrownBy(() -> this.provider.csvToJson(new DeviceIdentificationDTO("EL2P"), csv.getBytes(StandardCharsets.UTF_8)))
            .hasMessageContaining("Invalid Region: Europe")
            .hasMessageContaining("Invalid Enable: Maybe")
            .hasMessageContaining("Unprocessed Item: 5->Foo,Bar,Baz,1");
        // A marker line alone does not count as a data row, so a file holding only a header and
        // ###Thresholds is rejected.
        assertThatThrownBy(() -> this.provider.csvToJson(new DeviceIdentificationDTO("EL2P"), "Header\n###Thresholds\n".getBytes(StandardCharsets.UTF_8)))
            .hasMessageContaining("No rows found in CSV");
    }

    @ParameterizedTest
    @ValueSource(strings = {"EL2P", "UPS", "ES2P"})
    void encryptHidesEveryPasswordFieldOnceAndDecryptGivesItBack(final String model) {
        final DeviceIdentificationDTO id = new DeviceIdentificationDTO(model);
        final String encrypted = this.provider.encryptPasswordFieldsInJson(id, sample(model));

        // Across the three samples, the listed fragments cover user, SMTP, RADIUS and SNMPv3
        // secrets, and each encrypted value carries the $$$ENC$$$ marker.
        assertThat(encrypted).doesNotContain("Secret#", "Pass1", "Rad#Secret", "PrivKey#1", "Priv#Ups1", "Auth#Ups1")
                             .contains("$$$ENC$$$");
        // Encrypting an already encrypted document returns it unchanged, so values that already
        // carry the marker are not encrypted a second time.
        assertThat(this.provider.encryptPasswordFieldsInJson(id, encrypted)).isEqualTo(encrypted);
        // The tree comparison checks the whole restored document, not only the secret fields.
        final JsonNode decrypted = JSON.readTree(this.provider.decryptPasswordFieldsInJson(id, encrypted));
        assertThat(decrypted).isEqualTo(JSON.readTree(sample(model)));
    }

    @Test
    void decryptReportsAnEncryptedValueWithABrokenBody() {
        final DeviceIdentificationDTO id = new DeviceIdentificationDTO("UPS");
        final String encrypted = this.provider.encryptPasswordFieldsInJson(id, UPS);
        // The regex matches the first marker and the four characters after it. The replacement
        // writes \$ so that each dollar is taken literally. The result is one value whose body
        // starts with four exclamation marks.
        final String broken = encrypted.replaceFirst("\\$\\$\\$ENC\\$\\$\\$....", "\\$\\$\\$ENC\\$\\$\\$!!!!");

        // A corrupted body surfaces as an exception mentioning Unable to decrypt JSON, not as a
        // garbled value.
        assertThatThrownBy(() -> this.provider.decryptPasswordFieldsInJson(id, broken))
            .hasMessageContaining("Unable to decrypt JSON");
    }

    @ParameterizedTest
    @ValueSource(strings = {"EL2P", "UPS", "ES2P"})
    void validateAcceptsAGoodConfiguration(final String model) {
        // The model string selects the schema, and no exception means the sample passes.
        this.schemaValidationService.validateConfiguration(sample(model), model);
    }

    @Test
    void validateReportsEveryWrongTypeAndMissingRequiredField() {
        // Dropping the second user's username key and quoting snmpPort produce two separate schema
        // errors, both reported in one exception. Paths use zero-based indexes, so the second user
        // is /userAccounts/users/1.
        final String el2p = EL2P.replace("\"username\":\"bob\",", "").replace("\"snmpPort\":161", "\"snmpPort\":\"161\"");
        assertThatThrownBy(() -> this.schemaValidationService.validateConfiguration(el2p, "EL2P"))
            .isInstanceOf(ConfigurationValidationException.class)
            .hasMessageContaining("/userAccounts/users/1: required property 'username' not found")
            .hasMessageContaining("/snmpManagement/snmpConfiguration/snmpPort: string found, integer expected");

        // The text {"pdu":2, occurs only once, in the second outlet group, so that group's first
        // PDU entry (index 0) loses its required pdu key.
        final String es2p = ES2P.replace("{\"pdu\":2,", "{");
        assertThatThrownBy(() -> this.schemaValidationService.validateConfiguration(es2p, "ES2P"))
            .hasMessageContaining("/outletGroups/1/pdus/0: required property 'pdu' not found");
    }

    @Test
    void unknownModelIsRefused() {
        // An unknown model fails at service lookup with an IllegalArgumentException carrying
        // exactly this message.
        assertThatThrownBy(() -> this.provider.encryptPasswordFieldsInJson(new DeviceIdentificationDTO("XYZ"), "{}"))
            .isInstanceOf(IllegalArgumentException.class)
            .hasMessage("No service found for device model: XYZ");
    }
}
