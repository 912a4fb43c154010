/*
 * Backs the recharge home screen by loading data and handing it to a RechargeView2, and every
 * public method returns without effect when no view is attached. Most loaders check for a login
 * session, start an asynchronous task and update the view from its success or error callback. The
 * current card in BindCardStore is shared state: the bind-card methods write it, while the card
 * summary, recharge amounts and failed orders read it, so those loaders see whichever card the
 * bind-card methods stored last. The FAQ and the bound-card list are shown first from a local
 * cache and then replaced by the network result.
 */
package com.solnorix.etc.module.home.prepaid;

import android.text.TextUtils;

import com.storage.cache.CacheStore;
import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.BindCardRecordTask;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.QueryCurrNoticeTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.model.entities.RechargeFailedOrder;
import com.solnorix.etc.module.common.BindCardCache;
import com.solnorix.etc.module.debitcard.bean.QueryRechargeBlockSwitch;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.RechargeAmountBean;
import com.solnorix.etc.module.home.bean.RechargeBean;
import com.solnorix.etc.module.home.task.FaqInfoTask;
import com.solnorix.etc.module.home.task.SixButtonInfoTask;
import com.solnorix.etc.module.home.ui.view.RechargeView2;
import com.solnorix.etc.module.switchdebit.query.QueryRechargeBlockSwitchTask;
import com.solnorix.etc.module.vip.VipManager;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.collection.CollectionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeCardPresenter extends BasePresenter<RechargeView2> {

    public HomeCardPresenter(RechargeView2 view) {
        super(view);
    }

    /**
     * 加载充值提示信息
     */
    public void loadCardSummary() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        // Without a session nothing is requested and the view is left untouched, not even cleared.
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        String cardNo = BindCardStore.getCurrentCard().cardNo;

        //卡号取前4位
        String front4CardNo = !TextUtils.isEmpty(cardNo) && cardNo.length() > 4 ? cardNo.substring(0, 4) : "0000";
        // Only numbers longer than four characters are cut, so a 19-digit number sends its first
        // four digits, while a null, empty or exactly four-character number sends the fixed
        // fallback.
        map.put("cardNo", front4CardNo);

        new QueryCurrNoticeTask(view.getAct()) {
            @Override
            protected void onSucceed(String remark) {
                super.onSucceed(remark);

                // An empty remark is handled like a failed request, so the view shows its empty
                // state in both cases.
                if (!TextUtils.isEmpty(remark)) {
                    view.showTip(remark);
                } else {
                    view.showEmptyView();
                }
            }

            @Override
            protected void onError() {
                super.onError();
                view.showEmptyView();
            }

            @Override
            protected boolean isShowToast() {
                // No toast on failure, because onError already switches the view to its empty
                // state.
                return false;
            }

        }.execute(new RequestParams(map));

    }

    /**
     * 加载FAQ的信息
     */
    public void loadFaqInfo() {
        RechargeView2 view = getView();
        if (view != null) {
            // 尝试加载缓存数据
            String value = CacheStore.get("key_faq_recharge");
            // The cached copy is shown before the request runs so the FAQ area is filled at once,
            // which means showFaqInfo can be called twice for one load.
            if (!TextUtils.isEmpty(value)) {
                FAQInfoBean faqInfoBean = GsonHelper.getInstance().fromJson(value, FAQInfoBean.class);
                if (faqInfoBean != null) {
                    view.showFaqInfo(faqInfoBean);
                }
            }
            // 加载远程最新数据
            HashMap<String, Object> map = new HashMap<>();
            map.put("key", "app.home.page.question.deposit");
            new FaqInfoTask(view.getAct()) {
                @Override
                protected void onSucceed(FAQInfoBean result) {
                    FAQInfoBean bean = (FAQInfoBean) result;
                    super.onSucceed(bean);
                    // Only a successful response replaces the cache, and there is no onError
                    // override, so after a failure the cached copy shown above stays on screen.
                    CacheStore.put("key_faq_recharge", GsonHelper.getInstance().toJson(bean));
                    view.showFaqInfo(bean);
                }
            }.execute(new RequestParams(map));
        }
    }

    /**
     * 加载六个充值金额
     */
    public void loadRechargeAmounts() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        //非登录用户
        if (!EtcPublicFun.getInstance().hasSession()) {
            //默认
            view.showRechargeAmounts(buildDefaultAmounts());
            view.showContent();
            return;
        }

        //默认
        view.showRechargeAmounts(buildDefaultAmounts());

        //登录用户
        HashMap<String, Object> map = new HashMap<>();
        String cardNo = BindCardStore.getCurrentCard().cardNo;
        // With no current card the request is sent without cardNo.
        if (!TextUtils.isEmpty(cardNo)) {
            map.put("cardNo", cardNo);
        }

        new SixButtonInfoTask(view.getAct()) {
            @Override
            protected void onSucceed(RechargeBean result) {
                RechargeBean rechargeBean = (RechargeBean) result;
                super.onSucceed(rechargeBean);

                //恢复六个充值金额
                if (null != rechargeBean && !CollectionUtils.isEmpty(rechargeBean.list)) {

                    // A custom-amount entry is appended to the server list to match the shape of
                    // buildDefaultAmounts, so six server amounts become seven entries.
                    RechargeAmountBean input = new RechargeAmountBean();
                    input.input = true;

                    rechargeBean.list.add(input);

                    view.showRechargeAmounts(rechargeBean.list);
                    view.showContent();
                    return;
                }

                // A null result or an empty list falls back to the defaults.
                view.showRechargeAmounts(buildDefaultAmounts());
                view.showContent();
            }

            @Override
            protected void onError() {
                super.onError();
                view.showContent();
            }

        }.execute(new RequestParams(map));
    }

    /**
     * Returns an empty list, without even the custom entry, when the view or its activity is
     * missing. Otherwise it makes one entry per string in R.array.amount_six, with all four amount
     * fields set to that same string, and then adds a trailing custom-input entry.
     */
    private List<RechargeAmountBean> buildDefaultAmounts() {

        List<RechargeAmountBean> items = new ArrayList<>();

        final RechargeView2 view = getView();

        if (null == view) {
            return items;
        }

        if (view.getAct() == null) {
            return items;
        }

        //默认充值选项
        String[] amountSix = view.getAct().getResources().getStringArray(R.array.amount_six);

        for (String str : amountSix) {

            RechargeAmountBean amount = new RechargeAmountBean();
            amount.rechargeAmount = str;
            amount.rechargeAmountStr = str;
            amount.realAmount = str;
            amount.realAmountStr = str;

            items.add(amount);
        }

        //添加自定义选项
        RechargeAmountBean input = new RechargeAmountBean();
        input.input = true;
        items.add(input);
        return items;
    }

    /**
     * 加载失败的订单信息
     */
    public void loadFailedOrders() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }
        // 未绑定ETC卡
        String etcCard = BindCardStore.getCurrentCard().cardNo;
        // Without a bound card the view shows its error state and no request is sent.
        if (TextUtils.isEmpty(etcCard)) {
            view.showNetworkError();
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("etcCard", etcCard);
        new HttpTask(view.getAct()) {
            @Override
            protected void onSucceed(Object result) {
                // The cast works because getResultType below tells the task to parse the response
                // as a list of RechargeFailedOrder.
                List<RechargeFailedOrder> items = (List<RechargeFailedOrder>) result;
                super.onSucceed(items);
                if (!CollectionUtils.isEmpty(items)) {
                    // Orders are shown only if the first order's etcCard equals the current card
                    // when the response arrives. A card switch while the request was in flight, no
                    // bound card, or a null first element all lead to showNetworkError, as does an
                    // empty list.
                    boolean hasBindCard = BindCardStore.hasBindCard();
                    String currentCardNo = hasBindCard ? BindCardStore.getCurrentCard().cardNo : "";
                    String orderCardNo = items.get(0) != null ? items.get(0).etcCard : "";
                    if (!TextUtils.isEmpty(currentCardNo) && currentCardNo.equals(orderCardNo)) {
                        view.showFailedOrders(items);
                    } else {
                        view.showNetworkError();
                    }
                } else {
                    view.showNetworkError();
                }
            }

            @Override
            public Type getResultType() {
                // The TypeToken keeps the generic element type, which a plain List class literal
                // would lose.
                return new TypeToken<List<RechargeFailedOrder>>() {}.getType();
            }

            @Override
            protected void onError() {
                super.onError();
                view.showNetworkError();
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            public boolean isSecuredAction() {
                return true;
            }

            @Override
            public String getRemoteServiceAPIUrl() {
                return "/mobile/recharge-failed-orders";
            }
        }.execute(new RequestParams(map));
    }

    /**
     * 加载绑定卡列表
     */
    public void loadBindCards() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        // Without a session the store is left untouched and only the empty view is hidden.
        if (!EtcPublicFun.getInstance().hasSession()) {
            view.hideEmptyView();
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        new BindCardRecordTask(view.getAct()) {

            @Override
            protected void onSucceed(List<BindCardInfo> result) {
                List<BindCardInfo> cards = (List<BindCardInfo>) result;
                super.onSucceed(cards);
                // The cache is written before applying, so the next refreshBindCards can show this
                // list straight away.
                BindCardCache.saveBindCards(cards);
                applyBindCards(cards);
            }

            @Override
            protected void onError() {
                super.onError();
                //本地缓存也没有绑卡时清空当前卡
                List<BindCardInfo> caches = BindCardCache.loadBindCards();
                if (CollectionUtils.isEmpty(caches)) {
                    BindCardStore.setCurrentCard((BindCardInfo) null);
                }
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

        }.execute(new RequestParams(map));
    }

    /**
     * Replaces the stored card list and selects its first card, or null for an empty list,
     * overwriting any earlier selection. If the view is detached it returns before touching the
     * store.
     */
    private void applyBindCards(List<BindCardInfo> cards) {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }
        BindCardStore.setBindCards(cards);
        if (CollectionUtils.isEmpty(cards)) {
            BindCardStore.setCurrentCard((BindCardInfo) null);
        } else {
            // 默认选择第一个
            BindCardStore.setCurrentCard(cards.get(0));
        }
        view.hideEmptyView();
    }

    public void refreshBindCards() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }
        if (EtcPublicFun.getInstance().hasSession()) {
            //可以先展示一下本地缓存数据
            List<BindCardInfo> cards = BindCardCache.loadBindCards();
            // The cached list is applied at once. A later network success calls applyBindCards
            // again and resets the selection to the first fresh card.
            applyBindCards(cards);

            //然后异步加载最新,更新缓存，更新数据
            loadBindCards();
        } else {
            view.hideEmptyView();
        }
    }

    /**
     * 充值时点击会员提示
     */
    public void loadVipGuide() {
        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }
        // Members get a refresh of the amounts, and others get the online-config text or, when
        // that is empty, the label_vip_not resource.
        if (VipManager.getInstance().isVip()) {
            view.refreshAmounts();
        } else {
            String vipGuide = ConfigManager.getString("etc_recharge_vip_guide_desc", "");
            view.showRechargeError(TextUtils.isEmpty(vipGuide) ? AppContext.getContext().getString(R.string.label_vip_not) : vipGuide);
        }
    }

    /**
     * 充值拦截开关
     */
    public void loadRechargeBlockSwitch() {

        // The session is checked before the view, so a logged-out user returns without the view
        // being read.
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final RechargeView2 view = getView();
        if (view == null) {
            return;
        }

        executeTask(new QueryRechargeBlockSwitchTask(view.getAct()) {
            @Override
            protected void onSucceed(QueryRechargeBlockSwitch result) {
                QueryRechargeBlockSwitch qrbs = (QueryRechargeBlockSwitch) result;
                super.onSucceed(qrbs);

                // A null result is ignored and the view keeps its previous switch state.
                if (qrbs == null) {
                    return;
                }

                view.showBlockSwitch(qrbs);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        });

    }

}
