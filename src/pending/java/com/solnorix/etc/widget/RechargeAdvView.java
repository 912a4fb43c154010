/*
 * Fills a recharge tab area with three ad images in a fixed arrangement: one tall image beside two
 * shorter ones stacked on top of each other. The constructor picks one of two sources. On the main
 * host, the ads come from a JSON list in config and are bound here with their click routing.
 * Otherwise, three AdBannerView children load their own data and report back, and the view stays
 * shown unless all three report empty. Sizes scale from a 375-unit design width, and any exception
 * during setup is logged and hides the view.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.model.entities.RechargeAdvBean;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.etc.utils.HostAppChecker;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.track.TrackHelper;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.display.DensityUtils;

import java.util.List;

@Deprecated
public class RechargeAdvView extends FrameLayout {
    /**
     * Minimum number of config entries required; only the first three are used.
     */
    private static final int IMAGE_SIZE = 3;
    private static final String RECHARGE_ONLINE_CONFIG_ADV = "etc_recharge_tab_adv_v2";
    private AdBannerView mIvRechargeAdvHcb1;
    private AdBannerView mIvRechargeAdvHcb2;
    private AdBannerView mIvRechargeAdvHcb3;
    /**
     * Set by each banner's response listener, and loadDataDone hides the view only when all three
     * are true. They start false, so a single empty response leaves the view visible.
     */
    private boolean mEmptyDataAdv1 = false;
    private boolean mEmptyDataAdv2 = false;
    private boolean mEmptyDataAdv3 = false;

    public RechargeAdvView(Context context) {
        super(context);
        init();
    }

    public RechargeAdvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RechargeAdvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Clears the children, then hides the view when the config string is empty or parses to fewer
     * than IMAGE_SIZE entries. Otherwise it sizes, adds and binds three images.
     */
    private void initAdvYmm() {
        this.removeAllViews();

        String rechargeConfig = ConfigManager.get(RECHARGE_ONLINE_CONFIG_ADV, "");
        if (TextUtils.isEmpty(rechargeConfig)) {
            setVisibility(GONE);
            return;
        }
        // Any exception thrown while parsing is caught in init(), which hides the view.
        List<RechargeAdvBean> rechargeAdv = GsonHelper.getInstance().fromJson(rechargeConfig, new TypeToken<List<RechargeAdvBean>>() {
        }.getType());

        if (CollectionUtils.isEmpty(rechargeAdv) || rechargeAdv.size() < IMAGE_SIZE) {
            setVisibility(GONE);
            return;
        }
        //这里的宽高比例根据UI图而定
        Point point = DensityUtils.getScreenSize(this.getContext());
        //1号图宽度
        int besideWidth = point.x * 140 / 375;
        //1号图高度
        int besideHeight = besideWidth * 162 / 140;
        //2号图宽度
        int topWidth = point.x * 191 / 375;
        //2号图高度
        int topHeight = topWidth * 75 / 191;
        //3号图宽度
        int bottomWidth = point.x * 191 / 375;
        //3号图高度
        int bottomHeight = bottomWidth * 75 / 191;

        // Inflated with this view as parent but not attached, so it is added only after its images
        // are sized.
        View advView = LayoutInflater.from(getContext()).inflate(R.layout.v_recharge_adv, this, false);

        ImageView besideView = (ImageView) advView.findViewById(R.id.iv_recharge_adv_1);
        ImageView topView = (ImageView) advView.findViewById(R.id.iv_recharge_adv_2);
        ImageView bottomView = (ImageView) advView.findViewById(R.id.iv_recharge_adv_3);


        // Worked example on a 1080-pixel-wide screen: the beside image is 1080*140/375 = 403 wide
        // and 403*162/140 = 466 high. The top and bottom images are each 1080*191/375 = 550 wide
        // and 550*75/191 = 215 high.
        LinearLayout.LayoutParams besideLp = new LinearLayout.LayoutParams(besideWidth, besideHeight);
        LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(topWidth, topHeight);

        //底部图需要与顶部图有间隙
        LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(bottomWidth, bottomHeight);
        // The leftover height of the beside image goes above the bottom image so both columns end
        // level: 466 - 215 - 215 = 36 pixels in the example. A zero or negative result adds no
        // margin.
        int bottomTop = besideHeight - topHeight - bottomHeight;
        if (bottomTop > 0) {
            bottomLp.setMargins(0, bottomTop, 0, 0);
        }
        besideView.setLayoutParams(besideLp);
        topView.setLayoutParams(topLp);
        bottomView.setLayoutParams(bottomLp);

        addView(advView);
        setVisibility(VISIBLE);

        // Entries 0, 1 and 2 map to the beside, top and bottom images, in that order.
        bindDataAndViewAdv(besideView, rechargeAdv.get(0));
        bindDataAndViewAdv(topView, rechargeAdv.get(1));
        bindDataAndViewAdv(bottomView, rechargeAdv.get(2));
    }

    /**
     * Picks the data source by host app; any exception from either path is logged and the whole
     * view is hidden.
     */
    private void init() {
        try {
            if (HostAppChecker.isMainHost()) {
                initAdvYmm();
            } else {
                initAdvHcb();
            }
        } catch (Exception e) {
            AppLog.logException(e);
            setVisibility(GONE);
        }
    }

    /**
     * A null entry hides the whole view, not just its own image. Otherwise it loads iconUrl into
     * the image and attaches the click action.
     */
    public void bindDataAndViewAdv(ImageView iv, final RechargeAdvBean rechargeAdvBean) {
        //绑定广告图
        if (rechargeAdvBean == null) {
            setVisibility(GONE);
            return;
        }
        ImageLoaderHelper.display(rechargeAdvBean.iconUrl, iv);
        //点击动作
        iv.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // When the entry needs login and the login check returns false, the click stops
                // here; the check is given a redirect route back to the card tab.
                if (rechargeAdvBean.needLogin
                        && !LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=card")) {
                    return;
                }

                // The label doubles as the tracking event name and is sent only when it is
                // non-empty.
                if (!TextUtils.isEmpty(rechargeAdvBean.label)) {
                    TrackHelper.getInstance().trackEvent("etc_data", rechargeAdvBean.label);
                }
                if (!TextUtils.isEmpty(rechargeAdvBean.routerUrl)) {
                    // A webClient of ymm, in any letter case, opens the URL through openYmmWebUrl;
                    // any other value opens it with openUrlInCurrent. An empty routerUrl opens
                    // nothing.
                    if ("ymm".equalsIgnoreCase(rechargeAdvBean.webClient)) {
                        EtcRouter2.openYmmWebUrl(rechargeAdvBean.routerUrl);
                    } else {
                        EtcRouter2.openUrlInCurrent(rechargeAdvBean.routerUrl);
                    }
                }
            }
        });
    }

    /**
     * The view starts hidden and stays hidden when there is no session. With a session, it uses
     * the same sizing as the config path, starts each banner's load and leaves visibility to the
     * listeners.
     */
    private void initAdvHcb() {
        this.setVisibility(View.GONE);
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }
        //这里的宽高比例根据UI图而定
        Point point = DensityUtils.getScreenSize(this.getContext());
        //1号图宽度
        int besideWidth = point.x * 140 / 375;
        //1号图高度
        int besideHeight = besideWidth * 162 / 140;
        //2号图宽度
        int topWidth = point.x * 191 / 375;
        //2号图高度
        int topHeight = topWidth * 75 / 191;
        //3号图宽度
        int bottomWidth = point.x * 191 / 375;
        //3号图高度
        int bottomHeight = bottomWidth * 75 / 191;

        this.removeAllViews();

        View advView = LayoutInflater.from(getContext()).inflate(R.layout.v_recharge_adv_hcb, this, false);
        mIvRechargeAdvHcb1 = (AdBannerView) advView.findViewById(R.id.iv_recharge_adv_hcb_1);
        mIvRechargeAdvHcb2 = (AdBannerView) advView.findViewById(R.id.iv_recharge_adv_hcb_2);
        mIvRechargeAdvHcb3 = (AdBannerView) advView.findViewById(R.id.iv_recharge_adv_hcb_3);


        LinearLayout.LayoutParams besideLp = new LinearLayout.LayoutParams
                (besideWidth, besideHeight);
        LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams
                (topWidth, topHeight);

        //底部图需要与顶部图有间隙
        LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams
                (bottomWidth, bottomHeight);
        int bottomTop = besideHeight - topHeight - bottomHeight;
        if (bottomTop > 0) {
            bottomLp.setMargins(0, bottomTop, 0, 0);
        }
        mIvRechargeAdvHcb1.setLayoutParams(besideLp);
        mIvRechargeAdvHcb2.setLayoutParams(topLp);
        mIvRechargeAdvHcb3.setLayoutParams(bottomLp);

        // Each banner is told to load the data for its own slot.
        mIvRechargeAdvHcb1.updateRechargeAdv1();
        mIvRechargeAdvHcb2.updateRechargeAdv2();
        mIvRechargeAdvHcb3.updateRechargeAdv3();

        // Each listener records whether its banner got no data and then re-evaluates visibility,
        // so visibility can change with every response.
        mIvRechargeAdvHcb1.setAdvDataListener(new AdBannerView.AdvDataListener() {
            @Override
            public void onResponse(List<AdInfo> adInfo) {
                mEmptyDataAdv1 = CollectionUtils.isEmpty(adInfo);
                loadDataDone();
            }
        });

        mIvRechargeAdvHcb2.setAdvDataListener(new AdBannerView.AdvDataListener() {
            @Override
            public void onResponse(List<AdInfo> adInfo) {
                mEmptyDataAdv2 = CollectionUtils.isEmpty(adInfo);
                loadDataDone();
            }
        });

        mIvRechargeAdvHcb3.setAdvDataListener(new AdBannerView.AdvDataListener() {
            @Override
            public void onResponse(List<AdInfo> adInfo) {
                mEmptyDataAdv3 = CollectionUtils.isEmpty(adInfo);
                loadDataDone();
            }
        });

        addView(advView);
    }

    /**
     * Hides the view only when all three empty flags are set; otherwise shows it.
     */
    private void loadDataDone() {
        if (mEmptyDataAdv1 && mEmptyDataAdv2 && mEmptyDataAdv3) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the visible state to the banners. On the config path the banner fields stay null,
     * so this does nothing. Exceptions are logged, not thrown.
     */
    public void onVisible() {
        try {
            if (null != mIvRechargeAdvHcb1) {
                mIvRechargeAdvHcb1.onVisible();
            }
            if (null != mIvRechargeAdvHcb2) {
                mIvRechargeAdvHcb2.onVisible();
            }
            if (null != mIvRechargeAdvHcb3) {
                mIvRechargeAdvHcb3.onVisible();
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Same forwarding as onVisible, for the hidden state.
     */
    public void onInVisible() {
        try {
            if (null != mIvRechargeAdvHcb1) {
                mIvRechargeAdvHcb1.onInVisible();
            }
            if (null != mIvRechargeAdvHcb2) {
                mIvRechargeAdvHcb2.onInVisible();
            }
            if (null != mIvRechargeAdvHcb3) {
                mIvRechargeAdvHcb3.onInVisible();
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
