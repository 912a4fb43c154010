/*
 * HostType subclass whose two constants equal HostManager's CANCEL_CARD and PARAM_CONFIG by value,
 * so CONFIG looks up the PARAM_CONFIG address.
 */
package com.solnorix.etc.http.host;

import com.solnorix.etc.http.HostManager;

/**
 * 按名字构造的域名类型，与 HostManager.HostType 同值同用
 */
public class HostType extends HostManager.HostType {
    public static final HostType CANCEL_CARD = new HostType(HostManager.HostType.CANCEL_CARD.value);
    public static final HostType CONFIG = new HostType(HostManager.HostType.PARAM_CONFIG.value);

    public HostType(String value) {
        super(value);
    }
}
