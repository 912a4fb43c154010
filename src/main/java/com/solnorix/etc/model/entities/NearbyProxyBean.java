/*
 * One nearby agent point: name, phone, address texts, coordinates with their coordinate system
 * label, distance, door photo url and offered services. The coordinates and distance are primitive
 * doubles, so an unset value reads as 0.0, not null.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 附近代理点
 */
public class NearbyProxyBean implements Serializable {
    public String sonName;
    public String sonPhone;
    public String sonAddress;
    public String detailAddress;
    public String sonAddressCsystype;
    public double sonAddressLat;
    public double sonAddressLng;
    public double distance;
    public String photoAgentDoorHeadUrl;
    public List<String> servicesList;
}
