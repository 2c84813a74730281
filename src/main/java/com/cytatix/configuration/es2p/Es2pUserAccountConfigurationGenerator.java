/*
 * Turns the configured user list into ordered add, update and delete account payloads for the
 * device. generate indexes the device accounts by lower-cased username and walks the configured
 * users once, validating each one and collecting all errors. A user whose name exists on the
 * device goes to buildUpdate, any other user to buildAdd, and any error throws before deletes are
 * computed, so an invalid list yields no payloads. Device accounts whose names were not configured
 * become deletes unless their access level is Administrator, and the result is deletes, then adds,
 * then updates.
 */
package com.cytatix.configuration.es2p;

import com.cytatix.drivers.Es2pDriver;
import com.cytatix.model.configuration.es2p.Es2pConfiguration;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the ES2P user-account reconciliation payloads from configuration.
 *
 * <h2>Semantics: FULL RECONCILIATION</h2>
 * {@code userManagement.users} in the configuration is the COMPLETE desired
 * account list. The generator diffs it against the device's current accounts
 * (username matching case-insensitively):
 * <ul>
 *   <li>configured account missing on the device &rarr; {@code add} (username,
 *       password, accessLevel required);</li>
 *   <li>configured account present on the device &rarr; {@code update} with
 *       password + confirmPassword; the password must meet the password
 *       policy;</li>
 *   <li>device account absent from the configuration &rarr; {@code delete},
 *       EXCEPT an account whose access level is "Administrator": the generator
 *       never emits {@code delete} for an administrator.</li>
 * </ul>
 * Payloads are emitted in send order: deletes first, then adds, then updates.
 * Usernames pass through verbatim.
 */
public class Es2pUserAccountConfigurationGenerator {
    private static final Logger LOG = LoggerFactory.getLogger(Es2pUserAccountConfigurationGenerator.class);

    /** Protocol floor for user-account payloads. */
    public static final String MIN_FIRMWARE_VERSION = "1.13.11";

    /**
     * Values written into the payload's action field. Add carries the username, password and
     * numeric access level; update carries the username, password and confirmPassword; delete
     * carries only the username.
     */
    static final String ACTION_ADD = "add";
    static final String ACTION_DELETE = "delete";
    static final String ACTION_UPDATE = "update";

    /**
     * Shared by meetsPasswordPolicy and the policy error message, so changing it updates both.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;

    /**
     * Serves as the access-level key with code 0 and as the label that exempts a device account
     * from deletion, compared ignoring case there.
     */
    private static final String ADMINISTRATOR = "Administrator";

    /** accessLevel label -> integer code. */
    private static final Map<String, Integer> ACCESS_LEVELS = Map.of(
            ADMINISTRATOR, 0,
            "Super-User", 1,
            "Read-Only", 2);

    /**
     * Reconcile the device's user accounts to {@code configuration.userManagement.users}
     * (an absent or empty list means "manage nothing" and yields no payloads).
     *
     * @param configuration ES2P configuration document
     * @param currentUsers  current device accounts; null means none
     * @return payloads in send order: deletes, then adds, then updates
     * @throws ConfigurationValidationException when the desired state violates
     *         a user validation rule
     */
    public List<Es2pConfigPayload> generate(Es2pConfiguration configuration, List<Es2pDriver.Es2pUser> currentUsers) {
        // A missing userManagement, or a null or empty user list, returns no payloads and leaves
        // every device account in place, including accounts that are not listed.
        Es2pConfiguration.UserManagement userManagement = configuration.getUserManagement();
        if (userManagement == null || userManagement.getUsers() == null || userManagement.getUsers().isEmpty()) {
            LOG.info("No user accounts found in ES2P configuration, skipping user management");
            return new ArrayList<>();
        }

        // Null current users count as none, so every valid configured user becomes an add and no
        // deletes are produced.
        List<Es2pDriver.Es2pUser> deviceUsers = currentUsers == null ? List.of() : currentUsers;
        Map<String, Es2pDriver.Es2pUser> deviceByName = new LinkedHashMap<>();
        for (Es2pDriver.Es2pUser u : deviceUsers) {
            if (u.getUsername() != null) {
                // Keys are lower-cased so configured names match device names regardless of case;
                // two device accounts differing only in case collapse to the later one here.
                deviceByName.put(u.getUsername().toLowerCase(), u);
            }
        }

        // Phase 1: validate; build adds and updates.
        List<String> errors = new ArrayList<>();
        List<Es2pConfigPayload> adds = new ArrayList<>();
        List<Es2pConfigPayload> updates = new ArrayList<>();
        // Lower-cased names of configured users that passed the blank and duplicate checks; the
        // set drives both duplicate detection and the delete phase.
        Set<String> requested = new LinkedHashSet<>();
        List<Es2pConfiguration.UserAccount> users = userManagement.getUsers();
        for (int i = 0; i < users.size(); i++) {
            Es2pConfiguration.UserAccount user = users.get(i);
            String where = "users[%d]".formatted(i);
            if (user == null) {
                errors.add("%s is null".formatted(where));
                continue;
            }
            if (isBlank(user.getUsername())) {
                errors.add("%s username is required".formatted(where));
                continue;
            }
            String key = user.getUsername().toLowerCase();
            // Duplicates are detected ignoring case; for example, Ops followed by ops reports the
            // second entry.
            if (!requested.add(key)) {
                errors.add("%s username '%s' is duplicated".formatted(where, user.getUsername()));
                continue;
            }
            // A blank password is recorded, but processing continues, so access-level and
            // complexity problems for the same user are still reported in the same exception.
            if (isBlank(user.getPassword())) {
                errors.add("%s password is required".formatted(where));
            }
            if (deviceByName.containsKey(key)) {
                // Existing account: update the password.
                validatePasswordComplexity(where, user.getPassword(), errors);
                Es2pConfigPayload payload = buildUpdate(user);
                // buildUpdate returns null only for a blank password, which was already recorded
                // above, so the exception below follows.
                if (payload != null) {
                    updates.add(payload);
                }
            } else {
                // New account: add.
                Es2pConfigPayload payload = buildAdd(where, user, errors);
                if (payload != null) {
                    adds.add(payload);
                }
            }
        }
        // Throwing before the delete phase means no account is deleted when any configured entry
        // is invalid.
        if (!errors.isEmpty()) {
            throw new ConfigurationValidationException("Invalid ES2P user account configuration", errors);
        }

        // Phase 2: deletes - device accounts absent from the configuration,
        // except administrators.
        List<Es2pConfigPayload> deletes = new ArrayList<>();
        for (Es2pDriver.Es2pUser deviceUser : deviceUsers) {
            String username = deviceUser.getUsername();
            // The delete payload uses the device's own spelling of the username, not the
            // lower-cased key.
            if (username != null && !requested.contains(username.toLowerCase())) {
                // The administrator check ignores case, so an access level of administrator is
                // kept as well.
                if (ADMINISTRATOR.equalsIgnoreCase(deviceUser.getAccessLevel())) {
                    LOG.info("Keeping ES2P {} account '{}' (administrators are never deleted)", ADMINISTRATOR, username);
                    continue;
                }
                deletes.add(buildDelete(username));
            }
        }

        // Deletes come first, then adds, then updates, as the documented send order requires.
        List<Es2pConfigPayload> payloads = new ArrayList<>();
        payloads.addAll(deletes);
        payloads.addAll(adds);
        payloads.addAll(updates);
        return payloads;
    }

    private Es2pConfigPayload buildAdd(String where, Es2pConfiguration.UserAccount user, List<String> errors) {
        // The access level is mapped before the password is checked, so an invalid level is
        // reported even when the password is also blank.
        Integer accessLevel = mapAccessLevel(where, user.getAccessLevel(), errors);
        // Adds are sent with the configured password as-is; no complexity check.
        if (isBlank(user.getPassword()) || accessLevel == null) {
            return null; // validation errors already recorded
        }
        // The access level goes out as its integer code: Administrator 0, Super-User 1, Read-Only
        // 2.
        return Es2pConfigPayload.builder()
                .users(Es2pConfigPayload.Users.builder()
                        .action(ACTION_ADD)
                        .username(user.getUsername())
                        .password(user.getPassword())
                        .accessLevel(accessLevel)
                        .build())
                .build();
    }

    /** An update is sent only when a password is configured. */
    private Es2pConfigPayload buildUpdate(Es2pConfiguration.UserAccount user) {
        if (isBlank(user.getPassword())) {
            return null;
        }
        // confirmPassword is filled with the same configured password.
        return Es2pConfigPayload.builder()
                .users(Es2pConfigPayload.Users.builder()
                        .action(ACTION_UPDATE)
                        .username(user.getUsername())
                        .password(user.getPassword())
                        .confirmPassword(user.getPassword())
                        .build())
                .build();
    }

    /**
     * A delete carries only the username, with no password or access level.
     */
    private Es2pConfigPayload buildDelete(String username) {
        return Es2pConfigPayload.builder()
                .users(Es2pConfigPayload.Users.builder()
                        .action(ACTION_DELETE)
                        .username(username)
                        .build())
                .build();
    }

    private Integer mapAccessLevel(String where, String accessLevel, List<String> errors) {
        if (isBlank(accessLevel)) {
            errors.add("%s accessLevel is required for a new user".formatted(where));
            return null;
        }
        // The label is trimmed, then looked up case-sensitively; for example, " Read-Only " maps
        // to 2, while read-only is reported as invalid.
        Integer code = ACCESS_LEVELS.get(accessLevel.trim());
        if (code == null) {
            errors.add("%s accessLevel '%s' is invalid; expected Administrator, Super-User, or Read-Only"
                    .formatted(where, accessLevel));
        }
        return code;
    }

    /** Checks a non-blank password against the password policy. */
    private void validatePasswordComplexity(String where, String password, List<String> errors) {
        if (isBlank(password)) {
            return; // "required" is reported once by the caller
        }
        if (!meetsPasswordPolicy(password)) {
            errors.add("%s password must be at least %d characters and contain at least one digit, one uppercase letter, one lowercase letter, and one special character"
                    .formatted(where, MIN_PASSWORD_LENGTH));
        }
    }

    /**
     * Length is checked first; the loop then sets a flag for each character class found.
     */
    private static boolean meetsPasswordPolicy(String password) {
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return false;
        }
        boolean digit = false;
        boolean upper = false;
        boolean lower = false;
        boolean special = false;
        // Each character counts toward the first class it fits; special means neither a digit nor
        // a letter, so ! or a space qualifies. Example: Passw0rd! passes, while Password1 fails
        // for lack of a special character. A letter that is neither upper- nor lowercase counts
        // toward no class.
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isDigit(c)) {
                digit = true;
            } else if (Character.isUpperCase(c)) {
                upper = true;
            } else if (Character.isLowerCase(c)) {
                lower = true;
            } else if (!Character.isLetter(c)) {
                special = true;
            }
        }
        return digit && upper && lower && special;
    }

    /**
     * Whitespace-only strings count as blank, so a username or password of spaces is reported as
     * required.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
