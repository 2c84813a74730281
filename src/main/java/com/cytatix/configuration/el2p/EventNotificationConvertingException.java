/*
 * Unchecked exception raised when an event notification's category is missing or unsupported, so
 * callers need not declare it; it offers the four standard RuntimeException constructors.
 */
package com.cytatix.configuration.el2p;

public class EventNotificationConvertingException extends RuntimeException {
    public EventNotificationConvertingException() {
        super();
    }

    public EventNotificationConvertingException(Throwable cause) {
        super(cause);
    }

    public EventNotificationConvertingException(String message) {
        super(message);
    }

    public EventNotificationConvertingException(String message, Throwable cause) {
        super(message, cause);
    }
}
