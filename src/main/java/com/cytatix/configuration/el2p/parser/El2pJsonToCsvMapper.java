/*
 * Turns an El2pConfiguration object into the lines of a CSV export, with one list entry per line.
 * generateCsv runs a fixed sequence of section methods that share one buffer list. Each section
 * appends rows for its part of the configuration, may put a "###" label line in front of them with
 * addComment, and then moves the buffer into the output list with flushBuffer. Rows are built by a
 * set of add overloads that skip null values and write six comma-separated fields: type, subtype,
 * attribute, a hint describing accepted values, the value, and an empty final field. Several list
 * sections (users, roles, cards, SNMP entries, email recipients) are cut to limits read from
 * El2pProperties.
 */
package com.cytatix.configuration.el2p.parser;

import com.cytatix.configuration.Utils;
import com.cytatix.configuration.el2p.El2pProperties;
import com.cytatix.model.configuration.el2p.El2pConfiguration;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * All three fields are final and set in the constructor, and generateCsv creates new lists on
 * every call, so an instance can serve repeated calls with the same limits and version strings.
 */
@Slf4j
public class El2pJsonToCsvMapper {
    /**
     * Hint-column value for attributes whose value is free text, such as names, hosts,
     * certificates and passwords.
     */
    public static final String STR = "String";

    /**
     * Supplies the maximum counts (users, roles, cards, SNMP managers and trap receivers, email
     * recipients) that cap how many list entries become rows.
     */
    private final El2pProperties properties;
    /**
     * Together with csvTemplateVersion, read only by addHeader, where both end up inside the
     * encoded title line.
     */
    private final String appVersion;
    private final String csvTemplateVersion;

    /**
     * Only stores the three values and checks none of them. A null version string would appear as
     * the text null inside the encoded header, because formatted renders a null argument that way.
     */
    public El2pJsonToCsvMapper(final El2pProperties properties,
                               final String appVersion,
                               final String csvTemplateVersion) {
        this.properties = properties;
        this.appVersion = appVersion;
        this.csvTemplateVersion = csvTemplateVersion;
    }

    /**
     * Returns the whole export as lines in output order, with the title line first. A null config
     * fails at its first getter. That failure, like any other RuntimeException thrown while the
     * sections run, is logged here with its stack trace and replaced by a new RuntimeException
     * that carries only the message. Checked exceptions cannot arise from the section methods, so
     * this is the only failure path.
     */
    public List<String> generateCsv(El2pConfiguration config) {
        // Holds the rows of the section being built, so that a label can still be put in front of
        // them before they are written.
        final var buffer = new ArrayList<String>();
        // The output list. Rows reach it only through flushBuffer, never directly.
        final var writer = new ArrayList<String>();
        try {
            tryGenerateCsv(config, writer, buffer);
            return writer;
        } catch (RuntimeException e) {
            log.error("Failed to generate CSV", e);
            // The caught exception is logged on the line above but not attached as the cause, so
            // callers see only this message.
            throw new RuntimeException("Failed to generate CSV");
        }
    }

    /**
     * Sets the order of sections in the output: the calls run top to bottom, and each section
     * flushes its own rows before returning, so system management comes first and the temperature
     * scale last. Reordering these calls reorders the CSV. The buffer is empty whenever a section
     * starts, because every section that adds rows also flushes them.
     */
    private void tryGenerateCsv(final El2pConfiguration config,
                                final List<String> writer,
                                final List<String> buffer) {
        // The title is flushed on its own so that it stays line one and no section label can be
        // placed in front of it.
        addHeader(buffer);
        flushBuffer(writer, buffer);
        processSystemManagement(config, writer, buffer);
        processNetwork(config, writer, buffer);
        processRackAccessControl(config, writer, buffer);
        processUserAccounts(config, writer, buffer);
        processLDAP(config, writer, buffer);
        processRadius(config, writer, buffer);
        processTacacs(config, writer, buffer);
        processEmailSetup(config, writer, buffer);
        processSNMP(config, writer, buffer);
        processControlManagement(config, writer, buffer);
        processEventNotifications(config, writer, buffer);
        processSensors(config, writer, buffer);
        processScale(config, writer, buffer);
    }

    // The first line carries the version metadata, Base64-encoded
    private void addHeader(List<String> buffer) {
        // Device type and model are fixed literals; only the two version strings vary between
        // exports. For versions A and B the text reads App version - A, template version - B,
        // deviceType - PDU, deviceModel - EL2P before encoding.
        final var version = "App version - %s, template version - %s, deviceType - %s, deviceModel - %s"
                .formatted(appVersion, csvTemplateVersion, "PDU", "EL2P");
        // getBytes without an argument uses the JVM default charset. The standard Base64 alphabet
        // contains letters, digits, plus, slash and equals signs but no comma, so the title line
        // needs no CSV quoting.
        final var encoded = Base64.getEncoder().encodeToString(version.getBytes());
        buffer.add("Cytatix PDU Detailed Configuration - %s".formatted(encoded));
    }

    /**
     * Writes the temperature scale, which is read from the user accounts part of the configuration
     * rather than from the sensors, as a single Sensor row whose hint lists the allowed scale
     * values. No label is added, so the row follows the sensor rows of the previous section
     * directly. The flush runs whenever user accounts exist; with no temperature data it moves an
     * empty buffer and writes nothing.
     */
    private void processScale(final El2pConfiguration config,
                              final List<String> writer,
                              final List<String> buffer) {
        final El2pConfiguration.UserAccounts userAccounts = config.getUserAccounts();
        if (userAccounts != null) {
            final El2pConfiguration.Temperature temperature = userAccounts.getTemperature();
            if (temperature != null) {
                // Uses the list-hint overload, which returns before building the hint when the
                // scale is null, so no row appears.
                add("Sensor", "Temperature", "Scale", Utils.TEMPERATURE_SCALE_VALUES, temperature.getScale(), buffer);
            }
            flushBuffer(writer, buffer);
        }
    }

    /**
     * This runs in two passes over the PDUs. The first pass collects the threshold rows of every
     * PDU and places one "###Thresholds" label in front of all of them. The second pass does the
     * same for external sensors under "###SensorsConfiguration". Nothing is written when
     * powerStrip is null; without a PDU list only the two detection rows are.
     */
    private void processSensors(final El2pConfiguration config,
                                final List<String> writer,
                                final List<String> buffer) {
        final El2pConfiguration.PowerStrip powerStrip = config.getPowerStrip();
        // Shared type column for every row of the first pass, including the two detection rows.
        final String t = "Threshold";
        if (powerStrip != null) {
            // These two PDU-wide detection rows enter the buffer before any per-PDU row, so they
            // also end up under the Thresholds label added after the first pass.
            if (powerStrip.getLowVoltageBreakerDetection() != null) {
                add(t, "PDU Breakers", "Low Voltage Detection", powerStrip.getLowVoltageBreakerDetection(), buffer);
            }
            if (powerStrip.getOutletLoadDetection() != null) {
                add(t, "PDU Outlets", "Load Detection", powerStrip.getOutletLoadDetection(), buffer);
            }
            ArrayList<El2pConfiguration.Pdu> pdus = powerStrip.getPdus();
            if (pdus != null) {
                // The range runs over positions 1 to the list size, and get(i - 1) reads each
                // element. The labels use pdu.getIndex(), not the position, so a PDU whose index
                // field is 3 labels its rows PDU 3 even when it comes first in the list. An empty
                // list gives an empty range and no rows. A null element throws at its first getter
                // and ends the export.
                IntStream.rangeClosed(1, pdus.size()).forEach(i -> {
                    El2pConfiguration.Pdu pdu = pdus.get(i - 1);
                    El2pConfiguration.PowerThreshold pt = pdu.getPowerThreshold();
                    // The subtype is built before the null check but is used only when the power
                    // threshold is present.
                    String subtype = "PDU %s Power Threshold".formatted(pdu.getIndex());
                    if (pt != null) {
                        // Limit rows use the hint overload with an explicit unit, and each limit
                        // row is followed by its enable row. A high critical value of 500 gives
                        // Threshold,PDU 1 Power Threshold,Upper Critical Limit,Integer -
                        // Watts,500, with the trailing comma from the empty last field.
                        add(t, subtype, "Upper Critical Limit", "Integer - Watts", pt.getHighCritical(), buffer);
                        add(t, subtype, "UCL Enabled", pt.getEnableHighCritical(), buffer);
                        add(t, subtype, "Upper Warning Limit", "Integer - Watts", pt.getHighWarning(), buffer);
                        add(t, subtype, "UWL Enabled", pt.getEnableHighWarning(), buffer);
                        add(t, subtype, "Lower Warning Limit", "Integer - Watts", pt.getLowWarning(), buffer);
                        add(t, subtype, "LWL Enabled", pt.getEnableLowWarning(), buffer);
                        add(t, subtype, "Lower Critical Limit", "Integer - Watts", pt.getLowCritical(), buffer);
                        add(t, subtype, "LCL Enabled", pt.getEnableLowCritical(), buffer);
                    }
                    El2pConfiguration.UnbalanceCurrentThreshold ut = pdu.getUnbalanceThreshold();
                    subtype = "PDU %s Unbalance Current Threshold".formatted(pdu.getIndex());
                    if (ut != null) {
                        // Unlike the other threshold groups, the unbalance group has only upper
                        // limits and writes both limit rows before both enable rows, in Amps.
                        add(t, subtype, "Upper Critical Limit", "Integer - Amps", ut.getHighCritical(), buffer);
                        add(t, subtype, "Upper Warning Limit", "Integer - Amps", ut.getHighWarning(), buffer);
                        add(t, subtype, "UCL Enabled", ut.getEnableHighCritical(), buffer);
                        add(t, subtype, "UWL Enabled", ut.getEnableHighWarning(), buffer);
                    }
                    // Each phase list is walked the same way. The subtype takes the phase number
                    // from the element's own index field, and null elements are skipped rather
                    // than failing.
                    ArrayList<El2pConfiguration.PhaseCurrentThreshold> phaseCurrentThresholds = pdu.getPhaseCurrentThresholds();
                    if (phaseCurrentThresholds != null) {
                        IntStream.rangeClosed(1, phaseCurrentThresholds.size()).forEach(j -> {
                            El2pConfiguration.PhaseCurrentThreshold pct = phaseCurrentThresholds.get(j - 1);
                            if (pct != null) {
                                String st = "PDU %s Phase %s Current Threshold".formatted(pdu.getIndex(), pct.getIndex());
                                add(t, st, "Upper Critical Limit", "Integer - Amps", pct.getHighCritical(), buffer);
                                add(t, st, "UCL Enabled", pct.getEnableHighCritical(), buffer);
                                add(t, st, "Upper Warning Limit", "Integer - Amps", pct.getHighWarning(), buffer);
                                add(t, st, "UWL Enabled", pct.getEnableHighWarning(), buffer);
                                add(t, st, "Lower Warning Limit", "Integer - Amps", pct.getLowWarning(), buffer);
                                add(t, st, "LWL Enabled", pct.getEnableLowWarning(), buffer);
                                add(t, st, "Lower Critical Limit", "Integer - Amps", pct.getLowCritical(), buffer);
                                add(t, st, "LCL Enabled", pct.getEnableLowCritical(), buffer);
                            }
                        });
                    }
                    // Same row layout as the phase current rows above, with Volts as the unit in
                    // the hint.
                    ArrayList<El2pConfiguration.PhaseVoltageThreshold> phaseVoltageThresholds = pdu.getPhaseVoltageThresholds();
                    if (phaseVoltageThresholds != null) {
                        IntStream.rangeClosed(1, phaseVoltageThresholds.size()).forEach(j -> {
                            El2pConfiguration.PhaseVoltageThreshold pvt = phaseVoltageThresholds.get(j - 1);
                            if (pvt != null) {
                                String st = "PDU %s Phase %s Voltage Threshold".formatted(pdu.getIndex(), pvt.getIndex());
                                add(t, st, "Upper Critical Limit", "Integer - Volts", pvt.getHighCritical(), buffer);
                                add(t, st, "UCL Enabled", pvt.getEnableHighCritical(), buffer);
                                add(t, st, "Upper Warning Limit", "Integer - Volts", pvt.getHighWarning(), buffer);
                                add(t, st, "UWL Enabled", pvt.getEnableHighWarning(), buffer);
                                add(t, st, "Lower Warning Limit", "Integer - Volts", pvt.getLowWarning(), buffer);
                                add(t, st, "LWL Enabled", pvt.getEnableLowWarning(), buffer);
                                add(t, st, "Lower Critical Limit", "Integer - Volts", pvt.getLowCritical(), buffer);
                                add(t, st, "LCL Enabled", pvt.getEnableLowCritical(), buffer);
                            }
                        });
                    }
                    // Same layout again; active power limits are in Watts.
                    ArrayList<El2pConfiguration.PhaseActivePowerThreshold> phaseActivePowerThresholds = pdu.getPhaseActivePowerThresholds();
                    if (phaseActivePowerThresholds != null) {
                        IntStream.rangeClosed(1, phaseActivePowerThresholds.size()).forEach(j -> {
                            El2pConfiguration.PhaseActivePowerThreshold pap = phaseActivePowerThresholds.get(j - 1);
                            if (pap != null) {
                                String st = "PDU %s Phase %s Active Power Threshold".formatted(pdu.getIndex(), pap.getIndex());
                                add(t, st, "Upper Critical Limit", "Integer - Watts", pap.getHighCritical(), buffer);
                                add(t, st, "UCL Enabled", pap.getEnableHighCritical(), buffer);
                                add(t, st, "Upper Warning Limit", "Integer - Watts", pap.getHighWarning(), buffer);
                                add(t, st, "UWL Enabled", pap.getEnableHighWarning(), buffer);
                                add(t, st, "Lower Warning Limit", "Integer - Watts", pap.getLowWarning(), buffer);
                                add(t, st, "LWL Enabled", pap.getEnableLowWarning(), buffer);
                                add(t, st, "Lower Critical Limit", "Integer - Watts", pap.getLowCritical(), buffer);
                                add(t, st, "LCL Enabled", pap.getEnableLowCritical(), buffer);
                            }
                        });
                    }
                    // Apparent power limits carry VA as the unit in the hint.
                    ArrayList<El2pConfiguration.PhaseApparentPowerThreshold> phaseApparentPowerThresholds = pdu.getPhaseApparentPowerThresholds();
                    if (phaseApparentPowerThresholds != null) {
                        IntStream.rangeClosed(1, phaseApparentPowerThresholds.size()).forEach(j -> {
                            El2pConfiguration.PhaseApparentPowerThreshold pap = phaseApparentPowerThresholds.get(j - 1);
                            if (pap != null) {
                                String st = "PDU %s Phase %s Apparent Power Threshold".formatted(pdu.getIndex(), pap.getIndex());
                                add(t, st, "Upper Critical Limit", "Integer - VA", pap.getHighCritical(), buffer);
                                add(t, st, "UCL Enabled", pap.getEnableHighCritical(), buffer);
                                add(t, st, "Upper Warning Limit", "Integer - VA", pap.getHighWarning(), buffer);
                                add(t, st, "UWL Enabled", pap.getEnableHighWarning(), buffer);
                                add(t, st, "Lower Warning Limit", "Integer - VA", pap.getLowWarning(), buffer);
                                add(t, st, "LWL Enabled", pap.getEnableLowWarning(), buffer);
                                add(t, st, "Lower Critical Limit", "Integer - VA", pap.getLowCritical(), buffer);
                                add(t, st, "LCL Enabled", pap.getEnableLowCritical(), buffer);
                            }
                        });
                    }
                    // Breaker and outlet entries hold their threshold one level down, so both the
                    // entry and its threshold must be non-null before any row is written. The
                    // subtype names the breaker by its index field.
                    ArrayList<El2pConfiguration.Breaker> breakers = pdu.getBreakers();
                    if (breakers != null) {
                        IntStream.rangeClosed(1, breakers.size()).forEach(j -> {
                            El2pConfiguration.Breaker breaker = breakers.get(j - 1);
                            if (breaker != null) {
                                El2pConfiguration.BreakerCurrentThreshold bt = breaker.getBreakerCurrentThreshold();
                                if (bt != null) {
                                    String st = "PDU %s Breaker %s Current Threshold".formatted(pdu.getIndex(), breaker.getIndex());
                                    add(t, st, "Upper Critical Limit", "Integer - Amps", bt.getHighCritical(), buffer);
                                    add(t, st, "UCL Enabled", bt.getEnableHighCritical(), buffer);
                                    add(t, st, "Upper Warning Limit", "Integer - Amps", bt.getHighWarning(), buffer);
                                    add(t, st, "UWL Enabled", bt.getEnableHighWarning(), buffer);
                                    add(t, st, "Lower Warning Limit", "Integer - Amps", bt.getLowWarning(), buffer);
                                    add(t, st, "LWL Enabled", bt.getEnableLowWarning(), buffer);
                                    add(t, st, "Lower Critical Limit", "Integer - Amps", bt.getLowCritical(), buffer);
                                    add(t, st, "LCL Enabled", bt.getEnableLowCritical(), buffer);
                                }
                            }
                        });
                    }
                    // Outlet power limits are in Watts, and the subtype names the outlet by its
                    // index field, for example PDU 1 Outlet 4 Power Threshold.
                    ArrayList<El2pConfiguration.Outlet> outlets = pdu.getOutlets();
                    if (outlets != null) {
                        IntStream.rangeClosed(1, outlets.size()).forEach(j -> {
                            El2pConfiguration.Outlet outlet = outlets.get(j - 1);
                            if (outlet != null) {
                                El2pConfiguration.OutletPowerThreshold opt = outlet.getOutletPowerThreshold();
                                if (opt != null) {
                                    String st = "PDU %s Outlet %s Power Threshold".formatted(pdu.getIndex(), outlet.getIndex());
                                    add(t, st, "Upper Critical Limit", "Integer - Watts", opt.getHighCritical(), buffer);
                                    add(t, st, "UCL Enabled", opt.getEnableHighCritical(), buffer);
                                    add(t, st, "Upper Warning Limit", "Integer - Watts", opt.getHighWarning(), buffer);
                                    add(t, st, "UWL Enabled", opt.getEnableHighWarning(), buffer);
                                    add(t, st, "Lower Warning Limit", "Integer - Watts", opt.getLowWarning(), buffer);
                                    add(t, st, "LWL Enabled", opt.getEnableLowWarning(), buffer);
                                    add(t, st, "Lower Critical Limit", "Integer - Watts", opt.getLowCritical(), buffer);
                                    add(t, st, "LCL Enabled", opt.getEnableLowCritical(), buffer);
                                }
                            }
                        });
                    }
                });
            }
            // When the PDU list is null or produces no rows and both detection values are null,
            // the buffer is empty and this check keeps a bare Thresholds label out of the output.
            if (!buffer.isEmpty()) {
                addComment("Thresholds", buffer);
                flushBuffer(writer, buffer);
            }
            // Second walk over the same PDUs, started only after the thresholds have been flushed,
            // so the sensor rows get their own label instead of sharing the Thresholds one.
            if (pdus != null) {
                IntStream.rangeClosed(1, pdus.size()).forEach(i -> {
                    El2pConfiguration.Pdu pdu = pdus.get(i - 1);
                    El2pConfiguration.ExternalSensors externalSensors = pdu.getExternalSensors();
                    if (externalSensors != null) {
                        ArrayList<El2pConfiguration.TemperatureSensor> temperatureSensors = externalSensors.getTemperatureSensors();
                        // Type column for every row of this pass.
                        String s = "Sensor";
                        if (temperatureSensors != null) {
                            IntStream.rangeClosed(1, temperatureSensors.size()).forEach(j -> {
                                El2pConfiguration.TemperatureSensor ts = temperatureSensors.get(j - 1);
                                if (ts != null) {
                                    // Temperature and humidity sensors are numbered by their
                                    // 1-based list position j, not by an index field. The second
                                    // temperature sensor of the PDU with index 2 gets the subtype
                                    // PDU 2 Temperature Sensor 2. A null entry still uses up its
                                    // position, so the next sensor keeps its own number.
                                    String st = "PDU %s Temperature Sensor %s".formatted(pdu.getIndex(), j);
                                    add(s, st, "Default Name", STR, ts.getDefaultName(), buffer);
                                    add(s, st, "Configure Name", STR, ts.getConfigureName(), buffer);
                                    // These limit rows go through the five-argument overloads, so
                                    // their hint comes from the value's type and carries no unit,
                                    // unlike the threshold rows of the first pass.
                                    add(s, st, "Upper Critical Limit", ts.getHighCritical(), buffer);
                                    add(s, st, "UCL Enabled", ts.getEnableHighCritical(), buffer);
                                    add(s, st, "Upper Warning Limit", ts.getHighWarning(), buffer);
                                    add(s, st, "UWL Enabled", ts.getEnableHighWarning(), buffer);
                                    add(s, st, "Lower Warning Limit", ts.getLowWarning(), buffer);
                                    add(s, st, "LWL Enabled", ts.getEnableLowWarning(), buffer);
                                    add(s, st, "Lower Critical Limit", ts.getLowCritical(), buffer);
                                    add(s, st, "LCL Enabled", ts.getEnableLowCritical(), buffer);
                                }
                            });
                        }
                        ArrayList<El2pConfiguration.HumiditySensor> humiditySensors = externalSensors.getHumiditySensors();
                        if (humiditySensors != null) {
                            IntStream.rangeClosed(1, humiditySensors.size()).forEach(j -> {
                                El2pConfiguration.HumiditySensor hs = humiditySensors.get(j - 1);
                                if (hs != null) {
                                    // Humidity sensors follow the same numbering and row order as
                                    // the temperature sensors above.
                                    String st = "PDU %s Humidity Sensor %s".formatted(pdu.getIndex(), j);
                                    add(s, st, "Default Name", STR, hs.getDefaultName(), buffer);
                                    add(s, st, "Configure Name", STR, hs.getConfigureName(), buffer);
                                    add(s, st, "Upper Critical Limit", hs.getHighCritical(), buffer);
                                    add(s, st, "UCL Enabled", hs.getEnableHighCritical(), buffer);
                                    add(s, st, "Upper Warning Limit", hs.getHighWarning(), buffer);
                                    add(s, st, "UWL Enabled", hs.getEnableHighWarning(), buffer);
                                    add(s, st, "Lower Warning Limit", hs.getLowWarning(), buffer);
                                    add(s, st, "LWL Enabled", hs.getEnableLowWarning(), buffer);
                                    add(s, st, "Lower Critical Limit", hs.getLowCritical(), buffer);
                                    add(s, st, "LCL Enabled", hs.getEnableLowCritical(), buffer);
                                }
                            });
                        }
                        ArrayList<El2pConfiguration.DoorSensor> doorSensors = externalSensors.getDoorSensors();
                        if (doorSensors != null) {
                            IntStream.rangeClosed(1, doorSensors.size()).forEach(j -> {
                                El2pConfiguration.DoorSensor ds = doorSensors.get(j - 1);
                                if (ds != null) {
                                    // Door and handle sensors, unlike temperature and humidity
                                    // sensors, take their number from the element's index field.
                                    String st = "PDU %s Door Sensor %s".formatted(pdu.getIndex(), ds.getIndex());
                                    add(s, st, "Name", STR, ds.getName(), buffer);
                                    add(s, st, "Alarm State", STR, ds.getAlarmState(), buffer);
                                    add(s, st, "Alarm Enabled", ds.getEnableAlarmState(), buffer);
                                    // The alarm level row carries a hint listing the allowed
                                    // levels; a null level gives no row.
                                    add(s, st, "Alarm Level", Utils.ALARM_LEVELS, ds.getAlarmLevelCfg(), buffer);
                                }
                            });
                        }
                        ArrayList<El2pConfiguration.HandleSensor> handleSensors = externalSensors.getHandleSensors();
                        if (handleSensors != null) {
                            IntStream.rangeClosed(1, handleSensors.size()).forEach(j -> {
                                El2pConfiguration.HandleSensor hs = handleSensors.get(j - 1);
                                if (hs != null) {
                                    String st = "PDU %s Handle Sensor %s".formatted(pdu.getIndex(), hs.getIndex());
                                    add(s, st, "Name", STR, hs.getAcuName(), buffer);
                                    add(s, st, "Alarm Level", Utils.ALARM_LEVELS, hs.getAlarmLevelCfg(), buffer);
                                    add(s, st, "Alarm Enabled", hs.getEnableAlarmState(), buffer);
                                    add(s, st, "Alarm State", STR, hs.getAlarmString(), buffer);
                                    // Maps the harness description to the short code used in the
                                    // CSV. For example, "One Temperature + One Door" becomes
                                    // "T+D". A null or unrecognised description becomes null, so
                                    // the add call below writes no harness row for it. The case
                                    // null is checked before the switch.
                                    String harnessValue = hs.getHarness() == null ? null : switch (hs.getHarness()) {
                                        case "No sensor" -> "NONE";
                                        case "One Temperature + One Door" -> "T+D";
                                        case "Three Temperature + One Door" -> "3T+D";
                                        default -> null;
                                    };
                                    // The hint column lists the harness codes allowed by Utils,
                                    // while the value column receives the short code produced by
                                    // the switch.
                                    add(s, st, "Harness(Cold/Hot)", Utils.HANDLE_HARNESSES, harnessValue, buffer);
                                }
                            });
                        }
                    }
                });
                // Sensor rows get the SensorsConfiguration label only when at least one of them
                // was written. This block runs only when the PDU list exists.
                if (!buffer.isEmpty()) {
                    addComment("SensorsConfiguration", buffer);
                    flushBuffer(writer, buffer);
                }
            }
        }

    }

    /**
     * Writes up to three rows per notification entry, one for each channel value that is set, with
     * the entry's category as subtype. An entry with email and syslog set but no trap port gives
     * two rows. All rows share one EventNotifications label, which is left out when no channel of
     * any entry was set. Entries are read without a null check, so a null entry makes the whole
     * export fail through generateCsv.
     */
    private void processEventNotifications(final El2pConfiguration config,
                                           final List<String> writer,
                                           final List<String> buffer) {
        final ArrayList<El2pConfiguration.EventNotification> eventNotifications = config.getEventNotifications();
        if (eventNotifications != null) {
            IntStream.rangeClosed(1, eventNotifications.size()).forEach(i -> {
                El2pConfiguration.EventNotification eventNotification = eventNotifications.get(i - 1);
                String cat = eventNotification.getCategory();
                if (eventNotification.getEmail() != null) {
                    add("Event Notifications", cat, "Email", eventNotification.getEmail(), buffer);
                }
                if (eventNotification.getSnmpTrapPort() != null) {
                    add("Event Notifications", cat, "SNMP Trap Port", eventNotification.getSnmpTrapPort(), buffer);
                }
                if (eventNotification.getSyslog() != null) {
                    add("Event Notifications", cat, "Syslog", eventNotification.getSyslog(), buffer);
                }
            });
            if (!buffer.isEmpty()) {
                addComment("EventNotifications", buffer);
                flushBuffer(writer, buffer);
            }
        }
    }

    /**
     * Collects name and outlet behaviour rows for every PDU, plus the strip-wide outlet control
     * flag, all under one Control&Management label. Nothing is written without a power strip. With
     * a strip but no PDU list, only the outlet control row can appear.
     */
    private void processControlManagement(final El2pConfiguration config,
                                          final List<String> writer,
                                          final List<String> buffer) {
        final El2pConfiguration.PowerStrip powerStrip = config.getPowerStrip();
        if (powerStrip != null) {
            final ArrayList<El2pConfiguration.Pdu> pdus = powerStrip.getPdus();
            String cm = "Control & Management";
            if (pdus != null) {
                IntStream.rangeClosed(1, pdus.size()).forEach(i -> {
                    El2pConfiguration.Pdu pdu = pdus.get(i - 1);
                    El2pConfiguration.UnitInformation unitInformation = pdu.getUnitInformation();
                    if (unitInformation != null) {
                        // The unit name row embeds the PDU index in its subtype, for example PDU 1
                        // Name.
                        add(cm, "PDU %s Name".formatted(pdu.getIndex()), "Name", STR, unitInformation.getName(), buffer);
                    }
                    final ArrayList<El2pConfiguration.Breaker> breakers = pdu.getBreakers();
                    if (breakers != null) {
                        // Breaker and outlet entries are not null-checked, so a null entry in
                        // either list fails the whole export. Name rows themselves are skipped
                        // when the name is null.
                        IntStream.rangeClosed(1, breakers.size()).forEach(j -> {
                            El2pConfiguration.Breaker breaker = breakers.get(j - 1);
                            add(cm, "PDU %s Breaker %s".formatted(pdu.getIndex(), breaker.getIndex()), "Name", STR, breaker.getName(), buffer);
                        });
                    }
                    ArrayList<El2pConfiguration.Outlet> outlets = pdu.getOutlets();
                    if (outlets != null) {
                        IntStream.rangeClosed(1, outlets.size()).forEach(j -> {
                            El2pConfiguration.Outlet outlet = outlets.get(j - 1);
                            // This subtype is shared by the name row and every outlet
                            // configuration row, so they group together, for example PDU 1 Outlet
                            // 3 Control.
                            String subtype = "PDU %s Outlet %s Control".formatted(pdu.getIndex(), outlet.getIndex());
                            add(cm, subtype, "Name", STR, outlet.getName(), buffer);
                            El2pConfiguration.OutletConfiguration oc = outlet.getOutletConfiguration();
                            if (oc != null) {
                                // The on and off delays go through the five-argument overloads,
                                // whose hint follows from the value type. The three rows below
                                // pass the hint Integer explicitly.
                                add(cm, subtype, "On Delay", oc.getOnDelay(), buffer);
                                add(cm, subtype, "Off Delay", oc.getOffDelay(), buffer);
                                // The startup state row carries a hint listing the allowed states
                                // from Utils.
                                add(cm, subtype, "State on Startup", Utils.STATES_ON_STARTUP, oc.getStateOnStartup(), buffer);
                                add(cm, subtype, "Reboot Delay", "Integer", oc.getRebootDelay(), buffer);
                                add(cm, subtype, "Sequence On Delay", "Integer", oc.getDelaySequenceOn(), buffer);
                                add(cm, subtype, "Sequence Number", "Integer", oc.getSequenceNum(), buffer);
                            }
                        });
                    }
                });
            }
            // The strip-wide outlet control row is added after all PDU rows, so it is the last row
            // of the section.
            El2pConfiguration.OutletControl outletControl = powerStrip.getOutletControl();
            if (outletControl != null) {
                add(cm, "Outlet Control", "Outlet Control", outletControl.getEnabled(), buffer);
            }

            if (!buffer.isEmpty()) {
                addComment("Control&Management", buffer);
                flushBuffer(writer, buffer);
            }
        }
    }

    /**
     * Writes the general SNMP settings and four lists: v1/v2c managers, v1/v2c trap receivers, v3
     * managers and v3 trap receivers. Each list is cut to its own maximum from the properties. All
     * rows share one SNMPManagement label, written only when at least one row exists.
     */
    private void processSNMP(final El2pConfiguration config,
                             final List<String> writer,
                             final List<String> buffer) {
        final El2pConfiguration.SnmpManagement snmpManagement = config.getSnmpManagement();
        if (snmpManagement != null) {
            final El2pConfiguration.SnmpConfiguration snmpConfiguration = snmpManagement.getSnmpConfiguration();
            String snmp = "SNMP Management";
            if (snmpConfiguration != null) {
                // Although all four values come from the same object, the enable and version rows
                // use the subtype SNMP General and the two port rows use SNMP Port.
                add(snmp, "SNMP General", "Enable", snmpConfiguration.getEnable(), buffer);
                add(snmp, "SNMP General", "SNMP Version", Utils.SNMP_VERSIONS, snmpConfiguration.getSnmpVersion(), buffer);
                add(snmp, "SNMP Port", "SNMP Port", "Integer", snmpConfiguration.getSnmpPort(), buffer);
                add(snmp, "SNMP Port", "SNMP Trap Port", "Integer", snmpConfiguration.getSnmpTrapPort(), buffer);
            }
            final ArrayList<El2pConfiguration.SnmpV1V2cManager> snmpV1V2cManagers = snmpManagement.getSnmpV1V2cManagers();
            if (snmpV1V2cManagers != null) {
                // Math.min caps the count. With 5 managers and a maximum of 3, only the first
                // three are written. A maximum of 0 or less gives an empty range and no rows.
                // Entries are read without a null check.
                IntStream.rangeClosed(1, Math.min(snmpV1V2cManagers.size(), properties.getMaxSnmpV1V2Users())).forEach(i -> {
                    El2pConfiguration.SnmpV1V2cManager snmpV1V2cManager = snmpV1V2cManagers.get(i - 1);
                    // The literal 0 before the counter gives 01 to 09 for the first nine entries;
                    // a tenth entry would become 010.
                    String subtype = "SNMP V1/2c Manager 0%s".formatted(i);
                    add(snmp, subtype, "IP Address", STR, snmpV1V2cManager.getIpAddress(), buffer);
                    add(snmp, subtype, "Read Community", STR, snmpV1V2cManager.getReadCommunity(), buffer);
                    add(snmp, subtype, "Write Community", STR, snmpV1V2cManager.getWriteCommunity(), buffer);
                    add(snmp, subtype, "Enable", snmpV1V2cManager.getEnable(), buffer);
                });
            }
            final ArrayList<El2pConfiguration.SnmpV1V2cTrapReceiver> snmpV1V2cTrapReceivers = snmpManagement.getSnmpV1V2cTrapReceivers();
            if (snmpV1V2cTrapReceivers != null) {
                // Trap receivers are capped by their own maximum, separate from the manager limit.
                IntStream.rangeClosed(1, Math.min(snmpV1V2cTrapReceivers.size(), properties.getMaxSnmpV1V2Traps())).forEach(i -> {
                    El2pConfiguration.SnmpV1V2cTrapReceiver snmpV1V2cTrapReceiver = snmpV1V2cTrapReceivers.get(i - 1);
                    String subtype = "SNMP V1/2c Trap Receiver 0%s".formatted(i);
                    add(snmp, subtype, "Name", STR, snmpV1V2cTrapReceiver.getName(), buffer);
                    add(snmp, subtype, "Host", STR, snmpV1V2cTrapReceiver.getHost(), buffer);
                    add(snmp, subtype, "Community", STR, snmpV1V2cTrapReceiver.getCommunity(), buffer);
                    add(snmp, subtype, "Enable", snmpV1V2cTrapReceiver.getEnable(), buffer);
                });
            }
            final ArrayList<El2pConfiguration.SnmpV3Manager> snmpV3Managers = snmpManagement.getSnmpV3Managers();
            if (snmpV3Managers != null) {
                // v3 managers are capped by the v3 user maximum.
                IntStream.rangeClosed(1, Math.min(snmpV3Managers.size(), properties.getMaxSnmpV3Users())).forEach(i -> {
                    El2pConfiguration.SnmpV3Manager snmpV3Manager = snmpV3Managers.get(i - 1);
                    String subtype = "SNMP V3 Manager 0%s".formatted(i);
                    add(snmp, subtype, "Username", STR, snmpV3Manager.getUsername(), buffer);
                    // Security level and both algorithm rows carry hints listing the allowed
                    // values. The authentication password and privacy key are written with the
                    // String hint, exactly as given apart from quote escaping.
                    add(snmp, subtype, "Security Level", Utils.SECURITY_LEVELS, snmpV3Manager.getSecurityLevel(), buffer);
                    add(snmp, subtype, "Authentication Password", STR, snmpV3Manager.getAuthPassword(), buffer);
                    add(snmp, subtype, "Authentication Algorithm", Utils.AUTH_ALGORITHMS, snmpV3Manager.getAuthAlgorithm(), buffer);
                    add(snmp, subtype, "Privacy Key", STR, snmpV3Manager.getPrivacyKey(), buffer);
                    add(snmp, subtype, "Privacy Algorithm", Utils.PRIVACY_ALGORITHMS, snmpV3Manager.getPrivacyAlgorithm(), buffer);
                    add(snmp, subtype, "Enable", snmpV3Manager.getEnable(), buffer);
                });
            }
            final ArrayList<El2pConfiguration.SnmpV3TrapReceiver> snmpV3TrapReceivers = snmpManagement.getSnmpV3TrapReceivers();
            if (snmpV3TrapReceivers != null) {
                IntStream.rangeClosed(1, Math.min(snmpV3TrapReceivers.size(), properties.getMaxSnmpV3Traps())).forEach(i -> {
                    El2pConfiguration.SnmpV3TrapReceiver snmpV3TrapReceiver = snmpV3TrapReceivers.get(i - 1);
                    String subtype = "SNMP V3 Trap Receiver 0%s".formatted(i);
                    add(snmp, subtype, "Name", STR, snmpV3TrapReceiver.getName(), buffer);
                    add(snmp, subtype, "Host", STR, snmpV3TrapReceiver.getHost(), buffer);
                    add(snmp, subtype, "Security Level", Utils.SECURITY_LEVELS, snmpV3TrapReceiver.getSecurityLevel(), buffer);
                    // Trap receivers take their authentication hint from SNMP_V3_AUTH_ALGORITHMS,
                    // whereas v3 managers use AUTH_ALGORITHMS.
                    add(snmp, subtype, "Authentication Algorithm", Utils.SNMP_V3_AUTH_ALGORITHMS, snmpV3TrapReceiver.getAuthAlgorithm(), buffer);
                    add(snmp, subtype, "Privacy Algorithm", Utils.PRIVACY_ALGORITHMS, snmpV3TrapReceiver.getPrivacyAlgorithm(), buffer);
                    add(snmp, subtype, "Privacy Key", STR, snmpV3TrapReceiver.getPrivacyKey(), buffer);
                    add(snmp, subtype, "Enable", snmpV3TrapReceiver.getEnable(), buffer);
                    add(snmp, subtype, "Authentication Password", STR, snmpV3TrapReceiver.getAuthPassword(), buffer);
                });
            }
            if (!buffer.isEmpty()) {
                addComment("SNMPManagement", buffer);
                flushBuffer(writer, buffer);
            }
        }
    }

    /**
     * Writes the SMTP account and the recipient list as two labelled blocks, EmailSetupSMTPAccount
     * and EmailRecipients. Nothing is written when the email setup is absent.
     */
    private void processEmailSetup(final El2pConfiguration config,
                                   final List<String> writer,
                                   final List<String> buffer) {
        final El2pConfiguration.EmailSetup emailSetup = config.getEmailSetup();
        if (emailSetup != null) {
            String type = "EMAIL Setup";
            final El2pConfiguration.SmtpSettings smtp = emailSetup.getSmtpSettings();
            if (smtp != null) {
                // The label is added before the rows, which still puts it first because the buffer
                // is empty when this section begins. It is added unconditionally, so an SMTP
                // object whose fields are all null still produces the label line on its own.
                addComment("EmailSetupSMTPAccount", buffer);
                String subtype = "SMTP Account";
                add(type, subtype, "Email Server Address", STR, smtp.getEmailServerAddress(), buffer);
                add(type, subtype, "Sender Address", STR, smtp.getSenderAddress(), buffer);
                // Port, retries and interval go through the five-argument overloads, so their hint
                // follows from the value type.
                add(type, subtype, "Port", smtp.getPort(), buffer);
                add(type, subtype, "Security", Utils.SMTP_SECURITY_TYPES, smtp.getSecurity(), buffer);
                add(type, subtype, "Requires Authentication", smtp.getRequiresAuthentication(), buffer);
                add(type, subtype, "Username", STR, smtp.getUsername(), buffer);
                add(type, subtype, "Password", STR, smtp.getPassword(), buffer);
                add(type, subtype, "Number Retries", smtp.getNumberRetries(), buffer);
                add(type, subtype, "Time Interval Between Sending", smtp.getTimeIntervalBetweenSending(), buffer);
                // Flushing here closes the SMTP block, so the recipient rows that follow get their
                // own label.
                flushBuffer(writer, buffer);
            }
            final ArrayList<El2pConfiguration.EmailRecipient> emailRecipients = emailSetup.getEmailRecipients();
            if (emailRecipients != null) {
                // Capped at the maximum recipient count, with subtypes starting at Email
                // Recipients 01.
                IntStream.rangeClosed(1, Math.min(emailRecipients.size(), properties.getMaxEmailRecipients())).forEach(i -> {
                    El2pConfiguration.EmailRecipient emailRecipient = emailRecipients.get(i - 1);
                    String subtype = "Email Recipients 0%s".formatted(i);
                    add(type, subtype, "Email Address", STR, emailRecipient.getEmailAddress(), buffer);
                    add(type, subtype, "Enable", emailRecipient.getEnable(), buffer);
                });
                if (!buffer.isEmpty()) {
                    addComment("EmailRecipients", buffer);
                    flushBuffer(writer, buffer);
                }
            }
        }
    }

    /**
     * Writes the RADIUS settings as User Accounts rows without a label of their own, so they
     * follow the LDAP block written just before. The flush runs whenever user accounts exist, even
     * with no RADIUS object and an empty buffer.
     */
    private void processRadius(final El2pConfiguration config,
                               final List<String> writer,
                               final List<String> buffer) {
        final El2pConfiguration.UserAccounts userAccounts = config.getUserAccounts();
        if (userAccounts != null) {
            final El2pConfiguration.Radius radius = userAccounts.getRadius();
            if (radius != null) {
                final String subtype = "Radius Configuration";
                final String ua = "User Accounts";
                add(ua, subtype, "Enable", radius.getEnable(), buffer);
                add(ua, subtype, "Server", STR, radius.getServer(), buffer);
                add(ua, subtype, "Port", "Integer", radius.getPort(), buffer);
                add(ua, subtype, "Secret", STR, radius.getSecret(), buffer);
                // The authentication protocol row carries a hint listing the allowed protocols.
                add(ua, subtype, "Authentication Protocol", Utils.RADIUS_AUTH_PROTOCOLS, radius.getAuthType(), buffer);
                final String authAttribute = "Always Send Message-Authenticator Attribute";
                add(ua, subtype, authAttribute, radius.getMsgAuthAllReq(), buffer);
            }
            flushBuffer(writer, buffer);
        }
    }

    /**
     * Same shape as the RADIUS section: User Accounts rows under the Tacacs Configuration subtype,
     * no label, and a flush whenever user accounts exist. Service type is free text here, while
     * the authentication protocol has a list hint.
     */
    private void processTacacs(final El2pConfiguration config,
                               final List<String> writer,
                               final List<String> buffer) {
        final El2pConfiguration.UserAccounts userAccounts = config.getUserAccounts();

        if (userAccounts != null) {
            El2pConfiguration.Tacacs tacacs = userAccounts.getTacacs();
            if (tacacs != null) {
                String subtype = "Tacacs Configuration";
                String ua = "User Accounts";
                add(ua, subtype, "Enable", tacacs.getEnable(), buffer);
                add(ua, subtype, "Server", STR, tacacs.getServer(), buffer);
                add(ua, subtype, "Port", "Integer", tacacs.getPort(), buffer);
                add(ua, subtype, "Secret", STR, tacacs.getSecret(), buffer);
                add(ua, subtype, "Authentication Protocol", Utils.TACACS_AUTH_PROTOCOLS, tacacs.getAuthType(), buffer);
                add(ua, subtype, "Service Type", STR, tacacs.getServiceType(), buffer);
            }

            flushBuffer(writer, buffer);
        }
    }

    /**
     * Reads the LDAP block from the top level of the configuration, not from user accounts, but
     * writes it with the User Accounts type. The UserAccountsLDAP label is added after the rows
     * without an emptiness check, so an LDAP object with every field null still writes the label
     * alone.
     */
    private void processLDAP(final El2pConfiguration config,
                             final List<String> writer,
                             final List<String> buffer) {

        final El2pConfiguration.Ldap ldap = config.getLdap();
        if (ldap != null) {
            String subtype = "LDAP Configuration";
            String ua = "User Accounts";
            add(ua, subtype, "Enable", ldap.getEnable(), buffer);
            add(ua, subtype, "LDAP Server", STR, ldap.getServer(), buffer);
            add(ua, subtype, "Port", "Integer", ldap.getPort(), buffer);
            add(ua, subtype, "Type", STR, ldap.getLdapType(), buffer);
            add(ua, subtype, "Security", Utils.LDAP_SECURITY_TYPES, ldap.getSecurity(), buffer);
            add(ua, subtype, "Verify Server", ldap.getVerifyServer(), buffer);
            add(ua, subtype, "Server Certificate", STR, ldap.getServerCertificate(), buffer);
            add(ua, subtype, "Provide Client", ldap.getProvideClient(), buffer);
            add(ua, subtype, "Client Certificate", STR, ldap.getClientCertificate(), buffer);
            // Private key material and passwords are written as given, with only the CSV quote
            // escaping applied.
            add(ua, subtype, "Client Private Key", STR, ldap.getClientKey(), buffer);
            add(ua, subtype, "Client Private Key Password", STR, ldap.getClientKeyPass(), buffer);
            add(ua, subtype, "Base DN", STR, ldap.getBaseDN(), buffer);
            add(ua, subtype, "Bind Password", STR, ldap.getBindPass(), buffer);
            add(ua, subtype, "Search User DN", STR, ldap.getSearchUserDN(), buffer);
            add(ua, subtype, "Login Name Attribute", STR, ldap.getLoginNameAttribute(), buffer);
            add(ua, subtype, "User Entry Object Class", STR, ldap.getUserEntryObjectClass(), buffer);
            add(ua, subtype, "Timeout", "Integer", ldap.getTimeout(), buffer);

            addComment("UserAccountsLDAP", buffer);
            flushBuffer(writer, buffer);
        }
    }

    /**
     * Writes two labelled blocks: session settings plus users under UserAccounts, then roles under
     * UserAccountsRoles. The first flush has to happen before the roles are added; otherwise
     * addComment, which only prepends, would put the UserAccountsRoles label above the session and
     * user rows as well.
     */
    private void processUserAccounts(final El2pConfiguration config,
                                     final List<String> writer,
                                     final List<String> buffer) {

        final El2pConfiguration.UserAccounts userAccounts = config.getUserAccounts();
        if (userAccounts != null) {
            final El2pConfiguration.SessionManagement sessionManagement = userAccounts.getSessionManagement();
            String ua = "User Accounts";
            if (sessionManagement != null) {
                add(ua, "Session Management", "Sign-In retries allowed", sessionManagement.getSignInRetriesLimited(), buffer);
                add(ua, "Session Management", "Number of Retries", "Integer", sessionManagement.getNumRetries(), buffer);
                // Session timeout and lockout time share the SESSION_TIMES hint list.
                add(ua, "Session Management", "Session Timeout", Utils.SESSION_TIMES, sessionManagement.getSessionTimeoutValue(), buffer);
                add(ua, "Session Management", "Lockout Time", Utils.SESSION_TIMES, sessionManagement.getLockoutTime(), buffer);
            }
            final ArrayList<El2pConfiguration.User> users = userAccounts.getUsers();
            if (users != null) {
                // Users are capped at the maximum from the properties and numbered by position as
                // User 1, User 2, with no zero padding, unlike the SNMP and card subtypes. Entries
                // are read without a null check.
                IntStream.rangeClosed(1, Math.min(users.size(), properties.getMaxUsers())).forEach(i -> {
                    El2pConfiguration.User user = users.get(i - 1);
                    String subtype = "User %s".formatted(i);
                    add(ua, subtype, "Name", STR, user.getUsername(), buffer);
                    add(ua, subtype, "Enable", user.getEnabled(), buffer);
                    add(ua, subtype, "Password", STR, user.getPassword(), buffer);
                    // User role rows and role privilege rows both use the ROLE_PRIVILEGES hint.
                    add(ua, subtype, "Role", Utils.ROLE_PRIVILEGES, user.getRole(), buffer);
                    add(ua, subtype, "Must Change Password at next Login", user.getMustChangePasswordAtNextLogin(), buffer);
                });
            }
            if (!buffer.isEmpty()) {
                addComment("UserAccounts", buffer);
                flushBuffer(writer, buffer);
            }
            final ArrayList<El2pConfiguration.Role> roles = userAccounts.getRoles();
            if (roles != null) {
                // Roles are capped separately by the maximum role count.
                IntStream.rangeClosed(1, Math.min(roles.size(), properties.getMaxRoles())).forEach(i -> {
                    El2pConfiguration.Role role = roles.get(i - 1);
                    String subtype = "Role %s".formatted(i);
                    add(ua, subtype, "Name", STR, role.getName(), buffer);
                    add(ua, subtype, "Description", STR, role.getDescr(), buffer);
                    add(ua, subtype, "Privilege Level", Utils.ROLE_PRIVILEGES, role.getRole(), buffer);
                    add(ua, subtype, "Enable", role.getEnabled(), buffer);
                });
            }
            if (!buffer.isEmpty()) {
                addComment("UserAccountsRoles", buffer);
                flushBuffer(writer, buffer);
            }
        }

    }

    /**
     * Writes access cards and the rack access, keypad, beacon and status LED settings, all under
     * one RackAccessControl label. The label check runs whenever a power strip exists, so it is
     * skipped only when the buffer is empty.
     */
    private void processRackAccessControl(final El2pConfiguration config,
                                          final List<String> writer,
                                          final List<String> buffer) {
        final El2pConfiguration.PowerStrip powerStrip = config.getPowerStrip();
        if (powerStrip != null) {
            final El2pConfiguration.RackAccessControl rackAccessControl = powerStrip.getRackAccessControl();
            if (rackAccessControl != null) {
                final ArrayList<El2pConfiguration.Card> accessCards = rackAccessControl.getAccessCards();
                String rac = "Rack Access Control";
                if (accessCards != null) {
                    // The arguments to Math.min are in the other order here, which gives the same
                    // cap. With 3 cards and a maximum of 10, cards 01 to 03 are written.
                    IntStream.rangeClosed(1, Math.min(properties.getMaxCards(), accessCards.size())).forEach(i -> {
                        El2pConfiguration.Card card = accessCards.get(i - 1);
                        add(rac, "Card 0%s".formatted(i), "Card ID", STR, card.getCardID(), buffer);
                        add(rac, "Card 0%s".formatted(i), "Username", STR, card.getUsername(), buffer);
                        add(rac, "Card 0%s".formatted(i), "Pin", "Integer", card.getPin(), buffer);
                        add(rac, "Card 0%s".formatted(i), "Temp User", card.getTempUser(), buffer);
                        // The hint is only a literal format description; the timestamp value is
                        // written as the getter returns it, with no checking or conversion.
                        add(rac, "Card 0%s".formatted(i), "Start Time", "YYYY-MM-DDTHH:MM:SS(-/+)0400", card.getStartTime(), buffer);
                        add(rac, "Card 0%s".formatted(i), "Expire Time", "YYYY-MM-DDTHH:MM:SS(-/+)0400", card.getExpireTime(), buffer);
                        add(rac, "Card 0%s".formatted(i), "Card Aisle", Utils.CARD_AISLES, card.getCardAisle(), buffer);
                    });
                }
                final El2pConfiguration.RackAccessSettings ras = rackAccessControl.getRackAccessSettings();
                if (ras != null) {
                    String subtype = "Rack Access Settings";
                    // Aisle control and work mode each carry a hint listing their allowed values
                    // from Utils.
                    add(rac, subtype, "Aisle Control", Utils.AISLE_CONTROLS, ras.getAisleControl(), buffer);
                    add(rac, subtype, "Autolock Time", "Integer", ras.getAutoLockTime(), buffer);
                    add(rac, subtype, "Door Open Time", "Integer", ras.getDoorOpenTime(), buffer);
                    add(rac, subtype, "Max. Door Open Time", "Integer", ras.getMaxDoorOpenTime(), buffer);
                    add(rac, subtype, "Work Mode", Utils.AISLE_WORK_MODES, ras.getWorkMode(), buffer);
                }
                final El2pConfiguration.KeypadSetting keypadSettings = rackAccessControl.getKeypadSettings();
                if (keypadSettings != null) {
                    String subtype = "Keypad Settings";
                    add(rac, subtype, "Hide Pin Code", keypadSettings.getHidePinCode(), buffer);
                    add(rac, subtype, "Pin Length", "Integer", keypadSettings.getPinLength(), buffer);

                }
                final El2pConfiguration.BeaconSetting beaconSetting = rackAccessControl.getBeaconSetting();
                if (beaconSetting != null) {
                    String subtype = "Beacon Settings";
                    // Beacon function and colour rows carry hints listing the allowed values.
                    add(rac, subtype, "Beacon Function", Utils.BEACON_FUNCTIONS, beaconSetting.getFunction(), buffer);
                    add(rac, subtype, "Beacon Color", Utils.BEACON_COLORS, beaconSetting.getColor(), buffer);
                }
                final El2pConfiguration.LEDSetting ledSetting = rackAccessControl.getLedSetting();
                if (ledSetting != null) {
                    String subtype = "Status LED Settings";
                    add(rac, subtype, "Color", Utils.LED_COLORS, ledSetting.getColor(), buffer);
                }
            }
            if (!buffer.isEmpty()) {
                addComment("RackAccessControl", buffer);
                flushBuffer(writer, buffer);
            }
        }
    }

    /**
     * Writes network settings in two flushed blocks. SSH, NTP, date and time, timezone and web
     * access rows go under the NetworkConfiguration label. Syslog, IEEE 802.1X and DNS rows are
     * flushed afterwards without a label, so they follow the first block directly.
     */
    private void processNetwork(final El2pConfiguration config,
                                final List<String> writer,
                                final List<String> buffer) {

        final El2pConfiguration.Network network = config.getNetwork();
        if (network != null) {
            final El2pConfiguration.SshConfig sshConfig = network.getSshConfig();
            String n = "Network";
            if (sshConfig != null) {
                add(n, "SSH", "Enable", sshConfig.getSshAccess(), buffer);
                // The SSH port uses a five-argument overload, so its hint comes from the value
                // type rather than being given.
                add(n, "SSH", "Port", sshConfig.getSshPort(), buffer);
            }
            final El2pConfiguration.Ntp ntp = network.getNtp();
            if (ntp != null) {
                add(n, "NTP", "Enable", ntp.getEnable(), buffer);
                add(n, "NTP", "Primary Server", STR, ntp.getPrimaryServer(), buffer);
                add(n, "NTP", "Secondary Server", STR, ntp.getSecondaryServer(), buffer);
            }
            final El2pConfiguration.DateTime dateTime = network.getDateTime();
            if (dateTime != null) {
                // Date and time hints state the expected text format, but the values are not
                // checked against it.
                add(n, "DateTime", "Date", "String - YYYY-MM-DD", dateTime.getDate(), buffer);
                add(n, "DateTime", "Time", "String - HH:MM:SS", dateTime.getTime(), buffer);
            }
            final El2pConfiguration.Timezone timezone = network.getTimezone();
            if (timezone != null) {
                add(n, "Timezone", "Timezone", STR, timezone.getTimezone(), buffer);
                add(n, "Timezone", "Custom Timezone", STR, timezone.getCustomTimezone(), buffer);
            }

            String wa = "Web Access";
            final El2pConfiguration.WebAccessConfiguration webAccess = network.getWebAccessConfiguration();
            if (webAccess != null) {
                add(n, wa, "SSL Certificate", STR, webAccess.getHttpsCertificate(), buffer);
                add(n, wa, "SSL Certificate Key", STR, webAccess.getHttpsPrivateKey(), buffer);
                add(n, wa, "Private Key Password", STR, webAccess.getHttpsPrivKeyPass(), buffer);
            }
            // Flushing here fixes the end of the labelled block; rows added after this point are
            // not covered by the NetworkConfiguration label.
            if (!buffer.isEmpty()) {
                addComment("NetworkConfiguration", buffer);
                flushBuffer(writer, buffer);
            }
            String sl = "Syslog";
            final El2pConfiguration.SysLogConfiguration syslog = network.getSysLogConfiguration();
            if (syslog != null) {
                add(n, sl, "Enable", syslog.getEnable(), buffer);
                add(n, sl, "IP Address", STR, syslog.getServerAddress(), buffer);
                add(n, sl, "Port", syslog.getServerPort(), buffer);
                add(n, sl, "Protocol", Utils.SYSLOG_PROTOCOLS, syslog.getProtocol(), buffer);
                add(n, sl, "Network Protocol", Utils.SYSLOG_NETWORK_PROTOCOLS, syslog.getNetworkProtocol(), buffer);
                // The six severity rows share the SEVERITY_ALERT_TYPES hint list.
                add(n, sl, "Severity Alert", Utils.SEVERITY_ALERT_TYPES, syslog.getSeverityAlert(), buffer);
                add(n, sl, "Severity Critical", Utils.SEVERITY_ALERT_TYPES, syslog.getSeverityCritical(), buffer);
                add(n, sl, "Severity Error", Utils.SEVERITY_ALERT_TYPES, syslog.getSeverityError(), buffer);
                add(n, sl, "Severity Warning", Utils.SEVERITY_ALERT_TYPES, syslog.getSeverityWarning(), buffer);
                add(n, sl, "Severity Notice", Utils.SEVERITY_ALERT_TYPES, syslog.getSeverityNotice(), buffer);
                add(n, sl, "Severity Informational", Utils.SEVERITY_ALERT_TYPES, syslog.getSeverityInformational(), buffer);
                add(n, sl, "Facility", Utils.SYSLOG_FACILITIES, syslog.getFacility(), buffer);
                add(n, sl, "Client Certificate", STR, syslog.getClientCertificate(), buffer);
                add(n, sl, "Client Private Key", STR, syslog.getClientPrivateKey(), buffer);
                add(n, sl, "Client Private Key Password", STR, syslog.getClientPrivKeyPass(), buffer);
                add(n, sl, "Provide Client Certificate", syslog.getProvideClientCert(), buffer);
                add(n, sl, "Server Certificate", STR, syslog.getServerCertificate(), buffer);
                add(n, sl, "Verify Server Certificate", syslog.getVerifyServerCert(), buffer);
            }

            final El2pConfiguration.IEEE8021xIF1Configuration ieee8021XIF1Configuration = network.getIeee8021XIF1Configuration();
            if (ieee8021XIF1Configuration != null) {
                add(n, "IEEE8021xIF1", "Enable", ieee8021XIF1Configuration.getEnable(), buffer);
                add(n, "IEEE8021xIF1", "EAP Type", Utils.EAP_TYPES, ieee8021XIF1Configuration.getEapType(), buffer);
                add(n, "IEEE8021xIF1", "Server Certificate", STR, ieee8021XIF1Configuration.getServerCertificate(), buffer);
                add(n, "IEEE8021xIF1", "Verify Server Certificate", ieee8021XIF1Configuration.getVerifyCert(), buffer);
                add(n, "IEEE8021xIF1", "Allow Invalid Certificate Date", ieee8021XIF1Configuration.getAllowCertificateInvalidDate(), buffer);
                add(n, "IEEE8021xIF1", "Allow Unset Clock", ieee8021XIF1Configuration.getAllowUnsetClock(), buffer);
                add(n, "IEEE8021xIF1", "Outer Identity", STR, ieee8021XIF1Configuration.getOuterIdentity(), buffer);
                add(n, "IEEE8021xIF1", "Client Certificate", STR, ieee8021XIF1Configuration.getClientCertificate(), buffer);
                add(n, "IEEE8021xIF1", "Client Private Key", STR, ieee8021XIF1Configuration.getClientPrivateKey(), buffer);
                add(n, "IEEE8021xIF1", "Client Private Key Password", STR, ieee8021XIF1Configuration.getClientPrivKeyPass(), buffer);
                add(n, "IEEE8021xIF1", "User Name", STR, ieee8021XIF1Configuration.getUserName(), buffer);
                add(n, "IEEE8021xIF1", "Password", STR, ieee8021XIF1Configuration.getPassword(), buffer);
            }
            final El2pConfiguration.DNSConfiguration dnsConfiguration = network.getDnsConfiguration();
            if (dnsConfiguration != null) {
                add(n, "DNS", "Server One", STR, dnsConfiguration.getDnsServerOne(), buffer);
                add(n, "DNS", "Server Two", STR, dnsConfiguration.getDnsServerTwo(), buffer);
                add(n, "DNS", "Domain Name", STR, dnsConfiguration.getDomainName(), buffer);
                add(n, "DNS", "Host Name", STR, dnsConfiguration.getHostName(), buffer);
            }

            // No label is added here, and this check only skips an empty flush.
            if (!buffer.isEmpty()) {
                flushBuffer(writer, buffer);
            }
        }
    }

    /**
     * Writes up to four groups in order: daisy chain link settings under DeviceRole, system
     * information and region under SystemManagement, screen settings without a label, and per-PDU
     * rack location and power panel rows without a label. The PDU part depends only on the power
     * strip, so it runs even when the system management object is null.
     */
    private void processSystemManagement(final El2pConfiguration config,
                                         final List<String> writer,
                                         final List<String> buffer) {

        final El2pConfiguration.SystemManagement systemManagement = config.getSystemManagement();
        final String sm = "System Management";
        if (systemManagement != null) {
            final El2pConfiguration.LinkedConfiguration lc = systemManagement.getLinkedConfiguration();
            if (lc != null) {
                // Link rows use the Daisy Chain type rather than System Management.
                add("Daisy Chain", "Link Configuration", "Mode", Utils.LINK_MODES, lc.getMode(), buffer);
                add("Daisy Chain", "Link Configuration", "Role", Utils.LINK_ROLES, lc.getRole(), buffer);
            }
            if (!buffer.isEmpty()) {
                addComment("DeviceRole", buffer);
                flushBuffer(writer, buffer);
            }
            final El2pConfiguration.SystemInformation si = systemManagement.getSystemInformation();
            // System information and region rows are placed in the buffer together and share the
            // SystemManagement label below.
            final El2pConfiguration.RegionConfiguration rc = systemManagement.getRegionConfiguration();
            if (si != null) {
                String systemInfo = "System Information";
                add(sm, systemInfo, "System Name", STR, si.getSystemName(), buffer);
                add(sm, systemInfo, "Contact Name", STR, si.getContactName(), buffer);
                add(sm, systemInfo, "Contact Email", STR, si.getContactEmail(), buffer);
                add(sm, systemInfo, "Contact Phone", STR, si.getContactPhone(), buffer);
                add(sm, systemInfo, "Contact Location", STR, si.getContactLocation(), buffer);
            }
            if (rc != null) {
                add(sm, "Region Configuration", "Region", Utils.REGIONS, rc.getRegion(), buffer);
            }
            if (!buffer.isEmpty()) {
                addComment("SystemManagement", buffer);
                flushBuffer(writer, buffer);
            }
            final El2pConfiguration.LCDConfiguration lcdConfiguration = systemManagement.getLcdConfiguration();
            if (lcdConfiguration != null) {
                String screenConfiguration = "Screen Configuration";
                add(sm, screenConfiguration, "Rotate", Utils.ROTATE_TYPES, lcdConfiguration.getRotate(), buffer);
                add(sm, screenConfiguration, "Saver Mode", Utils.SAVER_MODE_TYPES, lcdConfiguration.getSaverMode(), buffer);
                add(sm, screenConfiguration, "Sleep Mode", Utils.SLEEP_MODE_TYPES, lcdConfiguration.getSleepMode(), buffer);
                add(sm, screenConfiguration, "Language", Utils.LANGUAGE_TYPES, lcdConfiguration.getLanguage(), buffer);
                add(sm, screenConfiguration, "Locate", Utils.LOCATE_TYPES, lcdConfiguration.getLocate(), buffer);
                add(sm, screenConfiguration, "Locate Color", Utils.LOCATE_COLORS, lcdConfiguration.getLocateColor(), buffer);
                add(sm, screenConfiguration, "USB Port Enable", lcdConfiguration.getUsbScreen(), buffer);

                // Flushed without a label, so the screen rows follow the SystemManagement block
                // directly.
                flushBuffer(writer, buffer);
            }
        }
        final El2pConfiguration.PowerStrip powerStrip = config.getPowerStrip();
        if (powerStrip != null) {
            final ArrayList<El2pConfiguration.Pdu> pdus = powerStrip.getPdus();
            if (pdus != null) {
                IntStream.rangeClosed(1, pdus.size()).forEach(i -> {
                    El2pConfiguration.Pdu pdu = pdus.get(i - 1);
                    El2pConfiguration.RackLocation rackLocation = pdu.getRackLocation();
                    if (rackLocation != null) {
                        // Rack location rows are written only when a location exists. The power
                        // panel rows below are added for every PDU, each skipped only when its own
                        // value is null.
                        String subtype = "PDU %s Rack Location".formatted(pdu.getIndex());
                        add(sm, subtype, "Room Name", STR, rackLocation.getRoomName(), buffer);
                        add(sm, subtype, "Row Name", STR, rackLocation.getRowName(), buffer);
                        add(sm, subtype, "Row Position", STR, rackLocation.getRowPosition(), buffer);
                        add(sm, subtype, "Rack Name", STR, rackLocation.getRackName(), buffer);
                        add(sm, subtype, "Rack ID", "Integer", rackLocation.getRackID(), buffer);
                        add(sm, subtype, "Rack Height", "Integer", rackLocation.getRackHeight(), buffer);
                    }
                    final String subtype = "PDU %s Power Panel".formatted(pdu.getIndex());
                    add(sm, subtype, "Name", STR, pdu.getPowerPanelName(), buffer);
                    add(sm, subtype, "Core Location", STR, pdu.getCoreLocation(), buffer);
                    add(sm, subtype, "RU Position", "Integer", pdu.getCoreUnitPosition(), buffer);
                });
                // The PDU rows get no label and are flushed together after the loop.
                flushBuffer(writer, buffer);
            }
        }
    }


    /**
     * Puts "###" plus the header in front of everything currently in the buffer. It therefore must
     * be called after a section's rows are collected and before they are flushed. add(0, …)
     * puts it first. The header itself is not escaped.
     */
    private void addComment(final String header,
                            final List<String> buffer) {
        buffer.add(0, "###" + header);
    }

    /**
     * Overload for values with a fixed set of allowed strings. It joins the allowed values into
     * the hint and delegates to the String overload. The null check comes before the join, so no
     * hint is built for a skipped value. For allowed values A and B the hint column reads A | B.
     */
    private void add(final String type,
                     final String subtype,
                     final String attribute,
                     final List<String> hints,
                     final String value,
                     final List<String> buffer) {
        if (value == null) {
            return;
        }
        add(type, subtype, attribute, suggestHint(hints), value, buffer);
    }

    /**
     * StringUtils.join places the separator only between elements, so a one-element list gives
     * that element alone.
     */
    private String suggestHint(final List<String> hints) {
        return StringUtils.join(hints, " | ");
    }

    /**
     * Main String overload. The value is wrapped in double quotes only when it contains a comma or
     * a double quote, and inner quotes are doubled first, so a,"b" becomes "a,""b""". The type,
     * subtype, attribute and hint columns are joined as given. The trailing empty element gives
     * every row a final comma, so each row has six fields.
     */
    private void add(final String type,
                     final String subtype,
                     final String attribute,
                     final String hint,
                     final String value,
                     final List<String> buffer) {
        if (value == null) {
            return;
        }
        // A value with neither character, such as host1, is written bare.
        final boolean needQuotes = StringUtils.containsAny(value, ',', '\"');
        final var escaped = value.replace("\"", "\"\"");
        buffer.add(
                StringUtils.joinWith(",", type, subtype, attribute, hint, needQuotes ? "\"" + escaped + "\"" : escaped, ""));
    }

    /**
     * Integer overload without a hint argument, so the hint column always reads Integer. add with
     * type T, subtype S, attribute A and value 5 gives T,S,A,Integer,5, including the trailing
     * comma.
     */
    private void add(final String type,
                     final String subtype,
                     final String attribute,
                     final Integer value,
                     final List<String> buffer) {
        if (value == null) {
            return;
        }
        buffer.add(StringUtils.joinWith(",", type, subtype, attribute, "Integer", value, ""));
    }

    /**
     * Boolean overload. The hint lists the CHECKED values from Utils, and the value becomes
     * Checked - Yes or Checked - No, so true ends a row with Checked - Yes,. The null check must
     * stay before yesNo, which unboxes the value.
     */
    private void add(final String type,
                     final String subtype,
                     final String attribute,
                     final Boolean value,
                     final List<String> buffer) {
        if (value == null) {
            return;
        }
        final String yesNo = yesNo(value);
        buffer.add(
                StringUtils.joinWith(",", type, subtype, attribute, suggestHint(Utils.CHECKED), yesNo, ""));

    }

    /**
     * Integer overload with a caller-supplied hint, used to attach a unit. A value of 12 with the
     * hint Integer - Watts ends the row with Integer - Watts,12,.
     */
    private void add(final String type,
                     final String subtype,
                     final String attribute,
                     final String hint,
                     final Integer value,
                     final List<String> buffer) {
        if (value == null) {
            return;
        }
        buffer.add(
                StringUtils.joinWith(",", type, subtype, attribute, hint, value, ""));
    }

    /**
     * Unboxes b, so a null argument would throw. The Boolean add overload is the only caller and
     * checks for null first.
     */
    private static String yesNo(Boolean b) {
        return b ? "Checked - Yes" : "Checked - No";
    }

    /**
     * Moves all buffered rows to the end of the output in their current order, with the label
     * first if one was prepended, and leaves the buffer empty for the next section.
     */
    private void flushBuffer(final List<String> writer,
                             final List<String> buffer) {
        writer.addAll(buffer);
        buffer.clear();
    }
}
