/*
 * Turns the user-accounts section of a request into device configuration entries. Roles are
 * rebuilt into exactly maxRoles slots, with unused slots filled with defaults. Users overwrite the
 * device's existing user slots in place, and the admin slot only ever receives a new password. The
 * two RADIUS servers, session management and password policy are each rebuilt when present; a null
 * section leaves that part of the device config unchanged.
 */
package com.cytatix.configuration.ups;

import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.ups.config.ConfigPasswordPolicy;
import com.cytatix.model.sunrise.config.ConfigRadius;
import com.cytatix.model.sunrise.config.ConfigRole;
import com.cytatix.model.sunrise.config.ConfigSessionManagement;
import com.cytatix.model.sunrise.config.ConfigUser;
import com.cytatix.model.ups.config.UpsConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UserAccountsConfigurationGenerator extends ConfigurationGenerator {
    /**
     * Supplies the role and user slot counts that fix the size of those lists.
     */
    private final UpsProperties upsProperties;

    public UserAccountsConfigurationGenerator(UpsConfig upsConfig, UpsConfiguration configRequest, UpsProperties upsProperties) {
        super(upsConfig, configRequest);
        this.upsProperties = upsProperties;
    }

    @Override
    public void generateConfiguration() {
        UpsConfiguration configRequest = getConfigRequest();

        UpsConfiguration.UserAccounts userAccounts = configRequest.getUserAccounts();
        if (userAccounts == null) {
            return;
        }

        UpsConfig deviceConfig = getDeviceConfig();

        List<UpsConfiguration.Role> roles = userAccounts.getRoles();
        if (roles != null) {
            List<ConfigRole> configRoles = new ArrayList<>();
            int maxRoles = upsProperties.getMaxRoles();
            // Produces exactly maxRoles entries. For example, with maxRoles 4 and 2 request roles,
            // slots 0 and 1 come from the request, while slots 2 and 3 are disabled with an empty
            // name and role "Viewer". Request roles beyond maxRoles are dropped.
            for (int i = 0; i < maxRoles; ++i) {
                UpsConfiguration.Role r = roles.size() > i ? roles.get(i) : null;
                ConfigRole configRole = ConfigRole.builder()
                        .enable(r == null ? "0" : Utils.booleanToBitValue(r.getEnabled()))
                        .roleName(r == null ? "" : r.getName())
                        .description(r == null ? "" : r.getDescr())
                        .role(r == null ? "Viewer" : r.getRole())
                        .build();
                configRoles.add(configRole);
            }

            deviceConfig.setConfigRoles(configRoles);
        }

        List<UpsConfiguration.User> requestUsers = userAccounts.getUsers();
        if (requestUsers != null) {
            List<ConfigUser> configUsers = configureUsers(requestUsers);
            deviceConfig.setConfigUsers(configUsers);
        }

        UpsConfiguration.Radius r1 = userAccounts.getRadius1();
        if (r1 != null) {
            // RADIUS 1 and RADIUS 2 are built independently, and a null port stays null rather
            // than becoming text.
            ConfigRadius radiusConfig = ConfigRadius.builder()
                    .enable(Utils.booleanToBitValue(r1.getEnable()))
                    .server(r1.getServer())
                    .port(r1.getPort() == null ? null : String.valueOf(r1.getPort()))
                    .msgAuthAllReq(Utils.booleanToBitValue(r1.getMsgAuthAllReq()))
                    .authType(r1.getAuthType())
                    .secret(r1.getSecret())
                    .build();
            deviceConfig.setConfigRadius1(radiusConfig);
        }

        UpsConfiguration.Radius r2 = userAccounts.getRadius2();
        if (r2 != null) {
            ConfigRadius radiusConfig = ConfigRadius.builder()
                    .enable(Utils.booleanToBitValue(r2.getEnable()))
                    .server(r2.getServer())
                    .port(r2.getPort() == null ? null : String.valueOf(r2.getPort()))
                    .msgAuthAllReq(Utils.booleanToBitValue(r2.getMsgAuthAllReq()))
                    .authType(r2.getAuthType())
                    .secret(r2.getSecret())
                    .build();
            deviceConfig.setConfigRadius2(radiusConfig);
        }

        UpsConfiguration.SessionManagement sm = userAccounts.getSessionManagement();
        if (sm != null) {
            ConfigSessionManagement sessionManagementConfig = ConfigSessionManagement.builder()
                    .signInRetriesLimited(Utils.booleanToBitValue(sm.getSignInRetriesLimited()))
                    .numRetries(sm.getNumRetries() == null ? null : String.valueOf(sm.getNumRetries()))
                    .sessionTimeoutValue(sm.getSessionTimeoutValue())
                    .lockoutTime(sm.getLockoutTime())
                    .build();
            deviceConfig.setConfigSessionManagement(sessionManagementConfig);
        }

        UpsConfiguration.PasswordPolicy pp = userAccounts.getPasswordPolicy();
        if (pp != null) {
            ConfigPasswordPolicy passwordPolicyConfig = ConfigPasswordPolicy.builder()
                    .minLength(pp.getMinLength() == null ? null : String.valueOf(pp.getMinLength()))
                    .mustBeComplex(Utils.booleanToBitValue(pp.getMustBeComplex()))
                    .build();
            deviceConfig.setConfigPasswordPolicy(passwordPolicyConfig);
        }

    }

    /**
     * The device's existing user list is edited in place. It must hold at least maxUsers entries,
     * since get(i) is called for every index, and each entry needs a non-null user name for the
     * admin lookup.
     */
    private List<ConfigUser> configureUsers(List<UpsConfiguration.User> requestUsers) {
        List<ConfigUser> configUsers = getDeviceConfig().getConfigUsers();

        Optional<ConfigUser> configAdminOpt = configUsers.stream()
                .filter(cu -> cu.getUserName().equalsIgnoreCase("admin"))
                .findFirst();

        boolean configAdminExists = configAdminOpt.isPresent();

        // Only the admin password is copied from the first request user named admin, ignoring
        // case; no other admin field changes.
        if (configAdminExists) {
            requestUsers.stream()
                    .filter(ru -> ru.getUsername() != null && ru.getUsername().equalsIgnoreCase("admin"))
                    .findFirst()
                    .ifPresent(requestUser -> configAdminOpt.get().setPassword(requestUser.getPassword()));
        }

        int maxUsers = upsProperties.getMaxUsers();

        Iterator<UpsConfiguration.User> userListIterator = requestUsers.iterator();
        for (int i = 0; i < maxUsers; ++i) {

            ConfigUser configUser = configUsers.get(i);

            //  do not touch the admin config
            if ("admin".equalsIgnoreCase(configUser.getUserName())) {
                continue;
            }

            // Request users are used in order, one per non-admin slot, and any left over once the
            // slots run out are ignored.
            UpsConfiguration.User user = userListIterator.hasNext() ? userListIterator.next() : null;

            // The request's admin entry was already handled above, so it is passed over here. When
            // the device has no admin slot, a request user named admin fills an ordinary slot like
            // any other user.
            if (configAdminExists && user != null && "admin".equalsIgnoreCase(user.getUsername())) {
                user = userListIterator.hasNext() ? userListIterator.next() : null;
            }

            // Example with maxUsers 3, device slots [admin, u1, u2] and request [admin, bob]. Slot
            // 0 is skipped, slot 1 skips the request admin and takes bob, and slot 2 runs out of
            // users and is reset. A reset slot keeps its previous password.
            if (user == null) {
                // set default values
                configUser.setEnable("0");
                configUser.setUserName("");
                configUser.setRole("Viewer");
                configUser.setMustChangePasswordAtNextLogin("0");

            } else {
                configUser.setUserName(user.getUsername());
                configUser.setRole(user.getRole());
                configUser.setEnable(Utils.booleanToBitValue(user.getEnabled()));
                configUser.setMustChangePasswordAtNextLogin(Utils.booleanToBitValue(user.getMustChangePasswordAtNextLogin()));
                configUser.setPassword(user.getPassword());
            }
        }

        return configUsers;
    }

}
