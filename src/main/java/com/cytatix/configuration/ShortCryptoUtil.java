/*
 * Turns short strings into self-contained encrypted tokens and back again. The key is derived once
 * in the constructor and shared by encrypt and decrypt. Each call builds its own Cipher, so
 * concurrent calls share no cipher state, while the SecureRandom that supplies IVs is shared.
 */
package com.cytatix.configuration;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Encrypts short secrets (passwords, keys, communities) with AES-GCM under a key derived from the
 * crypto.secret.key setting. The result is Base64 of a random 12-byte IV followed by the
 * ciphertext; decrypting anything else fails with an IllegalArgumentException.
 */
@Component
public class ShortCryptoUtil {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Twelve bytes is the IV length GCM uses directly; decrypt reads exactly this many bytes back
     * from the front of a token.
     */
    private static final int    IV_LENGTH      = 12;
    private static final int    TAG_BITS       = 128;

    private final SecretKeySpec key;
    private final SecureRandom  random = new SecureRandom();

    public ShortCryptoUtil(@Value("${crypto.secret.key}") final String secret) throws GeneralSecurityException {
        // SHA-256 always gives 32 bytes, so a secret of any length yields an AES-256 key, and
        // tokens decrypt only under the same configured secret.
        final byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        this.key = new SecretKeySpec(digest, "AES");
    }

    public String encrypt(final String value) {
        try {
            final byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call keeps GCM nonces from repeating under the one key,
            // and it makes equal inputs encrypt to different tokens.
            this.random.nextBytes(iv);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, this.key, new GCMParameterSpec(TAG_BITS, iv));
            final byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte UTF-8 value gives 5 ciphertext bytes plus a 16-byte tag (21
            // bytes), 33 bytes with the IV, and 44 Base64 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length)
                                                                .put(iv)
                                                                .put(encrypted)
                                                                .array());
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException("Unable to encrypt value", e);
        }
    }

    public String decrypt(final String value) {
        try {
            final byte[] bytes = Base64.getDecoder().decode(value);
            // A token of 12 bytes or fewer holds no ciphertext; malformed Base64 has already
            // failed in decode with an IllegalArgumentException.
            if (bytes.length <= IV_LENGTH) {
                throw new IllegalArgumentException("Encrypted value is too short");
            }
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, this.key, new GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (final GeneralSecurityException e) {
            // A wrong key or an altered token fails GCM tag verification in doFinal and ends up
            // here.
            throw new IllegalArgumentException("Unable to decrypt value", e);
        }
    }
}
