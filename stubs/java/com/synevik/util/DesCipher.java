// Stand-in for the vendor's single DES (com.synevik.util.DesCipher): one 8-byte block per call,
// done by the JDK's DES/ECB/NoPadding.
package com.synevik.util;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    private final SecretKeySpec key;

    public DesCipher(byte[] key) {
        this.key = new SecretKeySpec(key, 0, 8, "DES");
    }

    public void encrypt(byte[] input, int inOffset, byte[] output, int outOffset) {
        run(javax.crypto.Cipher.ENCRYPT_MODE, input, inOffset, output, outOffset);
    }

    public void decrypt(byte[] input, int inOffset, byte[] output, int outOffset) {
        run(javax.crypto.Cipher.DECRYPT_MODE, input, inOffset, output, outOffset);
    }

    private void run(int mode, byte[] input, int inOffset, byte[] output, int outOffset) {
        try {
            javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES/ECB/NoPadding");
            des.init(mode, key);
            des.doFinal(input, inOffset, 8, output, outOffset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
