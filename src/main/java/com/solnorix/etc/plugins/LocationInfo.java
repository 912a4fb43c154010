/*
 * Plain mutable holder of a position: latitude, longitude, formatted address and code.
 */
package com.solnorix.etc.plugins;

/**
 * 宿主提供的当前位置
 */
public class LocationInfo {
    public double lat;
    public double lon;
    public String formattedAddress;
    /**
     * Region code of the location.
     */
    public String code;
}
