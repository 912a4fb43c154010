/*
 * Builds the month choices for a date picker, newest first: the current month with the extra true
 * flag, then each earlier month back to January 2018, keyed as "yyyyMM" and labelled as "yyyy-MM".
 */
package com.solnorix.etc.module.xingyun.date;

import com.solnorix.etc.module.xingyun.beans.DateKeyValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class MonthListBuilder {

	public static List<DateKeyValue> buildMonthList() {
		List<DateKeyValue> monthKeyValues = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.YEAR) - 2018 < 0) {
			// The lenient calendar turns month index 12, day 0 into 31 December 2018, so before
			// 2018 the list runs from 2018-12 down to 2018-01.
			calendar.set(2018, 12, 0);
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		// For March 2020, month index 2 gives 2 + 2 * 12 = 26 earlier months, 27 entries in all
		// from 2020-03 down to 2018-01.
		int monthsCount = month + (year - 2018) * 12;
		SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
		Date time = calendar.getTime();
		monthKeyValues.add(new DateKeyValue(monthFormat.format(time),
				yearMonthFormat.format(time), true));
		for (int i = 0; i < monthsCount; i++) {
			calendar.add(Calendar.MONTH, -1);
			Date monthTime = calendar.getTime();
			monthKeyValues.add(
					new DateKeyValue(monthFormat.format(monthTime),
							yearMonthFormat.format(monthTime)));
		}
		return monthKeyValues;
	}

}
