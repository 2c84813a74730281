package com.cytatix.configuration.es2p;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates that an HTTPS certificate and its private key form a matching key
 * pair, and that the certificate is currently valid, using the standard JDK.
 */
final class Es2pCertificateKeyMatcher {

    private static final Logger LOG = LoggerFactory.getLogger(Es2pCertificateKeyMatcher.class);

    private Es2pCertificateKeyMatcher() {
    }

    /**
     * Checks whether the certificate and private key are a matching RSA or
     * ECDSA pair.
     *
     * @return
     *  {@code Optional.of(true)} when they match;
     *  {@code Optional.of(false)} when they do not match;
     *  {@code Optional.empty()} when the pair cannot be determined
     */
    static Optional<Boolean> matches(byte[] certificatePem, byte[] privateKeyPem) {
        X509Certificate certificate = parseCertificate(certificatePem);
        PublicKey publicKey = certificate == null ? null : certificate.getPublicKey();
        if (publicKey == null) {
            return Optional.empty();
        }

        if (publicKey instanceof RSAPublicKey rsaPublic) {
            BigInteger privateModulus = rsaPrivateModulus(privateKeyPem);
            if (privateModulus == null) {
                return Optional.empty();
            }
            return Optional.of(rsaPublic.getModulus().equals(privateModulus));
        }

        // Non-RSA keys (e.g. ECDSA): a modulus check does not apply, so prove
        // the pair by signing with the private key and verifying with the
        // certificate's public key.
        PrivateKey privateKey = pkcs8PrivateKey(privateKeyPem, publicKey.getAlgorithm());
        if (privateKey == null) {
            return Optional.empty();
        }
        return signVerify(publicKey, privateKey);
    }

    /**
     * Checks whether the certificate is currently valid (not expired and not
     * before its validity window) against the local clock.
     *
     * @return
     *  {@code Optional.empty()} when the certificate is currently valid;
     *  {@code Optional.of(reason)} with a human-readable expiry message when it
     *  has expired or is not yet valid;
     *  {@code Optional.empty()} when the certificate cannot be parsed
     */
    static Optional<String> timeValidityError(byte[] certificatePem) {
        X509Certificate certificate = parseCertificate(certificatePem);
        if (certificate == null) {
            return Optional.empty();
        }

        try {
            certificate.checkValidity();
            return Optional.empty();
        } catch (CertificateExpiredException e) {
            return Optional.of("the certificate expired on " + certificate.getNotAfter().toInstant()
                + "; upload a currently valid certificate");
        } catch (CertificateNotYetValidException e) {
            return Optional.of("the certificate is not yet valid (valid from " + certificate.getNotBefore().toInstant()
                + "); upload a currently valid certificate");
        }
    }

    private static X509Certificate parseCertificate(byte[] certificatePem) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certificatePem));
        } catch (Exception e) {
            LOG.debug("Could not parse certificate: {}", e.getMessage());
            return null;
        }
    }

    /** Reads the RSA modulus from a PKCS#1 or PKCS#8 RSA private key, or null when it is not an RSA key. */
    private static BigInteger rsaPrivateModulus(byte[] privateKeyPem) {
        String pem = new String(privateKeyPem, StandardCharsets.US_ASCII);
        try {
            if (pem.contains("BEGIN RSA PRIVATE KEY")) {
                return pkcs1Modulus(pemBody(pem, "RSA PRIVATE KEY"));
            }
            if (pem.contains("BEGIN PRIVATE KEY")) {
                PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(pemBody(pem, "PRIVATE KEY")));
                if (key instanceof RSAPrivateKey rsa) {
                    return rsa.getModulus();
                }
                return null;
            }
        } catch (Exception e) {
            LOG.debug("Could not read RSA private key modulus: {}", e.getMessage());
            return null;
        }
        return null;
    }

    /** Parses a PKCS#8 ("PRIVATE KEY") private key block, or null when it is not PKCS#8 or cannot be parsed. */
    private static PrivateKey pkcs8PrivateKey(byte[] privateKeyPem, String algorithm) {
        String pem = new String(privateKeyPem, StandardCharsets.US_ASCII);
        if (!pem.contains("BEGIN PRIVATE KEY")) {
            return null;
        }
        try {
            // A PKCS#8 key's AlgorithmIdentifier matches the certificate's SPKI
            // algorithm (EC/RSA), so the certificate's algorithm parses it here.
            return KeyFactory.getInstance(algorithm)
                .generatePrivate(new PKCS8EncodedKeySpec(pemBody(pem, "PRIVATE KEY")));
        } catch (Exception e) {
            LOG.debug("Could not parse PKCS#8 private key: {}", e.getMessage());
            return null;
        }
    }

    /** Signs a fixed challenge with the private key and verifies it with the certificate's public key. */
    private static Optional<Boolean> signVerify(PublicKey publicKey, PrivateKey privateKey) {
        String algorithm;
        if (publicKey instanceof ECPublicKey) {
            algorithm = "SHA256withECDSA";
        } else if (publicKey instanceof RSAPublicKey) {
            algorithm = "SHA256withRSA";
        } else {
            return Optional.empty();
        }

        try {
            byte[] data = "scu-es2p-key-pair-check".getBytes(StandardCharsets.US_ASCII);

            Signature signer = Signature.getInstance(algorithm);
            signer.initSign(privateKey);
            signer.update(data);
            byte[] signature = signer.sign();

            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(publicKey);
            verifier.update(data);
            return Optional.of(verifier.verify(signature));
        } catch (Exception e) {
            LOG.debug("Could not sign/verify to check the key pair: {}", e.getMessage());
            return Optional.empty();
        }
    }

    private static byte[] pemBody(String pem, String marker) {
        String body = pem
            .replace("-----BEGIN " + marker + "-----", "")
            .replace("-----END " + marker + "-----", "")
            .replaceAll("\\s", "");
        return Base64.getDecoder().decode(body);
    }

    /** Extracts the modulus from a PKCS#1 RSAPrivateKey (version, modulus, e, d, ...). */
    private static BigInteger pkcs1Modulus(byte[] der) {
        int[] pos = {0};
        expectTag(der, pos, 0x30); // SEQUENCE
        readLength(der, pos);
        expectTag(der, pos, 0x02); // version INTEGER
        int versionLength = readLength(der, pos);
        pos[0] += versionLength;
        expectTag(der, pos, 0x02); // modulus INTEGER
        int modulusLen = readLength(der, pos);
        byte[] modulus = new byte[modulusLen];
        System.arraycopy(der, pos[0], modulus, 0, modulusLen);
        return new BigInteger(modulus);
    }

    private static void expectTag(byte[] der, int[] pos, int expected) {
        if ((der[pos[0]] & 0xFF) != expected) {
            throw new IllegalArgumentException("Unexpected DER tag");
        }
        pos[0]++;
    }

    private static int readLength(byte[] der, int[] pos) {
        int first = der[pos[0]++] & 0xFF;
        if (first < 0x80) {
            return first;
        }
        int lengthBytes = first & 0x7F;
        int length = 0;
        for (int i = 0; i < lengthBytes; i++) {
            length = (length << 8) | (der[pos[0]++] & 0xFF);
        }
        return length;
    }
}
