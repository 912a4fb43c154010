/*
 * Presenter for a recharge screen: each public method fetches the attached view and, where needed,
 * checks for a login session, then builds a parameter map and runs an ApiTask subclass whose
 * callbacks push results back to that view. Shared state lives outside the presenter, in AppState
 * (bound cards and current card), CacheStore (FAQ JSON) and BindCardCache (bound card list).
 * Several requests read AppState's current card, so what they send depends on the card that
 * loadBindCards or refreshCardState last set. Default amounts come from a string array resource
 * whenever the server list is missing or empty.
 */
package com.solnorix.etc.module.home.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.solnorix.json.GsonParser;
import com.storage.cache.CacheStore;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.config.EtcConfig;
import com.solnorix.etc.router.Router;
import com.solnorix.etc.http.task.ApiRequest;
import com.solnorix.etc.http.task.ApiTask;
import com.solnorix.etc.http.task.BindCardListTask;
import com.solnorix.etc.http.task.LoanButtonTask;
import com.solnorix.etc.http.task.RepayUrlTask;
import com.solnorix.etc.model.AppState;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.model.entities.EtcLoanButtonInfo;
import com.solnorix.etc.model.entities.RechargeFailedOrder;
import com.solnorix.etc.module.common.BindCardCache;
import com.solnorix.etc.module.debitcard.bean.QueryRechargeBlockSwitch;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.RechargeAmountBean;
import com.solnorix.etc.module.home.bean.RechargeBean;
import com.solnorix.etc.module.home.task.FaqTask;
import com.solnorix.etc.module.home.task.RechargeTask;
import com.solnorix.etc.module.home.ui.view.RechargeView2;
import com.solnorix.etc.module.switchdebit.query.QueryRechargeBlockSwitchTask;
import com.solnorix.etc.module.vip.VipManager;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.Session;
import com.solnorix.etc.utils.AmountUtils;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContextHolder;
import com.solnorix.utils.collection.CollectionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields of its own; every request callback uses the view captured when its method was
 * called rather than calling getView again.
 */
public class RechargePresenter extends BasePresenter<RechargeView2> {

    public RechargePresenter(RechargeView2 view) {
        super(view);
    }

    /**
     * 请求提示文字
     */
    public void loadRechargeTip() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        // Without a session no request is sent and the tip area is left exactly as it was.
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final HashMap<String, Object> params = new HashMap<>();
        String cardNo = AppState.getCurrentCard().cardNo;
        // Only a card number longer than four characters sends its prefix: "12345678" sends
        // "1234", while "1234" or "123" sends "0000".
        if (!TextUtils.isEmpty(cardNo) && cardNo.length() > 4) {
            cardNo = cardNo.substring(0, 4);
        } else {
            cardNo = "0000";
        }
        params.put("cardNo", cardNo);

        ApiTask task = new RepayUrlTask(view.getAct()) {

            @Override
            protected void onSucceed(String result) {
                super.onSucceed(result);

                // The task's result is a plain string; any non-empty text is shown as the tip and
                // an empty one hides it.
                if (!TextUtils.isEmpty(result)) {
                    view.showRechargeTip(result);
                } else {
                    view.hideRechargeTip();
                }
            }

            @Override
            protected void onError() {
                super.onError();
                view.hideRechargeTip();
            }

            // With the toast suppressed, a failed request only hides the tip and the user sees no
            // error.
            @Override
            protected boolean isShowToast() {
                return false;
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    public void loadRechargeFaq() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        // The cached FAQ is shown first, so the view can get showFaq twice: once from the cache
        // and again when the request succeeds. If the request fails, the cached content stays on
        // screen.
        final String json = CacheStore.get("key_faq_recharge");
        if (!TextUtils.isEmpty(json)) {
            final FAQInfoBean info = GsonParser.getInstance().fromJson(json, FAQInfoBean.class);
            if (info != null) {
                view.showFaq(info);
            }
        }

        final HashMap<String, Object> params = new HashMap<>();
        params.put("key", "app.home.page.question.deposit");

        ApiTask task = new FaqTask(view.getAct()) {

            @Override
            protected void onSucceed(FAQInfoBean info) {
                super.onSucceed(info);
                // Each successful response overwrites the cache, so the next call starts from the
                // latest FAQ.
                CacheStore.put("key_faq_recharge", GsonParser.getInstance().toJson(info));
                view.showFaq(info);
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    /**
     * 请求白条按钮信息
     */
    public void loadLoanButton() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final HashMap<String, Object> params = new HashMap<>();
        ApiTask task = new LoanButtonTask(view.getAct()) {

            @Override
            protected void onSucceed(EtcLoanButtonInfo result) {
                super.onSucceed(result);

                // The button is shown only when both title and vtitle are non-empty; otherwise the
                // view is not touched, so it is never hidden here.
                if (result != null && !TextUtils.isEmpty(result.title)
                        && !TextUtils.isEmpty(result.vtitle)) {
                    view.showLoanButton(result.title, result.vtitle);
                }
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    public void onLoanButtonClick() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        // For a debit card only a toast is shown and no request or page opening happens.
        if (AmountUtils.isDebitCard(AppState.getCurrentCard().cardNo)) {
            ToastManager.getInstance().show("\u7531\u4e8eETC\u5361\u5347\u7ea7\u4e3a\u8bb0\u8d26\u5361\uff0c\u6545\u767d\u6761\u505c\u6b62\u4f7f\u7528\uff0c\u60a8\u53ef\u4ee5\u901a\u8fc7\u94f6\u884c\u5361\u5145\u503c\u7ee7\u7eed\u4f7f\u7528");
            return;
        }

        // The config value defaults to "true"; only the exact string "false" skips the request and
        // opens the token page directly.
        final String faqUrl = EtcConfig.getConfig2("etc_open_loan_button", "true");

        if ("false".equals(faqUrl)) {
            openTokenPage(view.getAct());
            return;
        }

        final HashMap<String, Object> params = new HashMap<>();
        ApiTask task = new LoanButtonTask(view.getAct()) {

            @Override
            protected void onSucceed(EtcLoanButtonInfo info) {
                super.onSucceed(info);

                // A null info does nothing; an empty url1 falls back to the token page, as does
                // any request error below.
                if (info != null) {
                    if (TextUtils.isEmpty(info.url1)) {
                        openTokenPage(view.getAct());
                    } else {
                        Router.openUrl(info.url1);
                    }
                }
            }

            @Override
            protected void onError() {
                super.onError();
                openTokenPage(view.getAct());
            }

            // Unlike loadLoanButton, this click-driven request runs behind a progress dialog and
            // hides the toast.
            @Override
            protected boolean isShowProgressDialog() {
                return true;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    /**
     * Opens the wallet page with the session token. A null session does nothing, and any exception
     * is printed and swallowed, so a click that reaches here never throws.
     */
    private void openTokenPage(Activity activity) {
        try {
            final Session session = EtcPublicFun.getInstance().getSession(true);
            if (session != null) {
                final String tk = session.getTk();
                WalletPayHelper.startIousWallet(activity, tk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求充值金额
     */
    public void loadRechargeAmounts() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        // Without a session the default list is shown and loading ends at once, with no request.
        if (!EtcPublicFun.getInstance().hasSession()) {
            view.showRechargeAmounts(buildAmountList());
            view.finishRechargeAmountsLoading();
            return;
        }

        // The default list is shown as a placeholder until the server list arrives. If the request
        // fails it stays on screen and only the loading state ends.
        view.showRechargeAmounts(buildAmountList());

        final HashMap<String, Object> params = new HashMap<>();
        final String cardNo = AppState.getCurrentCard().cardNo;
        if (!TextUtils.isEmpty(cardNo)) {
            params.put("cardNo", cardNo);
        }

        ApiTask task = new RechargeTask(view.getAct()) {

            @Override
            protected void onSucceed(RechargeBean result) {
                super.onSucceed(result);

                // The server list gets a trailing manual-input item appended, matching the layout
                // of buildAmountList. A null or empty result falls back to the defaults.
                if (result != null && !CollectionUtils.isEmpty(result.list)) {
                    // 手动输入
                    RechargeAmountBean item = new RechargeAmountBean();
                    item.input = true;
                    result.list.add(item);
                    view.showRechargeAmounts(result.list);
                    view.finishRechargeAmountsLoading();
                } else {
                    view.showRechargeAmounts(buildAmountList());
                    view.finishRechargeAmountsLoading();
                }
            }

            @Override
            protected void onError() {
                super.onError();
                view.finishRechargeAmountsLoading();
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    /**
     * Builds the default amounts from the amount_six array resource, copying each string into all
     * four amount fields, then appends one manual-input item. An array of six entries gives seven
     * items. A missing view or activity gives an empty list with no manual-input item.
     */
    private List<RechargeAmountBean> buildAmountList() {
        final List<RechargeAmountBean> amountList = new ArrayList<>();
        final RechargeView2 view = getView();
        if (view == null) {
            return amountList;
        }

        if (view.getAct() == null) {
            return amountList;
        }

        final String[] amountArr = view.getAct().getResources().getStringArray(R.array.amount_six);
        for (String amount : amountArr) {
            RechargeAmountBean item = new RechargeAmountBean();
            item.rechargeAmount = amount;
            item.rechargeAmountStr = amount;
            item.realAmount = amount;
            item.realAmountStr = amount;
            amountList.add(item);
        }
        // 手动输入
        RechargeAmountBean item = new RechargeAmountBean();
        item.input = true;
        amountList.add(item);

        return amountList;
    }

    /**
     * 请求失败订单
     */
    public void loadFailedOrders() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        final String cardNo = AppState.getCurrentCard().cardNo;
        // With no current card, failed orders are hidden and no request is sent.
        if (TextUtils.isEmpty(cardNo)) {
            view.hideFailedOrders();
            return;
        }

        final HashMap<String, Object> params = new HashMap<>();
        params.put("etcCard", cardNo);

        // Inline task for the failed-orders endpoint: a secured request with no progress dialog or
        // toast.
        ApiTask<List<RechargeFailedOrder>> task = new ApiTask<List<RechargeFailedOrder>>(view.getAct()) {

            @Override
            protected void onSucceed(List<RechargeFailedOrder> result) {
                super.onSucceed(result);
                if (!CollectionUtils.isEmpty(result)) {
                    String savedCardNo;
                    // The card current when the response arrives is compared with the etcCard of
                    // the first order only. Orders are shown just when they match, so a response
                    // for a card that is no longer selected is hidden. For example, current "A"
                    // with first order "A" shows; current "B" with first order "A" hides.
                    if (AppState.isCardSelected()) {
                        savedCardNo = AppState.getCurrentCard().cardNo;
                    } else {
                        savedCardNo = "";
                    }
                    String reCardNo = "";
                    if (result.get(0) != null) {
                        reCardNo = result.get(0).etcCard;
                    }

                    if (!TextUtils.isEmpty(savedCardNo) && savedCardNo.equals(reCardNo)) {
                        view.showFailedOrders(result);
                    } else {
                        view.hideFailedOrders();
                    }
                } else {
                    view.hideFailedOrders();
                }
            }

            @Override
            protected void onError() {
                super.onError();
                view.hideFailedOrders();
            }

            @Override
            public Type getResultType() {
                // A TypeToken carries the full List<RechargeFailedOrder> type, which a plain class
                // literal cannot express, so the parser can build the typed list.
                return new TypeToken<List<RechargeFailedOrder>>() {
                }.getType();
            }

            @Override
            public String getRemoteServiceAPIUrl() {
                return "/mobile/recharge-failed-orders";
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
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    /**
     * 绑定卡列表请求
     */
    public void loadBindCards() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        // Without a session the view is told to refresh, but AppState is left unchanged.
        if (!EtcPublicFun.getInstance().hasSession()) {
            view.onBindCardsUpdated();
            return;
        }

        final HashMap<String, Object> params = new HashMap<>();
        ApiTask task = new BindCardListTask(view.getAct()) {

            @Override
            protected void onSucceed(List<BindCardInfo> result) {
                super.onSucceed(result);
                // The result is cached first, then applied to AppState, so later cache reads match
                // what is shown.
                BindCardCache.saveBindCards(result);

                saveBindCards(result);
            }

            @Override
            protected void onError() {
                super.onError();
                // On failure, the current card is cleared only when there is no cached list;
                // otherwise the cached state already applied by refreshCardState stays.
                if (CollectionUtils.isEmpty(BindCardCache.loadBindCards())) {
                    AppState.setCurrentCard(null);
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    /**
     * Replaces the bound card list and always makes the first entry the current card, dropping any
     * earlier selection. A null or empty list clears the current card. A missing view leaves
     * AppState untouched.
     */
    private void saveBindCards(List<BindCardInfo> result) {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        AppState.setBindCards(result);
        if (CollectionUtils.isEmpty(result)) {
            AppState.setCurrentCard(null);
        } else {
            AppState.setCurrentCard(result.get(0));
        }
        view.onBindCardsUpdated();
    }

    /**
     * 刷新卡状态
     */
    public void refreshCardState() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        // The cached cards are applied first so the view updates at once, then the network load
        // replaces them. With a session, onBindCardsUpdated can therefore fire twice.
        if (EtcPublicFun.getInstance().hasSession()) {
            saveBindCards(BindCardCache.loadBindCards());
            loadBindCards();
        } else {
            view.onBindCardsUpdated();
        }
    }

    /**
     * 展示 VIP 状态或引导文案
     */
    public void loadVipGuide() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        if (VipManager.getInstance().isVip()) {
            view.onVipActive();
        } else {
            // The guide text comes from config and defaults to empty; an empty value falls back to
            // the label_vip_not string resource.
            final String config = EtcConfig.getConfig2("etc_recharge_vip_guide_desc", "");
            view.showVipGuide(TextUtils.isEmpty(config) ?
                    AppContextHolder.getContext().getString(R.string.label_vip_not) : config);
        }
    }

    public void loadRechargeSwitch() {

        // Here the session is checked before the view, and either missing ends the call silently.
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        QueryRechargeBlockSwitchTask task = new QueryRechargeBlockSwitchTask(view.getAct()) {

            @Override
            protected void onSucceed(QueryRechargeBlockSwitch result) {
                super.onSucceed(result);

                // A null result is ignored; any other result is passed to the view unchanged.
                if (result == null) {
                    return;
                }
                view.showRechargeBlockSwitch(result);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };
        // This task is started through the base presenter's executeTask rather than by calling
        // execute on it directly.
        executeTask(task);
    }
}
