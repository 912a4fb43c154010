/*
 * Serializable holder of seven public string fields; nothing here checks or converts them, so each
 * stays null until assigned.
 */
package com.solnorix.etcdevice.brand.jingyi.bean;

import java.io.Serializable;

public class HcbHttpContent implements Serializable {
    public String id;
    public String sn;
    public String random;
    public String macStr;
    public String devKey;
    public String addTime;
    public String modifyTime;

}
