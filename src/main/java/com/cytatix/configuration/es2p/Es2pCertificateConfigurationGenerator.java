package com.cytatix.configuration.es2p;

import com.cytatix.model.configuration.es2p.Es2pConfiguration;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates ES2P HTTPS certificate operations from the YAML configuration.
 *
 * <ul>
 *   <li>{@code network.webAccessConfiguration.httpsCertificate} +
 *       {@code network.webAccessConfiguration.httpsPrivateKey}: upload the
 *       certificate plus its private key (PEM, base64 encoded). The
 *       certificate and private key must be a matching pair.</li>
 *   <li>{@code network.webAccessConfiguration.removeCertificate=true}: remove
 *       the installed certificate.</li>
 * </ul>
 *
 * <p>This class does not call the device; it only validates the YAML entries
 * and produces a {@link CertificateOperation}. Errors are collected and thrown
 * as a {@link ConfigurationValidationException} rather than failing fast.
 */
public class Es2pCertificateConfigurationGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(Es2pCertificateConfigurationGenerator.class);

    /** Minimum ES2 firmware version that supports HTTPS certificate management. */
    public static final String MIN_FIRMWARE_VERSION = "1.13.11";

    /** Maximum decoded size for each PEM a single request may carry (certificate or private key). */
    static final int MAX_PEM_BYTES = 7 * 1024;

    public enum Action {NONE, UPLOAD, REMOVE}

    /**
     * The certificate operation to perform on the device.
     *
     * <p>{@link #getCertificatePem()} and {@link #getPrivateKeyPem()} hold the
     * decoded (raw) PEM certificate and private key to upload and are only set
     * for {@link Action#UPLOAD}.
     */
    public static final class CertificateOperation {
        private final Action action;
        private final byte[] certificatePem;
        private final byte[] privateKeyPem;

        private CertificateOperation(Action action, byte[] certificatePem, byte[] privateKeyPem) {
            this.action = action;
            this.certificatePem = certificatePem;
            this.privateKeyPem = privateKeyPem;
        }

        public Action getAction() {
            return action;
        }

        public byte[] getCertificatePem() {
            return certificatePem;
        }

        public byte[] getPrivateKeyPem() {
            return privateKeyPem;
        }
    }

    /** True only when the yaml requests a certificate operation at all. */
    public static boolean hasCertificateOperation(Es2pConfiguration configuration) {
        Es2pConfiguration.WebAccessConfiguration web = webAccess(configuration);
        if (web == null) {
            return false;
        }
        return Boolean.TRUE.equals(web.getRemoveCertificate())
            || isPresent(web.getHttpsCertificate())
            || isPresent(web.getHttpsPrivateKey());
    }

    /**
     * Validates the certificate section and returns the operation to perform.
     * Throws a {@link ConfigurationValidationException} if anything is invalid.
     */
    public CertificateOperation generate(Es2pConfiguration configuration) {
        Es2pConfiguration.WebAccessConfiguration web = webAccess(configuration);
        if (web == null || !hasCertificateOperation(configuration)) {
            LOG.info("No HTTPS certificate operation in ES2P configuration, skipping certificate");
            return new CertificateOperation(Action.NONE, null, null);
        }

        boolean remove = Boolean.TRUE.equals(web.getRemoveCertificate());
        boolean hasCert = isPresent(web.getHttpsCertificate());
        boolean hasKey = isPresent(web.getHttpsPrivateKey());

        List<String> errors = new ArrayList<>();

        if (remove && (hasCert || hasKey)) {
            errors.add("certificate: cannot remove the certificate and upload a new one in the same request");
            throw new ConfigurationValidationException("Invalid ES2P certificate configuration", errors);
        }

        if (remove) {
            LOG.info("Generated ES2P certificate operation: remove");
            return new CertificateOperation(Action.REMOVE, null, null);
        }

        if (!hasCert) {
            errors.add("certificate: an HTTPS certificate is required to upload");
        }
        if (!hasKey) {
            errors.add("certificate: an HTTPS private key is required to upload");
        }

        byte[] certPem = hasCert
            ? decodePem(web.getHttpsCertificate(), "certificate", "CERTIFICATE", errors)
            : null;
        byte[] keyPem = hasKey
            ? decodePem(web.getHttpsPrivateKey(), "private key", "PRIVATE KEY", errors)
            : null;

        if (certPem != null) {
            Es2pCertificateKeyMatcher.timeValidityError(certPem).ifPresent(reason -> errors.add("certificate: " + reason));
        }

        if (certPem != null && keyPem != null) {
            Es2pCertificateKeyMatcher.matches(certPem, keyPem)
                .filter(matched -> !matched)
                .ifPresent(matched -> errors.add("certificate: the certificate and private key do not match; they must be the same key pair"));
        }

        if (!errors.isEmpty()) {
            throw new ConfigurationValidationException("Invalid ES2P certificate configuration", errors);
        }

        LOG.info("Generated ES2P certificate operation: upload");
        return new CertificateOperation(Action.UPLOAD, certPem, keyPem);
    }

    /** Base64 decodes a PEM field, adding a validation error when it is malformed. */
    private byte[] decodePem(String base64Content, String label, String pemMarker, List<String> errors) {
        byte[] decoded;
        try {
            decoded = Base64.getDecoder().decode(base64Content.trim());
        } catch (IllegalArgumentException e) {
            errors.add("certificate: the %s is not valid base64".formatted(label));
            return null;
        }

        if (decoded.length == 0) {
            errors.add("certificate: the %s is empty".formatted(label));
            return null;
        }

        if (decoded.length > MAX_PEM_BYTES) {
            errors.add("certificate: the %s exceeds the %d byte limit".formatted(label, MAX_PEM_BYTES));
            return null;
        }

        String pem = new String(decoded, StandardCharsets.US_ASCII);
        if (!pem.contains("-----BEGIN " + pemMarker + "-----") && !pem.contains(pemMarker)) {
            errors.add("certificate: the %s is not a PEM %s block".formatted(label, pemMarker));
            return null;
        }

        return decoded;
    }

    private static Es2pConfiguration.WebAccessConfiguration webAccess(Es2pConfiguration configuration) {
        if (configuration == null || configuration.getNetwork() == null) {
            return null;
        }
        return configuration.getNetwork().getWebAccessConfiguration();
    }

    private static boolean isPresent(String value) {
        return value != null && !value.isBlank();
    }
}
