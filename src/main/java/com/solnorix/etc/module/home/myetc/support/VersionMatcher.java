/*
 * Decides whether a version falls outside a VersionOperator's limits; true means the service item
 * is dropped. matchesHostVersion checks the host version code and matchesFixedVersion the fixed
 * number 30604. Both delegate to matchesVersion, which reads comma-separated lists through
 * isNotInList.
 */
package com.solnorix.etc.module.home.myetc.support;

import android.text.TextUtils;

import com.solnorix.etc.module.home.myetc.bean.VersionOperator;
import com.solnorix.phantom.communication.CommunicationServiceManager;

public final class VersionMatcher {


    public static boolean matchesFixedVersion(VersionOperator operator) {
        if (operator == null) {
            return false;
        }
        return matchesVersion(30604, operator);
    }

    /**
     * 判定当前版本是否超出操作符限制
     *
     * @param operator 该项是版本限制操作符
     * @return true：服务不展示 false：服务应展示
     */
    public static boolean matchesHostVersion(VersionOperator operator) {
        if (operator == null) {
            return false;
        }

        return matchesVersion(CommunicationServiceManager.getHostVersionCode(), operator);
    }

    public static boolean matchesVersion(int version, VersionOperator operator) {
        if (operator == null) {
            return false;
        }

        // With only eq set, the result is true when the version is not listed. With other bounds
        // also set, a listed version returns false at once and an unlisted one goes on to ge, le
        // and ne.
        boolean bEqualCond = true;
        if (!TextUtils.isEmpty(operator.eq)) {
            bEqualCond = isNotInList(String.valueOf(version), operator.eq);
            boolean bSelect = !TextUtils.isEmpty(operator.ge) || !TextUtils.isEmpty(operator.le)
                    || !TextUtils.isEmpty(operator.ne);
            if (!bSelect) {
                return bEqualCond;
            }
            if (!bEqualCond) {
                return false;
            }
        }

        boolean bGtCond = true;
        if (!TextUtils.isEmpty(operator.ge)) {
            // parseInt throws on a non-numeric bound; DynamicServiceParser catches this, and the
            // whole list becomes null.
            int ge = Integer.parseInt(operator.ge);
            bGtCond = version >= ge;
        }

        boolean bLtCond = true;
        if (!TextUtils.isEmpty(operator.le)) {
            int le = Integer.parseInt(operator.le);
            bLtCond = version <= le;
        }

        boolean bNeCond = true;
        if (!TextUtils.isEmpty(operator.ne)) {
            bNeCond = isNotInList(String.valueOf(version), operator.ne);
        }

        // True when any bound fails. With ge "30000" and le "40000", version 35000 gives false and
        // 29000 gives true; ne "35000" with 35000 gives true.
        return !bGtCond || !bLtCond || !bNeCond;
    }

    // 列表为空返回false；值为空返回true；否则值不在逗号分隔的列表中时返回true
    public static boolean isNotInList(String val, String list) {
        if (TextUtils.isEmpty(list)) {
            return false;
        }

        if (TextUtils.isEmpty(val)) {
            return true;
        }

        // Entries are not trimmed, so the list "a, b" does not match "b".
        String[] array = list.split(",");

        for (String s : array) {
            if (val.equalsIgnoreCase(s)) {
                return false;
            }
        }
        return true;
    }
}
