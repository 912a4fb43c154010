// Stand-in for the maker's device-authentication crypto library (com.util). It holds no keys: the
// session random is random, the activation request is a SHA-256 digest of its inputs behind a 00
// result byte, and checking the server's auth data always fails (result byte 01).
package com.util;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

public class EnCryptUtil {
    private static final EnCryptUtil instance = new EnCryptUtil();
    private final SecureRandom random = new SecureRandom();

    public static EnCryptUtil getInstance() {
        return instance;
    }

    public byte[] jlRequestSesRand() {
        byte[] rand = new byte[8];
        random.nextBytes(rand);
        return rand;
    }

    public byte[] jlReqDevAuthData(byte[] phoneId, byte[] deviceSn, byte[] authData, byte[] time, byte[] deviceRand) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        byte[] digest = sha256(phoneId, deviceSn, authData, time, deviceRand);
        out.write(digest, 0, 16);
        return out.toByteArray();
    }

    public byte[] jlCheckAuthData(byte[] phoneId, byte[] deviceSn, byte[] time, byte[] authData) {
        return new byte[]{0x01};
    }

    /** hex of the bytes, upper case; with withSpace a space after each byte */
    public static String toHex(byte[] bytes, boolean withSpace) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
            if (withSpace) {
                sb.append(' ');
            }
        }
        return sb.toString().trim();
    }

    private static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) {
                md.update(p);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
