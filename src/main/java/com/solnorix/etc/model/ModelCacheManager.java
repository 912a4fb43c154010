/*
 * Keeps the most recently read card's id, number and UserCard in one shared model instance, and
 * uploads the transaction history that CardHandleClient builds for a card number. The upload is
 * fire-and-forget: no dialog, no toast, no callbacks overridden, so its outcome is not reported to
 * the caller.
 */
package com.solnorix.etc.model;

import android.app.Activity;
import android.content.Context;

import com.elvelin.gz.hcb.UserCard;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;

import java.util.HashMap;

/**
 * 最近一次读到的卡（卡号、卡内信息）缓存在进程内；读卡后把该卡缓存的交易流水（0018）上报服务端
 */
public class ModelCacheManager extends BaseModel {

    /**
     * Plain in-memory fields, overwritten on each save and lost when the process ends.
     */
    private String mCardId;
    private String mCardNo;
    private UserCard mUserCard;

    public synchronized void saveCardId(Context context, String cardId) {
        mCardId = cardId;
    }

    public synchronized void saveCardNo(Context context, String cardNo) {
        mCardNo = cardNo;
    }

    public synchronized void saveUserCard(Context context, UserCard userCard) {
        mUserCard = userCard;
    }

    /**
     * 上报 CardHandleClient 为该卡号缓存的流水（无缓存时为空数组）
     */
    public void uploadCardRecords(Context context, String cardNo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cardNo", cardNo);
        // The history JSON is built by CardHandleClient at call time, so the upload only carries
        // records cached for that number before this call.
        params.put("cardHistory", CardHandleClient.buildHistoryJson(cardNo));
        // A non-Activity context becomes null here, so this can be called from a Service or the
        // Application context.
        new HttpTask<Void>(context instanceof Activity ? (Activity) context : null) {
            @Override
            protected String getRemoteServiceAPIUrl() {
                return "/mobile/upload-card-records";
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        }.execute(new RequestParams(params));
    }
}
