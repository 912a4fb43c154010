package wj.hdrsu352.obulib;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's DES library (wj.hdrsu352.obulib): DES/3DES encryption and the PBOC-style
 * CBC MACs (data padded with 80 00..., initial vector given) over the JDK's DES ciphers.
 */
public class libDes {

    /** 3DES MAC (single DES chain with the left key, last block 3DES), 8 bytes into mac */
    public static int TripleMAC(byte[] key16, byte[] data, int length, byte[] iv, byte[] mac) {
        byte[] block = chain(Arrays.copyOf(key16, 8), data, length, iv);
        block = des(Cipher.DECRYPT_MODE, Arrays.copyOfRange(key16, 8, 16), block);
        block = des(Cipher.ENCRYPT_MODE, Arrays.copyOf(key16, 8), block);
        System.arraycopy(block, 0, mac, 0, 8);
        return 0;
    }

    /** single DES CBC MAC with the first 8 key bytes */
    public static int SingleMAC(byte[] key, byte[] iv, int length, byte[] data, byte[] mac) {
        byte[] block = chain(Arrays.copyOf(key, 8), data, length, iv);
        System.arraycopy(block, 0, mac, 0, 8);
        return 0;
    }

    /** 3DES ECB of length bytes of data with a 16-byte key: mode 1 encrypts, otherwise decrypts */
    public static int TripleDes(int mode, int length, byte[] data, byte[] key16, byte[] out) {
        byte[] k = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, k, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            byte[] result = cipher.doFinal(Arrays.copyOf(data, length));
            System.arraycopy(result, 0, out, 0, result.length);
            return 0;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    /** DES CBC chain over data padded with 80 00..., returns the last block */
    private static byte[] chain(byte[] key8, byte[] data, int length, byte[] iv) {
        int padded = (length / 8 + 1) * 8;
        byte[] d = Arrays.copyOf(Arrays.copyOf(data, length), padded);
        d[length] = (byte) 0x80;
        byte[] block = Arrays.copyOf(iv, 8);
        for (int i = 0; i < padded; i += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] ^= d[i + j];
            }
            block = des(Cipher.ENCRYPT_MODE, key8, block);
        }
        return block;
    }

    private static byte[] des(int mode, byte[] key8, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key8, "DES"));
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
