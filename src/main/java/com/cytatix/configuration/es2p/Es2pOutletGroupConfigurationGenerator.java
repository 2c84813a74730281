/*
 * Turns a configured outlet-group list into the ordered payloads that make the device's group
 * table match it. generate validates every configured group, collecting all errors and throwing
 * them together, and normalizeMembership reduces each group to a sorted pdu-to-outlets map.
 * normalizeDeviceGroups brings the device's current groups into the same shape, so plain map
 * equality decides whether a group is already in sync. The diff then queues deletes, built by
 * buildDelete, and sets, built by buildSet, and returns the deletes ahead of the sets. The class
 * holds no mutable state.
 */
package com.cytatix.configuration.es2p;

import com.cytatix.drivers.Es2pDriver;
import com.cytatix.model.configuration.es2p.Es2pConfiguration;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the ES2P outlet-group reconciliation payloads from configuration.
 *
 * <h2>Semantics: FULL RECONCILIATION</h2>
 * {@code outletGroups} in the configuration is the COMPLETE desired state of
 * the device's group table. The generator diffs it against the device's current
 * groups group-by-group:
 * <ul>
 *   <li>a configured group whose membership does not match the device (different
 *       PDUs, or different outlets on a PDU) is (re)installed with one
 *       {@code action=set} payload;</li>
 *   <li>a configured group already matching the device is left untouched;</li>
 *   <li>a non-empty device group absent from the configuration is deleted;</li>
 *   <li>a configured empty group deletes a non-empty device group and is
 *       treated as in-sync with an already-empty one.</li>
 * </ul>
 * A {@code set} payload carries one group and all of its PDUs.
 *
 * <h2>Validation rules</h2>
 * <ul>
 *   <li>group numbers must lie in {@value #MIN_GROUP}-{@value #MAX_GROUP} and be unique;</li>
 *   <li>at most {@value #MAX_PDUS_PER_GROUP} PDUs per group, each unique and {@code >= 0};</li>
 *   <li>outlets must be {@code >= 1}; duplicate outlets within a PDU entry are collapsed.</li>
 * </ul>
 */
public class Es2pOutletGroupConfigurationGenerator {
    private static final Logger LOG = LoggerFactory.getLogger(Es2pOutletGroupConfigurationGenerator.class);

    /** Protocol floor for outlet-group payloads. */
    public static final String MIN_FIRMWARE_VERSION = "1.13.12";

    /**
     * Values written into the payload's action field; a set payload also carries the group's PDUs,
     * while a delete carries only the group number.
     */
    static final String ACTION_SET = "set";
    static final String ACTION_DELETE = "delete";

    /**
     * Lower bound of the accepted group numbers; with MAX_GROUP it gives the range 1-10, so group
     * 0 or 11 is reported as out of range in generate.
     */
    private static final int MIN_GROUP = 1;
    /** Highest valid group number. */
    static final int MAX_GROUP = 10;
    /** Maximum number of PDUs per group. */
    static final int MAX_PDUS_PER_GROUP = 4;

    /**
     * Reconcile the device's outlet groups to {@code configuration.outletGroups}
     * (an absent or empty list means "manage nothing" and yields no payloads).
     *
     * @param configuration ES2P configuration document
     * @param currentGroups current device groups; null or empty means the device
     *                      has no groups installed
     * @return payloads in send order: deletes, then sets
     * @throws ConfigurationValidationException when the desired state violates
     *         an outlet group validation rule
     */
    public List<Es2pConfigPayload> generate(Es2pConfiguration configuration, List<Es2pDriver.Es2pOutletGroup> currentGroups) {
        // A null configuration is handled like a missing list: it returns an empty result rather
        // than throwing, and every device group, configured or not, is left in place.
        List<Es2pConfiguration.OutletGroup> requestedGroups = configuration == null
                ? null : configuration.getOutletGroups();
        if (requestedGroups == null || requestedGroups.isEmpty()) {
            LOG.info("No outlet groups found in ES2P configuration, skipping outlet group management");
            return new ArrayList<>();
        }

        // Phase 1: validate + normalize the desired state. TreeMaps keep the
        // output deterministic (groups and PDUs in ascending order).
        List<String> errors = new ArrayList<>();
        // Holds only groups that passed the number checks, keyed by group number, mapping to their
        // normalized membership; the TreeMap makes set payloads come out in ascending group order.
        Map<Integer, TreeMap<Integer, TreeSet<Integer>>> requested = new TreeMap<>();
        // Tracks group numbers already accepted; a repeat is reported under its own index and
        // skipped, so only the first occurrence's membership is normalized.
        Set<Integer> seenGroups = new LinkedHashSet<>();
        for (int i = 0; i < requestedGroups.size(); i++) {
            Es2pConfiguration.OutletGroup group = requestedGroups.get(i);
            // Index-based prefix for error messages, for example outletGroups[2], so every message
            // points at the offending list entry.
            String where = "outletGroups[%d]".formatted(i);
            if (group == null) {
                errors.add("%s is null".formatted(where));
                continue;
            }
            Integer number = group.getGroup();
            if (number == null) {
                errors.add("%s group is required".formatted(where));
                continue;
            }
            if (number < MIN_GROUP || number > MAX_GROUP) {
                errors.add("%s group %d is out of range; must be %d-%d"
                        .formatted(where, number, MIN_GROUP, MAX_GROUP));
                continue;
            }
            if (!seenGroups.add(number)) {
                errors.add("%s group %d is duplicated".formatted(where, number));
                continue;
            }
            // normalizeMembership appends to the same errors list, so PDU and outlet problems from
            // every group end up in one exception.
            requested.put(number, normalizeMembership(where, group.getPdus(), errors));
        }
        // Throwing before the device state is read means an invalid configuration yields no
        // payloads at all, never a partial reconciliation.
        if (!errors.isEmpty()) {
            throw new ConfigurationValidationException("Invalid ES2P outlet group configuration", errors);
        }

        // Phase 2: normalize the device state to the same shape.
        Map<Integer, TreeMap<Integer, TreeSet<Integer>>> device = normalizeDeviceGroups(currentGroups);

        // Phase 3: diff. Deletes are sent before sets.
        List<Es2pConfigPayload> deletes = new ArrayList<>();
        List<Es2pConfigPayload> sets = new ArrayList<>();
        // Device groups missing from the configuration are deleted only when they still hold a PDU
        // with outlets; an already-empty device group needs nothing sent.
        for (Map.Entry<Integer, TreeMap<Integer, TreeSet<Integer>>> deviceGroup : device.entrySet()) {
            int number = deviceGroup.getKey();
            if (!requested.containsKey(number) && !deviceGroup.getValue().isEmpty()) {
                deletes.add(buildDelete(number));
            }
        }
        for (Map.Entry<Integer, TreeMap<Integer, TreeSet<Integer>>> requestedGroup : requested.entrySet()) {
            int number = requestedGroup.getKey();
            TreeMap<Integer, TreeSet<Integer>> desired = requestedGroup.getValue();
            // A group the device does not report compares as an empty map, so any non-empty
            // desired membership for it produces a set.
            TreeMap<Integer, TreeSet<Integer>> current = device.getOrDefault(number, new TreeMap<>());
            // Desired membership is empty when the configured pdus list is null or every PDU entry
            // ended up with no valid outlets.
            if (desired.isEmpty()) {
                // Configured empty slot: ensure the group is absent on the device.
                if (!current.isEmpty()) {
                    deletes.add(buildDelete(number));
                }
                continue;
            }
            // TreeMap and TreeSet equality compares contents, so the order in the configuration or
            // device list does not matter. Example: configured pdu 1 with outlets [3, 1, 3]
            // normalizes to {1=[1, 3]}; a device with {1=[1, 3]} gets no payload, while one with
            // {1=[1, 3], 2=[5]} gets a set that reinstalls the whole group.
            if (!desired.equals(current)) {
                sets.add(buildSet(number, desired));
            }
        }

        // Each group number lands in at most one of the two lists, because the first loop only
        // handles numbers that were not configured; deletes are placed first, as the send order
        // requires.
        List<Es2pConfigPayload> payloads = new ArrayList<>();
        payloads.addAll(deletes);
        payloads.addAll(sets);
        return payloads;
    }

    /** Validate one group's PDU list and normalize it to {@code pdu -> outlets}. */
    private TreeMap<Integer, TreeSet<Integer>> normalizeMembership(String where,
                                                                   List<Es2pConfiguration.OutletGroupPdu> pdus,
                                                                   List<String> errors) {
        // Keyed by PDU id in ascending order; this is the shape the diff in generate compares
        // against the device's membership.
        TreeMap<Integer, TreeSet<Integer>> membership = new TreeMap<>();
        // A null PDU list yields an empty membership, which generate treats as a configured empty
        // group that removes any non-empty device group.
        if (pdus == null) {
            return membership;
        }
        // The count uses the raw list size, null entries included; the loop still runs, so each
        // entry's own problems are reported alongside the count error.
        if (pdus.size() > MAX_PDUS_PER_GROUP) {
            errors.add("%s has %d PDUs; a group may reference at most %d"
                    .formatted(where, pdus.size(), MAX_PDUS_PER_GROUP));
        }
        Set<Integer> seenPdus = new LinkedHashSet<>();
        for (int j = 0; j < pdus.size(); j++) {
            Es2pConfiguration.OutletGroupPdu pdu = pdus.get(j);
            String pduWhere = "%s.pdus[%d]".formatted(where, j);
            if (pdu == null) {
                errors.add("%s is null".formatted(pduWhere));
                continue;
            }
            Integer pduId = pdu.getPdu();
            if (pduId == null) {
                errors.add("%s pdu is required".formatted(pduWhere));
                continue;
            }
            if (pduId < 0) {
                errors.add("%s pdu %d is invalid; must be >= 0".formatted(pduWhere, pduId));
                continue;
            }
            // Duplicate detection is by PDU id, so a second entry for the same id is rejected even
            // if the first entry had no outlets.
            if (!seenPdus.add(pduId)) {
                errors.add("%s pdu %d is duplicated within the group".formatted(pduWhere, pduId));
                continue;
            }
            TreeSet<Integer> outlets = new TreeSet<>();
            if (pdu.getOutlets() != null) {
                for (Integer outlet : pdu.getOutlets()) {
                    if (outlet == null) {
                        errors.add("%s has a null outlet".formatted(pduWhere));
                        continue;
                    }
                    if (outlet < 1) {
                        errors.add("%s outlet %d is invalid; must be >= 1".formatted(pduWhere, outlet));
                        continue;
                    }
                    // Outlets that are null or below 1 are reported and skipped, while repeats
                    // simply merge; for example [2, 2, 5] becomes [2, 5].
                    outlets.add(outlet); // duplicates collapse here
                }
            }
            // A PDU entry left with no outlets is omitted, matching normalizeDeviceGroups, so an
            // empty outlets list never makes the two sides differ.
            if (!outlets.isEmpty()) {
                membership.put(pduId, outlets);
            }
        }
        return membership;
    }

    /** Normalize the device groups to {@code group -> pdu -> outlets}. */
    private Map<Integer, TreeMap<Integer, TreeSet<Integer>>> normalizeDeviceGroups(List<Es2pDriver.Es2pOutletGroup> currentGroups) {
        // Device data is normalized leniently: null groups, PDUs and outlets are skipped without
        // any error, since the device state is not being validated.
        Map<Integer, TreeMap<Integer, TreeSet<Integer>>> device = new TreeMap<>();
        if (currentGroups == null) {
            return device;
        }
        for (Es2pDriver.Es2pOutletGroup group : currentGroups) {
            if (group == null) {
                continue;
            }
            TreeMap<Integer, TreeSet<Integer>> membership = new TreeMap<>();
            if (group.getPdus() != null) {
                for (Es2pDriver.Es2pOutletGroupPdu pdu : group.getPdus()) {
                    if (pdu == null) {
                        continue;
                    }
                    TreeSet<Integer> outlets = new TreeSet<>();
                    if (pdu.getOutlets() != null) {
                        for (Integer outlet : pdu.getOutlets()) {
                            if (outlet != null) {
                                outlets.add(outlet);
                            }
                        }
                    }
                    // Outlet-less PDUs are dropped here by the same rule normalizeMembership uses,
                    // keeping the two maps directly comparable.
                    if (!outlets.isEmpty()) {
                        membership.put(pdu.getPdu(), outlets);
                    }
                }
            }
            // If the device reports the same group number twice, Map.put keeps the later entry's
            // membership.
            device.put(group.getGroup(), membership);
        }
        return device;
    }

    /**
     * Builds one payload carrying the group and all of its PDUs in ascending PDU order; each
     * outlet set is copied into a new list, so the payload holds its own ascending list rather
     * than the TreeSet.
     */
    private Es2pConfigPayload buildSet(int group, TreeMap<Integer, TreeSet<Integer>> membership) {
        List<Es2pConfigPayload.OutletGroupPdu> pdus = new ArrayList<>();
        for (Map.Entry<Integer, TreeSet<Integer>> entry : membership.entrySet()) {
            pdus.add(Es2pConfigPayload.OutletGroupPdu.builder()
                    .pdu(entry.getKey())
                    .outlets(new ArrayList<>(entry.getValue()))
                    .build());
        }
        return Es2pConfigPayload.builder()
                .outletgroups(Es2pConfigPayload.Outletgroups.builder()
                        .action(ACTION_SET)
                        .group(group)
                        .pdus(pdus)
                        .build())
                .build();
    }

    /**
     * Delete payloads carry only the action and the group number, with no PDU list.
     */
    private Es2pConfigPayload buildDelete(int group) {
        return Es2pConfigPayload.builder()
                .outletgroups(Es2pConfigPayload.Outletgroups.builder()
                        .action(ACTION_DELETE)
                        .group(group)
                        .build())
                .build();
    }
}
