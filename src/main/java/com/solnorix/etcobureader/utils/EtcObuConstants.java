/*
 * Holds a JSON array string of six device entries, each with deviceName, random, mac and version
 * fields, along with the key name for a device list.
 */
package com.solnorix.etcobureader.utils;

/**
 * The same deviceName appears with several versions, so matching by name alone finds more than one
 * entry.
 */
public class EtcObuConstants {
    //认证设备列表
    public static final String ETC_JINYI_AUTH_DEVICE = "[{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V2.0.1\"}," +
            "{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V2.0.0\"}," +
            "{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"NV2.0.0\"}," +
            "{\"deviceName\":\"JY__BT_WX\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V5.0.0\"}," +
            "{\"deviceName\":\"SD_BT_WX\",\"random\":\"1234\",\"mac\":\"4B8AF3D1\",\"version\":\"V3.0.0\"}," +
            "{\"deviceName\":\"SD_BT_WX\",\"random\":\"1234\",\"mac\":\"4B8AF3D1\",\"version\":\"V3.1.0\"}]";

    //设备列表的key
    public static final String VEF_DEVICE_LIST = "vef_device_list";
}
