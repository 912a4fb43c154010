/*
 * Presenter that asks the server whether a product-update guidance tip applies and shows it on the
 * view. It also holds a static mapper from the default card type string to a small integer code.
 * The view is captured once in the constructor and reused by the request callback.
 */
package com.solnorix.etc.module.home.presenter;

import androidx.annotation.NonNull;

import com.solnorix.etc.http.task.ApiRequest;
import com.solnorix.etc.module.debitcard.bean.GuidanceStatus;
import com.solnorix.etc.module.debitcard.request.QueryProductUpdateGuidanceStatusTask;
import com.solnorix.etc.module.home.bean.DefaultCardTypeBean;
import com.solnorix.etc.module.home.ui.view.UpdateTipView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.utils.text.StringUtils;

import java.util.HashMap;

public class GuidancePresenter extends BasePresenter<UpdateTipView> {

    /**
     * Set once from getView() in the constructor, so loadGuidanceStatus uses this reference rather
     * than asking the base presenter again.
     */
    private UpdateTipView view;

    public GuidancePresenter(@NonNull UpdateTipView view) {
        super(view);
        this.view = getView();
    }

    // 储值卡返回0，信用卡返回1，其余返回2
    public static int mapDefaultCardType(DefaultCardTypeBean bean) {
        if (bean == null) {
            return 2;
        }
        if (StringUtils.isEmpty(bean.defaultCardType)) {
            return 2;
        }
        String type = bean.defaultCardType;
        // Matching is exact and case-sensitive: "DEPOSIT_CARD" gives 0, while "deposit_card" or
        // "PRE_PAY_CREDIT_CARD" gives 2.
        switch (type) {
            case "DEPOSIT_CARD":
                return 0;
            case "CREDIT_CARD":
                return 1;
            case "PRE_PAY_CREDIT_CARD":
            default:
                return 2;
        }
    }

    public void loadGuidanceStatus() {
        if(view == null) {
            return;
        }
        if(!EtcPublicFun.getInstance().hasSession()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // The parameter map stays empty, so the task sends no fields of its own here.
        new QueryProductUpdateGuidanceStatusTask(view.getAct()) {
            @Override
            protected void onSucceed(GuidanceStatus result) {
                handleGuidanceStatus(result);
            }

            protected void handleGuidanceStatus(GuidanceStatus entity) {
                super.onSucceed(entity);
                // Only the exact string "true" shows the tip. "TRUE", a null result field or a
                // null entity leave the view as it is.
                if(entity != null && "true".equals(entity.result)) {
                    view.showUpdateTip();
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        }.execute(new ApiRequest(params));
    }

}
