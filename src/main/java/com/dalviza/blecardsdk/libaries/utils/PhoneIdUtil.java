/*
 * Derives a phone identifier by hashing the device's ANDROID_ID with MD5, and returns the 16-byte
 * digest as 32 uppercase hex characters.
 */
package com.dalviza.blecardsdk.libaries.utils;

import android.content.Context;
import android.provider.Settings;

import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 手机标识：ANDROID_ID 的MD5（16字节十六进制）
 */
public class PhoneIdUtil {
    public static String getPhoneId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null ID into the text "null", so hashing still succeeds when
            // the ID is null.
            return HexEncoder.bytesToHex(md5.digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
