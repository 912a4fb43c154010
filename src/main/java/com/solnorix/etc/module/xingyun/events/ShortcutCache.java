package com.solnorix.etc.module.xingyun.events;

import com.solnorix.utils.CallbackCache;

/**
 * 类描述：回调结果缓存<br>
 */
public class ShortcutCache extends CallbackCache {
    /**
     * Process-wide singleton. The presenter reloads shortcut cards on every result.
     */
    private static ShortcutCache instance = new ShortcutCache();

    private ShortcutCache() {
    }

    public static ShortcutCache getInstance() {
        return instance;
    }
}
