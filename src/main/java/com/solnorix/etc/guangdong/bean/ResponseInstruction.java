/*
 * Serializable bean with public Strings for the response code, the bill number, and the
 * instruction string with its MAC.
 */
package com.solnorix.etc.guangdong.bean;

import java.io.Serializable;

/**
 * 服务端下发的指令
 */
public class ResponseInstruction implements Serializable {
    public String code;
    public String billno;
    public String instructions;
    public String instructionsMac;
}
