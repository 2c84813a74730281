/*
 * Builds a fresh LDAP configuration from the request's Ldap section and replaces the device's LDAP
 * configuration with it; a missing section changes nothing. Flags use the bit-value conversion,
 * and port and timeout become strings or stay null. The server certificate, client certificate and
 * client key are Base64-decoded into text before they are stored.
 */
package com.cytatix.configuration.ups;

import static com.cytatix.configuration.Utils.booleanToBitValue;

import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.configuration.ups.UpsConfiguration.Ldap;
import com.cytatix.model.sunrise.config.ConfigLDAP;
import com.cytatix.model.ups.config.UpsConfig;

import java.util.Base64;
import java.util.Base64.Decoder;

public class LDAPConfigurationGenerator extends ConfigurationGenerator {

    public LDAPConfigurationGenerator(UpsConfig upsConfig,
            UpsConfiguration configRequest) {
        super(upsConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        UpsConfiguration configRequest = getConfigRequest();
        Ldap ldap = configRequest.getLdap();
        if (ldap == null) {
            return;
        }

        // Nothing is read from the device's current LDAP settings, so every value comes from the
        // request. The port and timeout ternaries keep null instead of storing the text "null".
        ConfigLDAP configLDAP = ConfigLDAP.builder()
                .enable(booleanToBitValue(ldap.getEnable()))
                .server(ldap.getServer())
                .port(ldap.getPort() == null ? null
                        : String.valueOf(ldap.getPort()))
                .ldapType(ldap.getLdapType())
                .baseDN(ldap.getBaseDN())
                .searchUserDN(ldap.getSearchUserDN())
                .loginNameAttr(ldap.getLoginNameAttribute())
                .timeout(ldap.getTimeout() == null ? null
                        : String.valueOf(ldap.getTimeout()))
                .security(ldap.getSecurity())
                .userEntryObjectClass(ldap.getUserEntryObjectClass())
                .verifyServer(booleanToBitValue(ldap.getVerifyServer()))
                .provideClient(booleanToBitValue(ldap.getProvideClient()))
                .clientKeyPass(ldap.getClientKeyPass())
                .bindPass(ldap.getBindPass())
                .build();

        // Certificates and the client key arrive Base64-encoded
        if (ldap.getServerCertificate() != null
                || ldap.getClientCertificate() != null
                || ldap.getClientKey() != null) {
            // One decoder serves all three values and is obtained only when at least one of them
            // is present.
            Decoder decoder = Base64.getDecoder();

            if (ldap.getServerCertificate() != null) {
                // Malformed Base64 makes decode throw IllegalArgumentException before
                // setConfigLDAP runs, which leaves the device's LDAP settings unchanged. The
                // decoded bytes become text in the platform default charset.
                String serverCertificate = new String(
                        decoder.decode(ldap.getServerCertificate()));
                configLDAP.setServerCertificate(serverCertificate);
            }

            if (ldap.getClientCertificate() != null) {
                String clientCertificate = new String(
                        decoder.decode(ldap.getClientCertificate()));
                configLDAP.setClientCertificate(clientCertificate);
            }

            if (ldap.getClientKey() != null) {
                String clientKey = new String(
                        decoder.decode(ldap.getClientKey()));
                configLDAP.setClientKey(clientKey);
            }
        }

        // Assigned last, so the device holds the new LDAP object only once all present
        // certificates and the key have decoded.
        getDeviceConfig().setConfigLDAP(configLDAP);
    }
}
