/*
 * Configures the bind-card tab from remote configuration and performs card binding for a
 * BindCardView. The three config methods each read one key and push the value to the view.
 * bindCard sends the card number and vanNumber and, on success, reports the result and broadcasts
 * bind-card messages through UIMessageCenter. Each method fetches the view again and returns early
 * when it is gone.
 */
package com.solnorix.etc.module.home.prepaid;

import android.text.TextUtils;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.BindCardTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.module.common.BindActivityHelper;
import com.solnorix.etc.module.home.ui.view.BindCardView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.utils.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页tab代理类。
 */
public class HomeTabPresenter extends BasePresenter<BindCardView> {

    public HomeTabPresenter(BindCardView view) {
        super(view);
    }

    public void applyBindCardTabType() {
        final BindCardView view = getView();
        if (view == null) {
            return;
        }

        // The tab type defaults to 1. A config value of "2" switches to 2, while a non-numeric
        // value such as "abc" throws, is logged, and leaves 1.
        int tabType = 1;
        try {
            String type = ConfigManager.getString("etc_bind_tab_type",
                    String.valueOf(1));
            tabType = Integer.parseInt(type);
        } catch (Exception e) {
            AppLog.logError(e);
        }
        view.switchBindCardType(tabType);
    }

    public void loadBindCardImage() {
        final BindCardView view = getView();
        if (view == null) {
            return;
        }

        String imgUrl = ConfigManager.getString("etc_tab_bind_card_img", "");
        // When no image is configured, the view is not called, so it keeps whatever it already
        // shows.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        view.loadBindCardImg(imgUrl);
    }

    public void loadBindCardTipText() {
        final BindCardView view = getView();
        if (view == null) {
            return;
        }

        String tipText = ConfigManager.getString("etc_tab_bind_card_support_tip", "");
        if (TextUtils.isEmpty(tipText)) {
            // An empty tip text likewise leaves the view's current text in place.
            return;
        }

        view.setBindCardTipText(tipText);
    }

    public void bindCard(String cardNo, String vanNumber) {
        final BindCardView view = getView();
        if (view == null) {
            return;
        }

        // Without a session, nothing is sent and the view gets no feedback.
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cardNo", cardNo);
        params.put("vanNumber", vanNumber);
        BindCardTask task = new BindCardTask(view.getAct()) {
            @Override
            protected void onSucceed(Void aVoid) {
                super.onSucceed(aVoid);
                Analytics.getInstance().trackEvent("etc_data", "etcPrActivity2x_click_Success_CardNumber");
                BindActivityHelper.reportBindCardSuccess();
                // hasBindCard is read after the server accepts the binding, so the update message
                // goes out only while the local store still records no bound card. The result
                // message with 0 is sent on every success.
                if (!BindCardStore.hasBindCard()) {
                    UIMessageCenter.getInstance().notifyUpdateBindCardMsg();
                }
                UIMessageCenter.getInstance().notifyBindCardResultMsg(0);
            }
        };

        task.execute(new RequestParams(params));
    }

}
