/*
 * Encrypts hex data in two chained passes of two-key 3DES in ECB mode, first with key1 and then
 * with key2, after zero-padding it to whole 8-byte blocks. stringToHex turns text into the hex
 * form that encrypt expects.
 */
package jl.obu.com.obu.BaseTool.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;

/**
 * 3DES加密：数据先用密钥1（双倍长）加密，再用密钥2加密，数据按8字节补00
 */
public class JxDesCryUtil {

    public static String stringToHex(String value) throws UnsupportedEncodingException {
        return HexCodec.bytesToHex(value.getBytes("UTF-8"));
    }

    public static String encrypt(String key1, String key2, String hexData) {
        byte[] data = HexCodec.hexToBytes(hexData);
        // Rounds the length up to a multiple of 8 and fills the rest with zero bytes. For example,
        // 5 bytes become (5+7)/8*8 = 8, while 16 bytes stay 16, so an aligned input gets no extra
        // block.
        byte[] padded = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, padded, 0, data.length);
        return HexCodec.bytesToHex(tripleDes(key2, tripleDes(key1, padded)));
    }

    private static byte[] tripleDes(String key, byte[] data) {
        byte[] k = HexCodec.hexToBytes(key);
        byte[] k24 = new byte[24];
        // Builds the 24-byte key as bytes 0–15 followed by bytes 0–7 again, so the first 8 key
        // bytes act as both the first and the third DES key. A key shorter than 16 bytes makes
        // arraycopy throw.
        System.arraycopy(k, 0, k24, 0, 16);
        System.arraycopy(k, 0, k24, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Turns checked crypto failures into an unchecked exception, so callers of encrypt
            // need not declare them.
            throw new IllegalStateException(e);
        }
    }
}
