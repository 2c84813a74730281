/*
 * Copies the request's LDAP section into a new ConfigLDAP that replaces the device config's LDAP
 * settings, and a null section leaves the device config unchanged. Numbers become strings, flags
 * go through booleanToBitValue, and the certificate and key fields are Base64-decoded before being
 * stored as text.
 */
package com.cytatix.configuration.el2p;

import static com.cytatix.configuration.Utils.booleanToBitValue;

import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigLDAP;
import com.cytatix.model.sunrise.config.SunriseConfig;

import java.util.Base64;

public class LDAPConfigurationGenerator extends ConfigurationGenerator {
    public LDAPConfigurationGenerator(SunriseConfig sunriseConfig, El2pConfiguration configRequest) {
        super(sunriseConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        El2pConfiguration configRequest = getConfigRequest();
        El2pConfiguration.Ldap ldap = configRequest.getLdap();
        if (ldap == null) {
            return;
        }

        // Fields that are null in the request end up null here instead of keeping older device
        // values; for example timeout 30 becomes "30".
        ConfigLDAP configLDAP = ConfigLDAP.builder()
                .enable(booleanToBitValue(ldap.getEnable()))
                .server(ldap.getServer())
                .port(ldap.getPort() == null ? null : String.valueOf(ldap.getPort()))
                .ldapType(ldap.getLdapType())
                .baseDN(ldap.getBaseDN())
                .searchUserDN(ldap.getSearchUserDN())
                .loginNameAttr(ldap.getLoginNameAttribute())
                .timeout(ldap.getTimeout() == null ? null : String.valueOf(ldap.getTimeout()))
                .security(ldap.getSecurity())
                .userEntryObjectClass(ldap.getUserEntryObjectClass())
                .verifyServer(booleanToBitValue(ldap.getVerifyServer()))
                .provideClient(booleanToBitValue(ldap.getProvideClient()))
                .clientKeyPass(ldap.getClientKeyPass())
                .bindPass(ldap.getBindPass())
                .build();
        // Each certificate or key is decoded only when present and is otherwise left as the
        // builder set it; malformed Base64 makes decode throw IllegalArgumentException, and new
        // String reads the decoded bytes with the platform default charset.
        if (ldap.getServerCertificate() != null || ldap.getClientCertificate() != null
                || ldap.getClientKey() != null) {
            Base64.Decoder decoder = Base64.getDecoder();
            if (ldap.getServerCertificate() != null) {
                String serverCertificate = new String(decoder.decode(ldap.getServerCertificate()));
                configLDAP.setServerCertificate(serverCertificate);
            }
            if (ldap.getClientCertificate() != null) {
                String clientCertificate = new String(decoder.decode(ldap.getClientCertificate()));
                configLDAP.setClientCertificate(clientCertificate);
            }
            if (ldap.getClientKey() != null) {
                String clientKey = new String(decoder.decode(ldap.getClientKey()));
                configLDAP.setClientKey(clientKey);
            }
        }

        // Stored last, so a decoding failure above leaves the previous LDAP settings in place.
        getDeviceConfig().setConfigLDAP(configLDAP);
    }
}
