/*
 * Holds the single shared notifier that VipManager fires after storing fresh VIP info, with
 * listener handling inherited from BaseNotifier.
 */
package com.solnorix.etc.module.vip;

import com.solnorix.utils.BaseNotifier;

public class VipStateNotifier extends BaseNotifier {

    private static 	VipStateNotifier INSTANCE = new VipStateNotifier();

    private VipStateNotifier() {

    }

    public static VipStateNotifier getInstance() {
        return INSTANCE;
    }
}
