package com.solnorix.utils.validation;

import com.solnorix.utils.text.StringUtils;

import java.util.regex.Pattern;

/**
 * 手机和固话的正则表达式。
 */
public final class PhoneValidator {

    /**
     * Check if input string fully matches the given regex. Empty input never
     * matches.
     *
     * @param regex regex pattern to be applied to string for matching
     * @param input input character sequence to be tested by regex (usually string
     *              is used)
     * @return true if string matches pattern
     */
    private static boolean matchesRegex(final String regex, final CharSequence input) {
        com.solnorix.utils.common.check.Checks.checkNotNull(regex, "regex must not be null");
        // Pattern.matches must match the whole input and compiles the regex on every call, so the
        // ^ and $ in the callers' patterns change nothing.
        return !StringUtils.isEmpty(input) && Pattern.matches(regex, input);
    }

    /**
     * Check if given phone number is a landline number: a leading 0 with a
     * 2-3 digit area code, an optional dash or space and a 7-8 digit number.
     *
     * @param phone phone number to validate
     * @return true if given string is a valid landline number
     */
    public static boolean isLandline(String phone) {
        // For example, "0571 1234567" matches: a leading 0, area code 571, a space and a 7-digit
        // number.
        return matchesRegex("^0\\d{2,3}[- ]?\\d{7,8}$", phone);
    }

    /**
     * Check if given phone number is a mobile number: 11 digits starting with 1.
     *
     * @param phone phone number to validate
     * @return true if given string is a valid mobile number
     */
    public static boolean isMobile(String phone) {
        // Only bare digits pass, so a leading + or a dash inside the number fails.
        return matchesRegex("^1\\d{10}$", phone);
    }
}
