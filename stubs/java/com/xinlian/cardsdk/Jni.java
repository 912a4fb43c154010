// Stand-in for the card vendor's native library entry (com.xinlian.cardsdk.Jni): a random of
// len bytes as hex, drawn from the given random seed text.
package com.xinlian.cardsdk;

import java.security.SecureRandom;
import java.util.Locale;

public final class Jni {
    private Jni() {
    }

    public static String getRandom(int len, String seed) {
        SecureRandom random = new SecureRandom();
        if (seed != null) {
            random.setSeed(seed.getBytes());
        }
        byte[] bytes = new byte[len];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.ROOT, "%02X", b));
        }
        return hex.toString();
    }
}
