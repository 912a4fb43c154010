/*
 * Routes double arithmetic through BigDecimal built from each double's decimal string.
 */
package com.solnorix.etc.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额运算：用 BigDecimal 计算，避免 double 的精度误差
 */
public class DecimalUtils {

    public static double add(double v1, double v2) {
        // BigDecimal.valueOf uses the double's shortest decimal form, so add(0.1, 0.2) gives 0.3,
        // not 0.30000000000000004.
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * v1 / v2, rounded half up to scale decimals.
     */
    public static BigDecimal divide(double v1, double v2, int scale) {
        // divide(10, 3, 2) gives 3.33 and divide(2.5, 1, 0) gives 3; a zero v2 throws
        // ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP);
    }

    public static double div(double v1, double v2, int scale) {
        return divide(v1, v2, scale).doubleValue();
    }
}
