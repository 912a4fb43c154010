/*
 * Uploads the write-card result for a card. The caller's map entries are merged with the card
 * number, and the request is sent secured, silently, with no result handling, so the caller never
 * learns whether it succeeded.
 */
package com.solnorix.etc.model;

import android.app.Activity;

import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 写卡结果上报（写卡后余额与写卡回调数据），静默发送
 */
public class WriteResultModel extends BaseModel {

    public void reportWriteResult(Activity activity, Map<String, ?> result, String cardNo) {
        HashMap<String, Object> params = new HashMap<>();
        if (result != null) {
            // A null map is allowed; only cardNo is sent then.
            params.putAll(result);
        }
        // Put after the merge, so this argument overrides any cardNo entry in the result map.
        params.put("cardNo", cardNo);
        new HttpTask<Void>(activity) {
            @Override
            public String getRemoteServiceAPIUrl() {
                return "/mobile/report-write-result";
            }

            @Override
            public boolean isSecuredAction() {
                return true;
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
