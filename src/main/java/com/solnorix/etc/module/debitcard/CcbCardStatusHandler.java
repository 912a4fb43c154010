/*
 * Routes a card status reply. A null bean, an empty status, NO_OPEN or any unknown status runs the
 * subclass's onAction. NO_ACTIVE instead sends the card details as JSON in the ccb_activate
 * parameter of an activation route, which EtcRouter2 opens for a result. The Activity, trackPage
 * and sourceType kept by the constructor are read only on that NO_ACTIVE path, where a success
 * also records a tap event chosen by sourceType.
 */
package com.solnorix.etc.module.debitcard;

import android.app.Activity;

import com.solnorix.etc.http.HttpCallback;
import com.solnorix.etc.module.debitcard.bean.CcbActiveBean;
import com.solnorix.etc.module.debitcard.bean.CcbCardBean;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.json.GsonHelper;
import com.solnorix.utils.text.StringUtils;
import java.util.HashMap;

/**
 * 建行借记卡状态标识查询回调
 */
public abstract class CcbCardStatusHandler implements HttpCallback<CcbCardBean> {

    /**
     * Counts only router results from the NO_ACTIVE branch, whether success or failure. Null,
     * blank, NO_OPEN and unknown statuses go to onAction and leave this count unchanged.
     */
    private int callbackCount = 0;
    private Activity activity;
    private String trackPage;
    /**
     * Sent with the route to openUrlForResult and also chooses the tap event name; any value
     * besides 20000, 20001 and 20002 records no tap.
     */
    private int sourceType;

    /**
     * 处理状态回调的次数
     */
    public int getCallbackCount() {
        return callbackCount;
    }

    /**
     * 构造函数
     *
     * @param activity   持有activity
     * @param trackPage  埋点页面透传
     * @param sourceType 启动来源
     */
    public CcbCardStatusHandler(Activity activity, String trackPage, int sourceType) {
        this.activity = activity;
        this.trackPage = trackPage;
        this.sourceType = sourceType;
    }

    /** The caller's own action, run for a card status this handler does not act on itself. */
    public abstract void onAction();

    public void handleCardStatus(CcbCardBean t) {
        // Checked before the switch because switching on a null String throws
        // NullPointerException; an empty status is treated the same as a missing one.
        if (null == t || StringUtils.isEmpty(t.cardStatus)) {
            onAction();
            return;
        }
        switch (t.cardStatus) {
            case "NO_OPEN":
                onAction();
                break;
            case "NO_ACTIVE":
                CcbActiveBean ccbActiveBean = new CcbActiveBean();
                // Only these five card fields are copied, and icNo is stored under the bean's IdNo
                // field.
                ccbActiveBean.IdNo = t.icNo;
                ccbActiveBean.realName = t.realName;
                ccbActiveBean.mobile = t.mobile;
                ccbActiveBean.cardNo = t.cardNo;
                ccbActiveBean.applyOrderNo = t.applyOrderNo;

                HashMap<String, String> params = new HashMap<>();
                params.put("ccb_activate", GsonHelper.getInstance().toJson(ccbActiveBean));

                String url = CommonUtils.appendQueryParams("ymm://mbccb/mb-ccb-card-activate", params);
                // callbackCount is raised inside these callbacks, so it follows results the router
                // delivers, not how many times this branch was entered.
                EtcRouter2.openUrlForResult(activity, url, sourceType, new EtcRouter2.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        switch (sourceType) {
                            case 20000:
                                MbTrackHelper.trackTap(trackPage, "withdraw_ccb");
                                break;
                            case 20001:
                                MbTrackHelper.trackTap(trackPage, "detail_see_ccb");
                                break;
                            case 20002:
                                MbTrackHelper.trackTap(trackPage, "bill_all_ccb");
                                break;
                            default:
                                break;
                        }
                        callbackCount++;
                    }

                    @Override
                    public void onFailure() {
                        callbackCount++;
                    }
                });
                break;
            // String switch matching is exact and case-sensitive, so for example "no_active" falls
            // here and runs onAction.
            default:
                onAction();
        }
    }
}
