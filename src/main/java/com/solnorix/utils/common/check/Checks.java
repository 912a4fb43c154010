/*
 * Returns the reference unchanged so it can be checked inline; null throws NullPointerException
 * carrying the message.
 */
package com.solnorix.utils.common.check;

public final class Checks {

    private Checks() {
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
