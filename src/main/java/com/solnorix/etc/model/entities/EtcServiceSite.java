/*
 * Site name, phone, coordinates and distance.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 服务网点
 */
public class EtcServiceSite implements Serializable {
    public String name;
    public String tel;
    public double latitude;
    public double longitude;
    public float distance;
}
