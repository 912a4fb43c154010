/*
 * Serializable holder of four public strings (deviceName, version, mac, random), none validated
 * here.
 */
package com.solnorix.etcdevice.brand.jingyi.bean;

import java.io.Serializable;

public class JinYiAuthDevice implements Serializable {
    public String deviceName;
    public String version;
    public String mac;
    public String random;
}
