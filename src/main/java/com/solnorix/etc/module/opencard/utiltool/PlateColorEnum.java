/*
 * Maps plate-color display names to parameter codes and expected plate lengths, and codes back to
 * names. Each lookup scans values() in order and falls back to Yellow when nothing matches.
 */
package com.solnorix.etc.module.opencard.utiltool;

import java.util.ArrayList;
import java.util.List;

public enum PlateColorEnum {

    Blue("蓝色", "0", 7),
    Yellow("黄色", "1", 7),
    GradientGreen("渐变绿色", "4", 8),
    YellowGreenDoubleSpell("黄绿双拼色", "5", 8);

    public String name;
    public String param;
    /**
     * Number of plate characters for this color: 7 for Blue and Yellow, 8 for the two green
     * variants.
     */
    public int length;

    PlateColorEnum(String name, String param, int length) {
        this.name = name;
        this.param = param;
        this.length = length;
    }

    public static String getParamByName(String name) {
        for (PlateColorEnum colorEnum : values()) {
            if (colorEnum.name.equals(name)) {
                return colorEnum.param;
            }
        }
        return Yellow.param;
    }

    public static int getLengthByName(String name) {
        for (PlateColorEnum colorEnum : values()) {
            if (colorEnum.name.equals(name)) {
                return colorEnum.length;
            }
        }
        // An unmatched name yields Yellow's length 7 rather than an error, so callers cannot tell
        // an unknown color from Yellow.
        return Yellow.length;
    }

    public static String getNameByParam(String param) {
        for (PlateColorEnum colorEnum : values()) {
            if (colorEnum.param.equals(param)) {
                return colorEnum.name;
            }
        }
        return Yellow.name;
    }

    public static List<String> getNameList() {
        List<String> list = new ArrayList<>();
        for (PlateColorEnum plateColorEnum : values()) {
            list.add(plateColorEnum.name);
        }
        return list;
    }
}
