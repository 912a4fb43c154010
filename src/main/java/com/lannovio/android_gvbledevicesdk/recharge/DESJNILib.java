/*
 * Native bindings for DES, 3DES, SM4 and SM3, loaded from the "desjni" library. The int-returning
 * DES functions report their result in the return value, which DES treats as failure when it is 0.
 * The SM4 and SM3 functions return nothing and write into an out array that the caller allocates.
 * The order of the arguments differs from function to function.
 */
package com.lannovio.android_gvbledevicesdk.recharge;

public class DESJNILib {
    static {
        // The library is loaded once, the first time the class is used; if loading fails,
        // System.loadLibrary throws and no method here can be called.
        System.loadLibrary("desjni");
    }

    /**
     * The output array comes before the input here; DES sizes it to at least 128 bytes or the
     * input length.
     */
    public static native int DesDiversify(byte[] key,
                                          byte[] out,
                                          int keyLen,
                                          byte[] in,
                                          int inLen);

    /**
     * inLen comes before the input array; DES passes a 24-byte out buffer and keeps its first 8
     * bytes.
     */
    public static native int CalcTripleMac(byte[] key,
                                           byte[] initVec,
                                           int inLen,
                                           byte[] in,
                                           byte[] out);

    public static native int CalcSingleMac(byte[] key,
                                           byte[] initVec,
                                           int inLen,
                                           byte[] in,
                                           byte[] out);

    /**
     * DES passes the block-aligned length as inLen and an out array one byte longer.
     */
    public static native int TripleDes(byte encoderFlag,
                                       byte encodeType,
                                       byte[] in,
                                       byte[] out,
                                       int inLen,
                                       byte[] key,
                                       int keyLen);


    public static native void Sm4Ecb(byte[] key,          // 密钥
                                     int enc,             // 1：加密；0：解密
                                     byte[] in,           // 输入数据
                                     int length,          // 数据字节数
                                     byte[] out);         // 输出数据

    public static native void Sm4Cbc(byte[] key,         //密钥
                                     int enc,           // 1：加密 0：解密
                                     byte[] ivec,       //初始化向量
                                     byte[] input,      //输入数据
                                     int length,        //数据字节数
                                     byte[] out);       //输出数据

    /**
     * out must hold at least 32 bytes for the digest.
     */
    public static native void SM3(byte[] input,    //输入数据
                                  int length,     //数据字节数
                                  byte[] out);    //输出摘要


}
