/*
 * Reads two remote-config values for card writing and reports write durations to analytics in
 * 5-second buckets.
 */
package com.solnorix.etc.module.charge;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.utils.convert.number.NumberParser;

public final class WriteCardUtils {

    /**
     * 功能代码：etc_write_card_opt_switch
     * 功能描述：写卡优化开关
     * 默认值： true
     */
    public static boolean isWriteCardOptionOn() {
        String value = ConfigManager.getValue("etc_write_card_opt_switch", String.valueOf(true));
        // parseBoolean ignores case, so "TRUE" turns the switch on, and any value other than true
        // turns it off.
        return Boolean.parseBoolean(value);
    }

    /**
     * 功能代码：etc_write_card_finish_0018_count
     * 功能描述：写卡完成次数配置
     * 默认值：1
     * 范围：1-50
     */
    public static int getWriteCardFinishCount() {
        // Values outside 1 to 50, or values that fail to parse, fall back to 1: "12" gives 12,
        // while "0" or "80" gives 1.
        String value = ConfigManager.getValue("etc_write_card_finish_0018_count", String.valueOf(1));
        int cnt = 1;
        try {
            cnt = NumberParser.parseInt(value);
            if (cnt <= 0 || cnt > 50) {
                cnt = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cnt = 1;
        }

        return cnt;
    }

    public static void trackElapsedTime(long elapsedTime) {
        final long ELAPSED_BUCKET_WIDTH = 5;
        // Milliseconds are cut to whole seconds, then to a 5-second bucket: 12,345 ms gives 12 s,
        // interval 2 and the label "10_15".
        long interval = elapsedTime / 1000 / ELAPSED_BUCKET_WIDTH;
        String bucket = String.valueOf(interval * ELAPSED_BUCKET_WIDTH) + "_" + String.valueOf((interval + 1) * ELAPSED_BUCKET_WIDTH);
        Analytics.getInstance().trackEvent("etc_data", "write_card_elapsed_time_v2", "elapsed_time", bucket);
    }
}
