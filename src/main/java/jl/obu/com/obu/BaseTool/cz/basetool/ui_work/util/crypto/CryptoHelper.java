/*
 * Encrypts a string by hex-encoding it with JxDesCryUtil.stringToHex and passing the result,
 * together with two fixed key strings, to JxDesCryUtil.encrypt; it returns an empty string when
 * that throws UnsupportedEncodingException.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.crypto;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jl.obu.com.obu.BaseTool.util.JxDesCryUtil;

public class CryptoHelper {

    /**
     * 生成密文
     */
    public static String encrypt(String value) {
        try{
           return JxDesCryUtil.encrypt("11111111111111111111111111111111","22222222222222222222222222222222",JxDesCryUtil.stringToHex(value));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            Log.e("CZLog","密文生成失败：" + e.getMessage());
        }
       // Reached only through the catch, so an empty string here means encryption failed.
       return  "";
    }
}
