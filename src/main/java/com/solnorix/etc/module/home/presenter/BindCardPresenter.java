/*
 * Presenter behind the bind-card view. Three loaders read local config values and push them into
 * the view, and bindCard sends cardNo and vanNumber to the server. Every method first fetches the
 * view and returns quietly if it is gone, so calls made after the view is released do nothing. A
 * successful bind is tracked, reported and broadcast through UIMessageCenter.
 */
package com.solnorix.etc.module.home.presenter;

import android.text.TextUtils;

import com.solnorix.analytics.AnalyticsTracker;
import com.solnorix.etc.config.EtcConfig;
import com.solnorix.etc.http.task.ApiRequest;
import com.solnorix.etc.http.task.BindCardTask;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.module.common.BindActivityHelper;
import com.solnorix.etc.module.home.ui.view.BindCardView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.utils.Logger;

import java.util.HashMap;

public class BindCardPresenter extends BasePresenter<BindCardView> {

    public BindCardPresenter(BindCardView view) {
        super(view);
    }

    public void loadBindCardType() {
        BindCardView view = getView();
        if (view == null) {
            return;
        }
        // Tab type defaults to 1. A config value such as "2" switches it, while a non-numeric
        // value such as "abc" makes parseInt throw, gets logged and leaves 1.
        int tabType = 1;
        try {
            tabType = Integer.parseInt(EtcConfig.getConfig2("etc_bind_tab_type", String.valueOf(1)));
        } catch (Exception e) {
            Logger.logVerbose(e);
        }
        view.switchBindCardType(tabType);
    }

    public void loadBindCardImg() {
        BindCardView view = getView();
        if (view == null) {
            return;
        }
        String etcTabBindCardImg = EtcConfig.getConfig2(
                "etc_tab_bind_card_img", "");
        // An unset image config leaves the view's current image untouched; the tip loader below
        // follows the same rule.
        if (TextUtils.isEmpty(etcTabBindCardImg)) {
            return;
        }
        view.loadBindCardImg(etcTabBindCardImg);
    }

    public void loadBindCardTip() {
        BindCardView view = getView();
        if (view == null) {
            return;
        }
        String tipBindCard = EtcConfig.getConfig2(
                "etc_tab_bind_card_support_tip", "");
        if (TextUtils.isEmpty(tipBindCard)) {
            return;
        }
        view.setBindCardTipText(tipBindCard);
    }

    public void bindCard(String cardNo, String vanNumber) {
        final BindCardView view = getView();
        if (view == null) {
            return;
        }
        // Without a session no request is sent, and the caller gets no signal.
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("cardNo", cardNo);
        params.put("vanNumber", vanNumber);
        new BindCardTask(view.getAct()) {
            @Override
            protected void onSucceed(Void result) {
                handleBindResult(result);
            }

            protected void handleBindResult(Void result) {
                super.onSucceed(result);
                AnalyticsTracker.getInstance().trackEvent(
                        "etc_data",
                        "etcPrActivity2x_click_Success_CardNumber");
                BindActivityHelper.reportBindCardSuccess();

                // The update message is sent only when the store does not yet report a bound card;
                // the result message with code 0 follows in either case.
                if(!BindCardStore.hasBindCard()){
                    UIMessageCenter.getInstance().notifyUpdateBindCardMsg();
                }
                UIMessageCenter.getInstance().notifyBindCardResultMsg(0);
            }
        }.execute(new ApiRequest(params));
    }
}
