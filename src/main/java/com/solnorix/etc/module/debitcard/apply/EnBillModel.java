/*
 * Holds state shared across the debit card application screens in static fields, such as three
 * picture lists and the credit channel that the bank list request sends. It also checks resident
 * ID numbers. isValidIdCard first turns a 15-character number into 18 characters. It then requires
 * the length, the final check character, a known two-digit region prefix and a real yyyyMMdd birth
 * date to pass, in that order.
 */
package com.solnorix.etc.module.debitcard.apply;

import android.app.Activity;

import com.solnorix.etc.module.debitcard.bean.EtcMultiPicInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EnBillModel {

    private static List<Activity> activities;

    public static ArrayList<EtcMultiPicInfo> firstPicList = new ArrayList<>();
    public static ArrayList<EtcMultiPicInfo> secondPicList = new ArrayList<>();
    public static ArrayList<EtcMultiPicInfo> thirdPicList = new ArrayList<>();

    /**
     * Sent as creditChannel by the bank list request in EtcBankSelectActivity.
     */
    public static int creditChannel = 0;


	/**
	 * Keyed by the first two digits of an ID number; the validity check only tests whether the key
	 * is present.
	 */
	private static final Map<String, String> provinceNames = new ConcurrentHashMap<>();
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	static {
		// Non-lenient parsing rejects dates such as 19900230 instead of rolling them into the next
		// month.
		dateFormat.setLenient(false);

		provinceNames.put("11", "北京");
		provinceNames.put("12", "天津");
		provinceNames.put("13", "河北");
		provinceNames.put("14", "山西");
		provinceNames.put("15", "内蒙古");

		provinceNames.put("21", "辽宁");
		provinceNames.put("22", "吉林");
		provinceNames.put("23", "黑龙江");

		provinceNames.put("31", "上海");
		provinceNames.put("32", "江苏");
		provinceNames.put("33", "浙江");
		provinceNames.put("34", "安徽");
		provinceNames.put("35", "福建");
		provinceNames.put("36", "江西");
		provinceNames.put("37", "山东");

		provinceNames.put("41", "河南");
		provinceNames.put("42", "湖北");
		provinceNames.put("43", "湖南");
		provinceNames.put("44", "广东");
		provinceNames.put("45", "广西");
		provinceNames.put("46", "海南");

		provinceNames.put("50", "重庆");
		provinceNames.put("51", "四川");
		provinceNames.put("52", "贵州");
		provinceNames.put("53", "云南");
		provinceNames.put("54", "西藏");

		provinceNames.put("61", "陕西");
		provinceNames.put("62", "甘肃");
		provinceNames.put("63", "青海");
		provinceNames.put("64", "宁夏");
		provinceNames.put("65", "新疆");

		provinceNames.put("71", "台湾");
		provinceNames.put("81", "香港");
		provinceNames.put("82", "澳门");

		provinceNames.put("91", "国外");
	}

    public static enum Sex {
        Female("女"), Man("男");

        public String displayText;

        Sex(String text) {
            this.displayText = text;
        }

        /**
         * Matches on the display text. Unknown or null text falls back to Man's ordinal, 1, while
         * Female gives 0.
         */
        public static int getOrdinalByDisplayText(String text) {
            for (Sex e : Sex.values()) {
                if (e.displayText.equals(text)) {
                    return e.ordinal();
                }
            }
            return Man.ordinal();
        }
    }



    public static boolean isValidIdCard(String idNo) {
        final String formatted = normalizeIdCard(idNo);
        // The length check must come first, because short-circuiting keeps the later substring
        // calls from running on strings shorter than 18 characters.
        return hasValidLength(formatted) && hasValidCheckDigit(formatted) && hasValidProvinceCode(formatted) && hasValidBirthDate(formatted);
    }

    /**
     * Requires a non-null string. A 15-character number gets "19" inserted after its first six
     * digits and a computed check character appended, so 110105800101123 becomes 11010519800101123
     * plus that character. Upper-casing makes a trailing x compare equal to X.
     */
    public static String normalizeIdCard(String idNo) {
        if (idNo.length() == 15) {
            String id17 = idNo.substring(0, 6) + "19" + idNo.substring(6, 15);
            String checkDigit = computeCheckDigit(id17);
            idNo = id17 + checkDigit;
        }
        return idNo.toUpperCase();
    }

    public static boolean hasValidLength(String idNo) {
        int len = idNo.length();
        return len == 15 || len == 18;
    }

    public static boolean hasValidCheckDigit(String idNo) {
        String lastDigit = idNo.substring(17, 18);
        String correctDigit = computeCheckDigit(idNo);
        return lastDigit.equals(correctDigit);
    }

    public static boolean hasValidBirthDate(String idNo) {
        String birthDate = idNo.substring(6, 14);
        try {
            dateFormat.parse(birthDate);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean hasValidProvinceCode(String idNo) {
        String code = idNo.substring(0, 2);
        return provinceNames.containsKey(code);
    }

    /**
     * Weights the first 17 digits, sums them and takes the remainder mod 11. A remainder of 2
     * gives X, and any other remainder r gives verify[r]. For 11000000000000000 the sum is
     * 1*7+1*9=16, the remainder is 5, and the result is 7. An 18-character input is cut to 17
     * characters first; any other length leaves the sum at 0 and yields verify[0], "1".
     */
    public static String computeCheckDigit(String idNo) {
        final int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        final int[] verify = {1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2};
        final int[] base = new int[18];
        int checkDigit = 0;

        if (idNo.length() == 18) {
            idNo = idNo.substring(0, 17);
        }

        if (idNo.length() == 17) {
            for (int i = 0; i < 17; i++) {
                String k = idNo.substring(i, i + 1);
                try {
                    // A non-digit character leaves its slot at 0 instead of failing the
                    // computation.
                    base[i] = Integer.parseInt(k);
                } catch (NumberFormatException ignored) {
                }
            }

            for (int i = 0; i < 17; i++) {
                checkDigit += base[i] * weight[i];
            }
            checkDigit %= 11;
        }

        if (checkDigit == 2) {
            return "X";
        } else {
            return String.valueOf(verify[checkDigit]);
        }
    }
}
