package com.solnorix.etc.module.xingyun.events;

import com.solnorix.utils.CallbackCache;

/**
 * 类描述：回调结果缓存<br>
 */
public class InvoiceRefreshCache extends CallbackCache {
    /**
     * Process-wide singleton. The presenter reloads shortcut cards on every result.
     */
    private static InvoiceRefreshCache instance = new InvoiceRefreshCache();

    private InvoiceRefreshCache() {
    }

    public static InvoiceRefreshCache getInstance() {
        return instance;
    }
}
