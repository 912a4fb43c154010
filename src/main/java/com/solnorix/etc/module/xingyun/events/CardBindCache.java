package com.solnorix.etc.module.xingyun.events;

import com.solnorix.utils.CallbackCache;

/**
 * 类描述：回调结果缓存<br>
 */
public class CardBindCache extends CallbackCache {
    /**
     * Process-wide singleton, notified with null after a card is bound.
     */
    private static CardBindCache instance = new CardBindCache();

    private CardBindCache() {
    }

    public static CardBindCache getInstance() {
        return instance;
    }
}
