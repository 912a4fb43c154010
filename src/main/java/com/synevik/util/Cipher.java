/*
 * Base for ciphers whose key length is fixed in bytes. A password string is folded by makeKey into
 * a key and handed to the subclass's setKey(byte[]).
 */
package com.synevik.util;

public abstract class Cipher extends CryptoUtils {
    public int keySize; // in bytes

    public Cipher(int keySize_) { 
        keySize = keySize_; 
    }

    public int keySize() { 
        return keySize; 
    }

    /**
     * setKey
     * @param password String
     */
    public void setKey(String password) {
        setKey(makeKey(password));
    }

    /**
     * setKey
     * @param key byte[]
     */
    public abstract void setKey(byte[] key);

    /**
     * makeKey 将密钥字符串转换成字节码
     * @param password String
     * @return byte[]
     */
    public byte[] makeKey(String password) {
        byte[] result = null;
        if (keySize == 0) {
            result = new byte[password.length()];
        } else {
            result = new byte[keySize];
        }
        // 变换结果开始
        for (int i1 = 0; i1 < result.length; i1++) {
            result[i1] = 0;
        }
        // Characters are XORed in cyclically, keeping each char's low 8 bits. With keySize 2 and
        // "ABC", result[0] = 0x41^0x43 = 0x02 and result[1] = 0x42. With keySize 0 and an empty
        // password, an empty array is returned.
        for (int i1 = 0, i2 = 0; i1 < password.length(); i1++, i2++) {
            i2 %= result.length;
            result[i2] ^= (byte) password.charAt(i1);
        }        
        // 变换结果结束
        return result;
    }

}
