package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * ETC 服务网点
 */
public class EtcServiceSite implements Serializable {
    public String name;
    public String tel;
    public double latitude;
    public double longitude;
    /** Distance in km. */
    public float distance;
}
