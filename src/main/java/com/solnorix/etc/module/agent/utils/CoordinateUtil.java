/*
 * Holds one fixed coordinate formula and the pair type it returns; the nearby-agent presenter uses
 * it for agent points.
 */
package com.solnorix.etc.module.agent.utils;

import java.io.Serializable;

/**
 * BD09 百度坐标转换为 GCJ02 坐标
 */
public class CoordinateUtil {


    /**
     * Takes latitude first and longitude second. It subtracts fixed offsets, computes a radius and
     * an angle with small sine and cosine corrections, and turns them back into longitude (cosine)
     * and latitude (sine).
     */
    public static Gps transformCoordinate(double bd09_wd, double bd09_jd) {
        double x = bd09_jd - 0.0065, y = bd09_wd - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
        double gg_jd = z * Math.cos(theta);
        double gg_wd = z * Math.sin(theta);
        return new Gps(gg_wd, gg_jd);
    }

    public static class Gps implements Serializable {
        public double lat;
        public double lng;

        public Gps(double wgLat, double wgLon) {
            setLat(wgLat);
            setLng(wgLon);
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        @Override
        public String toString() {
            return lat + "," + lng;
        }
    }

}
