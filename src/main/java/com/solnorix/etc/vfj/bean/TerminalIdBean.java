/*
 * One pair of public String fields: netNo and terminalId.
 */
package com.solnorix.etc.vfj.bean;

import java.io.Serializable;

/**
 * 配置 etc_device_no_list 的一项：网络号对应终端号
 */
public class TerminalIdBean implements Serializable {
    public String netNo;
    public String terminalId;
}
