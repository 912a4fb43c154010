/*
 * Holds one shared notifier, created when the class loads and reached through getInstance.
 */
package com.solnorix.etc.module.vip;

import com.solnorix.utils.WeakObservable;

public class VipChangeNotifier extends WeakObservable {

    private static VipChangeNotifier INSTANCE = new VipChangeNotifier();

    /**
     * Private so outside code cannot create notifiers and must share INSTANCE.
     */
    private VipChangeNotifier() {
    }

    public static VipChangeNotifier getInstance() {
        return INSTANCE;
    }
}
