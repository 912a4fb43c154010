/*
 * Lists business scopes, each with a numeric index and a display string, and converts between the
 * two. Lookups by index or by text fall back to COMMON_CARRIER, except getShowByIndex, which
 * returns an empty string. The two OnlyTractor helpers return every scope except COMMON_CARRIER in
 * declaration order, either as an array of labels or as a list of constants.
 */
package com.solnorix.etc.module.switchdebit;

import java.util.ArrayList;
import java.util.List;

public enum BusinessScopeEnum {

    COMMON_CARRIER(0, "除牵引车以外的其他车型"),
    TRACTOR_NONE(1, "不含集装箱专用运输"),
    TRACTOR_HAVE(2, "仅为货物专用运输（集装箱）"),
    TRACTOR_MULTI(3, "货物专用运输（集装箱）+其他");

    public int index;
    public String showStr;

    BusinessScopeEnum(int index, String showStr) {
        this.index = index;
        this.showStr = showStr;
    }

    public static int getIndexByShow(String showStr) {
        for (BusinessScopeEnum scope : values()) {
            if (scope.showStr.equals(showStr)) {
                return scope.index;
            }
        }
        // An unknown label maps to index 0.
        return COMMON_CARRIER.index;
    }

    public static BusinessScopeEnum getEnumByIndex(int index) {
        for (BusinessScopeEnum scope : values()) {
            if (scope.index == index) {
                return scope;
            }
        }
        return COMMON_CARRIER;
    }


    public static String getShowByIndex(int index) {
        for (BusinessScopeEnum scope : values()) {
            if (scope.index == index) {
                return scope.showStr;
            }
        }
        // Unlike the other lookups, an unmatched index such as 7 gives "" instead of the
        // COMMON_CARRIER text.
        return "";
    }

    public static BusinessScopeEnum getEnumByShow(String showStr) {
        for (BusinessScopeEnum scope : values()) {
            if (scope.showStr.equals(showStr)) {
                return scope;
            }
        }
        return COMMON_CARRIER;
    }

    public static String[] getShowListOnlyTractor() {
        List<String> showList = new ArrayList<>();
        for (BusinessScopeEnum scopeEnum : values()) {
            if (scopeEnum == COMMON_CARRIER) {
                continue;
            }
            showList.add(scopeEnum.showStr);
        }
        // Yields the three labels for indices 1 to 3, in that order.
        return showList.toArray(new String[showList.size()]);
    }

    public static List<BusinessScopeEnum> getScopeListOnlyTractor() {
        List<BusinessScopeEnum> list = new ArrayList<>();
        for (BusinessScopeEnum scopeEnum : values()) {
            if (scopeEnum == COMMON_CARRIER) {
                continue;
            }
            list.add(scopeEnum);
        }
        return list;
    }
}
