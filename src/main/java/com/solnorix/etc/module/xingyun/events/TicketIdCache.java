package com.solnorix.etc.module.xingyun.events;

import com.solnorix.utils.CallbackCache;

/**
 * 类描述：回调结果缓存<br>
 */
public class TicketIdCache extends CallbackCache<String> {
    /**
     * Process-wide singleton of String results. The presenter reloads cards only on a non-empty
     * id.
     */
    private static TicketIdCache instance = new TicketIdCache();

    private TicketIdCache() {
    }

    public static TicketIdCache getInstance() {
        return instance;
    }
}
