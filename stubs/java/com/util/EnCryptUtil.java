// Stand-in for the OBU vendor's EnCryptUtil (com.util): device authentication data. The session
// random is a plain random; the authentication data needs the vendor's keys, which ship only
// inside the vendor library, so those calls answer the failure status (first byte not 0) and the
// authentication fails as it would without the library.
package com.util;

import java.security.SecureRandom;
import java.util.Locale;

public final class EnCryptUtil {
    /** First byte of an answer: the vendor keys are not available. */
    public static final byte STATUS_UNAVAILABLE = (byte) 0xFF;
    private static final EnCryptUtil INSTANCE = new EnCryptUtil();
    private final SecureRandom random = new SecureRandom();

    private EnCryptUtil() {
    }

    public static EnCryptUtil getInstance() {
        return INSTANCE;
    }

    public byte[] jlRequestSesRand() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        return bytes;
    }

    public byte[] jlCheckAuthData(byte[] phoneId, byte[] deviceSn, byte[] time, byte[] authData) {
        return new byte[]{STATUS_UNAVAILABLE};
    }

    public byte[] jlReqDevAuthData(byte[] phoneId, byte[] deviceSn, byte[] authData, byte[] time, byte[] deviceRandom) {
        return new byte[]{STATUS_UNAVAILABLE};
    }

    /** Upper-case hex, bytes separated by a space when spaced. */
    public static String toHex(byte[] bytes, boolean spaced) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (spaced && i > 0) {
                out.append(' ');
            }
            out.append(String.format(Locale.ROOT, "%02X", bytes[i]));
        }
        return out.toString();
    }
}
