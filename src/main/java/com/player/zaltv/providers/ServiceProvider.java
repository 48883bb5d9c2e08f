/*
 * Checks that a value is present and returns its US-ASCII bytes; a null value raises
 * VerificationException.
 */
package com.player.zaltv.providers;

import java.nio.charset.StandardCharsets;

/**
 * Hands on the service value that goes with the activation request. The value is passed on as the
 * characters it was given: nothing is decrypted here and no key is held.
 */
public final class ServiceProvider {

    /** Raised when the service value cannot be used. */
    public static final class VerificationException extends Exception {
        public VerificationException(String message) {
            super(message);
        }
    }

    public byte[] decode(String value) throws VerificationException {
        if (value == null) {
            throw new VerificationException("No service value");
        }
        // Characters outside US-ASCII are not rejected: getBytes replaces each one with the
        // charset's replacement byte, '?'.
        return value.getBytes(StandardCharsets.US_ASCII);
    }
}
