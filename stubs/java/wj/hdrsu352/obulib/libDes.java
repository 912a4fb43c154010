// Stand-in for the OBU vendor's DES library (wj.hdrsu352.obulib.libDes): DES/3DES encryption and
// CBC MACs over caller-given keys. 16-byte keys are two-key 3DES (K1 K2 K1). Each call answers 0
// on success.
package wj.hdrsu352.obulib;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class libDes {
    private libDes() {
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        if (key.length >= 16) {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(k, "DESede"));
            return c;
        }
        Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
        return c;
    }

    /** mode 1 encrypts, 0 decrypts len bytes (a multiple of 8) of data into out. */
    public static int TripleDes(int mode, int len, byte[] data, byte[] key, byte[] out) {
        try {
            Cipher c = cipher(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
            System.arraycopy(c.doFinal(data, 0, len), 0, out, 0, len);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** 3DES CBC-MAC of len bytes of data (zero-padded to 8) from the 8-byte init vector. */
    public static int TripleMAC(byte[] key, byte[] data, int len, byte[] init, byte[] mac) {
        return cbcMac(key, init, data, len, mac);
    }

    /** Single-DES CBC-MAC under the key's first 8 bytes. */
    public static int SingleMAC(byte[] key, byte[] init, int len, byte[] data, byte[] mac) {
        return cbcMac(Arrays.copyOf(key, 8), init, data, len, mac);
    }

    private static int cbcMac(byte[] key, byte[] init, byte[] data, int len, byte[] mac) {
        try {
            Cipher c = cipher(Cipher.ENCRYPT_MODE, key);
            byte[] chain = Arrays.copyOf(init, 8);
            for (int off = 0; off < len; off += 8) {
                for (int i = 0; i < 8 && off + i < len; i++) {
                    chain[i] ^= data[off + i];
                }
                chain = c.doFinal(chain);
            }
            System.arraycopy(chain, 0, mac, 0, 8);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
