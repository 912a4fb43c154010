/*
 * Renders the "my etc" tab through an MVP presenter. The presenter fetches each section and calls
 * back the matching show method, which fills views found in setupView, so those callbacks rely on
 * setupView having run. initDataLazy loads the order center and share bubble. onVisible reloads
 * VIP, services and guarantee, so those three refresh each time onVisible runs. A VIP state
 * listener is added in onCreate and removed in onDestroy, and triggers a VIP reload while
 * isSetupView() is true. Clicks pass through a fast-click guard, and the VIP entry first requires
 * login.
 */
package com.solnorix.etc.module.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.wiget.FlatButton;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.module.home.MyEtcServiceAdapter;
import com.solnorix.etc.module.home.adapter.OrderCenterAdapter;
import com.solnorix.etc.module.home.bean.BubbleConfig;
import com.solnorix.etc.module.home.bean.UserGuaranteeBean;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.module.home.myetc.bean.DynamicServiceBean;
import com.solnorix.etc.module.home.prepaid.MyEtcPresenter;
import com.solnorix.etc.module.home.ui.view.MyEtcView;
import com.solnorix.etc.module.vip.VipManager;
import com.solnorix.etc.module.vip.VipStateNotifier;
import com.solnorix.etc.mvp.BaseLazyMvpFragment;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.utils.DialogUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.callback.SimpleCallback;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.List;

/**
 * 首页 - 我的etc 页面 fragment
 */
public class UserCenterFragment extends BaseLazyMvpFragment<MyEtcPresenter> implements View.OnClickListener, MyEtcView {

    /**
     * Passed to the login check in onClick as the route to redirect to.
     */
    public static final String ETC_HOME_ROUTER = "wlqq://activity/etc_service?_module_=etc&tab=uc";

    private TextView mTvVersion;
    private LinearLayout mLlUserGuarantee;
    private LinearLayout mLlVip;
    private TextView mTvVipDesc;
    private TextView mTvVipGo;
    private GridView mWhgvMyService;
    private GridView mWhgvOrderCenter;
    private MyEtcServiceAdapter mMyEtcServiceAdapter;
    private OrderCenterAdapter mOrderCenterAdapter;
    private Button mBtnUserGuarantee;
    private TextView mTvUserGuarantee;
    private ImageView mIvShareClose;
    private ImageView mIvShareBubble;

    @Override
    public int getContentViewLayout() {
        return R.layout.fragment_user_center;
    }

    @Override
    protected void initDataLazy() {
        // Loading is skipped entirely when no presenter is available.
        MyEtcPresenter presenter = getPresenter();
        if (null != presenter) {
            presenter.loadOrderCenter();
            presenter.loadShareBubble();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册 Vip 状态通知
        VipStateNotifier.getInstance().addListener(mVipOnUpdateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 反注册 Vip 状态通知
        VipStateNotifier.getInstance().removeListener(mVipOnUpdateListener);
    }

    /**
     * Field initializers run when the fragment is constructed, so onCreate registers a non-null
     * listener. onDestroy removes this same instance.
     */
    private SimpleCallback mVipOnUpdateListener = new SimpleCallback() {
        @Override
        public void onCallback(Object obj) {
            // 刷新 vip 信息
            if (isSetupView()) {
                getPresenter().loadVipInfo();
            }
        }
    };


    @Override
    protected void onVisible() {
        super.onVisible();
        // 打点
        if (BindCardStore.hasBindCard()) {
            // The event label depends on whether a card is bound, for example label_yc_page_myetc
            // with a card and label_nc_page_myetc without one.
            Analytics.getInstance().trackEvent("etc_data", "label_yc_page_myetc");
        } else {
            Analytics.getInstance().trackEvent("etc_data", "label_nc_page_myetc");
        }

        // 加载各模块数据
        getPresenter().loadVipInfo();
        getPresenter().loadMyEtcServices();
        getPresenter().loadUserGuarantee();
    }

    @Override
    protected void setupView(View view) {
        super.setupView(view);
        mWhgvMyService = (GridView) view.findViewById(R.id.whgv_my_service);
        mWhgvOrderCenter = (GridView) view.findViewById(R.id.whgv_order_center);
        mLlUserGuarantee = (LinearLayout) view.findViewById(R.id.ll_user_guarantee);
        mTvUserGuarantee = (TextView) view.findViewById(R.id.tv_user_guarantee);
        mBtnUserGuarantee = (Button) view.findViewById(R.id.btn_user_guarantee);

        mLlVip = (LinearLayout) view.findViewById(R.id.ll_vip);
        mTvVipDesc = (TextView) view.findViewById(R.id.tv_vip_desc);
        mTvVipGo = (TextView) view.findViewById(R.id.tv_vip_go);
        mIvShareClose = (ImageView) view.findViewById(R.id.iv_share_close);
        mIvShareBubble = (ImageView) view.findViewById(R.id.iv_share_bubble);

        mTvVersion = (TextView) view.findViewById(R.id.tv_version);

        // Without an activity the version text and both header click handlers stay unset.
        if (getAct() == null) {
            return;
        }
        // 显示版本号
        mTvVersion.setText(getAct().getString(R.string.f_etc_version, "3.6.4") + "_2657");
        // Back closes every activity held in the activity stack, not only this screen.
        view.findViewById(R.id.fl_back).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                ActivityStack.getInstance().finishAll();
            }
        });

        // Contact-service tap, tracked under the page name and under a label picked by
        // card-binding state.
        view.findViewById(R.id.fl_right).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                // 联系客服
                MbTrackHelper.trackTap("myetc_home", "myetc_contact_service");
                if (BindCardStore.hasBindCard()) {
                    Analytics.getInstance().trackEvent("etc_data", "label_yc_myetc_contact_service");
                } else {
                    Analytics.getInstance().trackEvent("etc_data", "label_nc_myetc_contact_service");
                }
                EtcHelper.openCustomerService(getAct(), "myetc");
            }
        });
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Only the VIP block routes into onClick, which tells views apart by id.
        mLlVip.setOnClickListener(this);
    }

    @Override
    public void showMyEtcService(List<DynamicServiceBean> items) {
        // An empty or null list returns early and leaves the previous items on screen.
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        // The adapter is created and attached on the first non-empty list. Later calls only swap
        // its items.
        if (null == mMyEtcServiceAdapter) {
            mMyEtcServiceAdapter = new MyEtcServiceAdapter(getAct(), null);
            mWhgvMyService.setAdapter(mMyEtcServiceAdapter);
        }
        mMyEtcServiceAdapter.setItems(items);
    }

    @Override
    protected MyEtcPresenter createPresenter() {
        return new MyEtcPresenter(this);
    }

    @Override
    public void showVipInfo(String vipDesc, String vipTip) {
        // vipTip fills the description view and vipDesc fills the action label.
        mTvVipDesc.setText(vipTip);
        mTvVipGo.setText(vipDesc);
    }

    @Override
    public void showOrderCenter(List<HomeMenuItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        if (null == mOrderCenterAdapter) {
            mOrderCenterAdapter = new OrderCenterAdapter(getAct(), null);
            mWhgvOrderCenter.setAdapter(mOrderCenterAdapter);
        }
        mOrderCenterAdapter.setItems(items);
    }

    @Override
    public void showUserGuarantee(final UserGuaranteeBean guarantee) {
        // A null result and needShow false both hide the whole guarantee block.
        if (null == guarantee) {
            mLlUserGuarantee.setVisibility(View.GONE);
            return;
        }
        if (guarantee.needShow) {
            mLlUserGuarantee.setVisibility(View.VISIBLE);
            DialogUtils.setTextOrEmpty(guarantee.description, mTvUserGuarantee);
            DialogUtils.setTextOrEmpty(guarantee.button, mBtnUserGuarantee);
            // The listener is replaced on each call, so the button opens the URL of the latest
            // guarantee.
            mBtnUserGuarantee.setOnClickListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View view) {
                    EtcRouter2.openUrlInCurrent(guarantee.url);
                }
            });
        } else {
            mLlUserGuarantee.setVisibility(View.GONE);
        }
    }

    @Override
    public void showShareBubble(final BubbleConfig config) {
        // A null config hides both the bubble image and its close button.
        if (null == config) {
            showOrHideBubble(View.GONE);
            return;
        }
        if (config.needShow) {
            showOrHideBubble(View.VISIBLE);
            ImageLoaderHelper.display(config.imageUrl, mIvShareBubble);
            // Closing only hides the views for now. A later showShareBubble call with needShow
            // true shows them again.
            mIvShareClose.setOnClickListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View view) {
                    showOrHideBubble(View.GONE);
                }
            });
            mIvShareBubble.setOnClickListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View view) {
                    MbTrackHelper.trackTap("myetc_home", config.elementID);
                    EtcRouter2.openUrlInCurrent(config.linkUrl);
                }
            });
        }
    }

    /**
     * Keeps the close button and the bubble image at the same visibility.
     */
    private void showOrHideBubble(int visibility) {
        mIvShareClose.setVisibility(visibility);
        mIvShareBubble.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // The fast-click guard runs before the login check, so a repeated tap never starts a
        // second login redirect.
        if (FlatButton.isFastClick()) {
            return;
        }
        if (!LoginUtils.checkLoginWithRedirect(ETC_HOME_ROUTER)) {
            return;
        }
        // The catch covers tracking and routing, so an exception from them is logged and the tap
        // does nothing more.
        try {
            if (view.getId() == R.id.ll_vip) {
                // VIP模块
                MbTrackHelper.trackTap("myetc_home", "myetc_vipcenter");
                // The event label depends on VIP state, member center for VIPs and activate for
                // others. Both cases open the same VIP route.
                if (VipManager.getInstance().isVip()) {
                    Analytics.getInstance().trackEvent("etc_data", "etc_vip_myetc_membercenter");
                } else {
                    Analytics.getInstance().trackEvent("etc_data", "etc_vip_myetc_activate");
                }
                VipManager.getInstance().openVipRouter();
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }

    }

    @Override
    public String getPageAlias() {
        // Same page name used in the tap tracking calls above.
        return "myetc_home";
    }
}
