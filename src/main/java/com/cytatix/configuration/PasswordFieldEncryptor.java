/*
 * Encrypts or decrypts secret fields anywhere inside a configuration object and returns the result
 * as JSON text. Both public methods convert the object to a Jackson tree, rewrite it in place with
 * processNode, and serialize it. A field counts as secret when its name is in SECURE_FIELDS and
 * its value is a string. ENCRYPTED_PREFIX marks encrypted values, so encryption skips values
 * already encrypted and decryption skips plain ones.
 */
package com.cytatix.configuration;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class PasswordFieldEncryptor {

    /**
     * Nine characters long; decryption strips exactly that many before calling cryptoUtil.decrypt.
     */
    private static final String ENCRYPTED_PREFIX = "$$$ENC$$$";

    /**
     * Names are matched exactly and case-sensitively at any depth. A listed name whose value is
     * not a string, such as an object, is descended into instead.
     */
    private static final Set<String> SECURE_FIELDS = Set.of(
        "httpsPrivKeyPass",
        "clientPrivKeyPass",
        "password",
        "authPassword",
        "privacyKey",
        "clientKeyPass",
        "bindPass",
        "pin",
        "readCommunity",
        "writeCommunity",
        "community",
        "secret"
    );

    private final ShortCryptoUtil cryptoUtil;

    public String encrypt(final Object configuration) {
        try {
            final JsonMapper objectMapper = this.newMapper();
            final JsonNode root = objectMapper.valueToTree(configuration);
            this.processNode(root, true);
            return objectMapper.writeValueAsString(root);
        } catch (final Exception e) {
            throw new RuntimeException("Failed to encrypt secure fields", e);
        }
    }

    public String decrypt(final Object configuration) {
        try {
            final JsonMapper objectMapper = this.newMapper();
            final JsonNode root = objectMapper.valueToTree(configuration);
            this.processNode(root, false);
            return objectMapper.writeValueAsString(root);
        } catch (final Exception e) {
            throw new RuntimeException("Failed to decrypt secure fields", e);
        }
    }

    /**
     * NON_EMPTY for both value and content means null, empty strings and empty collections are
     * dropped from the tree, and so from the returned JSON.
     */
    private JsonMapper newMapper() {
        final JsonMapper objectMapper = JsonMapper.builder().build();
        objectMapper.setDefaultPropertyInclusion(
            JsonInclude.Value.construct(
                JsonInclude.Include.NON_EMPTY,
                JsonInclude.Include.NON_EMPTY
            )
        );
        return objectMapper;
    }

    private void processNode(final JsonNode node, final boolean encrypt) {
        if (node == null) {
            return;
        }
        if (node.isObject()) {
            final ObjectNode objectNode = (ObjectNode) node;
            final Iterator<String> fieldNames = objectNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = objectNode.get(fieldName);
                if (SECURE_FIELDS.contains(fieldName) && value.isTextual()) {
                    final String originalValue = value.asText();
                    String updatedValue = originalValue;
                    if (encrypt) {
                        // For example, "password":"abc" becomes "$$$ENC$$$" followed by
                        // cryptoUtil.encrypt("abc"). Running encrypt again leaves it as is.
                        if (!originalValue.startsWith(ENCRYPTED_PREFIX)) {
                            updatedValue = ENCRYPTED_PREFIX + this.cryptoUtil.encrypt(originalValue);
                        }
                    } else if (originalValue.startsWith(ENCRYPTED_PREFIX)) {
                        updatedValue = this.cryptoUtil.decrypt(originalValue.substring(ENCRYPTED_PREFIX.length()));
                    }
                    objectNode.put(fieldName, updatedValue);
                } else {
                    this.processNode(value, encrypt);
                }
            }
        }
        // Walking arrays element by element reaches secret fields inside lists of objects.
        if (node.isArray()) {
            for (final JsonNode child : node) {
                this.processNode(child, encrypt);
            }
        }
    }

}
