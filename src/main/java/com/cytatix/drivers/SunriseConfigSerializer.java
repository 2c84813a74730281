/*
 * Turns a SunriseConfig into one flat JSON object whose keys are slash-separated paths, such as
 * "config/smtp" for unit-wide sections and "//<pduIndex>/config/..." for per-PDU sections.
 * serialize opens the object and writes the single sections, most of them only when they are
 * non-null. It then writes numbered keys for each list, then every PDU's sub-sections, then a few
 * trailing sections, and closes the object. Each value goes through the generator's POJO writing,
 * so its inner shape comes from whatever serializer Jackson resolves for that value's type. The
 * list getters are used without null checks, so they must return lists, even if empty.
 */
package com.cytatix.drivers;

import com.cytatix.model.sunrise.config.ConfigLDAP;
import com.cytatix.model.sunrise.config.ConfigLED;
import com.cytatix.model.sunrise.config.ConfigPduMeter;
import com.cytatix.model.sunrise.config.ConfigRackLocation;
import com.cytatix.model.sunrise.config.ConfigRadius;
import com.cytatix.model.sunrise.config.ConfigRegionSettings;
import com.cytatix.model.sunrise.config.ConfigRole;
import com.cytatix.model.sunrise.config.ConfigTACACS;
import com.cytatix.model.sunrise.config.ConfigUnitInfo;
import com.cytatix.model.sunrise.config.ConfigUser;
import com.cytatix.model.sunrise.config.SunriseConfig;

import java.util.List;
import java.util.stream.IntStream;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ValueSerializer;

/**
 * Jackson 3 value serializer with no fields, so one instance holds no state between calls; the key
 * strings below are the whole output contract and are independent of the getter names.
 */
public class SunriseConfigSerializer extends ValueSerializer<SunriseConfig> {
    /**
     * Writes properties in statement order, so the key order in the JSON follows the order of the
     * code below. Reordering statements changes the output order but not the set of keys.
     */
    @Override
    public void serialize(SunriseConfig sunriseConfig, JsonGenerator jsonGenerator, SerializationContext serializationContext) {
        // Paired with writeEndObject at the end; every property written in between lands in this
        // one object, including the per-PDU ones, which are not nested.
        jsonGenerator.writeStartObject();
        // A null section is skipped entirely, so its key is absent from the output rather than
        // present with a JSON null value.
        if (sunriseConfig.getConfigSystemInfo() != null) {
            jsonGenerator.writePOJOProperty("config/systemInfo", sunriseConfig.getConfigSystemInfo());
        }
        if (sunriseConfig.getConfigTemperatureScale() != null) {
            // The key names here differ from the getter names; the getter "TemperatureScale" maps
            // to "config/localization" and "RackAccess" to "config/acSettings". Change a key only
            // together with whatever reads the JSON.
            jsonGenerator.writePOJOProperty("config/localization", sunriseConfig.getConfigTemperatureScale());
        }
        if (sunriseConfig.getConfigRackAccess() != null) {
            jsonGenerator.writePOJOProperty("config/acSettings", sunriseConfig.getConfigRackAccess());
        }
        if (sunriseConfig.getConfigBeacon() != null) {
            jsonGenerator.writePOJOProperty("config/acBeacon", sunriseConfig.getConfigBeacon());
        }
        if (sunriseConfig.getConfigSessionManagement() != null) {
            jsonGenerator.writePOJOProperty("config/sessionMgmt", sunriseConfig.getConfigSessionManagement());
        }
        ConfigLED configLED = sunriseConfig.getConfigLED();
        if (configLED != null) {
            jsonGenerator.writePOJOProperty("config/acStatusLED", configLED);
        }
        if (sunriseConfig.getConfigSmtpServer() != null) {
            jsonGenerator.writePOJOProperty("config/smtp", sunriseConfig.getConfigSmtpServer());
        }
        if (sunriseConfig.getConfigSyslog() != null){
            jsonGenerator.writePOJOProperty("config/syslogRemote", sunriseConfig.getConfigSyslog());
        }
        if (sunriseConfig.getConfigTimesync() != null) {
            jsonGenerator.writePOJOProperty("config/timesync", sunriseConfig.getConfigTimesync());
        }
        if (sunriseConfig.getConfigWeb() != null) {
            jsonGenerator.writePOJOProperty("config/web", sunriseConfig.getConfigWeb());
        }
        if (sunriseConfig.getConfigSSH() != null) {
            jsonGenerator.writePOJOProperty("config/cli", sunriseConfig.getConfigSSH());
        }
        if (sunriseConfig.getConfigDateTime() !=null){
            jsonGenerator.writePOJOProperty("config/datetime", sunriseConfig.getConfigDateTime());
        }
        if (sunriseConfig.getConfigPduConfig() != null) {
            jsonGenerator.writePOJOProperty("config/pduConfig",sunriseConfig.getConfigPduConfig());
        }
        if (sunriseConfig.getConfigTimezone()!=null){
            jsonGenerator.writePOJOProperty("config/timezone", sunriseConfig.getConfigTimezone());
        }
        if (sunriseConfig.getConfigLinkUnitConfig() != null) {
            jsonGenerator.writePOJOProperty("config/linkUnitConfig", sunriseConfig.getConfigLinkUnitConfig());
        }
        if (sunriseConfig.getConfigKeypadSetting() != null) {
            jsonGenerator.writePOJOProperty("config/acKeypad", sunriseConfig.getConfigKeypadSetting());
        }
        ConfigRegionSettings configRegionSettings = sunriseConfig.getConfigRegionSettings();
        if (configRegionSettings != null) {
            jsonGenerator.writePOJOProperty("config/pduRegionConfig", configRegionSettings);
        }

        // Unlike the sections above, these four keys have no null check and are always emitted; a
        // null value is written as JSON null.
        jsonGenerator.writePOJOProperty("config/snmpAgent", sunriseConfig.getConfigSnmpAgent());

        jsonGenerator.writePOJOProperty("config/afcSMTP1", sunriseConfig.getSmtpConfigNotification());

        jsonGenerator.writePOJOProperty("config/afcSNMP1", sunriseConfig.getSnmpConfigNotification());

        jsonGenerator.writePOJOProperty("config/afcRsyslog1", sunriseConfig.getSyslogConfigNotification());




        // The key number is the card's own index plus one, so a card with index 0 becomes
        // "config/acUser1". Any exception is rethrown as a RuntimeException, which leaves forEach
        // and serialize at once and skips the closing writeEndObject.
        IntStream.range(0, sunriseConfig.getConfigAccessCards().size()).forEach(i -> {
            try {
                jsonGenerator.writePOJOProperty("config/acUser%s".formatted(sunriseConfig.getConfigAccessCards().get(i).getIndex() + 1), sunriseConfig.getConfigAccessCards().get(i));
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        // Here the number comes from list position rather than an index field, so the third SMTP
        // user becomes "config/smtpUser3". Reordering or removing list entries renumbers the keys
        // that follow.
        IntStream.range(0, sunriseConfig.getConfigSmtpUsers().size()).forEach(i -> {
            try {
                jsonGenerator.writePOJOProperty("config/smtpUser%s".formatted(i+1), sunriseConfig.getConfigSmtpUsers().get(i));
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        IntStream.range(0, sunriseConfig.getConfigUnitInfos().size()).forEach(i -> {
            try {
                ConfigUnitInfo unitInfo = sunriseConfig.getConfigUnitInfos().get(i);
                // The key is prefixed with "//" and the unit's pduIndex, so pduIndex 2 gives
                // "//2/config/unitInfo". Two entries with the same pduIndex would write the same
                // key twice.
                jsonGenerator.writePOJOProperty("//%s/config/unitInfo".formatted(unitInfo.getPduIndex()), unitInfo);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        IntStream.range(0, sunriseConfig.getConfigRackLocations().size()).forEach(i -> {
            try {
                ConfigRackLocation rackLocation = sunriseConfig.getConfigRackLocations().get(i);
                // Same keying scheme as unit info: pduIndex 1 gives "//1/config/rackLocation".
                jsonGenerator.writePOJOProperty("//%s/config/rackLocation".formatted(rackLocation.getPduIndex()), rackLocation);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        // Users and roles are numbered by list position from 1, so the first user is
        // "config/user1" and the second role is "config/role2".
        List<ConfigUser> configUsers = sunriseConfig.getConfigUsers();
        IntStream.range(0, configUsers.size()).forEach(i -> {
            try {
                ConfigUser configUser = configUsers.get(i);
                jsonGenerator.writePOJOProperty("config/user%s".formatted(i + 1), configUser);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });
        List<ConfigRole> configRoles = sunriseConfig.getConfigRoles();
        IntStream.range(0, configRoles.size()).forEach(i -> {
            try {
                ConfigRole configRole = configRoles.get(i);
                jsonGenerator.writePOJOProperty("config/role%s".formatted(i + 1), configRole);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        // The RADIUS, LDAP and TACACS sections follow the same rule as the earlier single sections
        // and are omitted when null.
        ConfigRadius configRadius = sunriseConfig.getConfigRadius();
        if (configRadius != null) {
            jsonGenerator.writePOJOProperty("config/radiusClient", configRadius);
        }

        ConfigLDAP configLDAP = sunriseConfig.getConfigLDAP();
        if (configLDAP != null) {
            jsonGenerator.writePOJOProperty("config/ldap", configLDAP);
        }

        ConfigTACACS configTACACS = sunriseConfig.getConfigTacacs();
        if (configTACACS != null) {
            jsonGenerator.writePOJOProperty("config/tacacs", configTACACS);
        }

        // SNMP entries use their own getIndex() with no plus one, unlike access cards, so an entry
        // with index 1 becomes "config/snmpV1V2CUser1". Position in the list does not affect the
        // key, so plain forEach is enough.
        sunriseConfig.getConfigSnmpV1V2CUsers().forEach(u -> {
            try {
                jsonGenerator.writePOJOProperty("config/snmpV1V2CUser%s".formatted(u.getIndex()), u);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        sunriseConfig.getConfigSnmpV3Users().forEach(u -> {
            try {
                jsonGenerator.writePOJOProperty("config/snmpV3User%s".formatted(u.getIndex()), u);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        // Trap entries follow the same rule; a V1 trap with index 3 becomes "config/snmpV1Trap3".
        sunriseConfig.getConfigSnmpV1Traps().forEach(u -> {
            try {
                jsonGenerator.writePOJOProperty("config/snmpV1Trap%s".formatted(u.getIndex()), u);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        sunriseConfig.getConfigSnmpV3Traps().forEach(u -> {
            try {
                jsonGenerator.writePOJOProperty("config/snmpV3Trap%s".formatted(u.getIndex()), u);
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
        });

        // Each PDU's keys are prefixed with that PDU's getIndex(), not its list position. All of
        // one PDU's sub-sections are written before the next PDU starts. The meter and panel
        // location are optional, while the sub-lists must be non-null.
        IntStream.range(0, sunriseConfig.getConfigPdus().size()).forEach(i -> {
            try {
                ConfigPduMeter configPduMeter = sunriseConfig.getConfigPdus().get(i).getConfigPduMeter();
                // When the PDU has no meter, the "pduMeter" key for that PDU is omitted.
                if (configPduMeter != null) {
                    jsonGenerator.writePOJOProperty("//%s/config/pduMeter".formatted(sunriseConfig.getConfigPdus().get(i).getIndex()), sunriseConfig.getConfigPdus().get(i).getConfigPduMeter());
                }
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }
            // This is a separate try block, so a missing meter does not stop the panel location
            // from being written.
            try {
                if (sunriseConfig.getConfigPdus().get(i).getConfigPanelLocation() != null) {
                    jsonGenerator.writePOJOProperty("//%s/config/panelLocation".formatted(sunriseConfig.getConfigPdus().get(i).getIndex()), sunriseConfig.getConfigPdus().get(i).getConfigPanelLocation());
                }
            } catch (JacksonException e) {
                throw new RuntimeException(e);
            }

            // Phase meters are keyed by the PDU index plus the phase's own index, so PDU 1 with
            // phase index 3 gives "//1/config/phaseMeter3".
            IntStream.range(0, sunriseConfig.getConfigPdus().get(i).getConfigPhaseMeters().size()).forEach(j -> {
                try {
                    jsonGenerator.writePOJOProperty("//%s/config/phaseMeter%s".formatted(sunriseConfig.getConfigPdus().get(i).getIndex(), sunriseConfig.getConfigPdus().get(i).getConfigPhaseMeters().get(j).getPhaseIndex()), sunriseConfig.getConfigPdus().get(i).getConfigPhaseMeters().get(j));
                } catch (JacksonException e) {
                    throw new RuntimeException(e);
                }
            });
            // Group meters use getGroupIndex() in the same way, for example
            // "//1/config/groupMeter2".
            IntStream.range(0, sunriseConfig.getConfigPdus().get(i).getConfigGroupMeters().size()).forEach(j -> {
                try {
                    jsonGenerator.writePOJOProperty("//%s/config/groupMeter%s".formatted(sunriseConfig.getConfigPdus().get(i).getIndex(), sunriseConfig.getConfigPdus().get(i).getConfigGroupMeters().get(j).getGroupIndex()), sunriseConfig.getConfigPdus().get(i).getConfigGroupMeters().get(j));
                } catch (JacksonException e) {
                    throw new RuntimeException(e);
                }
            });

            // Outlet info and outlet meters come from two separate lists, but both use
            // getOutletIndex(). Outlet 4 on PDU 1 yields both "//1/config/outletInfo4" and
            // "//1/config/outletMeter4".
            IntStream.range(0, sunriseConfig.getConfigPdus().get(i).getConfigOutletInfos().size()).forEach(j -> {
                try {
                    jsonGenerator.writePOJOProperty("//%s/config/outletInfo%s".formatted(sunriseConfig.getConfigPdus().get(i).getIndex(), sunriseConfig.getConfigPdus().get(i).getConfigOutletInfos().get(j).getOutletIndex()), sunriseConfig.getConfigPdus().get(i).getConfigOutletInfos().get(j));
                } catch (JacksonException e) {
                    throw new RuntimeException(e);
                }
            });

            IntStream.range(0, sunriseConfig.getConfigPdus().get(i).getConfigOutlets().size()).forEach(j -> {
                try {
                    jsonGenerator.writePOJOProperty("//%s/config/outletMeter%s".formatted(sunriseConfig.getConfigPdus().get(i).getIndex(), sunriseConfig.getConfigPdus().get(i).getConfigOutlets().get(j).getOutletIndex()), sunriseConfig.getConfigPdus().get(i).getConfigOutlets().get(j));
                } catch (JacksonException e) {
                    throw new RuntimeException(e);
                }
            });

            // Control thresholds are keyed by outlet index too, so outlet 4 also gets
            // "//1/config/outletControl4".
            IntStream.range(0, sunriseConfig.getConfigPdus().get(i).getConfigOutletControlThresholds().size()).forEach(j -> {
                try {
                    jsonGenerator.writePOJOProperty("//%s/config/outletControl%s".formatted(sunriseConfig.getConfigPdus().get(i).getIndex(), sunriseConfig.getConfigPdus().get(i).getConfigOutletControlThresholds().get(j).getOutletIndex()), sunriseConfig.getConfigPdus().get(i).getConfigOutletControlThresholds().get(j));
                } catch (JacksonException e) {
                    throw new RuntimeException(e);
                }
            });

            // Each of the four sensor lists has its own key prefix and is keyed by the sensor's
            // getSensorIndex(). Temperature sensor 2 on PDU 1 gives "//1/config/envSenTemp2".
            IntStream.range(0, sunriseConfig.getConfigPdus().get(i).getConfigTemperatureSensors().size()).forEach(j -> {
                try {
                    jsonGenerator.writePOJOProperty("//%s/config/envSenTemp%s".formatted(sunriseConfig.getConfigPdus().get(i).getIndex(), sunriseConfig.getConfigPdus().get(i).getConfigTemperatureSensors().get(j).getSensorIndex()), sunriseConfig.getConfigPdus().get(i).getConfigTemperatureSensors().get(j));
                } catch (JacksonException e) {
                    throw new RuntimeException(e);
                }
            });

            IntStream.range(0, sunriseConfig.getConfigPdus().get(i).getConfigHumiditySensors().size()).forEach(j -> {
                try {
                    jsonGenerator.writePOJOProperty("//%s/config/envSenHumidity%s".formatted(sunriseConfig.getConfigPdus().get(i).getIndex(), sunriseConfig.getConfigPdus().get(i).getConfigHumiditySensors().get(j).getSensorIndex()), sunriseConfig.getConfigPdus().get(i).getConfigHumiditySensors().get(j));
                } catch (JacksonException e) {
                    throw new RuntimeException(e);
                }
            });

            // The door and handle sensor lists follow the same pattern with the "secSen" prefixes.
            IntStream.range(0, sunriseConfig.getConfigPdus().get(i).getConfigDoorSensors().size()).forEach(j -> {
                try {
                    jsonGenerator.writePOJOProperty("//%s/config/secSenDoor%s".formatted(sunriseConfig.getConfigPdus().get(i).getIndex(), sunriseConfig.getConfigPdus().get(i).getConfigDoorSensors().get(j).getSensorIndex()), sunriseConfig.getConfigPdus().get(i).getConfigDoorSensors().get(j));
                } catch (JacksonException e) {
                    throw new RuntimeException(e);
                }
            });

            IntStream.range(0, sunriseConfig.getConfigPdus().get(i).getConfigHandleSensors().size()).forEach(j -> {
                try {
                    jsonGenerator.writePOJOProperty("//%s/config/secSenHandle%s".formatted(sunriseConfig.getConfigPdus().get(i).getIndex(), sunriseConfig.getConfigPdus().get(i).getConfigHandleSensors().get(j).getSensorIndex()), sunriseConfig.getConfigPdus().get(i).getConfigHandleSensors().get(j));
                } catch (JacksonException e) {
                    throw new RuntimeException(e);
                }
            });


        });

        // These last three optional sections come after every per-PDU key, in this order.
        if (sunriseConfig.getConfigLCD() != null) {
            jsonGenerator.writePOJOProperty("config/screen", sunriseConfig.getConfigLCD());

        }

        if (sunriseConfig.getConfigIEEE8021XIF1() != null) {
            jsonGenerator.writePOJOProperty("config/ieee8021xIF1", sunriseConfig.getConfigIEEE8021XIF1());
        }

        if (sunriseConfig.getConfigDNS() != null) {
            // The key is "config/netConfig" even though the getter is named for DNS.
            jsonGenerator.writePOJOProperty("config/netConfig", sunriseConfig.getConfigDNS());
        }



        // Reached only when no write above has thrown. After an exception the object stays open
        // and the generator's output is incomplete.
        jsonGenerator.writeEndObject();
    }
}
