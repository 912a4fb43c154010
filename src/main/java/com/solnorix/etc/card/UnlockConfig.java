/*
 * Reads unlock settings from ConfigManager. These are whether the new unlock flow is on (default
 * "true"), its loop count with a floor of 6, and the open loop count (default 15).
 */
package com.solnorix.etc.card;

import com.solnorix.etc.config.ConfigManager;

/**
 * 解锁配置
 */
final class UnlockConfig {

    private static int DEFAULT_LOOP_TIME = 10;

    /**
     * 是否使用新版本解锁
     */
    static boolean isNewUnlockEnabled() {
        String value = ConfigManager.getString("etc_5201_new_unlock", "true");
        // Case-sensitive, so "TRUE" turns the new unlock off.
        return "true".equals(value);
    }

    static int getLoopTime() {
        int loopTime = 6;
        try {
            loopTime = Integer.parseInt(ConfigManager.getString("etc_5201_new_loop_time", String.valueOf(loopTime)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: "3" gives 6, "8" gives 8, and text that fails to parse keeps 6.
        if (loopTime >= 6) {
            return loopTime;
        } else {
            return 6;
        }
    }

    public static int getOpenLoopTime() {
        try {
            return Integer.parseInt(ConfigManager.getString("etc_5201_open_loop_time", "15"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A value that fails to parse returns 10, not the config default of 15.
        return DEFAULT_LOOP_TIME;
    }
}
