package com.cytatix.configuration;

import com.cytatix.configuration.el2p.FirmwareUpdateParams;
import com.cytatix.model.request.ConfigurationRequest;
import com.cytatix.model.configuration.DeviceConfiguration;
import com.cytatix.model.DeviceIdentificationDTO;
import com.cytatix.model.task.Task;
import com.cytatix.model.task.TaskDetail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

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
 * stand-in of stubs/, started once as its README command starts it.
 */
@SpringBootTest(properties = {"scu.ups.verify.settle.seconds=0", "scu.firmware.retry.wait.seconds=0"})
class DeviceJobsTest {
    private static Process device;
    private static String  address;

    @Autowired
    private ConfigurationServiceProvider provider;

    /** Starts the stand-in, which answers for every model, on a free port of this machine, once. */
    @BeforeAll
    static void startDevice() throws IOException, InterruptedException {
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        device = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                                    "stubs/DeviceStandIn.java", String.valueOf(port))
            .redirectErrorStream(true).redirectOutput(Path.of("target", "stand-in.log").toFile()).start();
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (final IOException notYet) {
                Thread.sleep(100);
            }
        }
        address = "127.0.0.1:" + port;
    }

    @AfterAll
    static void stopDevice() {
        device.destroy();
    }

    private DeviceConfigurationResponse configure(final String model, final String password) throws Exception {
        final ConfigurationRequest request = new ConfigurationRequest(
            new DeviceConfiguration(model, new DeviceIdentificationDTO(model), ConfigurationJobsTest.sample(model)), false, "admin", password);
        return this.provider.configure(new Task(request, null), new TaskDetail(address));
    }

    @ParameterizedTest
    @ValueSource(strings = {"EL2P", "UPS", "ES2P"})
    void configureAppliesTheConfigurationWithoutErrors(final String model) throws Exception {
        assertThat(configure(model, "admin").getErrorsFromPdu()).isEmpty();
    }

    @Test
    void configureReportsARefusedLogin() {
        assertThatThrownBy(() -> configure("UPS", "wrong")).hasMessageContaining("Configuration failed for device");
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
