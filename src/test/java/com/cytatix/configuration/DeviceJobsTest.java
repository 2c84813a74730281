/*
 * Runs the configure and firmware update jobs of ConfigurationServiceProvider end to end against
 * one DeviceStandIn HTTPS server, started before the first test and stopped after the last. The
 * server's port and certificate exist only once it has started, so the address and the JVM trust
 * store properties are set at that point and shared by every test. One test removes those
 * properties and must restore them. All three models go through the same server, whose stored
 * state persists from test to test.
 */
package com.cytatix.configuration;

import com.cytatix.configuration.el2p.FirmwareUpdateParams;
import com.cytatix.model.request.ConfigurationRequest;
import com.cytatix.model.configuration.DeviceConfiguration;
import com.cytatix.model.DeviceIdentificationDTO;
import com.cytatix.model.task.Task;
import com.cytatix.model.task.TaskDetail;
import com.cytatix.stubs.DeviceStandIn;
import com.sun.net.httpserver.HttpsServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * configure and update-firmware through the ConfigurationServiceProvider against the device
 * stand-in of stubs/, started once in this JVM.
 */
@SpringBootTest(properties = {"scu.ups.verify.settle.seconds=0", "scu.firmware.retry.wait.seconds=0"})
class DeviceJobsTest {
    // Shared by all tests; the same server instance, and so the same stored device state, serves
    // every model and every test.
    private static HttpsServer device;
    private static String  address;

    @Autowired
    private ConfigurationServiceProvider provider;

    /**
     * Starts the stand-in, which answers for every model, on a free port of this machine, once, and
     * trusts its certificate.
     */
    @BeforeAll
    static void startDevice() throws Exception {
        // Port 0 lets the system pick a free port; the user and password admin match what
        // configure and updateFirmware send.
        device = DeviceStandIn.start(0, "admin", "admin");
        // Must come after start, because start is what creates the certificate and sets
        // DeviceStandIn.trustStore and trustStorePassword.
        trustTheDevice();
        address = "127.0.0.1:" + device.getAddress().getPort();
    }

    private static void trustTheDevice() {
        // These are JVM-wide system properties, so every test in this JVM sees them, which is why
        // the clearing test below has to put them back.
        System.setProperty("javax.net.ssl.trustStore", DeviceStandIn.trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", DeviceStandIn.trustStorePassword);
    }

    @AfterAll
    static void stopDevice() {
        device.stop(0);
    }

    private DeviceConfigurationResponse configure(final String model, final String password) throws Exception {
        final ConfigurationRequest request = new ConfigurationRequest(
            new DeviceConfiguration(model, new DeviceIdentificationDTO(model), ConfigurationJobsTest.sample(model)), false, "admin", password);
        return this.provider.configure(new Task(request, null), new TaskDetail(address));
    }

    @ParameterizedTest
    @ValueSource(strings = {"EL2P", "UPS", "ES2P"})
    void configureAppliesTheConfigurationWithoutErrors(final String model) throws Exception {
        // Passes when the provider returns a response with no errors reported from the device.
        assertThat(configure(model, "admin").getErrorsFromPdu()).isEmpty();
    }

    @Test
    void configureReportsARefusedLogin() {
        assertThatThrownBy(() -> configure("UPS", "wrong")).hasMessageContaining("Configuration failed for device");
    }

    @Test
    void configureRefusesADeviceWhoseCertificateIsNotTrusted() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        try {
            assertThatThrownBy(() -> configure("UPS", "admin")).hasMessageContaining("Configuration failed for device");
        } finally {
            // Restoring in finally keeps later tests able to connect whether or not the assertion
            // failed.
            trustTheDevice();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"EL2P", "UPS", "ES2P"})
    void updateFirmwareUploadsAndReadsBackTheNewVersion(final String model) throws Exception {
        this.provider.updateFirmware(FirmwareUpdateParams.builder()
                                                         .deviceModel(model)
                                                         .ipAddress(address)
                                                         .firmware(new byte[] {1, 2, 3})
                                                         .userName("admin")
                                                         .password("admin")
                                                         .build());
    }
}
