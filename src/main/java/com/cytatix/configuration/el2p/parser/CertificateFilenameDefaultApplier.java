/*
 * Fills in placeholder filenames for certificate and key material in a configuration object,
 * changing it in place. applyDefaults walks from the root into the network section (web access,
 * syslog and IEEE8021xIF1 settings) and into the LDAP section. Each step returns early on a null
 * section, so absent parts are skipped instead of failing. A filename is set only when its paired
 * content is non-blank and the filename is null, empty or whitespace, so existing filenames are
 * kept and a second call changes nothing.
 */
package com.cytatix.configuration.el2p.parser;

import com.cytatix.model.configuration.el2p.El2pConfiguration;

import org.apache.commons.lang3.StringUtils;

/**
 * Applies default certificate and key filenames to El2pConfiguration objects.
 * When certificate or key content exists but filename is blank, sets default filenames.
 */
public class CertificateFilenameDefaultApplier {

    /**
     * Shared by every certificate slot (HTTPS, syslog, IEEE8021x and LDAP), so several fields can
     * end up holding this same filename.
     */
    public static final String IMPORTED_CERTIFICATE = "Imported Certificate.crt";
    /**
     * Used for every private or client key slot, in contrast to the certificate name above.
     */
    public static final String IMPORTED_KEY = "Imported Key.key";

    /**
     * Applies default filenames to certificate and key fields.
     *
     * @param config the El2pConfiguration object to update
     */
    public void applyDefaults(El2pConfiguration config) {
        // A null configuration is a no-op rather than an error.
        if (config == null) {
            return;
        }

        applyNetworkDefaults(config.getNetwork());
        applyLdapDefaults(config.getLdap());
    }

    private void applyNetworkDefaults(El2pConfiguration.Network network) {
        if (network == null) {
            return;
        }

        // The three sub-sections are independent; each call guards its own null, so a missing web
        // access section does not stop syslog or IEEE8021x defaults.
        applyWebAccessDefaults(network.getWebAccessConfiguration());
        applySyslogDefaults(network.getSysLogConfiguration());
        applyIEEE8021xDefaults(network.getIeee8021XIF1Configuration());
    }

    private void applyWebAccessDefaults(El2pConfiguration.WebAccessConfiguration webConfig) {
        if (webConfig == null) {
            return;
        }

        // HTTPS Certificate
        if (hasContent(webConfig.getHttpsCertificate()) && isBlank(webConfig.getHttpsCertificateFilename())) {
            // For example, non-blank certificate text with a filename of "  " becomes "Imported
            // Certificate.crt", while a filename of "server.crt" is left as it is.
            webConfig.setHttpsCertificateFilename(IMPORTED_CERTIFICATE);
        }

        // HTTPS Private Key
        if (hasContent(webConfig.getHttpsPrivateKey()) && isBlank(webConfig.getHttpsPrivateKeyFilename())) {
            webConfig.setHttpsPrivateKeyFilename(IMPORTED_KEY);
        }
    }

    private void applySyslogDefaults(El2pConfiguration.SysLogConfiguration syslog) {
        if (syslog == null) {
            return;
        }

        // Server Certificate
        if (hasContent(syslog.getServerCertificate()) && isBlank(syslog.getServerCertificateFilename())) {
            syslog.setServerCertificateFilename(IMPORTED_CERTIFICATE);
        }

        // Client Certificate
        if (hasContent(syslog.getClientCertificate()) && isBlank(syslog.getClientCertificateFilename())) {
            syslog.setClientCertificateFilename(IMPORTED_CERTIFICATE);
        }

        // Client Private Key
        if (hasContent(syslog.getClientPrivateKey()) && isBlank(syslog.getClientPrivateKeyFilename())) {
            syslog.setClientPrivateKeyFilename(IMPORTED_KEY);
        }
    }

    private void applyIEEE8021xDefaults(El2pConfiguration.IEEE8021xIF1Configuration ieee) {
        if (ieee == null) {
            return;
        }

        // Server Certificate
        if (hasContent(ieee.getServerCertificate()) && isBlank(ieee.getServerCertificateFilename())) {
            ieee.setServerCertificateFilename(IMPORTED_CERTIFICATE);
        }

        // Client Certificate
        if (hasContent(ieee.getClientCertificate()) && isBlank(ieee.getClientCertificateFilename())) {
            ieee.setClientCertificateFilename(IMPORTED_CERTIFICATE);
        }

        // Client Private Key
        if (hasContent(ieee.getClientPrivateKey()) && isBlank(ieee.getClientPrivateKeyFilename())) {
            ieee.setClientPrivateKeyFilename(IMPORTED_KEY);
        }
    }

    private void applyLdapDefaults(El2pConfiguration.Ldap ldap) {
        if (ldap == null) {
            return;
        }

        // Server Certificate
        if (hasContent(ldap.getServerCertificate()) && isBlank(ldap.getServerCertificateFilename())) {
            ldap.setServerCertificateFilename(IMPORTED_CERTIFICATE);
        }

        // Client Certificate
        if (hasContent(ldap.getClientCertificate()) && isBlank(ldap.getClientCertificateFilename())) {
            ldap.setClientCertificateFilename(IMPORTED_CERTIFICATE);
        }

        // Client Key
        if (hasContent(ldap.getClientKey()) && isBlank(ldap.getClientKeyFilename())) {
            // The LDAP key field is named ClientKey rather than ClientPrivateKey, but it receives
            // the same key default.
            ldap.setClientKeyFilename(IMPORTED_KEY);
        }
    }

    private boolean hasContent(String value) {
        // Whitespace-only content counts as absent, so "   " never triggers a default filename.
        return StringUtils.isNotBlank(value);
    }

    private boolean isBlank(String value) {
        // Null, empty and whitespace-only filenames all count as blank and are replaced.
        return StringUtils.isBlank(value);
    }
}
