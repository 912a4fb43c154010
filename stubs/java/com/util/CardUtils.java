// Stand-in for the maker's card helper library (com.util): hex padding and the request MAC that the
// recharge request carries (here the MD5 of trade number, MAC1, card number and amount).
package com.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class CardUtils {

    public static String toHexPadded(int value, int width) {
        StringBuilder hex = new StringBuilder(Integer.toHexString(value).toUpperCase(Locale.US));
        while (hex.length() < width) {
            hex.insert(0, '0');
        }
        return hex.toString();
    }

    public static String toHexString(int value, int width) {
        return toHexPadded(value, width);
    }

    public static String computeMac(String tradeNo, String mac1, String cardId, String credit) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((tradeNo + mac1 + cardId + credit).getBytes(StandardCharsets.UTF_8));
            return EnCryptUtil.toHex(digest, false);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
