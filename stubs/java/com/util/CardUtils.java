// Stand-in for the OBU vendor's CardUtils (com.util): hex formatting, and the vendor's recharge
// MAC, whose key ships only inside the vendor library: it is not rebuilt, so computeMac fails.
package com.util;

import java.util.Locale;

public final class CardUtils {
    private CardUtils() {
    }

    /** value as upper-case hex, left-padded with zeros to width characters. */
    public static String toHexPadded(int value, int width) {
        String hex = Integer.toHexString(value).toUpperCase(Locale.ROOT);
        StringBuilder out = new StringBuilder();
        for (int i = hex.length(); i < width; i++) {
            out.append('0');
        }
        return out.append(hex).toString();
    }

    public static String toHexString(int value, int width) {
        return toHexPadded(value, width);
    }

    public static String computeMac(String tradeNo, String mac1, String cardId, String credit) {
        throw new UnsupportedOperationException("vendor recharge MAC not available");
    }
}
