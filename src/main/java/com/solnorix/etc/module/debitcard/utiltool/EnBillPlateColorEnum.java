/*
 * Maps plate color codes to display labels and the expected plate length in characters. Lookups by
 * code or by label scan values() and fall back to YELLOW, so none of them returns null.
 */
package com.solnorix.etc.module.debitcard.utiltool;

import java.util.ArrayList;
import java.util.List;

public enum EnBillPlateColorEnum {
    BLUE ("0","蓝色", 7),
    YELLOW ("1","黄色", 7),
    BLACK ("2","黑色", 7),
    WHITE ("3","白色", 7),
    /**
     * Codes 4 and 5 are the only entries with length 8. All the others use 7.
     */
    GRAY("4", "渐变绿色", 8),
    GREEN ("5","黄绿双拼色", 8);

    public String serverParam;
    public String color;
    public int plateLength;

    EnBillPlateColorEnum(String serverInt, String color, int plateLength) {
        this.color = color;
        this.serverParam = serverInt;
        this.plateLength = plateLength;
    }

    public static String getParamByColor(String color) {
        for (EnBillPlateColorEnum e : values()) {
            if (e.color.equals(color)) {
                return e.serverParam;
            }
        }

        // An unknown or null label gives YELLOW's code "1", which is indistinguishable from a real
        // yellow match.
        return YELLOW.serverParam;
    }

    public static String getColorByParam(String param) {
        for (EnBillPlateColorEnum e : values()) {
            if (e.serverParam.equals(param)) {
                return e.color;
            }
        }

        return YELLOW.color;
    }

    /**
     * Despite its parameter name, this matches the server code: "4" gives GRAY, and an unknown
     * code gives YELLOW.
     */
    public static EnBillPlateColorEnum getEnumByServerInt(String color) {
        for (EnBillPlateColorEnum e : values()) {
            if (e.serverParam.equals(color)) {
                return e;
            }
        }

        return YELLOW;
    }

    /**
     * The list follows declaration order, so position i corresponds to values()[i].
     */
    public static List<String> getColorList() {
        List<String> colorList = new ArrayList<>();
        for (EnBillPlateColorEnum e : values()) {
            colorList.add(e.color);
        }

        return colorList;
    }

    /**
     * The match is on the display label, so passing a code such as "5" finds nothing and yields 7.
     * The label stored for code "5" yields 8.
     */
    public static int getLengthByColor(String color) {
        for (EnBillPlateColorEnum e : values()) {
            if (e.color.equals(color)) {
                return e.plateLength;
            }
        }

        return YELLOW.plateLength;
    }

}
