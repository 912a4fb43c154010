package com.solnorix.etc.channel.bean;

import java.io.Serializable;

/**
 * 报文信息
 */
public class SwitchWriteObuInfo implements Serializable {
    /**
     * lenth is a String distinct from the int length field. Strings start as "", ints as 0,
     * writeComplete as false.
     */
    public String lenth = ""; // 长度
    public String issueInfo = ""; //发行信息指引
    public String fileData = ""; //文件数据
    public String mac = "";
    public String proListNo = ""; // 应用体系号
    public String info = ""; //信息
    public String receiveTime = ""; // 接收时间
    public String command = ""; // 指令类型
    public int isIssue ; //是否已发行
    public int length; //数据长度
    public boolean writeComplete ; // 是否写入完成
}
