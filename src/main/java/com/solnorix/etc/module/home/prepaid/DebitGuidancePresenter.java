/*
 * Asks the server whether the user should be guided to a product upgrade and, when the answer is
 * "true", tells the UpdateTipView to show its tip. Requests are skipped without a view or a
 * logged-in session. A separate static helper maps a default card type name to a position index.
 */
package com.solnorix.etc.module.home.prepaid;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.debitcard.bean.GuidanceStatus;
import com.solnorix.etc.module.debitcard.request.QueryProductUpdateGuidanceStatusTask;
import com.solnorix.etc.module.home.bean.DefaultCardTypeBean;
import com.solnorix.etc.module.home.ui.view.UpdateTipView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.utils.text.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 升级引导提示代理类。
 */
public class DebitGuidancePresenter extends BasePresenter<UpdateTipView> {

    private UpdateTipView view;

    public DebitGuidancePresenter(UpdateTipView view) {
        super(view);
        this.view = getView();
    }

    public void fetchGuidanceStatus() {
        if (view == null) {
            return;
        }

        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }


        Map<String, Object> params = new HashMap<>();
        QueryProductUpdateGuidanceStatusTask task = new QueryProductUpdateGuidanceStatusTask(view.getAct()) {
            @Override
            protected void onSucceed(GuidanceStatus status) {
                super.onSucceed(status);
                // A null status, or any result other than the exact string "true", leaves the view
                // untouched, so only an explicit true shows the tip.
                if (status == null || !"true".equals(status.result)) {
                    return;
                }
                view.showUpdateTip();
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            protected void onError() {
                super.onError();
            }
        };

        task.execute(new RequestParams(params));
    }

    /**
     * Maps DEPOSIT_CARD to 0 and CREDIT_CARD to 1. A null bean, an empty type, PRE_PAY_CREDIT_CARD
     * or any other name all give 2. The match is case-sensitive, so for example "credit_card" also
     * yields 2.
     */
    public static int getDefaultCardTypeIndex(DefaultCardTypeBean type) {
        if (type == null) {
            return 2;
        }

        if (StringUtils.isEmpty(type.defaultCardType)) {
            return 2;
        }
        switch (type.defaultCardType) {
            case "DEPOSIT_CARD":
                return 0;
            case "CREDIT_CARD":
                return 1;
            case "PRE_PAY_CREDIT_CARD":
                return 2;
            default:
                return 2;
        }
    }
}
