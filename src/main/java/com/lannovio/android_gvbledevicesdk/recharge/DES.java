/*
 * Wraps the native DES, 3DES, SM4 and SM3 routines of DESJNILib behind hex strings. Each method
 * decodes its hex arguments with NomalUtils.hexToBin, allocates an output buffer, calls the native
 * function and hex-encodes a chosen slice of the buffer. The MAC, diversify and TripleDes wrappers
 * return null when the native call returns 0; the SM4 and SM3 natives give no status, so those
 * wrappers always return a string. The padding variants can prefix a one-byte length, then append
 * 0x80 and fill to a block boundary before encrypting; on decryption they use the leading length
 * byte to cut out the plaintext. Inputs, outputs and progress go to NomalUtils.writeLog.
 */
package com.lannovio.android_gvbledevicesdk.recharge;

import com.lannovio.android_gvbledevicesdk.manage.utils.NomalUtils;

public class DES {

    public static String CalcTripleMac(String szDesKey, String szInitVector, String szInput) {
        int nInLen;

        // The buffer holds 24 bytes, but only its first 8 become the MAC.
        byte[] btMac = new byte[24];

        //szDesKey,szInput,szInitVector由0-9和A-F组成
        byte[] btKey = NomalUtils.hexToBin(szDesKey);//存放解析后的密钥
        byte[] btInitVector = NomalUtils.hexToBin(szInitVector);//存放解析后的初始化向量
        byte[] btIn = NomalUtils.hexToBin(szInput);
        nInLen = btIn.length;

        int nRet = DESJNILib.CalcTripleMac(btKey, btInitVector, nInLen, btIn, btMac);
        // A native result of 0 is treated as failure.
        if (nRet == 0) return null;

        // Eight bytes give a 16-character hex MAC.
        String szMac = NomalUtils.binToHex(btMac, 0, 8);

        return szMac;
    }

    public static String CalcSingleMac(String szDesKey, String szInitVector, String szInput) {
        int nInLen;

        // Works like CalcTripleMac but calls the single-key native routine; the result is again
        // the first 8 of 24 bytes.
        byte[] btMac = new byte[24];

        //szDesKey,szInput,szInitVector由0-9和A-F组成
        byte[] btKey = NomalUtils.hexToBin(szDesKey);//存放解析后的密钥
        byte[] btInitVector = NomalUtils.hexToBin(szInitVector);
        byte[] btIn = NomalUtils.hexToBin(szInput);
        nInLen = btIn.length;

        int nRet = DESJNILib.CalcSingleMac(btKey, btInitVector, nInLen, btIn, btMac);
        if (nRet == 0) return null;

        String szMac = NomalUtils.binToHex(btMac, 0, 8);

        return szMac;
    }

    public static String DesDiversify(String szMasterKey, String szDiversifyData) {

        byte[] btKey = NomalUtils.hexToBin(szMasterKey);//存放解析后的密钥
        byte[] btIn = NomalUtils.hexToBin(szDiversifyData);

        int nKeyLen = btKey.length;
        int nInLen = btIn.length;

        // The buffer has at least 128 bytes, but only nInLen of them are returned, so the output
        // matches the diversify data in size: 8 bytes of data give 16 hex characters.
        byte[] btOut = new byte[Math.max(128, nInLen)];


        int nRet = DESJNILib.DesDiversify(btKey, btOut, nKeyLen, btIn, nInLen);
        if (nRet == 0) return null;

        String szOut = NomalUtils.binToHex(btOut, 0, nInLen);

        return szOut;
    }

    public static String TripleDes(byte btMode, byte btEncryptionMode, String szInput, String szDesKey) {
        byte[] btKey;
        int nKeyLen;
        byte[] btIn;
        int nInLen;
        byte[] btOut;

        btKey = NomalUtils.hexToBin(szDesKey);//存放解析后的密钥
        btIn = NomalUtils.hexToBin(szInput);

        NomalUtils.writeLog("TripleDes begin");
        NomalUtils.writeLog("SzIn=" + szInput);

        nKeyLen = btKey.length;
        nInLen = btIn.length;

        // No padding is added here; the buffer has one spare byte and the returned hex covers
        // exactly nInLen bytes.
        btOut = new byte[nInLen + 1];
        int nRet = DESJNILib.TripleDes(btMode, btEncryptionMode, btIn, btOut, nInLen, btKey, nKeyLen);
        if (nRet != 0) {
            String szOut = NomalUtils.binToHex(btOut, 0, nInLen);
            NomalUtils.writeLog("szOut=" + szOut);
            NomalUtils.writeLog("TripleDes end");
            return szOut;
        } else {
            return null;
        }
    }

    public static String Sm4Ecb(String szDesKey, int nMode, String szInput) {
        byte[] btKey;
        byte[] btIn;
        int nInLen;

        btIn = NomalUtils.hexToBin(szInput);
        btKey = NomalUtils.hexToBin(szDesKey);

        NomalUtils.writeLog("Sm4Ecb begin");
        NomalUtils.writeLog("SzIn=" + szInput);

        nInLen = btIn.length;

        // There is no padding and no status check; the output has the same byte count as the
        // input, in a buffer of at least 256 bytes.
        byte[] btOut3 = new byte[Math.max(256, nInLen)];

        DESJNILib.Sm4Ecb(btKey, nMode, btIn, nInLen, btOut3);

        String szOut = NomalUtils.binToHex(btOut3, 0, nInLen);
        NomalUtils.writeLog("szOut=" + szOut);
        NomalUtils.writeLog("Sm4Ecb end");
        return szOut;
    }

    public static String Sm4EcbWithPadding(String szDesKey, int nMode, String szInput, boolean withLen) {
        final int SM4_BLOCK_SIZE = 16;

        byte[] btKey;
        byte[] btIn;
        int nInLen;

        btIn = NomalUtils.hexToBin(szInput);
        btKey = NomalUtils.hexToBin(szDesKey);

        NomalUtils.writeLog("Sm4Ecb begin");
        // Only the input length is logged here, not the data.
        NomalUtils.writeLog("SzInLen=" + szInput.length());

        nInLen = btIn.length;

        // Each buffer has room for the length byte plus a full extra block of padding.
        byte[] btOut2 = new byte[Math.max(256, nInLen + 1 + SM4_BLOCK_SIZE)];
        byte[] btOut3 = new byte[Math.max(256, nInLen + 1 + SM4_BLOCK_SIZE)];

        if (nMode == 1) //加密方式
        {
            int dataLen;
            NomalUtils.memset(btOut2, btOut2.length);

            if (withLen) {
                // The cast keeps only the low 8 bits, and decryption reads the byte back with &
                // 255, so only lengths 0 to 255 round-trip.
                btOut2[0] = (byte) nInLen;
                System.arraycopy(btIn, 0, btOut2, 1, nInLen);
                dataLen = nInLen + 1;
            } else {
                System.arraycopy(btIn, 0, btOut2, 0, nInLen);
                dataLen = nInLen;
            }


            // The bytes after the 0x80 marker are whatever the buffer holds; a new Java array is
            // zero-filled.
            btOut2[dataLen] = (byte) 0x80;

            // A block-aligned dataLen gains a whole extra block, so the marker always falls inside
            // the encrypted data. Example: with withLen and 5 input bytes, dataLen is 6, 6 % 16 is
            // 6, 10 bytes of padding are added and the result is 16; with 15 bytes and withLen,
            // dataLen is 16 and becomes 32.
            if ((dataLen % SM4_BLOCK_SIZE) == 0) {
                dataLen += SM4_BLOCK_SIZE;
            } else {
                int nPaddingLen = SM4_BLOCK_SIZE - (dataLen % SM4_BLOCK_SIZE);
                dataLen += nPaddingLen;
            }

            NomalUtils.writeLog("nInputLen=" + dataLen);
            NomalUtils.writeLog("szData=" + NomalUtils.binToHex(btOut2, 0, dataLen));

            DESJNILib.Sm4Ecb(btKey, nMode, btOut2, dataLen, btOut3);
            String szOut = NomalUtils.binToHex(btOut3, 0, dataLen);
            NomalUtils.writeLog("szOut=" + szOut);
            NomalUtils.writeLog("Sm4Ecb end");
            return szOut;
        } else//解密方式
        {
            // Decryption takes the ciphertext as it is; without withLen the 0x80 marker and the
            // fill bytes stay in the returned hex.
            DESJNILib.Sm4Ecb(btKey, nMode, btIn, nInLen, btOut3);
            String szOut;
            if (withLen) {
                // The first plaintext byte gives the payload size. Example: 0x05 returns bytes 1
                // to 5 as 10 hex characters.
                int datalen = (int) (btOut3[0] & 255);
                szOut = NomalUtils.binToHex(btOut3, 1, datalen);
                NomalUtils.writeLog("datalen=" + datalen);
            } else {
                szOut = NomalUtils.binToHex(btOut3, 0, nInLen);
            }
            NomalUtils.writeLog("szOutLen=" + szOut.length());
            NomalUtils.writeLog("Sm4Ecb end");
            return szOut;
        }
    }

    public static String Sm4Cbc(String szDesKey, int nMode, String szInitVector, String szInput) {
        byte[] btKey;
        byte[] btInitVector;
        byte[] btIn;
        int nInLen;

        btIn = NomalUtils.hexToBin(szInput);
        btKey = NomalUtils.hexToBin(szDesKey);
        btInitVector = NomalUtils.hexToBin(szInitVector);

        NomalUtils.writeLog("Sm4Cbc begin");
        NomalUtils.writeLog("SzIn=" + szInput);

        nInLen = btIn.length;

        byte[] btOut2 = new byte[Math.max(256, nInLen)];

        // Works like Sm4Ecb, with the IV also passed on; the output is not padded and has the same
        // length as the input.
        DESJNILib.Sm4Cbc(btKey, nMode, btInitVector, btIn, nInLen, btOut2);

        String szOut = NomalUtils.binToHex(btOut2, 0, nInLen);
        NomalUtils.writeLog("szOut=" + szOut);
        NomalUtils.writeLog("Sm4Cbc end");
        return szOut;
    }

    public static String Sm4CbcWithPadding(String szDesKey, int nMode, String szInitVector, String szInput, boolean withLen) {
        final int SM4_BLOCK_SIZE = 16;
        byte[] btKey;
        byte[] btInitVector;
        byte[] btIn;
        int nInLen;

        btInitVector = NomalUtils.hexToBin(szInitVector);
        btIn = NomalUtils.hexToBin(szInput);
        btKey = NomalUtils.hexToBin(szDesKey);

        NomalUtils.writeLog("Sm4Cbc begin");
        NomalUtils.writeLog("SzInLen=" + szInput.length());

        nInLen = btIn.length;

        byte[] btOut2 = new byte[Math.max(256, nInLen + 1 + SM4_BLOCK_SIZE)];
        byte[] btOut3 = new byte[Math.max(256, nInLen + 1 + SM4_BLOCK_SIZE)];

        if (nMode == 1) //加密方式
        {
            int dataLen;
            // This variant builds the plaintext in btOut3 and receives the ciphertext in btOut2,
            // the opposite of Sm4EcbWithPadding.
            NomalUtils.memset(btOut3, btOut3.length);

            if (withLen) {
                btOut3[0] = (byte) nInLen;
                System.arraycopy(btIn, 0, btOut3, 1, nInLen);
                dataLen = nInLen + 1;
            } else {
                System.arraycopy(btIn, 0, btOut3, 0, nInLen);
                dataLen = nInLen;
            }

            btOut3[dataLen] = (byte) 0x80;

            if ((dataLen % SM4_BLOCK_SIZE) == 0) {
                dataLen += SM4_BLOCK_SIZE;
            } else {
                int nPaddingLen = SM4_BLOCK_SIZE - (dataLen % SM4_BLOCK_SIZE);
                dataLen += nPaddingLen;
            }

            NomalUtils.writeLog("nInputLen=" + dataLen);
            NomalUtils.writeLog("szData=" + NomalUtils.binToHex(btOut3, 0, dataLen));

            DESJNILib.Sm4Cbc(btKey, nMode, btInitVector, btOut3, dataLen, btOut2);

            String szOut = NomalUtils.binToHex(btOut2, 0, dataLen);
            NomalUtils.writeLog("szOut=" + szOut);
            NomalUtils.writeLog("Sm4Cbc end");
            return szOut;
        } else {
            // Decryption writes into btOut3, which is sliced the same way as in the ECB variant.
            DESJNILib.Sm4Cbc(btKey, nMode, btInitVector, btIn, nInLen, btOut3);
            String szOut;

            if (withLen) {
                int datalen = (int) (btOut3[0] & 255);
                szOut = NomalUtils.binToHex(btOut3, 1, datalen);
                NomalUtils.writeLog("datalen=" + datalen);
            } else {
                szOut = NomalUtils.binToHex(btOut3, 0, nInLen);
            }

            NomalUtils.writeLog("szOutLen=" + szOut.length());
            NomalUtils.writeLog("Sm4Cbc end");
            return szOut;
        }
    }

    /**
     * Encrypts with CBC and 0x80 padding but no length byte, then returns the first 4 bytes of the
     * last 16-byte block as the MAC.
     */
    public static String Sm4CbcMacWithPadding(String key, String initiV, String input) {
        String szOut = Sm4CbcWithPadding(key, 1, initiV, input, false);
        if (szOut == null)
            return null;
        else {

            int strlen = szOut.length();
            strlen -= 32;

            // Example: 64 hex characters of ciphertext give strlen 32, so characters 32 to 39 (8
            // hex, 4 bytes) are returned.
            szOut = szOut.substring(strlen, strlen + 8);

        }

        return szOut;
    }

    public static String SM3(String szInput) {
        byte[] btIn;
        int nInLen;

        btIn = NomalUtils.hexToBin(szInput);


        NomalUtils.writeLog("SM3 begin");
        NomalUtils.writeLog("SzIn=" + szInput);


        nInLen = btIn.length;

        // The SM3 digest is 32 bytes, returned as 64 hex characters.
        byte[] btOut2 = new byte[32];

        DESJNILib.SM3(btIn, nInLen, btOut2);

        String szOut = NomalUtils.binToHex(btOut2, 0, 32);
        NomalUtils.writeLog("szOut=" + szOut);
        NomalUtils.writeLog("SM3 end");
        return szOut;
    }

    public static String TripleDesWithPadding(byte btMode, byte btEncryptionMode, String szInput, String szDesKey, boolean withLen) {
        byte[] btKey;
        int nKeyLen;
        byte[] btIn;
        int nInLen;
        byte[] btOut;

        btIn = NomalUtils.hexToBin(szInput);
        btKey = NomalUtils.hexToBin(szDesKey);

        nInLen = btIn.length;
        nKeyLen = btKey.length;

        NomalUtils.writeLog("TripleDesWithPadding begin:" + btMode);
        NomalUtils.writeLog("SzIn=" + szInput);

        // Only mode 0 pads; any other mode takes the branch that strips the length byte.
        if (btMode == 0) {
            // nInLen + 9 leaves room for the length byte and up to 8 bytes of padding.
            byte[] szTempStr = new byte[Math.max(256, nInLen + 9)];

            NomalUtils.memset(szTempStr, szTempStr.length);
            if (withLen) {
                szTempStr[0] = (byte) nInLen;
                System.arraycopy(btIn, 0, szTempStr, 1, nInLen);
                // From here on, nInLen holds the length of the block being built, not of the
                // original input.
                nInLen = nInLen + 1;
            } else {
                System.arraycopy(btIn, 0, szTempStr, 0, nInLen);
            }

            szTempStr[nInLen] = (byte) 0x80;

            // 3DES uses 8-byte blocks. Example: with withLen, 7 input bytes give length 8; the
            // 0x80 marker goes at index 8, and since 8 % 8 is 0 the length becomes 16. Six bytes
            // give 7, which rounds up to 8.
            if ((nInLen % 8) == 0) {
                nInLen += 8;
            } else {
                nInLen = nInLen + 8 - nInLen % 8;
            }
            // The native call reads nInLen bytes from the padded buffer, not from the decoded
            // input.
            btIn = szTempStr;

            btOut = new byte[nInLen + 1];

            int nRet = DESJNILib.TripleDes(btMode, btEncryptionMode, btIn, btOut, nInLen, btKey, nKeyLen);

            if (nRet != 0) {
                String szOut = NomalUtils.binToHex(btOut, 0, nInLen);
                NomalUtils.writeLog("szOut=" + szOut);
                NomalUtils.writeLog("TripleDesWithPadding end");
                return szOut;
            } else {
                return null;
            }
        } else {
            // The ciphertext is decrypted as given, with one spare byte of output room.
            btOut = new byte[nInLen + 1];
            int nRet = DESJNILib.TripleDes(btMode, btEncryptionMode, btIn, btOut, nInLen, btKey, nKeyLen);

            if (nRet != 0) {
                String szOut;
                if (withLen) {
                    // The leading byte gives the payload length, and the payload is read from
                    // index 1.
                    int datalen = (int) (btOut[0] & 255);
                    szOut = NomalUtils.binToHex(btOut, 1, datalen);
                    NomalUtils.writeLog("datalen=" + datalen);
                } else {
                    szOut = NomalUtils.binToHex(btOut, 0, nInLen);
                }
                NomalUtils.writeLog("szOut=" + szOut);
                NomalUtils.writeLog("TripleDesWithPadding end");
                return szOut;
            } else {
                return null;
            }
        }
    }
}
