/*
 * Receives a card read's outcome: a parsed card, a raw string or map reply, or the failure.
 */
package com.solnorix.etc.card;

import com.elvelin.gz.hcb.UserCard;

import java.util.Map;

/**
 * 卡片读取结果回调
 */

public interface CardReadCallback {

    void onCardRead(UserCard userCard);

    void onResponse(String resp);

    void onMapResponse(Map map);

    void onReadError(Exception ex);
}
