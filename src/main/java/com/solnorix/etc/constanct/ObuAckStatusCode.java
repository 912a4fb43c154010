/*
 * Pairs each status byte with a fixed message. The only lookup is getByCode, which scans values()
 * in declaration order and returns the first constant whose code equals the byte, falling back to
 * UN_KNOWN.
 */
package com.solnorix.etc.constanct;

/**
 * 发给Obu命令返回的状态码
 */
public enum ObuAckStatusCode {

    /**
     * 0x81 and 0x83 have the same message, so callers that must tell them apart should compare the
     * constant or its code.
     */
    OUB_ACK_CODE_81((byte) 0x81, "通信超时"),
    OUB_ACK_CODE_83((byte) 0x83, "通信超时"),
    OUB_ACK_CODE_91((byte) 0x91, "通信错误"),
    OUB_ACK_CODE_93((byte) 0x93, "数据分包错误"),
    OUB_ACK_CODE_A0((byte) 0xa0, "卡类型错误"),
    OUB_ACK_CODE_A1((byte) 0xa1, "其他错误"),
    OUB_ACK_CODE_CD((byte) 0xcd, "禁止访问"),
    OUB_ACK_CODE_CF((byte) 0xcf, "执行失败"),
    OUB_ACK_CODE_E1((byte) 0xe1, "比较错误(验签未通过)"),
    OUB_ACK_CODE_E2((byte) 0xe2, "不支持的命令/无效命令"),
    OUB_ACK_CODE_E3((byte) 0xe3, "无法读取卡片,请检查ETC卡片是否插入充值宝插槽！"),
    OUB_ACK_CODE_EC((byte) 0xec, "验证错误"),
    OUB_ACK_CODE_F0((byte) 0xf0, "收到的位数错误"),
    OUB_ACK_CODE_F5((byte) 0xf5, "收到的字节错误"),
    OUB_ACK_CODE_F6((byte) 0xf6, "BCC错误"),
    OUB_ACK_CODE_F7((byte) 0xf7, "CRC错误"),
    OUB_ACK_CODE_F8((byte) 0xf8, "FIFO溢出错误"),
    OUB_ACK_CODE_FA((byte) 0xfa, "奇偶校验错误"),
    OUB_ACK_CODE_FB((byte) 0xfb, "位冲突错误"),
    OUB_ACK_CODE_FC((byte) 0xfc, "无应答错误"),
    OUB_ACK_CODE_FD((byte) 0xfd, "访问超时"),
    OUB_ACK_CODE_FF((byte) 0xff, "数据长度错误"),

    //其他未知错误
    UN_KNOWN((byte) 0x9F, "未知错误");

    private byte mCode;
    private String mMessage;

    ObuAckStatusCode(byte code, String message) {
        this.mCode = code;
        this.mMessage = message;
    }

    public byte getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public static ObuAckStatusCode getByCode(byte code) {

        for (ObuAckStatusCode ackStatusCode : ObuAckStatusCode.values()) {
            if (ackStatusCode.mCode == code) {
                return ackStatusCode;
            }
        }

        // Any byte without its own constant ends up here, and so does 0x9F, which is UN_KNOWN's
        // own code.
        return UN_KNOWN;
    }
}
