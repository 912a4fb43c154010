/*
 * Hex-string DES helpers: single DES in ECB mode without padding, a two-key triple DES built from
 * it, and a chained MAC. encrypt and decrypt print any failure and return an empty string instead
 * of throwing, and mac returns null unless the key has 32 hex characters.
 */
package com.solnorix.etcdevice.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesUtils {

    /**
     * The data must be a whole number of 8-byte blocks, 16 hex characters each, or doFinal fails
     * and the empty string is returned; DESKeySpec reads only the first 8 key bytes.
     */
    public static String encrypt(String hexData, String keyHex) throws Exception {

        try {
            byte[] data = HexUtils.hexToBytes(hexData);
            byte[] rawKey = HexUtils.hexToBytes(keyHex);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");;
            SecretKey key = keyFactory.generateSecret(new DESKeySpec(rawKey));
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(data);
            return HexUtils.bytesToHex(result);

        } catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static String decrypt(String hexData, String keyHex) throws Exception {

        try {
            byte[] data = HexUtils.hexToBytes(hexData);
            byte[] rawKey = HexUtils.hexToBytes(keyHex);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");;
            SecretKey key = keyFactory.generateSecret(new DESKeySpec(rawKey));
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(data);
            return HexUtils.bytesToHex(result);

        } catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the key before the data, unlike encrypt. The first and second 16 hex characters of the
     * key act as K1 and K2 in encrypt K1, decrypt K2, encrypt K1.
     */
    public static String tripleDesEncrypt(String key, String dataHex) throws Exception {

        String k1 = key.substring(0, 16);
        String k2 = key.substring(16, 32);
        //encrypt
        String temp = encrypt(dataHex, k1);
        //decrypt
        temp = decrypt(temp, k2);
        //encrypt
        temp = encrypt(temp, k1);
        return  temp;
    }

    public static String mac(String dataHex, String keyHex) throws Exception {

        String sbResult = "";
        try {
            if (keyHex.length() != 32) {
                return null;
            }

            int dataLen = dataHex.length();
            int total = dataLen / 16 + 1;
            String[] dataArr = new String[total];

            String des = "";
            // Appends 80 and then zeros, and data already on a 16-character boundary gains a whole
            // padding block. For example, 20 hex characters give total 2 and a des of 44
            // characters, but only characters 0–31 are cut into blocks, so the surplus zeros are
            // never read.
            if (dataLen % 16 == 0) {
                des = dataHex + "8000000000000000";
            } else {
                des = dataHex + "80";
                int num = 15 - (dataLen % 16);
                for (int i = 0; i < num; i++) {
                    des += "00";
                }
            }
            for (int i = 0; i < dataArr.length; i++) {
                dataArr[i] = des.substring(i * 16, (i + 1) * 16);
            }

            sbResult = HexUtils.xorHex(dataArr[0], "0000000000000000");
            String tk = keyHex.substring(0, 16);
            // Each block is XORed with the single-DES encryption of the running value under K1
            // only; triple DES with the full key runs once, after the last block, giving 16 hex
            // characters.
            for (int k = 1; k < dataArr.length; k++) {
                sbResult = HexUtils.xorHex(dataArr[k], DesUtils.encrypt(sbResult, tk));
            }
            sbResult = DesUtils.tripleDesEncrypt(keyHex, sbResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sbResult;
    }


}
