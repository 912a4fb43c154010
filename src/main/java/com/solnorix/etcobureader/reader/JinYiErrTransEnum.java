/*
 * Translates raw Jinyi device error text into a user guide message by looking for marker strings
 * in it.
 */
package com.solnorix.etcobureader.reader;

import android.text.TextUtils;

public enum  JinYiErrTransEnum {
    ERR_0xF1("0xF1","回应包状态错误","充值宝电量低，请连接数据线充电后再充值"),
    ERR_0xFE("0xFE","回应包状态错误","充值宝电量低，请连接数据线充电后再充值"),
    ERR_0xEB("0xEB","回应包状态错误","充值宝电量低，请连接数据线充电后再充值"),
    ERR_0xF2("0xF2","回应包状态错误","充值宝电量低，请连接数据线充电后再充值"),
    ERR_0xFB("0xFB","回应包状态错误","充值宝电量低，请连接数据线充电后再充值");

    public String keyErrDesc;
    public String keyErrCode;
    public String userGuide;

    JinYiErrTransEnum(String keyErrDesc,String keyErrCode,String userGuide) {
        this.keyErrDesc = keyErrDesc;
        this.keyErrCode = keyErrCode;
        this.userGuide = userGuide;
    }

    /**
     * Returns the guide of the first constant, in declaration order, whose keyErrDesc and
     * keyErrCode both occur in originErr, checking only keyErrCode when keyErrDesc is empty. With
     * no match, or with an empty or null input, originErr is returned unchanged. Example: text
     * containing 0xF2 and the status text matches ERR_0xF2.
     */
    public static String getUserGuide(String originErr){
        if (!TextUtils.isEmpty(originErr)) {
            for (JinYiErrTransEnum jyete : values()) {
                if (!TextUtils.isEmpty(jyete.keyErrDesc)) {
                    if (originErr.contains(jyete.keyErrDesc)&&originErr.contains(jyete.keyErrCode)) {
                        return jyete.userGuide;
                    }
                } else {
                    if (originErr.contains(jyete.keyErrCode)) {
                        return jyete.userGuide;
                    }
                }
            }
        }
        return originErr;
    }
}
