/*
 * Static checks built on regular expressions and PhoneValidator; the email and tax checks return
 * false for null or empty text instead of throwing, and isEmail and isPhoneNumber forward to the
 * isValid forms.
 */
package com.solnorix.etc.utils;

import android.text.TextUtils;

import com.solnorix.utils.validation.PhoneValidator;

import java.util.regex.Pattern;

/**
 * 发票信息校验：邮箱、税号、联系电话
 */
public class EmailUtil {
    /**
     * The domain needs a dot followed by at least two letters, so a domain without a dot or ending
     * in a one-letter part fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * 纳税人识别号：15、17、18 或 20 位数字和大写字母
     */
    private static final Pattern TAX_NUMBER = Pattern.compile("^([0-9A-Z]{15}|[0-9A-Z]{17}|[0-9A-Z]{18}|[0-9A-Z]{20})$");

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    public static boolean isEmail(String email) {
        return isValidEmail(email);
    }

    public static boolean isValidTaxNumber(String taxNumber) {
        return !TextUtils.isEmpty(taxNumber) && TAX_NUMBER.matcher(taxNumber).matches();
    }

    /**
     * A mobile number or a landline with area code.
     */
    public static boolean isValidPhone(String phone) {
        return PhoneValidator.isMobile(phone) || PhoneValidator.isLandline(phone);
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }
}
