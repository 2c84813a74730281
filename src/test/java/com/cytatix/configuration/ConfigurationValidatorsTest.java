/*
 * Checks, with no device involved, that SunriseConfigurationValidator and
 * UpsConfigurationValidator accept a request exactly at the user limit and reject one past it.
 * Each request is built as JSON text through users, read into El2pConfiguration or
 * UpsConfiguration, and checked against a device description made in the test and the limits bound
 * from the Spring context. The failing cases expect a single ConfigurationValidationException
 * whose message holds every broken rule at once. So the validators must collect all findings
 * rather than stop at the first.
 */
package com.cytatix.configuration;

import com.cytatix.configuration.el2p.El2pProperties;
import com.cytatix.configuration.ups.UpsProperties;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;
import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.sunrise.SunrisePdu;
import com.cytatix.model.sunrise.SunrisePduInfo;
import com.cytatix.model.ups.UpsDeviceInfo;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.json.JsonMapper;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The limits of El2pProperties and UpsProperties and the device-dependent rules, as the
 * validators apply them before configure writes anything.
 */
@SpringBootTest
class ConfigurationValidatorsTest {
    /**
     * Jackson 3 mapper; its readValue throws unchecked exceptions, so the test methods need no
     * throws clause.
     */
    private static final JsonMapper JSON = new JsonMapper();

    @Autowired
    private El2pProperties el2pProperties;

    @Autowired
    private UpsProperties upsProperties;

    /**
     * Builds the start of a request body with count users named u1, u2 and so on, leaving the
     * outer object open so callers can append further sections and must close it themselves; for
     * count 2 the result is {"userAccounts":{"users":[{"username":"u1"},{"username":"u2"}]} with
     * one brace still open.
     */
    private static String users(final int count) {
        final StringBuilder users = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // A comma goes before every entry but the first, so the array stays valid JSON for any
            // count, including 0, which gives an empty array.
            users.append(i > 1 ? "," : "").append("{\"username\":\"u").append(i).append("\"}");
        }
        return "{\"userAccounts\":{\"users\":[" + users + "]}";
    }

    @Test
    void el2pLimitsAllowTheMaximumAndReportEachSectionAbove() {
        // One PDU; the messages asserted below expect this device to allow one PDU, two breakers
        // and one phase current threshold per PDU.
        final SunrisePduInfo device = new SunrisePduInfo(1);
        device.setSunrisePdus(List.of(new SunrisePdu("b", "1.0", "s", "p", 1, 2, 8)));
        final int max = this.el2pProperties.getMaxUsers();

        // Exactly getMaxUsers users and no power strip section must pass.
        final El2pConfiguration atLimit = JSON.readValue(users(max) + "}", El2pConfiguration.class);
        assertThatCode(() -> SunriseConfigurationValidator.validateRequest(device, atLimit, this.el2pProperties))
            .doesNotThrowAnyException();

        // One request breaks four rules at once: one user too many, two PDUs where one is allowed,
        // and in PDU 1 three breakers and two thresholds where two and one are allowed.
        final El2pConfiguration above = JSON.readValue(users(max + 1) + """
            ,"powerStrip":{"pdus":[{"index":1,"breakers":[{},{},{}],"phaseCurrentThresholds":[{"index":1},{"index":2}]},{"index":2}]}}""",
                                                       El2pConfiguration.class);
        assertThatThrownBy(() -> SunriseConfigurationValidator.validateRequest(device, above, this.el2pProperties))
            .isInstanceOf(ConfigurationValidationException.class)
            .hasMessageContaining("Maximum number of users exceeded (max. %d), but was %d.".formatted(max, max + 1))
            .hasMessageContaining("Maximum number of PDUs exceeded (max. 1), but was 2.")
            .hasMessageContaining("Maximum number of breakers exceeded in pdu 1 (max. 2), but was 3.")
            .hasMessageContaining("Maximum number of phase current thresholds exceeded in pdu 1 (max. 1), but was 2.");

        // Index 0 is refused even though the PDU count here is within the limit.
        final El2pConfiguration badIndex = JSON.readValue("{\"powerStrip\":{\"pdus\":[{\"index\":0}]}}", El2pConfiguration.class);
        assertThatThrownBy(() -> SunriseConfigurationValidator.validateRequest(device, badIndex, this.el2pProperties))
            .hasMessageContaining("Invalid index 0 for PDU");
    }

    @Test
    void upsLimitsAndOutletGroupsAreCheckedAgainstTheDevice() {
        final UpsDeviceInfo device = new UpsDeviceInfo();
        // The UPS reports outlet groups 1 and 2; requested groups are checked against this list.
        device.setOutletGroupIndexes(List.of(1, 2));
        final int max = this.upsProperties.getMaxUsers();

        // Group 2 is in the device list and the user count equals the limit, so nothing may be
        // reported.
        final UpsConfiguration good = JSON.readValue(users(max) + ",\"controlManage\":{\"outletGroups\":[{\"group\":2}]}}",
                                                     UpsConfiguration.class);
        assertThatCode(() -> UpsConfigurationValidator.validateRequest(device, good, this.upsProperties))
            .doesNotThrowAnyException();

        // Group 0 is expected to fail as an invalid index and group 3 as unsupported by this
        // device, with the supported list printed as [1, 2].
        final UpsConfiguration bad = JSON.readValue(users(max + 1) + ",\"controlManage\":{\"outletGroups\":[{\"group\":0},{\"group\":3}]}}",
                                                    UpsConfiguration.class);
        assertThatThrownBy(() -> UpsConfigurationValidator.validateRequest(device, bad, this.upsProperties))
            .isInstanceOf(ConfigurationValidationException.class)
            .hasMessageContaining("Maximum number of users exceeded (max. %d), but was %d.".formatted(max, max + 1))
            .hasMessageContaining("Invalid index 0 for outlet group")
            .hasMessageContaining("Outlet group 3 is not supported by this UPS. Supported outlet groups: [1, 2].");
    }
}
