/*
 * Presenter for the home screen that starts a set of independent network or cache loads and
 * forwards their results to the HomeView. Each loader fetches the view first and returns if it is
 * gone. The refresh, query, auth and credit loaders also require a session, while the config-based
 * loaders do not. loadApplyConfigs writes remote apply-entry config into CancelCardStore and
 * loadPicApplyEntry reads it back. The cached picture config therefore reflects only a fetch that
 * finished before the read, and a built-in default covers the gap.
 */
package com.solnorix.etc.module.home.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.solnorix.json.GsonParser;
import com.solnorix.etc.http.task.ConfigsTask;
import com.solnorix.etc.http.task.HttpCallbackTask;
import com.solnorix.etc.module.cancelcard.helper.CancelCardStore;
import com.solnorix.etc.module.home.bean.ApplyPicConfig;
import com.solnorix.etc.module.home.bean.AuthBean;
import com.solnorix.etc.module.home.bean.QueryIntentionCreditBean;
import com.solnorix.etc.module.home.task.AuthStatusTask;
import com.solnorix.etc.module.home.task.CreditQueryTask;
import com.solnorix.etc.module.home.task.HomeQueryTask;
import com.solnorix.etc.module.home.task.HomeRefreshTask;
import com.solnorix.etc.module.home.ui.view.HomeView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.utils.text.StringUtils;

import org.json.JSONObject;

public class HomePresenter extends BasePresenter<HomeView> {

    public HomePresenter(@NonNull HomeView view) {
        super(view);
    }

    /**
     * The view serves only as the task's host activity; success and error go to the base task
     * handling alone.
     */
    public void loadHomeRefresh() {
        final HomeView view = getView();
        if(view == null) {
            return;
        }
        if(!EtcPublicFun.getInstance().hasSession()){
            return ;
        }
        runTask(new HomeRefreshTask(view.getAct()) {
            @Override
            protected void onSucceed(Object result) {
                handleResult((Void) result);
            }
            protected  void handleResult(Void entity) {
                super.onSucceed(entity);
            }
            @Override
            protected void onError() {
                super.onError();

            }
        });
    }

    /**
     * Same shape as loadHomeRefresh but with HomeQueryTask, and nothing here touches the view
     * after the request.
     */
    public void loadHomeQuery() {
        final HomeView view = getView();
        if(view == null) {
            return;
        }
        if(!EtcPublicFun.getInstance().hasSession()){
            return ;
        }
        runTask(new HomeQueryTask(view.getAct()) {
            @Override
            protected void onSucceed(Object result) {
                handleResult((Void) result);
            }
            protected  void handleResult(Void entity) {
                super.onSucceed(entity);
            }
            @Override
            protected void onError() {
                super.onError();

            }
        });
    }

    /**
     * Queries authorization status for sceneType "0" and decides from the reply whether to show
     * the home popup.
     */
    public void loadOtherDataAuth() {
        final HomeView view = getView();
        if(view == null) {
            return;
        }
        if(!EtcPublicFun.getInstance().hasSession()){
            return ;
        }
        ArrayMap params = new ArrayMap();
        params.put("sceneType", "0");
        runTask(new AuthStatusTask(view.getAct()) {
            @Override
            protected void onSucceed(Object result) {
                handleResult((AuthBean) result);
            }
            protected  void handleResult(AuthBean entity) {
                super.onSucceed(entity);
                // The popup needs all three conditions: a non-null entity, no authorization yet
                // and no earlier popup. An authorized user, or one already shown the popup, sees
                // nothing.
                if(entity != null && !entity.isAuth() && !entity.isAlreadyPop()) {
                    // 首页入口弹窗
                    view.showOtherDataAuthPop(entity);
                }
            }
            @Override
            protected void onError() {
                super.onError();

            }
        }, params);
    }

    /**
     * Unlike the session-bound loaders, this one runs without a session check.
     */
    public void loadApplyPolicy() {
        HomeView view = getView();
        if(view == null) {
            return;
        }
        ArrayMap params = new ArrayMap();
        // Fetches the config value under this key. The result is expected to be a JSON list string
        // for showHighSpeedRulesByConfig.
        params.put("key", "etc.home.apply.policy");
        runTask(new HttpCallbackTask(view.getAct()) {
            @Override
            protected void onSucceed(Object result) {
                handleApplyPolicy((String) result);
            }
            protected  void handleApplyPolicy(String policy) {
                super.onSucceed(policy);
                // Built-in three-item policy list used when the server gives nothing usable.
                // onError carries an identical copy, so a change must be made in both.
                String defaultPolicy = "[{\"content\":\"事关你的钱包！2021年起，四大货车新变化！\",\"contentColor\":\"#333333\",\"linkUrl\":\"https://static.freight.example/microweb/vue.html#/mw-tview/index?key=21B021d0e7\",\"tag\":\"重要\",\"tagColor\":\"#F43838\",\"element\":\"policy_list1\"},{\"content\":\"高速公路将全面推广差异化收费\",\"contentColor\":\"#333333\",\"linkUrl\":\"https://static.freight.example/microweb/vue.html#/mw-tview/index?key=7d282a2A61\",\"tag\":\"政策\",\"tagColor\":\"#358FF3\",\"element\":\"policy_list2\"},{\"content\":\"ETC通行扣费，这几个问题您得了解\",\"contentColor\":\"#333333\",\"linkUrl\":\"https://static.freight.example/microweb/vue.html#/mw-tview/index?key=A033f5caC3\",\"tag\":\"政策\",\"tagColor\":\"#358FF3\",\"element\":\"policy_list3\"}]";
                // Empty values and the text "NULL" in any letter case, such as "null", count as
                // unset and switch to the default list.
                if(!StringUtils.isNotEmpty(policy) || "NULL".equalsIgnoreCase(policy)) {
                    policy = defaultPolicy;
                }
                view.showHighSpeedRulesByConfig(policy);
            }
            @Override
            protected void onError() {
                super.onError();
                // On failure the view still receives the built-in list, so a request error still
                // fills the policy area.
                String defaultPolicy = "[{\"content\":\"事关你的钱包！2021年起，四大货车新变化！\",\"contentColor\":\"#333333\",\"linkUrl\":\"https://static.freight.example/microweb/vue.html#/mw-tview/index?key=21B021d0e7\",\"tag\":\"重要\",\"tagColor\":\"#F43838\",\"element\":\"policy_list1\"},{\"content\":\"高速公路将全面推广差异化收费\",\"contentColor\":\"#333333\",\"linkUrl\":\"https://static.freight.example/microweb/vue.html#/mw-tview/index?key=7d282a2A61\",\"tag\":\"政策\",\"tagColor\":\"#358FF3\",\"element\":\"policy_list2\"},{\"content\":\"ETC通行扣费，这几个问题您得了解\",\"contentColor\":\"#333333\",\"linkUrl\":\"https://static.freight.example/microweb/vue.html#/mw-tview/index?key=A033f5caC3\",\"tag\":\"政策\",\"tagColor\":\"#358FF3\",\"element\":\"policy_list3\"}]";
                view.showHighSpeedRulesByConfig(defaultPolicy);
            }
        }, params);
    }

    /**
     * Loads retain-reason text through the same HttpCallbackTask key lookup as the policy loader,
     * using its own key.
     */
    public void loadApplyRetainReason() {
        HomeView view = getView();
        if(view == null) {
            return;
        }
        ArrayMap params = new ArrayMap();
        params.put("key", "etc.home.apply.retain.reason");
        runTask(new HttpCallbackTask(view.getAct()) {
            @Override
            protected void onSucceed(Object result) {
                handleRetainReason((String) result);
            }
            protected  void handleRetainReason(String reason) {
                super.onSucceed(reason);
                // An empty value or "NULL" in any case leaves the view unchanged. Unlike the
                // policy loader there is no default here, and an error shows nothing either.
                if(!StringUtils.isNotEmpty(reason) || "NULL".equalsIgnoreCase(reason)) {
                    return ;
                }
                view.showHomeApplyRetainReason(reason);
            }
            @Override
            protected void onError() {
                super.onError();

            }
        }, params);
    }


    /**
     * Loads the apply bubble text with the same flow as loadApplyRetainReason, using a different
     * key and view method.
     */
    public void loadApplyBubbleText() {
        HomeView view = getView();
        if(view == null) {
            return;
        }
        ArrayMap params = new ArrayMap();
        params.put("key", "etc.home.apply.bubble.text");
        runTask(new HttpCallbackTask(view.getAct()) {
            @Override
            protected void onSucceed(Object result) {
                handleBubbleText((String) result);
            }
            protected  void handleBubbleText(String text) {
                super.onSucceed(text);
                // Same rule as the retain reason: empty or "NULL" text is dropped and the view
                // keeps its current bubble.
                if(!StringUtils.isNotEmpty(text) || "NULL".equalsIgnoreCase(text)) {
                    return ;
                }
                view.showHomeApplyBubbleText(text);
            }
            @Override
            protected void onError() {
                super.onError();

            }
        }, params);
    }


    public void loadCreditIntention() {
        final HomeView view = getView();
        if(view == null) {
            return;
        }
        if(!EtcPublicFun.getInstance().hasSession()){
            return ;
        }
        // The result goes to showQueryIntentionCredit as it arrives, with no null check here.
        runTask(new CreditQueryTask(view.getAct()) {
            @Override
            protected void onSucceed(Object result) {
                handleCreditIntention((QueryIntentionCreditBean) result);
            }
            protected  void handleCreditIntention(QueryIntentionCreditBean onlyCredit) {
                super.onSucceed(onlyCredit);
                view.showQueryIntentionCredit(onlyCredit);
            }
            @Override
            protected void onError() {
                super.onError();

            }
            @Override
            protected boolean isShowToast() {
                return false;
            }
        });
    }

    /**
     * Works only from local storage, with no request: the JSON cached by loadApplyConfigs under
     * the content key is parsed into ApplyPicConfig.
     */
    public void loadPicApplyEntry() {
        HomeView view = getView();
        if(view == null) {
            return;
        }
        String content = CancelCardStore.getInstance().getString("etc.app.home.apply.content");
        ApplyPicConfig applyPicConfig = GsonParser.getInstance().fromJson(content, ApplyPicConfig.class);
        if(applyPicConfig != null) {
            view.showPicApplyEntry(applyPicConfig);
        } else {
            String defaultApplyPicConfig = "{\"entry\":{\"imageUrl\":\"https://cos.logistics.example/etc/app/icon/etc_home_apply_entry.png\"},\"discount\":{\"imageUrl\":\"https://cos.logistics.example/etc/app/bg/etc_home_apply_discount.png\",\"linkUrl\":\"https://static.freight.example/microweb/vue.html#/mw-tview/index?key=33C8dEbDAB\",\"width\":\"1126\",\"height\":\"1232\",\"element\":\"fee_standard\"},\"content\":{\"imageUrl\":\"https://cos.logistics.example/etc/app/bg/etc_home_apply_product.png\",\"width\":\"1126\",\"height\":\"1133\"},\"tip\":{\"imageUrl\":\"https://cos.logistics.example/etc/app/bg/etc_home_apply_tip.png\",\"width\":\"1126\",\"height\":\"253\"},\"policy\":{\"imageUrl\":\"https://cos.logistics.example/etc/app/bg/etc_home_apply_policy.png\",\"width\":\"1126\",\"height\":\"545\"}}";
            applyPicConfig = GsonParser.getInstance().fromJson(defaultApplyPicConfig, ApplyPicConfig.class);
            if(applyPicConfig != null) {
                view.showPicApplyEntry(applyPicConfig);
            }
        }
    }

    /**
     * Fetches remote apply configs and caches them without showing anything, so a later
     * loadPicApplyEntry call is what picks up the new picture config.
     */
    public void loadApplyConfigs() {
        HomeView view = getView();
        if(view == null) {
            return;
        }
        ArrayMap params = new ArrayMap();
        // Both keys go in one comma-separated keys parameter, and the response is read as a JSON
        // object keyed by the same names.
        params.put("keys", "etc.home.apply.banner,etc.app.home.apply.content");
        runTask(new ConfigsTask(view.getAct()) {
            @Override
            protected void onSucceed(Object result) {
                handleConfigs((String) result);
            }
            protected  void handleConfigs(String text) {
                super.onSucceed(text);
                if(StringUtils.isNotEmpty(text)) {
                    try {
                        JSONObject jsonObject = new JSONObject(text);
                        String applyPic = jsonObject.optString("etc.app.home.apply.content");
                        // Empty values are not written, so an absent key keeps the previously
                        // cached value instead of clearing it.
                        if(!TextUtils.isEmpty(applyPic)) {
                            CancelCardStore.getInstance().putString("etc.app.home.apply.content", applyPic);
                        }
                        // The banner value is cached too, but nothing in this presenter reads it
                        // back.
                        String applyPicSwitch = jsonObject.optString("etc.home.apply.banner");
                        if(!TextUtils.isEmpty(applyPicSwitch)) {
                            CancelCardStore.getInstance().putString("etc.home.apply.banner", applyPicSwitch);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            protected void onError() {
                super.onError();

            }
        }, params);
    }
}
