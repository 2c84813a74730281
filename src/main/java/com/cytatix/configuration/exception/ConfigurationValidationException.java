/*
 * Unchecked exception that carries a list of validation error strings. getMessage appends them to
 * the base message, joined by a comma and a newline, so two errors give "Validation exception:
 * a,\n b".
 */
package com.cytatix.configuration.exception;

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
	return super.getMessage() + ": " + String.join(",\n ", errors);
    }

}
