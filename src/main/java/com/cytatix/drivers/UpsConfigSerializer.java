/*
 * Turns a UpsConfig into one flat JSON object whose keys are slash-separated paths such as
 * "config/web", with each section's value written by Jackson's normal handling for its type. The
 * single serialize method opens the object, writes every section in a fixed statement order, then
 * closes it, so key order in the output follows the order of the blocks below. Single sections are
 * skipped when null, while each list is spread into numbered keys, one per element. The number
 * comes either from the element's list position plus one or from an index the element carries
 * itself, depending on the section.
 */
package com.cytatix.drivers;

import com.cytatix.model.sunrise.config.ConfigLDAP;
import com.cytatix.model.sunrise.config.ConfigLED;
import com.cytatix.model.sunrise.config.ConfigRadius;
import com.cytatix.model.sunrise.config.ConfigRole;
import com.cytatix.model.sunrise.config.ConfigUser;
import com.cytatix.model.ups.config.UpsConfig;

import java.util.List;
import java.util.stream.IntStream;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ValueSerializer;

/**
 * Used by Jackson as the serializer for UpsConfig; it declares no fields, so it keeps no state of
 * its own between calls.
 */
public class UpsConfigSerializer extends ValueSerializer<UpsConfig> {

    /**
     * Expects upsConfig and every list getter on it to return non-null: a null list throws
     * NullPointerException at its size() or forEach call, after earlier keys have already gone to
     * the generator. An empty list simply writes no keys for that section.
     */
    @Override
    public void serialize(UpsConfig upsConfig, JsonGenerator jsonGenerator, SerializationContext serializationContext) {
        jsonGenerator.writeStartObject();

        // Each optional section follows this pattern: a null getter means the key is left out of
        // the object entirely.
        if (upsConfig.getConfigSystemInfo() != null) {
            jsonGenerator.writePOJOProperty("config/systemInfo", upsConfig.getConfigSystemInfo());
        }

        if (upsConfig.getConfigRackLocation() != null) {
            jsonGenerator.writePOJOProperty("config/rackLocation", upsConfig.getConfigRackLocation());
        }

        if (upsConfig.getConfigPanelLocation() != null) {
            jsonGenerator.writePOJOProperty("config/panelLocation", upsConfig.getConfigPanelLocation());
        }

        if (upsConfig.getConfigDNS() != null) {
            jsonGenerator.writePOJOProperty("config/netConfig", upsConfig.getConfigDNS());
        }

        if (upsConfig.getConfigSSH() != null) {
            jsonGenerator.writePOJOProperty("config/cli", upsConfig.getConfigSSH());
        }

        if (upsConfig.getConfigWeb() != null) {
            jsonGenerator.writePOJOProperty("config/web", upsConfig.getConfigWeb());
        }

        if (upsConfig.getConfigDateTime() != null) {
            jsonGenerator.writePOJOProperty("config/datetime", upsConfig.getConfigDateTime());
        }

        if (upsConfig.getConfigTimezone() != null) {
            jsonGenerator.writePOJOProperty("config/timezone", upsConfig.getConfigTimezone());
        }

        if (upsConfig.getConfigTimesync() != null) {
            jsonGenerator.writePOJOProperty("config/timesync", upsConfig.getConfigTimesync());
        }

        if (upsConfig.getConfigSessionManagement() != null) {
            jsonGenerator.writePOJOProperty("config/sessionMgmt", upsConfig.getConfigSessionManagement());
        }

        if (upsConfig.getConfigPasswordPolicy() != null) {
            jsonGenerator.writePOJOProperty("config/passwordPolicy", upsConfig.getConfigPasswordPolicy());
        }

        final List<ConfigUser> configUsers = upsConfig.getConfigUsers();
        // Users are numbered by list position starting at one, so a list of three users yields
        // config/user1, config/user2 and config/user3, and reordering the list renumbers them.
        IntStream.range(0, configUsers.size()).forEach(i -> {
            try {
                ConfigUser configUser = configUsers.get(i);
                jsonGenerator.writePOJOProperty("config/user%s".formatted(i + 1), configUser);
            } catch (JacksonException e) {
                // Any JacksonException raised while writing an element is rethrown as a
                // RuntimeException carrying it as the cause, which ends serialization partway
                // through the object.
                throw new RuntimeException(e);
            }
        });

        final List<ConfigRole> configRoles = upsConfig.getConfigRoles();
        // Roles use the same position-plus-one numbering as users.
        IntStream.range(0, configRoles.size()).forEach(i -> {
            try {
                ConfigRole configRole = configRoles.get(i);
                jsonGenerator.writePOJOProperty("config/role%s".formatted(i + 1), configRole);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        final ConfigLDAP configLDAP = upsConfig.getConfigLDAP();
        if (configLDAP != null) {
            jsonGenerator.writePOJOProperty("config/ldap", configLDAP);
        }

        final ConfigRadius configRadius1 = upsConfig.getConfigRadius1();
        if (configRadius1 != null) {
            jsonGenerator.writePOJOProperty("config/radiusClient1", configRadius1);
        }

        final ConfigRadius configRadius2 = upsConfig.getConfigRadius2();
        if (configRadius2 != null) {
            jsonGenerator.writePOJOProperty("config/radiusClient2", configRadius2);
        }

        if (upsConfig.getConfigTemperatureScale() != null) {
            jsonGenerator.writePOJOProperty("config/localization", upsConfig.getConfigTemperatureScale());
        }

        // Unlike its neighbours this section has no null check, so the config/snmpAgent key is
        // written on every call.
        jsonGenerator.writePOJOProperty("config/snmpAgent", upsConfig.getConfigSnmpAgent());

        // SNMP users and traps take their number from the element's own getIndex(), used as-is
        // with no offset: an element whose index is 2 produces config/snmpV1V2CUser2. Two elements
        // with the same index would write the same key twice.
        upsConfig.getConfigSnmpV1V2CUsers().forEach(u -> {
            try {
                jsonGenerator.writePOJOProperty("config/snmpV1V2CUser%s".formatted(u.getIndex()), u);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        upsConfig.getConfigSnmpV3Users().forEach(u -> {
            try {
                jsonGenerator.writePOJOProperty("config/snmpV3User%s".formatted(u.getIndex()), u);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        upsConfig.getConfigSnmpV1Traps().forEach(trap -> {
            try {
                jsonGenerator.writePOJOProperty("config/snmpV1Trap%s".formatted(trap.getIndex()), trap);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        upsConfig.getConfigSnmpV3Traps().forEach(trap -> {
            try {
                jsonGenerator.writePOJOProperty("config/snmpV3Trap%s".formatted(trap.getIndex()), trap);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        if (upsConfig.getConfigSyslog() != null) {
            jsonGenerator.writePOJOProperty("config/syslogRemote", upsConfig.getConfigSyslog());
        }

        if (upsConfig.getConfigSmtpServer() != null) {
            jsonGenerator.writePOJOProperty("config/smtp", upsConfig.getConfigSmtpServer());
        }

        // SMTP users go back to position-plus-one numbering, like users and roles.
        IntStream.range(0, upsConfig.getConfigSmtpUsers().size()).forEach(i -> {
            try {
                jsonGenerator.writePOJOProperty("config/smtpUser%s".formatted(i + 1), upsConfig.getConfigSmtpUsers().get(i));
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });


        // The battery entry uses the status/ prefix instead of config/, even though it sits among
        // config sections.
        if (upsConfig.getConfigBatteryStatus() != null) {
            jsonGenerator.writePOJOProperty("status/battery", upsConfig.getConfigBatteryStatus());
        }


        // Environmental and security sensors are keyed by getSensorIndex() with no offset, so a
        // temperature sensor with index 1 becomes config/envSenTemp1.
        upsConfig.getConfigTemperatureSensors().forEach(sensor -> {
            try {
                jsonGenerator.writePOJOProperty("config/envSenTemp%s".formatted(sensor.getSensorIndex()), sensor);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        upsConfig.getConfigHumiditySensors().forEach(sensor -> {
            try {
                jsonGenerator.writePOJOProperty("config/envSenHumidity%s".formatted(sensor.getSensorIndex()), sensor);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        upsConfig.getConfigDoorSensors().forEach(sensor -> {
            try {
                jsonGenerator.writePOJOProperty("config/secSenDoor%s".formatted(sensor.getSensorIndex()), sensor);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        upsConfig.getConfigHandleSensors().forEach(sensor -> {
            try {
                jsonGenerator.writePOJOProperty("config/secSenHandle%s".formatted(sensor.getSensorIndex()), sensor);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        // Access cards mix both schemes: the key uses the card's own getIndex() plus one, so a
        // card with index 0 is written as config/acUser1 wherever it sits in the list.
        IntStream.range(0, upsConfig.getConfigAccessCards().size()).forEach(i -> {
            try {
                jsonGenerator.writePOJOProperty("config/acUser%s".formatted(upsConfig.getConfigAccessCards().get(i).getIndex() + 1), upsConfig.getConfigAccessCards().get(i));
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        if (upsConfig.getConfigRackAccess() != null) {
            jsonGenerator.writePOJOProperty("config/acSettings", upsConfig.getConfigRackAccess());
        }

        if (upsConfig.getConfigKeypadSetting() != null) {
            jsonGenerator.writePOJOProperty("config/acKeypad", upsConfig.getConfigKeypadSetting());
        }

        if (upsConfig.getConfigBeacon() != null) {
            jsonGenerator.writePOJOProperty("config/acBeacon", upsConfig.getConfigBeacon());
        }

        final ConfigLED configLED = upsConfig.getConfigLED();
        if (configLED != null) {
            jsonGenerator.writePOJOProperty("config/acStatusLED", configLED);
        }

        if (upsConfig.getConfigUpsConfig() != null) {
            jsonGenerator.writePOJOProperty("config/upsConfig", upsConfig.getConfigUpsConfig());
        }

        if (upsConfig.getConfigManualTest() != null) {
            // The manual test settings are written under a control/ path rather than config/.
            jsonGenerator.writePOJOProperty("control/upsControl", upsConfig.getConfigManualTest());
        }

        if (upsConfig.getConfigBatteryTest() != null) {
            jsonGenerator.writePOJOProperty("config/battTestConfig", upsConfig.getConfigBatteryTest());
        }

        // Outlet groups, shutdown groups, smart loads and shutdown schedules each use their own
        // index getter, unshifted, as the key suffix.
        upsConfig.getConfigOutletGroups().forEach(outletGroup -> {
            try {
                jsonGenerator.writePOJOProperty("config/outletGroup%s".formatted(outletGroup.getOutletIndex()), outletGroup);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        upsConfig.getConfigShutdownGroups().forEach(shutdownGroup -> {
            try {
                jsonGenerator.writePOJOProperty("config/shutdownGroup%s".formatted(shutdownGroup.getShutdownIndex()), shutdownGroup);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        upsConfig.getConfigSmartLoads().forEach(smartLoad -> {
            try {
                jsonGenerator.writePOJOProperty("config/smartLoad%s".formatted(smartLoad.getLoadIndex()), smartLoad);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        upsConfig.getConfigShutdownSchedules().forEach(schedule -> {
            try {
                jsonGenerator.writePOJOProperty("config/schedShutdown%s".formatted(schedule.getScheduleIndex()), schedule);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        // Reached only when every write above succeeded; closes the object opened at the start of
        // serialize.
        jsonGenerator.writeEndObject();
    }
}
