/*
 * Drives the home screen's credit data: credit status, function icons, repayment info, FAQ and
 * notices, each fetched by its own HTTP task and handed to the view in the task's success
 * callback. The methods are independent and may be called in any order; none waits for another.
 * Only loadNotice keeps state across calls, and only checkCreditStatus tells the view about a
 * failure, by ending the refresh. Every task except the notice request turns off the progress
 * dialog.
 */
package com.solnorix.etc.module.home.presenter;

import android.text.TextUtils;

import com.solnorix.json.GsonHelper;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.config.EtcConfig;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.http.task.ApiRequest;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.request.CreditCardBillsTask;
import com.solnorix.etc.module.debitcard.request.CreditUserStatusTask;
import com.solnorix.etc.module.debitcard.request.DynamicIconQueryTask;
import com.solnorix.etc.module.debitcard.bean.BillPersonBillCardInfo;
import com.solnorix.etc.module.debitcard.bean.CreditStatusInfo;
import com.solnorix.etc.module.home.bean.DebitIconBean;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.NoticeBean;
import com.solnorix.etc.module.home.task.FaqInfoTask;
import com.solnorix.etc.module.home.task.NoticeListTask;
import com.solnorix.etc.module.home.ui.view.HomeMainView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.phantom.plugin.etc.R;
import com.storage.cache.CacheStore;

import java.util.HashMap;
import java.util.List;

/**
 * Presenter for the home screen. Each load method sends one request and forwards the result to the
 * view. The whole presenter depends on the view captured when it is built.
 */
public class HomeMainPresenter extends BasePresenter<HomeMainView> {

    // 公告请求成功后置为 true，之后不再重复请求
    private boolean noticeLoaded = false;

    /**
     * Field initializers run after super(view) returns, so this holds whatever the base class
     * stores for the view at construction. Every method checks this snapshot, so if it is null,
     * every load is a no-op.
     */
    private HomeMainView view = getView();

    public HomeMainPresenter(HomeMainView view) {
        super(view);
    }

    /**
     * Ends the refresh on every path (no session, success, error), so the pull-to-refresh
     * indicator always stops. Only status "1" counts as opened; any other value is passed to the
     * view as it is.
     */
    public void checkCreditStatus() {
        if (view == null) {
            return;
        }

        if (!EtcPublicFun.getInstance().hasSession()) {
            view.finishRefresh();
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        // Each override calls super first, so the base task's own handling runs before the view is
        // updated.
        HttpTask task = new CreditUserStatusTask(view.getAct()) {

            @Override
            protected void onSucceed(CreditStatusInfo creditStatusInfo) {
                super.onSucceed(creditStatusInfo);

                // A null status also takes the else branch, since "1".equals(null) is false, so
                // showCreditStatus can receive null.
                if ("1".equals(creditStatusInfo.status)) {
                    view.showCreditOpened();
                } else {
                    view.showCreditStatus(creditStatusInfo.status);
                }
                // Runs after the status is shown, so the view is updated before the indicator
                // stops.
                view.finishRefresh();

                // resignFlag must be exactly the string "true". The check runs after the refresh
                // has ended. An empty configured URL shows a toast instead of opening a page.
                if ("true".equals(creditStatusInfo.resignFlag)) {
                    // The re-sign URL is read from EtcConfig at response time, not kept, so a
                    // config change applies on the next check.
                    String url = EtcConfig.getConfig2("etc_debit_rate_resign_url", "");
                    if (!TextUtils.isEmpty(url)) {
                        EtcRouter2.openUrlInCurrent(url);
                    } else {
                        ToastManager.getInstance().show(R.string.bill_re_sign_rate_url_null);
                    }
                }
            }

            @Override
            protected void onError() {
                // The view gets no error state beyond the stopped refresh.
                super.onError();
                view.finishRefresh();
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    public void loadDebitIcons() {
        if (view == null) {
            return;
        }

        // Without a session the icons are skipped and the view is not told.
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // Both values are fixed, so every call asks for the same icon module.
        params.put("module", "CREDIT_CARD_GUARANTY");
        params.put("etcVersion", 30537);

        HttpTask task = new DynamicIconQueryTask(view.getAct()) {

            @Override
            protected void onSucceed(List<DebitIconBean> result) {
                super.onSucceed(result);

                // A null or empty list leaves the icons already shown unchanged.
                if (result != null && result.size() > 0) {
                    view.showDebitIcons(result);
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    /**
     * Needs no session check and sends no parameters. The result goes to setupRepayView with no
     * null check, and on error nothing reaches the view, so it keeps its last repay state.
     */
    public void loadRepayInfo() {
        if (view == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // The callbacks use the captured view without checking it again, relying on the null check
        // at the top of the method.
        HttpTask task = new CreditCardBillsTask(view.getAct()) {

            @Override
            protected void onSucceed(BillPersonBillCardInfo info) {
                super.onSucceed(info);

                view.setupRepayView(info);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    public void loadFaq() {
        if (view == null) {
            return;
        }

        // The cached FAQ is shown at once. A successful request then overwrites the cache and
        // shows the FAQ again, so showFaq may run twice.
        String json = CacheStore.get("key_faq_debit_card");
        if (!TextUtils.isEmpty(json)) {
            FAQInfoBean info = GsonHelper.getInstance().fromJson(json, FAQInfoBean.class);
            if (info != null) {
                view.showFaqInfo(info);
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", "app.home.page.question.credit");
        // The key is a fixed string, so this presenter always requests the same question set.
        HttpTask task = new FaqInfoTask(view.getAct()) {

            @Override
            protected void onSucceed(FAQInfoBean info) {
                super.onSucceed(info);
                // Written under the same key read above and serialized with the same Gson helper,
                // so the fromJson there reads it back as FAQInfoBean; changing either side alone
                // breaks the cached display.
                CacheStore.put("key_faq_debit_card", GsonHelper.getInstance().toJson(info));
                view.showFaqInfo(info);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    public void loadNotice() {
        // The flag is set only on success, so a failed request is retried on the next call. After
        // one success, later calls return at once for the presenter's lifetime.
        if (noticeLoaded) {
            return;
        }

        // NoticeTask is built from the activity, so a missing activity also skips the request.
        if (view == null || view.getAct() == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("appChannelPage", 7);
        // This task keeps the task's default progress-dialog setting, unlike the other requests
        // here.
        HttpTask task = new NoticeListTask(view.getAct()) {

            @Override
            protected void onSucceed(List<NoticeBean> result) {
                super.onSucceed(result);
                // Set only inside the callback, so two calls made before the first response both
                // send a request.
                noticeLoaded = true;
                // The list reaches showNotices as it arrives, so an empty list is also passed to
                // the view.
                view.showNotices(result);
            }
        };

        ApiRequest request = new ApiRequest(params);
        task.execute(request);
    }

    public void release() {

    }
}
