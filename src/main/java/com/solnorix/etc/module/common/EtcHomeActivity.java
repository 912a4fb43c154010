/*
 * Hosts the ETC home screen: a ViewPager of tab fragments driven by a BottomTabView, plus a top
 * bar with back, customer-service and card-type filter controls. Startup runs as a chain:
 * setupView requests the online style config, and either outcome calls initAfterStyleConfig, which
 * builds the top views and calls fetchDefaultCardType, whose result or error ends in
 * onCardDataReady. That method picks one of two tab layouts: buildNewTabs (apply, prepaid web
 * page, debit) when hadOpenProject is true, otherwise buildTabs (apply, card, service, user
 * center). Both layouts share the tabName, hasOrder and tabsBuilt fields and a single
 * FragmentAdapter. Message 12 from UIMessageCenter and a login detected in onResume re-enter the
 * same path and rebuild the tabs.
 */
package com.solnorix.etc.module.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amh.mb_webview.mb_webview_core.ui.MBWebViewFragment;
import com.storage.cache.CacheStore;
import com.solnorix.analytics.Analytics;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.home.bean.DefaultCardTypeBean;
import com.solnorix.etc.module.home.bean.OnlineStyleConfigBean;
import com.solnorix.etc.module.home.bean.OnlineStyleData;
import com.solnorix.etc.module.home.prepaid.DebitGuidancePresenter;
import com.solnorix.etc.module.home.task.DefaultCardTypeTask;
import com.solnorix.etc.module.home.task.OnlineStyleConfigTask;
import com.solnorix.etc.module.home.ui.CardManagerFragment;
import com.solnorix.etc.module.home.ui.DebitCardFragment;
import com.solnorix.etc.module.home.ui.EtcVideoViewNew;
import com.solnorix.etc.module.home.ui.UserCenterFragment;
import com.solnorix.etc.module.home.ui.activity.DepositHomeActivity;
import com.solnorix.etc.module.vip.VipManager;
import com.solnorix.etc.mvp.BaseLazyMvpFragment;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.EtcWebUrls;
import com.solnorix.etc.utils.OnlineStylesKt;
import com.solnorix.etc.utils.plugin.PluginUpgradeHelper;
import com.solnorix.etc.widget.BottomTabView;
import com.solnorix.etc.widget.IonMessage;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.etc.widget.filter.CardFilterBar;
import com.solnorix.etc.widget.filter.FilterBean;
import com.solnorix.etcunite.common.EtcUniteKt;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.text.StringUtils;
import com.lorvonix.lib.commonbusiness.ymmbase.util.CollectionUtil;
import com.lorvonix.lib.commonbusiness.ymmbase.util.JsonUtil;
import com.lorvonix.lib.tracker.service.pub.IContainer;
import com.lorvonix.lib.tracker.service.pub.ReferUtil;
import com.lorvonix.xray.XRay;
import com.lorvonix.xray.comb.CombPublish;
import com.lorvonix.xray.comb.CombPublishManager;
import com.lorvonix.xray.comb.CombPublishVersion;
import com.lorvonix.xray.model.XRayBiz;
import com.lorvonix.xray.model.XRayVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ETC模块主页面
 */

public class EtcHomeActivity extends BaseActivity implements EtcVideoViewNew.ContainerHost, IonMessage, IContainer {

    // 底部切换View
    private BottomTabView bottomTabView;

    // 切换到各个Tab页面需要的几个fragment
    private Fragment cardManagerFragment;
    private Fragment customerServiceFragment;
    private Fragment userCenterFragment;
    private Fragment applyCardFragment;
    private Fragment debitCardFragment;
    private Fragment ucWebFragment;

    private ViewPager viewPager;

    // fragment adapter
    private FragmentAdapter fragmentAdapter;

    // 默认在哪个tab
    private String tabName;
    // Log Tag
    private static final String TAG = EtcHomeActivity.class.getSimpleName();
    // 是否有订单
    private boolean hasOrder;
    // 是否已经生成Tab
    private boolean tabsBuilt = false;
    // fragment list
    private ArrayList<Fragment> tabFragments;
    //进入更多页面前是否有sessionId
    private boolean hadSession;
    // 页面是否处于暂停状态
    private boolean paused = false;
    // 客服引导dialog
    private Dialog customerServiceDialog;
    // 是否已开通项目（新版Tab）
    private boolean loadFinished = false;
    // 开通项目弹窗
    private Dialog promptDialog;
    // 是否需要在请求开始时显示Loading弹窗
    private boolean needLoadingDialog = true;
    /**
     * When true, message 12 persists its result under etc.home.ui.new, and fetchDefaultCardType
     * renders the tabs from the cached card type and that stored flag before its request returns,
     * instead of showing a loading dialog.
     */
    private boolean newUiEnabled = false;
    private RelativeLayout switchCardTypeView;
    private CardFilterBar cardFilterBar;

    private FrameLayout backButton;
    private LinearLayout rightLayout;
    private TextView rightText;
    private ImageView rightIcon;
    /**
     * Type last chosen in the card filter bar; 2 maps to the prepaid_main_page tracking page, 1 to
     * creditcard_home, and any other value to an empty page name.
     */
    private int filterType;

    /**
     * Fragments for the new tab layout, in position order apply, card-manager web page, debit
     * card; buildTabs fills tabFragments instead.
     */
    private ArrayList<Fragment> newTabFragments;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_etc_home;
    }


    @Override
    protected int getTitleResourceId() {
        // 使用自绘标题栏
        return 0;
    }

    @Override
    protected void setupView() {
        // Sends a plugin_statistics tap under this page's alias, with a fixed plugin_version value
        // in its parameters.
        trackPluginStatistics();
        super.setupView();
        // 同步模块的“旧”页面，上报“废弃代码”埋点
        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());

        // Only fetchDefaultCardType calls made while this is still true show the loading dialog;
        // onResume clears it.
        needLoadingDialog=true;

        // Login state snapshot; onResume compares it with the current state to detect a login that
        // happened while this page was in the background.
        hadSession = EtcPublicFun.getInstance().hasSession();

        viewPager = findViewById(R.id.vp_etc_home);
        bottomTabView = findViewById(R.id.btv_bottomTabView);

        loadFinished = false;

        HashMap<String,Object> foParam = new HashMap<>();
        // Tab setup waits for this request: both onSucceed and onError end in
        // initAfterStyleConfig, so the top bar and tabs are built exactly once per setupView,
        // whatever the outcome.
        OnlineStyleConfigTask onlineStyleConfigTask = new OnlineStyleConfigTask(this){
            @Override
            protected void onSucceed(OnlineStyleConfigBean result) {
                onStyleConfigLoaded(result);
            }

            protected void onStyleConfigLoaded(OnlineStyleConfigBean styleConfigBean) {
                // The base onSucceed runs before the finishing check, so the task's own success
                // handling happens even if the activity is closing.
                super.onSucceed(styleConfigBean);

                // Skips caching and view setup once the activity is finishing or destroyed,
                // because initTopViews and the tab builders touch views.
                if (EtcHomeActivity.this.isFinishing() || EtcHomeActivity.this.isDestroyed()) {
                    return;
                }
                // The bean is converted to OnlineStyleData and stored as JSON under
                // etc_style_config before initAfterStyleConfig reads the online style for the top
                // bar.
                String styleConfig = JsonUtil.toJson(OnlineStylesKt.toOnlineStyleData(styleConfigBean));
                CacheStore.put("etc_style_config", styleConfig);
                initAfterStyleConfig();
            }

            @Override
            protected void onError() {
                super.onError();
                // A failed request still continues initialization, so the tabs are built without a
                // fresh style config; unlike the success path, no finishing check is made here.
                initAfterStyleConfig();
            }
        };
        onlineStyleConfigTask.execute(new RequestParams(foParam));

    }

    /**
     * Second startup stage: builds the top bar, starts the card type fetch that builds the tabs,
     * requests VIP info, checks for a module upgrade, subscribes to UI messages and tracks the
     * entry source.
     */
    private void initAfterStyleConfig() {
        initTopViews();
        fetchDefaultCardType();

        /* 请求VIP信息 */
        VipManager.getInstance().requestVipInfo();
        /* 检查模块升级 */
        PluginUpgradeHelper.checkUpgrade(this);

        // Removed again in onDestroy; from here on, onMessage can rebuild the tabs.
        UIMessageCenter.getInstance().registerFun(this);

        try {
            // A non-empty inform extra is tracked as label_etc_entrance_source_ followed by its
            // value; any exception while reading it is printed and ignored.
            String inform = getIntent().getStringExtra("inform");
            if (!TextUtils.isEmpty(inform)) {
                Analytics.getInstance().trackEvent("etc_data", "label_etc_entrance_source_" + inform);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (isFinishing() || isDestroyed()) return;
        if (msg == null) return;
        int what = msg.what;
        // Messages arriving after the activity is finishing or destroyed are dropped, since the
        // tab rebuild touches views.
        if (what == 12) {
            if (msg.arg1 == 1) {
                if(newUiEnabled){
                    CancelCardPrefs.getInstance().putStringSafely("etc.home.ui.new", "true");
                }
                tabName = "tab_new_prepaid";
                // onCardDataReady calls resolveTabFromIntent, which may replace this tabName from
                // the intent's tab, parameters and order extras; it keeps tab_new_prepaid only
                // when all three are empty.
                onCardDataReady(null,true);
            } else {
                if(newUiEnabled){
                    CancelCardPrefs.getInstance().putStringSafely("etc.home.ui.new", "false");
                }
                tabName = "prepaid";
                // onCardDataReady calls readTabFromIntent, which overwrites tabName with the
                // intent's tab extra whenever an intent is present, so prepaid survives only
                // without an intent.
                onCardDataReady(null,false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // From the first resume on, card type fetches no longer show the loading dialog, including
        // the re-fetch after login below.
        needLoadingDialog=false;
        //从没登录变为已登录，重新设置bottom bar
        if (!hadSession && EtcPublicFun.getInstance().hasSession()) {
            paused = false;
            fetchDefaultCardType();
            // After a login, each lazy MVP tab fragment is marked with setForceLoad(true), so it
            // reloads under the new session instead of keeping data loaded while logged out.
            if (!CollectionUtils.isEmpty(tabFragments)) {
                for(Fragment fragment : tabFragments){
                    if(fragment instanceof BaseLazyMvpFragment){
                        ((BaseLazyMvpFragment)fragment).setForceLoad(true);
                    }
                }
            }
        } else {
            VipManager.getInstance().refreshIfPending();

            // The prepaid refresh message is sent only when returning from onPause, not on the
            // first resume.
            if (paused){
                UIMessageCenter.getInstance().notifyPrepaidRefreshMsg();
            }
            paused = false;
        }
        // Updated on every resume so the login check above compares against the state at the last
        // resume.
        hadSession = EtcPublicFun.getInstance().hasSession();
    }

    @Override
    public boolean isPlayerVisible() {
        return paused;
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so anything checking isPlayerVisible during the pause already
        // sees true.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases what this page acquired: the UIMessageCenter subscription, the filter bar, and
        // either dialog that is still referenced.
        super.onDestroy();
        // 移除消息接收
        UIMessageCenter.getInstance().removeFun(this);

        // 释放过滤器栏
        if (cardFilterBar != null) {
            cardFilterBar.release();
        }

        if (customerServiceDialog != null) {
            customerServiceDialog.dismiss();
            customerServiceDialog = null;
        }

        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    /**
     * 更多页面
     */
    private Fragment getCardManagerFragment() {
        // Each tab fragment getter creates its fragment on first use and caches it in a field, so
        // rebuilding the tabs reuses the same instances.
        if (cardManagerFragment == null) {
            cardManagerFragment = new CardManagerFragment();
        }
        return cardManagerFragment;
    }

    /**
     * 客服页面
     */
    private Fragment getCustomerServiceFragment() {
        // Web fragment for the service tab; its URL always carries etcHome=true and, when a
        // version for the ymmverify biz is found, rnLtVStr with that version.
        if (customerServiceFragment == null) {
            HashMap<String, String> pageParam = new HashMap<>();
            pageParam.put("etcHome", "true");
            try {
                XRayBiz ymmverify = XRay.getRNProject().getBiz("ymmverify");
                // An empty version skips all version parameters.
                String version = getBizVersion(ymmverify);

                if (!TextUtils.isEmpty(version)) {
                    // A version with fewer than three dot-separated parts still reports rnLtVStr,
                    // but gets no showLvTong or rnLtVLong.
                    String[] array = version.split("\\.");
                    if (array.length >= 3) {
                        // The first three parts are passed to EtcHelper.multiplyToLong with
                        // weights 1000000, 10000 and 1, and the sum decides showLvTong against
                        // 6911211 and is reported as rnLtVLong.
                        long versionLong = 0;
                        /* 前三位版本号按权重转为长整型 */
                        versionLong += EtcHelper.multiplyToLong(array[0], "1000000");
                        versionLong += EtcHelper.multiplyToLong(array[1], "10000");
                        versionLong += EtcHelper.multiplyToLong(array[2], "1");
                        if (versionLong >= 6911211) {
                            pageParam.put("showLvTong", "true");
                        } else {
                            pageParam.put("showLvTong", "false");
                        }
                        /* 上报RN版本 */
                        pageParam.put("rnLtVLong", String.valueOf(versionLong));
                    }
                    /* 上报RN版本 */
                    pageParam.put("rnLtVStr", version);
                }
            } catch (Exception e) {
                // Any exception during the lookup only drops the version parameters already not
                // added; the fragment is still created with the URL built so far.
                e.printStackTrace();
            }
            // The fragment receives the full URL and a fullscreen flag in its arguments bundle;
            // the other web tab getters build their bundles the same way.
            String url = CommonUtils.appendQueryParams(EtcWebUrls.getCustomerServiceUrl(), pageParam);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("fullscreen", "true");
            customerServiceFragment = MBWebViewFragment.Companion.newInstance(bundle);
        }
        return customerServiceFragment;
    }

    /**
     * 卡管理H5页面
     */
    private Fragment getUcWebFragment() {
        // No extra query parameters are added, so the URL is whatever appendQueryParams returns
        // for the card manager URL and an empty map.
        if (ucWebFragment == null) {
            HashMap<String, String> pageParam = new HashMap<>();
            String url = CommonUtils.appendQueryParams(EtcWebUrls.getCardManagerUrl(), pageParam);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("fullscreen", "true");
            ucWebFragment = MBWebViewFragment.Companion.newInstance(bundle);
        }
        return ucWebFragment;
    }


    private Fragment getApplyCardFragment() {
        // Web fragment for the apply tab in both layouts; isVideoContainerShow also reads it.
        if (applyCardFragment == null) {
            HashMap<String, String> pageParam = new HashMap<>();
            String url = CommonUtils.appendQueryParams(EtcWebUrls.getMicroViewUrl(), pageParam);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("fullscreen", "true");
            applyCardFragment = MBWebViewFragment.Companion.newInstance(bundle);
        }
        return applyCardFragment;
    }

    /**
     * 获取biz的版本号
     */
    private String getBizVersion(XRayBiz biz) {
        // Returns an empty string when the biz is null or invalid or when no version is found.
        String version = "";
        if (biz != null && biz.valid()) {
            // In test mode the name of the current mode's top version is used, if that version
            // exists.
            if ("test".equals(biz.getCurrentModeName())) {
                XRayVersion topVersion = biz.getCurrentMode().getTopVersion();
                if (topVersion != null && topVersion.versionExists()) {
                    version = topVersion.getVersionName();
                }
            } else {
                // Otherwise the first combined-publish entry whose project and biz names both
                // match this biz supplies the version; a null or empty list leaves the version
                // empty.
                CombPublish combPublish = CombPublishManager.getInstance().getCombPublish();
                if (combPublish != null && !CollectionUtil.isEmpty(combPublish.combPublishVersionList)) {
                    for (CombPublishVersion publishVersion : combPublish.combPublishVersionList) {
                        if (publishVersion != null && biz.getProjectName().equals(publishVersion.project) && biz.getBizName().equals(publishVersion.biz)) {
                            version = publishVersion.version;
                            break;
                        }
                    }
                }
            }
        }
        return version;
    }

    /**
     * 个人中心页面
     */
    private Fragment getUserCenterFragment() {
        if (userCenterFragment == null) {
            userCenterFragment = new UserCenterFragment();
        }
        return userCenterFragment;
    }

    /**
     * 请求PrepaidInfo
     */
    private void fetchDefaultCardType() {
        // 如果没有Session, 显示所有Tab
        if (!EtcPublicFun.getInstance().hasSession()) {
            // Without a session no request is sent; the new layout is built with no bean, so its
            // default tab becomes tab_new_apply.
            onCardDataReady(null,true);
            return;
        }

        // With newUiEnabled the tabs are drawn at once from the cached bean and stored flag, and
        // the request below then rebuilds them with hadOpenProject true.
        if(newUiEnabled){
            DefaultCardTypeBean defaultCardTypeBean = DefaultCardTypeHelper.getDefaultCardType();
            boolean hadOpenProject =  "true".equals(CancelCardPrefs.getInstance().getStringSafely("etc.home.ui.new"));
            onCardDataReady(defaultCardTypeBean, hadOpenProject);
        }else if(needLoadingDialog){
            // Dismissed in onCardDataReady, which hides the loading dialog only when newUiEnabled
            // is false.
            showDialogLoadUi("");
        }
        /* 请求PrepaidInfo */
        HashMap<String, Object> pParam = new HashMap<>();
        // Success and error both call onCardDataReady with hadOpenProject true, so after this
        // request the new layout is always built.
        DefaultCardTypeTask task = new DefaultCardTypeTask(this){
            @Override
            protected void onSucceed(DefaultCardTypeBean result) {
                onDefaultCardTypeLoaded((DefaultCardTypeBean)result);
            }

            protected void onDefaultCardTypeLoaded(DefaultCardTypeBean defaultCardTypeBean) {
                super.onSucceed(defaultCardTypeBean);
                // The base onSucceed runs first; after that, nothing is tracked, saved or rebuilt
                // once the activity is finishing.
                if (EtcHomeActivity.this.isFinishing() || EtcHomeActivity.this.isDestroyed()) {
                    return;
                }
                // A null bean is neither tracked nor cached, so the cache keeps the previous
                // value.
                if (defaultCardTypeBean != null) {
                    Analytics.getInstance().trackEvent("etc_data", "label_yc_tiedcard");
                    DefaultCardTypeHelper.saveDefaultCardType(defaultCardTypeBean);
                }
                EtcHomeActivity.this.onCardDataReady(defaultCardTypeBean,true);
            }

            @Override
            protected void onError() {
                super.onError();
                // Errors fall back to a null bean, which yields the no-order defaults in
                // buildNewTabs.
                EtcHomeActivity.this.onCardDataReady(null,true);
            }
        };
        task.execute(new RequestParams(pParam));
    }

    /**
     * Chooses the layout: hadOpenProject true resolves the tab from the intent and builds the new
     * tabs, false hides the card type switch, reads the tab the old way and builds the old tabs;
     * with a session, an invoice tab extra also opens the invoice home.
     */
    public void onCardDataReady(DefaultCardTypeBean defaultCardTypeBean, boolean hadOpenProject){
        // Cleared first so the build methods do not skip rebuilding because of an earlier build.
        tabsBuilt = false;
        // With loadFinished true, showCustomerServiceDialog never shows its guide.
        loadFinished = hadOpenProject;
        if (hadOpenProject) {
            resolveTabFromIntent();
            // The invoice check reads the raw tab extra because resolveTabFromIntent maps invoice
            // to tab_new_prepaid.
            String startTab = getIntent() != null ? getIntent().getStringExtra("tab") : null;
            if (EtcPublicFun.getInstance().hasSession() && StringUtils.isNotEmpty(startTab) && startTab.equals("invoice")) {
                EtcRouter2.openUrlInCurrent("ymm://etc/invoice-home");
            }

            buildNewTabs(defaultCardTypeBean);
        } else {
            //未开通储值卡或者无卡等其他情况
            if (switchCardTypeView != null) {
                switchCardTypeView.setVisibility(View.GONE);
            }

            readTabFromIntent();
            if (EtcPublicFun.getInstance().hasSession() && StringUtils.isNotEmpty(tabName) && tabName.equals("invoice")) {
                EtcRouter2.openUrlInCurrent("ymm://etc/invoice-home");
            }

            buildTabs(defaultCardTypeBean);
        }
        // In the newUiEnabled flow no loading dialog was shown, so none is dismissed.
        if(!newUiEnabled){
            dismissDialogLoadUi();
        }
    }

    /**
     * 显示客服提示框
     */
    public void showCustomerServiceDialog() {
        // Shows the guide only when the user has an order, loadFinished is false and no guide is
        // already showing; its click selects the service tab.
        if (hasOrder) {
            if (loadFinished) {
                return;
            }
            if (customerServiceDialog != null && customerServiceDialog.isShowing()) {
                return;
            }

            customerServiceDialog = EtcWebUrls.showGuideDialog(EtcHomeActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab("service");
                }
            });
        }
    }

    /**
     * Builds the old four-tab layout (apply, card, service, uc) and picks the default tab when
     * tabName is empty.
     */
    private void buildTabs(DefaultCardTypeBean defaultCardTypeBean) {
        // True only for a non-null bean with haveOrder set; a null bean counts as no order.
        boolean hasNoOrder = (defaultCardTypeBean != null && defaultCardTypeBean.haveOrder);
        // 有无单有变化就重新生成Tab
        if (hasOrder == hasNoOrder && tabsBuilt) {
            return;
        }
        // The order flag is stored for later comparisons and showCustomerServiceDialog, and
        // tabFragments is replaced with a new list.
        tabsBuilt = true;
        hasOrder = hasNoOrder;

        // 初始化标签集合
        ArrayList<BottomTabView.TabItemView> tabItemList = new ArrayList<>();
        tabFragments = new ArrayList<>();

        // True when the bean exists and DebitGuidancePresenter reports index 0 for it.
        boolean showCard = (defaultCardTypeBean != null
                && DebitGuidancePresenter.getDefaultCardTypeIndex(defaultCardTypeBean) == 0);

        // Examples: a null bean gives card; index 0 gives apply; index 1 with haveOrder true gives
        // card, with haveOrder false apply.
        if (TextUtils.isEmpty(tabName)) {
            if (showCard) {
                tabName = "apply";
            } else {
                tabName = "card";
            }

            if (defaultCardTypeBean != null && !defaultCardTypeBean.haveOrder) {
                tabName = "apply";
            }
        }

        //申请ETC
        Fragment applyCardFragment = getApplyCardFragment();
        // Both branches of each showCard check add the same fragment and tab item, so tab order
        // and content are the same whatever showCard is.
        if (showCard) {
            tabFragments.add(applyCardFragment);
            tabItemList.add(new BottomTabView.TabItemView(this, "apply", getString(R.string.title_tab_apply_card_new),
                    R.drawable.icon_apply_card_normal, R.drawable.icon_apply_card_selected));
        } else {
            tabFragments.add(applyCardFragment);
            tabItemList.add(new BottomTabView.TabItemView(this, "apply", getString(R.string.title_tab_apply_card_new),
                    R.drawable.icon_apply_card_normal, R.drawable.icon_apply_card_selected));
        }

        //卡管理
        Fragment cardManagerFragment = getCardManagerFragment();
        if (showCard) {
            tabFragments.add(cardManagerFragment);
            tabItemList.add(new BottomTabView.TabItemView(this, "card", getString(R.string.title_tab_card_manager),
                    R.drawable.icon_recharge_normal, R.drawable.icon_recharge_selected));
        } else {
            tabFragments.add(cardManagerFragment);
            tabItemList.add(new BottomTabView.TabItemView(this, "card", getString(R.string.title_tab_card_manager),
                    R.drawable.icon_recharge_normal, R.drawable.icon_recharge_selected));
        }

        //客服
        Fragment customerServiceFragment = getCustomerServiceFragment();
        if (showCard) {
            tabFragments.add(customerServiceFragment);
            tabItemList.add(new BottomTabView.TabItemView(this, "service", getString(R.string.title_tab_customer),
                    R.drawable.icon_cs_normal, R.drawable.icon_cs_selected));
        } else {
            tabFragments.add(customerServiceFragment);
            tabItemList.add(new BottomTabView.TabItemView(this, "service", getString(R.string.title_tab_customer),
                    R.drawable.icon_cs_normal, R.drawable.icon_cs_selected));
        }

        //个人中心
        Fragment userCenterFragment = getUserCenterFragment();
        if (showCard) {
            tabFragments.add(userCenterFragment);
            tabItemList.add(new BottomTabView.TabItemView(this, "uc", getString(R.string.tile_tab_my_etc),
                    R.drawable.icon_my_etc_normal, R.drawable.icon_my_etc_selected));
        } else {
            tabFragments.add(userCenterFragment);
            tabItemList.add(new BottomTabView.TabItemView(this, "uc", getString(R.string.tile_tab_my_etc),
                    R.drawable.icon_my_etc_normal, R.drawable.icon_my_etc_selected));
        }


        // 保留所有页面，避免切换时重建
        viewPager.setOffscreenPageLimit(tabFragments.size());

        // The adapter is created once and later handed a new list; its POSITION_NONE answer makes
        // the pager rebuild every page after the update.
        if (fragmentAdapter == null) {
            fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), tabFragments);
            viewPager.setAdapter(fragmentAdapter);
        } else {
            fragmentAdapter.updateFragments(tabFragments);
        }

        // bottomTabView添加标签集合并关联viewPager
        bottomTabView.setTabViewsAndViewPager(tabItemList, viewPager, tabName);
        // Tracks a tap for the newly selected tab, records the refer page name and spm for the tab
        // move, and tracks moves that leave the card tab.
        bottomTabView.setOnClickTabListener(new BottomTabView.OnClickTabListener() {
            @Override
            public void onClick(String oldSelectTabTag, String newSelectTabTag) {
                if ("apply".equals(newSelectTabTag)) {
                    MbTrackHelper.trackTap(getPageAlias(), "bankayedianji");
                } else if ("card".equals(newSelectTabTag)) {
                    MbTrackHelper.trackTap(getPageAlias(), "kaguanliyedianji");
                } else if ("service".equals(newSelectTabTag)) {
                    MbTrackHelper.trackTap(getPageAlias(), "fuwucaidanxuanze");
                } else if ("uc".equals(newSelectTabTag)) {
                    MbTrackHelper.trackTap(getPageAlias(), "wodeetcdianji");
                }

                // When leaving apply, the refer name is etc_apply_card whatever the new tab is;
                // otherwise it follows the new tab. Failures are printed and ignored.
                try {
                    if ("apply".equals(oldSelectTabTag)) {
                        CardManagerFragment.mReferPageName = "etc_apply_card";
                        ReferUtil.referTapSpmToTab(getIntent(), "etc_apply_card", "bottom", "tab1");
                    } else if ("card".equals(newSelectTabTag)) {
                        CardManagerFragment.mReferPageName = "etc_card_manager";
                        ReferUtil.referTapSpmToTab(getIntent(), "etc_card_manager", "bottom", "tab2");
                    } else if ("service".equals(newSelectTabTag)) {
                        CardManagerFragment.mReferPageName = "etc_service";
                        ReferUtil.referTapSpmToTab(getIntent(), "etc_service", "bottom", "tab3");
                    } else if ("uc".equals(newSelectTabTag)) {
                        CardManagerFragment.mReferPageName = "myetc_home";
                        ReferUtil.referTapSpmToTab(getIntent(), "myetc_home", "bottom", "tab4");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only moves away from card are tracked here, each with the current prepaid card
                // status; reselecting card tracks nothing.
                if ("card".equals(oldSelectTabTag)) {
                    switch (newSelectTabTag) {
                        case "apply":
                            MbTrackHelper.trackTapForPrepaidHomeRegion("cardmanager_to_applycard", "card_management", MbTrackHelper.getPrepaidCardStatusForTrack());
                            break;
                        case "card":
                            break;
                        case "service":
                            MbTrackHelper.trackTapForPrepaidHomeRegion("cardmanager_to_service", "card_management", MbTrackHelper.getPrepaidCardStatusForTrack());
                            break;
                        case "uc":
                            MbTrackHelper.trackTapForPrepaidHomeRegion("cardmanager_to_myetc", "card_management", MbTrackHelper.getPrepaidCardStatusForTrack());
                            break;
                        default:
                            break;
                    }
                }

            }
        });

        // The guide is offered unless the apply tab is the start tab; a null or empty tabName also
        // offers it.
        if (StringUtils.isEmpty(tabName) || !tabName.equals("apply")) {
            showCustomerServiceDialog();
        }
    }

    /**
     * 选择Tab
     */
    public void selectTab(String tabId) {
        // Before any tabs are built the view may be null and the call does nothing; tags not
        // present are handled by BottomTabView.
        if (bottomTabView != null) {
            bottomTabView.setSelectTabByTag(tabId);
        }
    }

    @Override
    public boolean isVideoContainerShow() {
        // Creates the apply fragment if needed and reports its user-visible hint.
        return getApplyCardFragment().getUserVisibleHint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the fragments of tabFragments, the list buildTabs fills.
        if (!CollectionUtils.isEmpty(tabFragments)) {
            for (Fragment fragment : tabFragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    //处理传递过来要跳转的tab
    private void readTabFromIntent() {
        // Old-layout rule: start from the tab extra, but any parameters or order extra, or a tab
        // of recharge, debit or prepaid, forces card.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // A missing extra makes tabName null, so buildTabs then picks the default.
        tabName = intent.getStringExtra("tab");

        String parameters = intent.getStringExtra("parameters");
        String order = intent.getStringExtra("order");
        // 如果传入了参数，默认跳转到用卡Tab
        if (!TextUtils.isEmpty(parameters) || !TextUtils.isEmpty(order) || "recharge".equals(tabName) || "debit".equals(tabName) || "prepaid".equals(tabName)) {
            // Example: tab=recharge gives card; tab=uc with an order extra gives card; tab=uc
            // alone stays uc.
            tabName = "card";
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes every activity tracked by ActivityStack, not just this one; the top bar back
        // button does the same.
        ActivityStack.getInstance().finishAll();
    }

    private void trackPluginStatistics() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("plugin_version", "3.6.4");
        MbTrackHelper.trackTap(getPageAlias(), "plugin_statistics", paramMap);
    }

    /**
     * Fragment管理器
     */
    private class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * Holds the list passed in, not a copy, so the pager shows the latest list given to the
         * constructor or updateFragments.
         */
        private List<Fragment> mFList;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fList) {
            // Only the selected page is resumed; other pages are held at a lower lifecycle state.
            super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mFList = fList;
        }

        /**
         * Swaps the list and triggers a pager refresh; together with getItemPosition this
         * recreates every page slot.
         */
        public void updateFragments(List<Fragment> fList) {
            mFList = fList;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Uses the fragment's hashCode as the page id, which FragmentPagerAdapter puts in the
            // fragment tag, so a fragment already added under that id is reattached rather than
            // fetched again from getItem.
            return mFList.get(position).hashCode();
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position >= 0 && position < mFList.size()) {
                return mFList.get(position);
            }

            return null;
        }

        @Override
        public int getCount() {
            return mFList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException while committing the pending page transaction is swallowed,
            // so a failed update does not crash the page.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                // 忽略ViewPager更新时的空指针
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so notifyDataSetChanged removes and re-adds all
            // pages.
            return POSITION_NONE;
        }

    }

    /**
     * 借记卡页面
     */
    private Fragment getDebitCardFragment() {
        // Third page of the new layout, shown under the tab_new_debit tag.
        if (debitCardFragment == null) {
            debitCardFragment = new DebitCardFragment();
        }
        return debitCardFragment;
    }

    /**
     * 初始化顶部视图控件和监听
     */
    private void initTopViews() {
        // Wires the top bar: style-driven text and icon on the right button, back, customer
        // service, and the card filter bar whose choice switches between the prepaid and debit
        // tabs.
        switchCardTypeView = findViewById(R.id.rl_switch_card_type);
        backButton = findViewById(R.id.fl_back);
        rightLayout = findViewById(R.id.ll_right);
        rightText = findViewById(R.id.tv_top_btn_right);
        rightIcon = findViewById(R.id.iv_top_btn_right);

        // Without online style data, the right text and icon keep their layout values; the icon
        // also stays unchanged when its light URL is empty.
        OnlineStyleData onlineStyleData = OnlineStylesKt.loadOnlineStyle();
        if(onlineStyleData!=null){
            rightText.setText(onlineStyleData.getText());
            String iconUrl = onlineStyleData.getIconLight();
            if (!TextUtils.isEmpty(iconUrl)) {
               EtcUniteKt.show(rightIcon,onlineStyleData.getIconLight());
            }
        }

        // 返回
        backButton.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                ActivityStack.getInstance().finishAll();
            }
        });

        // 客服
        rightLayout.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                // The tracking page name comes from the last filter choice; before any choice
                // filterType is 0 and the page name is empty.
                String page;
                if(filterType == 2){
                    page = "prepaid_main_page";
                }else if(filterType == 1){
                    page = "creditcard_home";
                }else{
                    page = "";
                }

                Map<String,Object> paramMap = new HashMap<>();
                paramMap.put("Service_Type", 8);
                paramMap.put("Service_Scene", "");
                MbTrackHelper.trackTapRegion(page,"ETCWeChat_Service",
                        "top_area",paramMap);

                // The customer service entry is opened with the cardmanager scene whatever the
                // filter type is.
                EtcHelper.openCustomerService(mActivity, "cardmanager");
            }
        });

        // 卡类型筛选
        cardFilterBar = findViewById(R.id.card_filter_bar);

        cardFilterBar.setSelectListener(new CardFilterBar.onFilterSelectListener() {
            @Override
            public void onFilterSelected(FilterBean filterBean) {
                if (filterBean == null) return;
                // A null selection is ignored and leaves filterType unchanged; otherwise the type
                // is stored for later tracking before the exposure is tracked and the tabs
                // switched.
                filterType = filterBean.type;

                String page;
                if(filterType == 2){
                    page = "prepaid_main_page";
                }else if(filterType == 1){
                    page = "creditcard_home";
                }else{
                    page = "";
                }
                Map<String,Object> paramMap = new HashMap<>();
                paramMap.put("Service_Type", 8);
                paramMap.put("Service_Scene","");
                MbTrackHelper.trackExposure(page,"ETCWeChat_Service",
                        "top_area",paramMap);
                onFilterTypeSelected(filterBean.type);
            }

            @Override
            public void onDepositSelected() {
                // The deposit choice opens the deposit page and does not change filterType or the
                // tabs.
                openDeposit();
            }
        });
    }

    /**
     * 筛选类型变化时更新页面
     * 根据筛选出的类型显示/隐藏对应的Tab并选中
     */
    private void onFilterTypeSelected(int type) {
        // 预充值
        if (type == 2) {
            // Type 2 shows and selects the prepaid tab, type 1 the debit tab; any other type
            // changes nothing.
            if (bottomTabView != null) {
                showTabsByType("tab_new_prepaid", type);
                selectTab("tab_new_prepaid");
            }
            return;
        }
        // 借记卡
        if (type == 1) {
            if (bottomTabView != null) {
                showTabsByType("tab_new_debit", type);
                selectTab("tab_new_debit");
            }
        }
    }

    /**
     * 显示对应的Tab
     */
    private void showPrepaidOrDebitTab(String typeKey) {
        // Keeps exactly one of the prepaid and debit tabs visible; any other key, including
        // tab_new_apply or null, shows prepaid.
        if (bottomTabView == null) {
            return;
        }
        if ("tab_new_prepaid".equals(typeKey)) {
            bottomTabView.showTabView("tab_new_prepaid", View.VISIBLE);
            bottomTabView.showTabView("tab_new_debit", View.GONE);
        } else if ("tab_new_debit".equals(typeKey)) {
            bottomTabView.showTabView("tab_new_prepaid", View.GONE);
            bottomTabView.showTabView("tab_new_debit", View.VISIBLE);
        } else {
            bottomTabView.showTabView("tab_new_prepaid", View.VISIBLE);
            bottomTabView.showTabView("tab_new_debit", View.GONE);
        }

    }

    /**
     * Same visibility rule as showPrepaidOrDebitTab, but also passes the filter type to
     * BottomTabView.
     */
    private void showTabsByType(String typeKey, int type) {
        if (bottomTabView == null) {
            return;
        }
        if ("tab_new_prepaid".equals(typeKey)) {
            bottomTabView.showTabView("tab_new_prepaid", View.VISIBLE, type);
            bottomTabView.showTabView("tab_new_debit", View.GONE, type);
        } else if ("tab_new_debit".equals(typeKey)) {
            bottomTabView.showTabView("tab_new_prepaid", View.GONE, type);
            bottomTabView.showTabView("tab_new_debit", View.VISIBLE, type);
        } else {
            bottomTabView.showTabView("tab_new_prepaid", View.VISIBLE, type);
            bottomTabView.showTabView("tab_new_debit", View.GONE, type);
        }

    }

    private void openDeposit() {
        // Starts the deposit page with this activity's intent extras; does nothing when mActivity
        // is null.
        if (mActivity != null) {
            DepositHomeActivity.Companion.start(mActivity, mActivity.getIntent().getExtras());
        }
    }

    private void resolveTabFromIntent() {
        // New-layout rule for tabName from the intent; a null intent leaves tabName unchanged.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String startTab = intent.getStringExtra("tab");
        String parameters = intent.getStringExtra("parameters");
        String order = intent.getStringExtra("order");
        // Without parameters, order or a recharge, debit or prepaid tab: empty tab keeps the
        // current tabName, apply gives tab_new_apply, any other tab such as invoice gives
        // tab_new_prepaid.
        if (TextUtils.isEmpty(parameters)
                && TextUtils.isEmpty(order)
                && !"recharge".equals(startTab)
                && !"debit".equals(startTab)
                && !"prepaid".equals(startTab)) {
            if (TextUtils.isEmpty(startTab)) {
                return;
            }
            if ("apply".equals(startTab)) {
                tabName = "tab_new_apply";
            } else if ("recharge".equals(startTab)) {
                openDeposit();
                tabName = "tab_new_prepaid";
            } else {
                tabName = "tab_new_prepaid";
            }
        } else {
            // With parameters, order or one of those tabs: debit gives tab_new_debit, everything
            // else, including recharge, gives tab_new_prepaid.
            if ("debit".equals(startTab)) {
                tabName = "tab_new_debit";
            } else {
                tabName = "tab_new_prepaid";
            }
        }
    }

    /**
     * Builds the three-page new layout and, when tabName is empty, derives the default from the
     * card type, position type and order flag.
     */
    private void buildNewTabs(DefaultCardTypeBean defaultCardTypeBean) {
        // 获取是否有单
        boolean hasNoOrder = (defaultCardTypeBean != null && defaultCardTypeBean.haveOrder);
        // 有无单有变化就重新生成Tab
        if (hasOrder == hasNoOrder && tabsBuilt) {
            return;
        }
        tabsBuilt = true;
        hasOrder = hasNoOrder;

        // Red dots for the apply and card-manager tabs come from the bean; a null bean shows
        // neither.
        boolean showTagRedPointTabNew = defaultCardTypeBean != null && defaultCardTypeBean.showNewRedDot;
        boolean showTagRedPointTabManage = defaultCardTypeBean != null && defaultCardTypeBean.showMngRedDot;

        ArrayList<BottomTabView.TabItemView> tabItemList = new ArrayList<>();

        // Examples: PRE_PAY_CREDIT_CARD with positionType 1 gives apply, with 2 gives prepaid,
        // with 0 and no order gives apply; CREDIT_CARD with an order gives debit; any type without
        // an order gives apply; a null bean gives apply; an unknown type with an order leaves
        // tabName empty.
        if (TextUtils.isEmpty(tabName)) {
            if (defaultCardTypeBean != null) {
                if (defaultCardTypeBean.defaultCardType != null && defaultCardTypeBean.defaultCardType.equals("PRE_PAY_CREDIT_CARD")) {
                    if (defaultCardTypeBean.positionType == 1) {
                        tabName = "tab_new_apply";
                    } else if (defaultCardTypeBean.positionType == 2) {
                        tabName = "tab_new_prepaid";
                    } else {
                        tabName = "tab_new_prepaid";
                        if (!defaultCardTypeBean.haveOrder) {
                            tabName = "tab_new_apply";
                        }
                    }
                } else {
                    if ("DEPOSIT_CARD".equals(defaultCardTypeBean.defaultCardType)) {
                        tabName = "tab_new_apply";
                    } else if ("CREDIT_CARD".equals(defaultCardTypeBean.defaultCardType)) {
                        tabName = "tab_new_debit";
                    } else if ("PRE_PAY_CREDIT_CARD".equals(defaultCardTypeBean.defaultCardType)) {
                        tabName = "tab_new_prepaid";
                    }

                    if (!defaultCardTypeBean.haveOrder) {
                        tabName = "tab_new_apply";
                    }
                }
            } else {
                tabName = "tab_new_apply";
            }

        }

        //申请ETC
        newTabFragments = new ArrayList<>();

        // Page positions must match the tab item order: apply, then tab_new_prepaid, then
        // tab_new_debit.
        Fragment applyCardFragment = getApplyCardFragment();

        newTabFragments.add(applyCardFragment);

        tabItemList.add(new BottomTabView.TabItemView(this, "tab_new_apply", getString(R.string.title_tab_apply_card_new),
                R.drawable.icon_apply_card_normal_new, R.drawable.icon_apply_card_selected_new, showTagRedPointTabNew));


        //卡管理h5
        Fragment userCenterFragment = getUcWebFragment();
        // The local userCenterFragment holds the card-manager web fragment here and the debit card
        // fragment below.
        newTabFragments.add(userCenterFragment);

        tabItemList.add(new BottomTabView.TabItemView(this, "tab_new_prepaid", getString(R.string.title_tab_card_manager),
                R.drawable.icon_card_manager_normal, R.drawable.icon_card_manager_selected, showTagRedPointTabManage));

        //借贷合一
        userCenterFragment = getDebitCardFragment();
        newTabFragments.add(userCenterFragment);

        // The debit tab reuses the card-manager title and icons and has no red dot; only one of
        // these two tabs is visible at a time.
        tabItemList.add(new BottomTabView.TabItemView(this, "tab_new_debit", getString(R.string.title_tab_card_manager),
                R.drawable.icon_card_manager_normal, R.drawable.icon_card_manager_selected));

        // 保留所有页面，避免切换时重建
        viewPager.setOffscreenPageLimit(newTabFragments.size());

        // Shares the one adapter with buildTabs, so switching layouts replaces every page.
        if (fragmentAdapter == null) {
            fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), newTabFragments);
            viewPager.setAdapter(fragmentAdapter);
        } else {
            fragmentAdapter.updateFragments(newTabFragments);
        }
        // Order matters: the tab views are set first, then the prepaid or debit tab is shown, the
        // switch view's visibility set and the filter preset, all from tabName.
        bottomTabView.setTabViewsAndViewPager(tabItemList, viewPager, tabName);

        showPrepaidOrDebitTab(tabName);

        updateSwitchCardTypeVisibility(tabName);
        updateFilterSelection(tabName);

        bottomTabView.setOnClickTabListener(new BottomTabView.OnClickTabListener() {
            @Override
            public void onClick(String oldSelectTabTag, String newSelectTabTag) {
                // Every tab change updates the switch view; the refer rule matches the old layout:
                // leaving apply records etc_apply_card, else entering prepaid or debit records
                // etc_card_manager.
                updateSwitchCardTypeVisibility(newSelectTabTag);
                try {
                    if ("tab_new_apply".equals(oldSelectTabTag)) {
                        CardManagerFragment.mReferPageName = "etc_apply_card";
                        ReferUtil.referTapSpmToTab(getIntent(), "etc_apply_card", "bottom", "tab1");
                    } else if ("tab_new_prepaid".equals(newSelectTabTag) || "tab_new_debit".equals(newSelectTabTag)) {
                        CardManagerFragment.mReferPageName = "etc_card_manager";
                        ReferUtil.referTapSpmToTab(getIntent(), "etc_card_manager", "bottom", "tab2");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateSwitchCardTypeVisibility(String selectedTabName) {
        // Hides the card type switch only on the apply tab; any other tag, including null, shows
        // it.
        if (switchCardTypeView == null) {
            return;
        }

        if ("tab_new_apply".equals(selectedTabName)) {
            switchCardTypeView.setVisibility(View.GONE);
        } else {
            switchCardTypeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateFilterSelection(String selectedTabName) {
        // Presets the filter bar to 2 for prepaid and 1 for debit; other tags leave the current
        // selection.
        if (cardFilterBar == null) {
            return;
        }
        if ("tab_new_prepaid".equals(selectedTabName)) {
            cardFilterBar.setDefaultSelect(2);
        } else if ("tab_new_debit".equals(selectedTabName)) {
            cardFilterBar.setDefaultSelect(1);
        }
    }

    public void reloadHomeInfo(){
        // Posts the switch to the main thread, so it can be called from any thread; mActivity and
        // 0 are passed to EtcHelper.switchHomeAfterSession.
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EtcHelper.switchHomeAfterSession(mActivity,0);
            }
        });
    }

    //=============================================
    @Override
    public String getPageAlias() {
        // Alias used as the page name by every tracking call in this activity.
        return "etc_home_newpage";
    }

    /**
     * Returns the same name as getPageAlias.
     */
    public String getContentPageName() {
        return "etc_home_newpage";
    }
}
