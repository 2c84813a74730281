/*
 * Unchecked exception that carries schema error texts; getMessage appends them to the base
 * message, joined by a comma, a newline and a space.
 */
package com.cytatix.model.configuration.exception;

import java.util.List;

import lombok.Getter;

public class ConfigurationValidationException extends RuntimeException {
    @Getter
    private final List<String> errors;

    public ConfigurationValidationException(List<String> errors) {
        super("Validation exception");
        this.errors = errors;
    }

    public ConfigurationValidationException(String message, List<String> errors) {
        super(message);
        this.errors = errors;
    }

    @Override
    public String getMessage() {
        // With two errors a and b this gives "Validation exception: a,\n b".
        return super.getMessage() + ": " + String.join(",\n ", this.errors);
    }

}
