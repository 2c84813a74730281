/*
 * Copies the user-account part of an EL2P request onto the device configuration: roles, users,
 * RADIUS, TACACS, session management and password policy. Each section is written only when the
 * request carries it, so absent sections leave the device values as they were. Roles are rebuilt
 * as a fixed-size list of maxRoles slots. Users are written into the device's existing user list
 * in place, which keeps a device admin entry and only updates its password.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigPasswordPolicy;
import com.cytatix.model.sunrise.config.ConfigRadius;
import com.cytatix.model.sunrise.config.ConfigRole;
import com.cytatix.model.sunrise.config.ConfigSessionManagement;
import com.cytatix.model.sunrise.config.ConfigTACACS;
import com.cytatix.model.sunrise.config.ConfigUser;
import com.cytatix.model.sunrise.config.SunriseConfig;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UserAccountsConfigurationGenerator extends ConfigurationGenerator {

    /**
     * Supplies maxRoles and maxUsers, the slot counts used when filling the role and user lists.
     */
    private final El2pProperties el2pProperties;

    public UserAccountsConfigurationGenerator(SunriseConfig sunriseConfig, El2pConfiguration configRequest, El2pProperties el2pProperties) {
        super(sunriseConfig, configRequest);
        this.el2pProperties = el2pProperties;
    }

    @Override
    public void generateConfiguration() {
        El2pConfiguration configRequest = this.getConfigRequest();

        El2pConfiguration.UserAccounts userAccounts = configRequest.getUserAccounts();
        // With no userAccounts section, nothing in the device config is touched.
        if(userAccounts == null) {
            return;
        }

        SunriseConfig deviceConfig = this.getDeviceConfig();

        List<El2pConfiguration.Role> roles = userAccounts.getRoles();
        if(roles != null) {
            List<ConfigRole> configRoles = new ArrayList<>();
            int maxRoles = el2pProperties.getMaxRoles();

            // The resulting list always has exactly maxRoles entries. For example, maxRoles 4 with
            // two request roles gives two mapped roles plus two disabled, unnamed Viewer
            // placeholders; request roles beyond maxRoles are dropped.
            for (int i = 0; i < maxRoles; i++) {
                El2pConfiguration.Role role = roles.size() > i ? roles.get(i) : null;

                ConfigRole configRole = ConfigRole.builder()
                    .enable(role == null ? "0" : Utils.booleanToBitValue(role.getEnabled()))
                    .roleName(role == null ? "" : role.getName())
                    .description(role == null ? "" : role.getDescr())
                    .role(role == null ? "Viewer" : role.getRole())
                    .build();

                configRoles.add(configRole);
            }

            deviceConfig.setConfigRoles(configRoles);
        }

        List<El2pConfiguration.User> requestUsers = userAccounts.getUsers();
        if(requestUsers != null) {
            // configureUsers edits and returns the device's own user list, so this setter stores
            // that same list back.
            List<ConfigUser> configUsers = this.configureUsers(requestUsers);
            deviceConfig.setConfigUsers(configUsers);
        }

        El2pConfiguration.Radius radius = userAccounts.getRadius();
        if(radius != null) {
            // The numeric port is turned into a string, while a null port stays null rather than
            // becoming the text "null"; numRetries and minLength below follow the same rule.
            ConfigRadius radiusConfig = ConfigRadius.builder()
                .enable(Utils.booleanToBitValue(radius.getEnable()))
                .server(radius.getServer())
                .port(radius.getPort() == null ? null : String.valueOf(radius.getPort()))
                .msgAuthAllReq(Utils.booleanToBitValue(radius.getMsgAuthAllReq()))
                .authType(radius.getAuthType())
                .secret(radius.getSecret())
                .build();

            deviceConfig.setConfigRadius(radiusConfig);
        }

        El2pConfiguration.Tacacs tacacs = userAccounts.getTacacs();
        if(tacacs != null) {
            ConfigTACACS tacacsConfig = ConfigTACACS.builder()
                .enable(Utils.booleanToBitValue(tacacs.getEnable()))
                .server(tacacs.getServer())
                .port(tacacs.getPort() == null ? null : String.valueOf(tacacs.getPort()))
                .authType(tacacs.getAuthType())
                .serviceType(tacacs.getServiceType())
                .build();

            deviceConfig.setConfigTacacs(tacacsConfig);
        }

        El2pConfiguration.SessionManagement sm = userAccounts.getSessionManagement();
        if(sm != null) {
            ConfigSessionManagement sessionManagementConfig = ConfigSessionManagement.builder()
                .signInRetriesLimited(Utils.booleanToBitValue(sm.getSignInRetriesLimited()))
                .numRetries(sm.getNumRetries() == null ? null : String.valueOf(sm.getNumRetries()))
                .sessionTimeoutValue(sm.getSessionTimeoutValue())
                .lockoutTime(sm.getLockoutTime())
                .build();

            deviceConfig.setConfigSessionManagement(sessionManagementConfig);
        }

        El2pConfiguration.PasswordPolicy pp = userAccounts.getPasswordPolicy();
        if(pp != null) {
            ConfigPasswordPolicy passwordPolicyConfig = ConfigPasswordPolicy.builder()
                .minLength(pp.getMinLength() == null ? null : String.valueOf(pp.getMinLength()))
                .mustBeComplex(Utils.booleanToBitValue(pp.getMustBeComplex()))
                .build();

            deviceConfig.setConfigPasswordPolicy(passwordPolicyConfig);
        }
    }

    private List<ConfigUser> configureUsers(List<El2pConfiguration.User> requestUsers) {
        // The device user list must hold at least maxUsers entries, because the loop below reads
        // every index up to maxUsers without a size check.
        List<ConfigUser> configUsers = this.getDeviceConfig().getConfigUsers();

        // Device user names must be non-null here, since equalsIgnoreCase is called on each of
        // them.
        var configAdminOpt = configUsers.stream().filter(cu -> cu.getUserName().equalsIgnoreCase("admin")).findFirst();
        boolean configAdminExists = configAdminOpt.isPresent();

        // When the device already has an admin, only its password is taken from the first request
        // user named admin, ignoring case; its name, role and enable flag stay as they were.
        if (configAdminExists) {
            requestUsers.stream()
                .filter(ru -> ru.getUsername() != null && ru.getUsername().equalsIgnoreCase("admin"))
                .findFirst()
                .ifPresent(requestUser -> {
                    configAdminOpt.get().setPassword(requestUser.getPassword());
                });
        }

        int maxUsers = el2pProperties.getMaxUsers();

        var userListIterator = requestUsers.iterator();

        // Slots holding the device admin are left alone, and every other slot takes the next
        // request user in order. For example, device users [admin, u1, u2] with maxUsers 3 and
        // request [bob, admin, carol]: slot 1 gets bob, and slot 2 skips admin and gets carol.
        for (int i = 0; i < maxUsers; i++) {
            ConfigUser configUser = configUsers.get(i);

            if (!"admin".equalsIgnoreCase(configUser.getUserName())) {
                El2pConfiguration.User user = userListIterator.hasNext() ? userListIterator.next() : null;

                // do not pick request admin user, if device admin already set up
                if(configAdminExists && user != null && "admin".equalsIgnoreCase(user.getUsername())) {
                    // The skip moves one step forward only, so the replacement user is not checked
                    // again.
                    user = userListIterator.hasNext() ? userListIterator.next() : null;
                }

                // A slot with no request user left is cleared to a disabled, unnamed Viewer, and
                // its existing password is not changed.
                if (user == null) {
                    configUser.setEnable("0");
                    configUser.setUserName("");
                    configUser.setRole("Viewer");
                    configUser.setMustChangePasswordAtNextLogin("0");
                } else {
                    // Request users beyond the free slots are never read, because the iterator
                    // advances only once per non-admin slot.
                    configUser.setUserName(user.getUsername());
                    configUser.setRole(user.getRole());
                    configUser.setEnable(Utils.booleanToBitValue(user.getEnabled()));
                    configUser.setMustChangePasswordAtNextLogin(Utils.booleanToBitValue(user.getMustChangePasswordAtNextLogin()));
                    configUser.setPassword(user.getPassword());
                }
            }
        }

        return configUsers;
    }

}
