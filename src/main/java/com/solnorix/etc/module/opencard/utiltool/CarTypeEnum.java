/*
 * Maps the two vehicle-type display names to the string codes sent as parameters, and codes back
 * to names. Any lookup that finds no match falls back to Truck, and getNameList returns the names
 * in declaration order.
 */
package com.solnorix.etc.module.opencard.utiltool;

import java.util.ArrayList;
import java.util.List;

public enum CarTypeEnum {

    Car("客车", "0"),
    Truck("货车", "1");

    public String name;
    public String param;

    CarTypeEnum(String name, String param) {
        this.name = name;
        this.param = param;
    }

    public static String getParamByName(String name) {
        for (CarTypeEnum carTypeEnum : values()) {
            if (carTypeEnum.name.equals(name)) {
                return carTypeEnum.param;
            }
        }
        // An unknown or null name falls through to Truck, so the result is never null; for example
        // "x" gives "1".
        return Truck.param;
    }

    public static String getNameByParam(String param) {
        for (CarTypeEnum carTypeEnum : values()) {
            if (carTypeEnum.param.equals(param)) {
                return carTypeEnum.name;
            }
        }
        return Truck.name;
    }

    public static List<String> getNameList() {
        List<String> list = new ArrayList<>();
        for (CarTypeEnum carTypeEnum : values()) {
            list.add(carTypeEnum.name);
        }
        return list;
    }
}
