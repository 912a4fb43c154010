/*
 * Builds, for the cancel flow, a text of issuing-channel network numbers by walking the EtcChannel
 * enum in declaration order. DEFAULT is skipped, and a comma goes only between numbers, never at
 * the start or end.
 */
package com.solnorix.etc.module.cancelcard.helper;

import com.solnorix.etc.card.CardHandleClient;

/**
 * 本客户端支持注销的ETC发卡渠道。
 */
public final class CancelSupportChannel {

    private CancelSupportChannel() {
    }

    /** The network numbers of every issuing channel this client can cancel, joined by commas. */
    public static String genSupportIndexStr() {
        StringBuilder builder = new StringBuilder();
        for (CardHandleClient.EtcChannel channel : CardHandleClient.EtcChannel.values()) {
            if (channel == CardHandleClient.EtcChannel.DEFAULT) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(channel.getNetNo());
        }
        return builder.toString();
    }
}
