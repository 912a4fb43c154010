/*
 * Drives the debit-card home screen by firing independent request tasks and pushing each result
 * into the HomeView: credit status, dynamic icons, repayment bills, the FAQ and notices. Each
 * loader returns silently when the view is missing, and the credit-status and icon loaders also
 * need a logged-in session. The presenter keeps the view taken in the constructor and one flag
 * that lets notices load successfully at most once per instance. No loader needs another to have
 * run first.
 */
package com.solnorix.etc.module.home.prepaid;

import android.text.TextUtils;

import com.storage.cache.CacheStore;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.debitcard.bean.BillPersonBillCardInfo;
import com.solnorix.etc.module.debitcard.bean.CreditStatusInfo;
import com.solnorix.etc.module.debitcard.request.CreditCardBillsTask;
import com.solnorix.etc.module.debitcard.request.CreditUserStatusTask;
import com.solnorix.etc.module.debitcard.request.DynamicIconQueryTask;
import com.solnorix.etc.module.home.bean.DebitIconBean;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.NoticeBean;
import com.solnorix.etc.module.home.task.FaqInfoTask;
import com.solnorix.etc.module.home.task.NoticeListTask;
import com.solnorix.etc.module.home.ui.view.HomeView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.json.GsonHelper;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * debit card home logic
 */
public class DebitCardHomePresenter extends BasePresenter<HomeView> {

    /**
     * Captured once in the constructor from getView(), so every later callback uses this same
     * reference.
     */
    private HomeView view;
    /**
     * Set only on a successful notice response, so a failed request lets later loadNotices calls
     * retry, while a success turns them into no-ops.
     */
    private boolean noticesLoaded = false;

    public DebitCardHomePresenter(HomeView view) {
        super(view);
        this.view = getView();
    }

    public void checkCreditStatus() {
        if (view == null) {
            return;
        }

        // Without a session, the repay view is hidden and no request is sent.
        if (!EtcPublicFun.getInstance().hasSession()) {
            view.hideRepayView();
            return;
        }


        Map<String, Object> params = new HashMap<>();
        CreditUserStatusTask task = new CreditUserStatusTask(view.getAct()) {
            @Override
            protected void onSucceed(CreditStatusInfo creditStatus) {
                super.onSucceed(creditStatus);
                // Status "1" makes the view refresh its notices; any other value, including a
                // missing one, is passed to showTip unchanged.
                if ("1".equals(creditStatus.status)) {
                    view.refreshNotices();
                } else {
                    view.showTip(creditStatus.status);
                }
                // The repay view is hidden after every successful response, whatever the status,
                // and also in onError, so each finished request leaves it hidden.
                view.hideRepayView();
                // A resignFlag of "true" sends the user to the configured re-signing page, or
                // shows a toast when no address is configured.
                if ("true".equals(creditStatus.resignFlag)) {
                    String url = ConfigManager.getString("etc_debit_rate_resign_url", "");
                    if (!TextUtils.isEmpty(url)) {
                        EtcRouter2.openUrlInCurrent(url);
                    } else {
                        ToastManager.getInstance().show(
                                R.string.bill_re_sign_rate_url_null);
                    }
                }
            }

            @Override
            protected void onError() {
                super.onError();
                view.hideRepayView();
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

        };

        task.execute(new RequestParams(params));
    }

    public void loadDebitIcons() {
        if (view == null) {
            return;
        }

        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }


        Map<String, Object> params = new HashMap<>();
        params.put("module", "CREDIT_CARD_GUARANTY");
        params.put("etcVersion", 30604);
        DynamicIconQueryTask task = new DynamicIconQueryTask(view.getAct()) {
            @Override
            protected void onSucceed(List<DebitIconBean> debitIconList) {
                super.onSucceed(debitIconList);
                // A null or empty list leaves the view's current icons untouched.
                if (debitIconList != null && debitIconList.size() > 0) {
                    view.showDebitIcons(debitIconList);
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };

        task.execute(new RequestParams(params));

    }

    /**
     * credit card repay
     */
    public void loadRepayInfo() {
        if (view == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        CreditCardBillsTask task = new CreditCardBillsTask(view.getAct()) {
            @Override
            protected void onSucceed(BillPersonBillCardInfo billCardInfo) {
                super.onSucceed(billCardInfo);
                // Only a successful response reaches the repay view; on failure this presenter
                // does nothing further.
                view.setupRepayView(billCardInfo);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };
        task.execute(new RequestParams(params));
    }

    public void loadFaq() {
        if (view == null) {
            return;
        }
        // 先展示缓存的FAQ，再请求最新数据
        String faqCache = CacheStore.get("key_faq_debit_card");
        // The view can receive showFaqInfo twice: once right away from the cache and again when
        // the request succeeds.
        if (!TextUtils.isEmpty(faqCache)) {
            FAQInfoBean info = GsonHelper.getInstance().fromJson(faqCache, FAQInfoBean.class);
            if (info != null) {
                view.showFaqInfo(info);
            }
        }

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("key", "app.home.page.question.credit");
        FaqInfoTask task = new FaqInfoTask(view.getAct()) {
            @Override
            protected void onSucceed(FAQInfoBean info) {
                super.onSucceed(info);
                // The fresh result is written back under the same cache key before it is shown, so
                // the next call starts from this data.
                CacheStore.put("key_faq_debit_card", GsonHelper.getInstance().toJson(info));
                view.showFaqInfo(info);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };
        task.execute(new RequestParams(dataMap));
    }

    public void loadNotices() {
        if (noticesLoaded) return;
        // Unlike the other loaders, this one also requires getAct() to be non-null, and it needs
        // no session.
        if (view == null || view.getAct() == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("appChannelPage", 7);
        NoticeListTask task = new NoticeListTask(view.getAct()) {
            @Override
            protected void onSucceed(List<NoticeBean> noticeBeanList) {
                super.onSucceed(noticeBeanList);
                noticesLoaded = true;
                view.showNotices(noticeBeanList);
            }
        };

        task.execute(new RequestParams(params));
    }

    public void onDetach() {
    }

}
