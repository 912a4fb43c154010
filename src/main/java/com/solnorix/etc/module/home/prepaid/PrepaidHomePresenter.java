/*
 * Drives the prepaid home screen by running one network task per screen section and handing each
 * result to a PrepaidView. Each loader builds an anonymous task subclass whose onSucceed or
 * onError calls back into the view, sent through executeTask. Every public loader except loadFaq
 * and loadNotices does nothing without a session or a view. Two fields carry state between calls:
 * firstLoad, cleared after the first non-null base result, and noticeLoaded, which lets notices
 * load once. Several loaders chain: loadPrepaidBase starts loadPrepaidStatus, and loadNoInterview
 * leads through loadNewUserGuide and loadNewUserPopup to loadAutoRechargeStatus, moving on whether
 * each step succeeds or fails.
 */
package com.solnorix.etc.module.home.prepaid;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.storage.cache.CacheStore;
import com.solnorix.etc.http.task.ConfigValueTask;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.module.debitcard.bean.CcbEmsOrderBean;
import com.solnorix.etc.module.debitcard.bean.CcbNoInterviewBean;
import com.solnorix.etc.module.debitcard.bean.ExpressingBean;
import com.solnorix.etc.module.debitcard.bean.NewUserGuideBean;
import com.solnorix.etc.module.debitcard.bean.PrepaidAutoRechargeRecord;
import com.solnorix.etc.module.debitcard.bean.PrepaidBillBean;
import com.solnorix.etc.module.debitcard.bean.PrepaidBlackAdjust;
import com.solnorix.etc.module.debitcard.bean.PrepaidCardBean;
import com.solnorix.etc.module.debitcard.bean.RightPackageInfo;
import com.solnorix.etc.module.debitcard.request.CcbCardQueryStatusTask;
import com.solnorix.etc.module.debitcard.request.CcbEmsOrderQueryTask;
import com.solnorix.etc.module.debitcard.request.PrepaidBaseTask;
import com.solnorix.etc.module.debitcard.request.QueryAdjustRefreshTask;
import com.solnorix.etc.module.debitcard.request.QueryAutoRechargeTask;
import com.solnorix.etc.module.debitcard.request.QueryBlackAdjustTask;
import com.solnorix.etc.module.debitcard.request.QueryExpressingTask;
import com.solnorix.etc.module.debitcard.request.QueryGxTotalAmountTask;
import com.solnorix.etc.module.debitcard.request.QueryNewUserGuideTask;
import com.solnorix.etc.module.debitcard.request.QueryPrepaidBillsTask;
import com.solnorix.etc.module.debitcard.request.QueryPrepaidCardsTask;
import com.solnorix.etc.module.debitcard.request.QueryPrepaidStatusTask;
import com.solnorix.etc.module.debitcard.request.QueryRightPackageTask;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.NoticeBean;
import com.solnorix.etc.module.home.bean.PrepaidBaseBean;
import com.solnorix.etc.module.home.task.FaqInfoTask;
import com.solnorix.etc.module.home.task.NoticeListTask;
import com.solnorix.etc.module.home.ui.view.PrepaidView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.json.GsonHelper;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrepaidHomePresenter extends BasePresenter<PrepaidView> {
    /**
     * Passed to showPrepaidBase so the view can tell the first render from later ones. It is
     * cleared only when the base query returns a non-null result, so it stays true after a missing
     * session, an error or a null result.
     */
    public boolean firstLoad = true;

    /**
     * Set only in the notice task's onSucceed; a failed notice request leaves it false, so the
     * next loadNotices call tries again.
     */
    private boolean noticeLoaded = false;

    public PrepaidHomePresenter(PrepaidView view) {
        super(view);
    }

    /**
     * Shows the cached FAQ at once, then fetches the latest one, so the view may get showFaqInfo
     * twice: first from cache, then from the server. No session is required.
     */
    public void loadFaq() {
        final PrepaidView view = getView();
        if (view == null) {
            return;
        }

        // 首页先从缓存读取
        String json = CacheStore.getString("key_faq_prepaid");
        // An empty cache string, or JSON that parses to null, shows nothing from cache and leaves
        // the server result to fill the view.
        if (!TextUtils.isEmpty(json)) {
            FAQInfoBean bean = GsonHelper.getInstance().fromJson(json, FAQInfoBean.class);
            if (bean != null) {
                view.showFaqInfo(bean);
            }
        }

        // 从服务器查询最新问答
        Map<String, Object> params = new HashMap<>();
        params.put("key", "app.home.page.question.creditprepay");

        executeTask(new FaqInfoTask(view.getAct()) {
            @Override
            protected void onSucceed(FAQInfoBean result) {
                super.onSucceed(result);
                // The cache is written before the view is updated, so the next loadFaq starts from
                // this server result.
                CacheStore.putString("key_faq_prepaid", GsonHelper.getInstance().toJson(result));
                view.showFaqInfo(result);
            }
        }, params);
    }

    /**
     * Each outcome (no session, null result, success, error) ends with hideLoading2, so the
     * loading indicator is cleared on every path.
     */
    public void loadPrepaidBase() {
        final PrepaidView view = getView();
        if (view == null) {
            return;
        }

        if (!EtcPublicFun.getInstance().hasSession()) {
            view.showPrepaidBase(null, firstLoad);
            view.hideLoading2();
            return;
        }

        executeTask(new PrepaidBaseTask(view.getAct()) {
            @Override
            protected void onSucceed(PrepaidBaseBean result) {
                super.onSucceed(result);
                if (result == null) {
                    view.showPrepaidBase(null, firstLoad);
                    view.hideLoading2();
                    return;
                }

                // The view gets the current firstLoad (true on the first success) before the flag
                // is cleared below.
                view.showPrepaidBase(result, firstLoad);

                firstLoad = false;
                // The status query is only started here; it finishes later, after hideLoading2 has
                // already run.
                loadPrepaidStatus();
                view.hideLoading2();
            }

            @Override
            protected void onError() {
                super.onError();
                view.showPrepaidBase(null, firstLoad);
                view.hideLoading2();
            }
        });
    }

    public void loadPrepaidStatus() {
        final PrepaidView view = getView();
        if (view == null) {
            return;
        }

        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        executeTask(new QueryPrepaidStatusTask(view.getAct()) {
            @Override
            protected void onSucceed(Boolean status) {
                super.onSucceed(status);
                // The Boolean from the server drives the refreshing state, and an error forces it
                // off.
                view.setRefreshing(status);
            }

            @Override
            protected void onError() {
                super.onError();
                view.setRefreshing(false);
            }
        });
    }

    public void loadBills() {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null) {
            return;
        }

        executeTask(new QueryPrepaidBillsTask(view.getAct()) {
            @Override
            protected void onSucceed(List<PrepaidBillBean> result) {
                super.onSucceed(result);
                view.showPrepaidBills(result);
            }

            @Override
            protected void onError() {
                super.onError();
                view.showPrepaidBills((List<PrepaidBillBean>) null);
            }
        });
    }

    public void loadCards() {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null) {
            return;
        }

        executeTask(new QueryPrepaidCardsTask(view.getAct()) {
            @Override
            protected void onSucceed(List<PrepaidCardBean> result) {
                super.onSucceed(result);
                // The view gets the list, its size (0 for null or empty) and the frozen count; for
                // example 3 cards with 1 frozen give (list, 3, 1).
                view.showPrepaidCards(result, CollectionUtils.isEmpty(result) ? 0 : result.size(),
                        countFreezeCards(result));
            }

            @Override
            protected void onError() {
                super.onError();
                view.showPrepaidCards(null, 0, 0);
            }
        });
    }

    /**
     * Counts cards whose isFreeze is true; a null or empty list gives 0 without looping.
     */
    private int countFreezeCards(List<PrepaidCardBean> cards) {
        if (CollectionUtils.isEmpty(cards)) {
            return 0;
        }

        int count = 0;

        for (PrepaidCardBean card : cards) {
            if (card.isFreeze()) {
                count++;
            }
        }

        return count;
    }

    /**
     * The firstLoad parameter hides the field of the same name. The second argument to
     * loadAutoRechargeStatus decides whether the view's base gets updated: true updates it, false
     * skips the update. On a later load the black-adjust query is skipped and the base is always
     * updated.
     */
    public void loadNewUserPopup(final PrepaidBaseBean base, boolean firstLoad) {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }

        if (!firstLoad) {
            loadAutoRechargeStatus(base, true);
            return;
        }

        executeTask(new QueryBlackAdjustTask(view.getAct()) {
            @Override
            protected void onSucceed(PrepaidBlackAdjust result) {
                // Only the exact string "true" in res counts. Any other value, a null result or a
                // missing activity falls through to the branch that updates the base.
                if (view.getAct() != null && result != null && "true".equals(result.res)) {
                    MbTrackHelper.trackTap("prepaid_home",
                            "popup_of_new_user");

                    // When the new-user popup case applies, an adjust refresh is fired and the
                    // auto-recharge query runs with false, so this call does not update the base.
                    loadBlackAdjust();
                    loadAutoRechargeStatus(base, false);
                } else {
                    loadAutoRechargeStatus(base, true);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                loadAutoRechargeStatus(base, true);
            }

            // Runs in the background without a progress dialog, like the other lookups in this
            // popup chain.
            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        });
    }

    /**
     * Sends the adjust refresh request; its result is not given to the view, only to the
     * superclass handler.
     */
    private void loadBlackAdjust() {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }

        executeTask(new QueryAdjustRefreshTask(view.getAct()) {
            @Override
            protected void onSucceed(PrepaidBlackAdjust result) {
                super.onSucceed(result);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        });
    }

    /**
     * Shows the total-amount tip only when EtcHelper.compareAmounts(result, "0") returns 1. Any
     * other return value, or an error, leaves the view as it is.
     */
    public void loadRecommendText() {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }

        executeTask(new QueryGxTotalAmountTask(view.getAct()) {
            @Override
            protected void onSucceed(String result) {
                super.onSucceed(result);

                if (EtcHelper.compareAmounts(result, "0") == 1) {
                    view.showTip(result);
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
        });
    }

    /**
     * Start of the onboarding chain. The result is shown on success, and the chain moves on to
     * loadNewUserGuide on success and on error alike.
     */
    public void loadNoInterview(PrepaidBaseBean base, boolean firstLoad) {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }

        executeTask(new CcbCardQueryStatusTask(view.getAct()) {
            @Override
            protected void onSucceed(CcbNoInterviewBean result) {
                super.onSucceed(result);
                view.showNoInterview(result);
                loadNewUserGuide(base, firstLoad);
            }

            @Override
            protected void onError() {
                super.onError();
                loadNewUserGuide(base, firstLoad);
            }
        });
    }

    /**
     * A null guide result is not shown, but the chain still moves on to loadNewUserPopup with the
     * same base and firstLoad.
     */
    public void loadNewUserGuide(PrepaidBaseBean base, boolean firstLoad) {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }

        executeTask(new QueryNewUserGuideTask(view.getAct()) {
            @Override
            protected void onSucceed(NewUserGuideBean result) {
                super.onSucceed(result);
                if(result != null) {
                    view.showNewUserGuide(result);
                }
                loadNewUserPopup(base, firstLoad);
            }

            @Override
            protected void onError() {
                super.onError();
                loadNewUserPopup(base, firstLoad);
            }
        });
    }

    /**
     * The result is passed to the view as returned, even if null; an error leaves the view
     * untouched.
     */
    public void loadExpressing() {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }

        executeTask(new QueryExpressingTask(view.getAct()) {
            @Override
            protected void onSucceed(ExpressingBean result) {
                super.onSucceed(result);
                view.showExpressing(result);
            }

            @Override
            protected void onError() {
                super.onError();
            }
        });
    }

    /**
     * Needs no session. The request asks for notices of channel page 6, and it is skipped once a
     * previous call has succeeded.
     */
    public void loadNotices() {

        if (noticeLoaded) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("appChannelPage", 6);
        executeTask(new NoticeListTask(view.getAct()) {
            @Override
            protected void onSucceed(List<NoticeBean> result) {
                super.onSucceed(result);

                //只加载一次
                noticeLoaded = true;
                view.showNotices(result);
            }
        }, params);
    }

    /**
     * Can only turn the banner on, when showRightPackage is exactly "true"; nothing here hides it
     * again.
     */
    public void loadRightPackage() {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        executeTask(new QueryRightPackageTask(view.getAct()) {

            @Override
            protected void onSucceed(RightPackageInfo result) {
                super.onSucceed(result);

                if (result != null) {
                    if ("true".equals(result.showRightPackage)) {
                        view.setBannerVisible(true);
                    }
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }
        });
    }

    /**
     * Hands the check to PrepaidCardHelper with view::onDebitCardChecked as the callback. Unlike
     * most loaders here, it does not check view.getAct() for null first.
     */
    public void checkDebitCard() {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null) {
            return;
        }

        PrepaidCardHelper.checkDebitCard(view.getAct(), view::onDebitCardChecked);
    }

    /**
     * A status of "1" counts as recharging. The progress view follows that value, and when
     * firstLoad is true the base is updated with the opposite flag. For example, status "1" gives
     * setProgressVisible(true) and updatePrepaidBase(base, false). On error the progress view is
     * not changed, and when firstLoad is true the base is updated with true.
     */
    public void loadAutoRechargeStatus(PrepaidBaseBean base, boolean firstLoad) {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }

        executeTask(new QueryAutoRechargeTask(view.getAct()) {
            @Override
            protected void onSucceed(PrepaidAutoRechargeRecord result) {
                super.onSucceed(result);

                boolean recharging = result != null && "1".equals(result.status);
                view.setProgressVisible(recharging);

                if (firstLoad) {
                    view.updatePrepaidBase(base, !recharging);
                }
            }

            @Override
            protected void onError() {
                super.onError();

                if (firstLoad) {
                    view.updatePrepaidBase(base, true);
                }
            }
        });
    }

    /**
     * Reads a config value holding a JSON array of strings and passes the list to showPrepaidTips.
     * needLoading controls the progress dialog and is also forwarded to the view.
     */
    public void loadPhoneList(boolean needLoading) {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }
        Map<String, Object> params = new ArrayMap<>();
        params.put("key", "etc.app.home.prepaid.phonelist");
        executeTask(new ConfigValueTask<String>(view.getAct()) {
            @Override
            protected boolean isShowProgressDialog() {
                return needLoading;
            }

            @Override
            protected void onSucceed(String result) {
                super.onSucceed(result);
                // An empty value or the text "NULL" (in any case) is treated as no phones, and the
                // view gets an empty list.
                if (StringUtils.isNotEmpty(result) && !"NULL".equalsIgnoreCase(result)) {
                    List<String> listPhone = new ArrayList<>();
                    // If parsing throws, listPhone keeps its initial empty list, so the view still
                    // gets a list.
                    try {
                        listPhone = (List<String>) GsonHelper.getInstance().fromJson(result, new TypeToken<List<String>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    view.showPrepaidTips(listPhone, needLoading);
                } else {
                    view.showPrepaidTips(new ArrayList<String>(), needLoading);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                // A failed config request also gives the view an empty list, so the tips area is
                // always told something.
                view.showPrepaidTips(new ArrayList<String>(), needLoading);
            }
        }, params);
    }

    /**
     * Shows the EMS order only for a non-null result; an error leaves the view unchanged.
     */
    public void loadCcbEmsOrder() {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final PrepaidView view = getView();
        if (view == null || view.getAct() == null) {
            return;
        }

        executeTask(new CcbEmsOrderQueryTask(view.getAct()) {
            @Override
            protected void onSucceed(CcbEmsOrderBean result) {
                super.onSucceed(result);
                if(result != null) {
                    view.showEmsOrder(result);
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }
        });
    }
}
