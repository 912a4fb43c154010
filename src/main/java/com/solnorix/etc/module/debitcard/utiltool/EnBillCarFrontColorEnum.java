/*
 * Maps vehicle body color codes to display labels and a plate length. Every lookup falls back to
 * YELLOW on a miss.
 */
package com.solnorix.etc.module.debitcard.utiltool;

import java.util.ArrayList;
import java.util.List;

public enum EnBillCarFrontColorEnum {

    BLUE ("0","蓝色", 7),
    YELLOW ("1","黄色", 7),
    BLACK ("2","黑色", 7),
    WHITE ("3","白色", 7),
    GRAY ("4","灰色", 7),
    NAVY ("5","青色", 7),
    GREEN ("6","绿色", 7),
    RED ("7","红色", 7),
    BROWN ("8","棕色", 7),
    VIOLET ("9","紫色", 7),
    /**
     * UNKNOWN has a code of its own, so only codes that match no entry reach the YELLOW fallback.
     */
    UNKNOWN ("255","未知", 7);

    public String serverParam;
    public String color;
    public int plateLength;

    EnBillCarFrontColorEnum(String serverInt, String color, int plateLength) {
        this.color = color;
        this.serverParam = serverInt;
        this.plateLength = plateLength;
    }

    /**
     * The match is on the display label, so passing a code finds nothing and returns YELLOW's
     * code.
     */
    public static String getParamByColor(String color) {
        for (EnBillCarFrontColorEnum e : values()) {
            if (e.color.equals(color)) {
                return e.serverParam;
            }
        }

        return YELLOW.serverParam;
    }

    public static String getColorByParam(String param) {
        for (EnBillCarFrontColorEnum e : values()) {
            if (e.serverParam.equals(param)) {
                return e.color;
            }
        }

        return YELLOW.color;
    }

    /**
     * The list follows declaration order, so position i corresponds to values()[i].
     */
    public static List<String> getColorList() {
        List<String> colorList = new ArrayList<>();
        for (EnBillCarFrontColorEnum e : values()) {
            colorList.add(e.color);
        }

        return colorList;
    }

    /**
     * Every entry stores 7, so this returns 7 for any input, whether it matches or not.
     */
    public static int getLengthByColor(String color) {
        for (EnBillCarFrontColorEnum e : values()) {
            if (e.color.equals(color)) {
                return e.plateLength;
            }
        }

        return YELLOW.plateLength;
    }
}
