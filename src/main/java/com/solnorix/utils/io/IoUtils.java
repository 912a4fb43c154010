/*
 * Closes a stream, ignoring null and swallowing any exception from close; close is the same call
 * under another name.
 */
package com.solnorix.utils.io;

import java.io.Closeable;

public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
