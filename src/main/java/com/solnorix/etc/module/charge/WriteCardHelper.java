/*
 * Reads write-card settings from EtcConfig, falling back to defaults, and sends write-card
 * durations to AnalyticsTracker as five-second buckets. The static methods share no state and can
 * be called in any order.
 */
package com.solnorix.etc.module.charge;

import com.solnorix.analytics.AnalyticsTracker;
import com.solnorix.etc.config.EtcConfig;
import com.solnorix.utils.convert.number.NumberParser;

/**
 * Helper to query write card configs and report write card elapsed time
 */

public final class WriteCardHelper {

    public static boolean isWriteCardOptEnabled() {
        // If the switch is unset it defaults to "true"; any value other than "true", ignoring
        // case, turns it off.
        return "true".equalsIgnoreCase(EtcConfig.getConfig2("etc_write_card_opt_switch", "true"));
    }

    public static int getFinishCount() {
        int finishCount = 1;
        String countStr = EtcConfig.getConfig2("etc_write_card_finish_0018_count", String.valueOf(1));
        try {
            int parsedCount = NumberParser.parseInt(countStr);
            // Values outside 1..50, or text that fails to parse, keep the default of 1.
            if (parsedCount > 0 && parsedCount <= 50) {
                finishCount = parsedCount;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finishCount;
    }

    public static void reportElapsedTime(long elapsedTime) {
        // The input is taken as milliseconds and rounded down to whole buckets; for example, 12345
        // gives 12 s, bucket index 2, and the label "10_15".
        long elapseTimeS = elapsedTime / 1000L;
        long granularityS = 5L;
        long granularityIndex = elapseTimeS / granularityS;
        long elapseTimeGranularity = granularityS * granularityIndex;
        long magnitudeTime = granularityS * (granularityIndex + 1L);
        String elapsePeriod = String.valueOf(elapseTimeGranularity) + "_" + String.valueOf(magnitudeTime);
        AnalyticsTracker.getInstance().trackEvent(
                "etc_data",
                "write_card_elapsed_time_v2",
                "elapsed_time",
                elapsePeriod);
    }

}
