/*
 * Maps the single status byte of an OBU active reply to a fixed error text, and getByCode scans
 * the constants in declaration order, returning the first one whose byte matches or UN_KNOWN when
 * none does.
 */
package com.solnorix.etcobureader.utils;

/**
 * 主动应答中的状态码
 */
public enum ObuAckStatusCode {
    /**
     * The (byte) casts are needed because 0x81 and above lie outside byte's signed range, so they
     * are stored as negative values that compare equal to a raw byte read from a reply.
     */
    OUB_ACK_CODE_81((byte) 0x81, "通信超时"),
    OUB_ACK_CODE_83((byte) 0x83, "通信超时"),
    OUB_ACK_CODE_91((byte) 0x91, "通信错误"),
    OUB_ACK_CODE_93((byte) 0x93, "数据分包错误"),
    OUB_ACK_CODE_A0((byte) 0xA0, "卡类型错误"),
    OUB_ACK_CODE_A1((byte) 0xA1, "其他错误"),
    OUB_ACK_CODE_CD((byte) 0xCD, "禁止访问"),

    OUB_ACK_CODE_CF((byte) 0xCF, "执行失败"),
    OUB_ACK_CODE_E1((byte) 0xE1, "比较错误(验签未通过)"),
    OUB_ACK_CODE_E2((byte) 0xE2, "不支持的命令/无效命令"),
    OUB_ACK_CODE_E3((byte) 0xE3, "无法读取卡片,请检查ETC卡片是否插入充值宝插槽！"),
    OUB_ACK_CODE_EC((byte) 0xEC, "验证错误"),

    OUB_ACK_CODE_F0((byte) 0xF0, "收到的位数错误"),
    OUB_ACK_CODE_F5((byte) 0xF5, "收到的字节错误"),
    OUB_ACK_CODE_F6((byte) 0xF6, "BCC错误"),
    OUB_ACK_CODE_F7((byte) 0xF7, "CRC错误"),
    OUB_ACK_CODE_F8((byte) 0xF8, "FIFO溢出错误"),
    OUB_ACK_CODE_FA((byte) 0xFA, "奇偶校验错误"),
    OUB_ACK_CODE_FB((byte) 0xFB, "位冲突错误"),
    OUB_ACK_CODE_FC((byte) 0xFC, "无应答错误"),
    OUB_ACK_CODE_FD((byte) 0xFD, "访问超时"),


    OUB_ACK_CODE_FF((byte) 0xFF, "数据长度错误"),
    /**
     * UN_KNOWN is also the fallback, so any unlisted byte, for example 0x00, resolves to it.
     */
    UN_KNOWN((byte) 0x9F, "未知错误");

    byte code;
    String message;

    ObuAckStatusCode(byte code, String message) {
        this.code = code;
        this.message = message;
    }

    public byte getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static ObuAckStatusCode getByCode(byte aByte) {
        for (ObuAckStatusCode value : values()) {
            if (value.code == aByte) {
                return value;
            }
        }
        return UN_KNOWN;
    }
}
