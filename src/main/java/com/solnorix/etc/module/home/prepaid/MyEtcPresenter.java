/*
 * Feeds the "my ETC" screen of a MyEtcView with a dynamic service list, a fixed order-center menu,
 * membership text, a user guarantee and a share bubble. Each loader returns when no view is
 * attached. The service list is throttled through a shared ClickThrottle, and in debug builds it
 * gets extra test entries. Membership text combines online config, VipManager state and string
 * resources, while the guarantee and the bubble are fetched only for logged-in users.
 */
package com.solnorix.etc.module.home.prepaid;

import android.content.Context;
import android.text.TextUtils;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.HttpDebug;
import com.solnorix.etc.http.task.ConfigValueTask;
import com.solnorix.etc.module.home.bean.BubbleConfig;
import com.solnorix.etc.module.home.bean.UserGuaranteeBean;
import com.solnorix.etc.module.home.callback.LoadCallback;
import com.solnorix.etc.module.home.throttle.ClickThrottle;
import com.solnorix.etc.module.home.myetc.DynamicServiceLoader;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.module.home.ordercenter.entrance.CxhEntrance;
import com.solnorix.etc.module.home.ordercenter.entrance.EtcCardQuery;
import com.solnorix.etc.module.home.ordercenter.entrance.InvoiceEntrance;
import com.solnorix.etc.module.home.ordercenter.entrance.OilEntrance;
import com.solnorix.etc.module.home.task.UserGuaranteeTask;
import com.solnorix.etc.module.home.myetc.bean.DynamicServiceBean;
import com.solnorix.etc.module.home.ui.view.MyEtcView;
import com.solnorix.etc.module.vip.OnlineConfigVipDesc;
import com.solnorix.etc.module.vip.VipInfoBean;
import com.solnorix.etc.module.vip.VipManager;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.utils.HostAppChecker;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyEtcPresenter extends BasePresenter<MyEtcView> {

    /**
     * The throttle is shared across calls to loadMyEtcServices and gates only that method.
     */
    private ClickThrottle mModel = new ClickThrottle();


    public MyEtcPresenter(MyEtcView view) {
        super(view);
    }

    /**
     * 加载动态服务
     */
    public void loadMyEtcServices() {
        final MyEtcView view = getView();
        if (view == null) {
            return;
        }

        //加个防抖
        if (!mModel.isIntervalElapsed()) {
            return;
        }

        // 不同宿主使用不同的服务key
        final String KEY = HostAppChecker.isLogisticsHost() ? "ymm.myetc.myservice" : "hcb.myetc.myservice";
        new DynamicServiceLoader(KEY, new LoadCallback<List<DynamicServiceBean>>() {

            @Override
            public void onLoaded(List<DynamicServiceBean> items) {

                //为空时使用新列表
                if (CollectionUtils.isEmpty(items)) {
                    // A null or empty result is replaced with a new list, so the debug entries can
                    // be appended and the view never receives null.
                    items = new ArrayList<>();
                }

                //如果需要调试
                if (HttpDebug.isDebug()) {
                    //测试跳转按钮
                    DynamicServiceBean activeCard = new DynamicServiceBean();
                    activeCard.name = "路由测试";
                    activeCard.icon = "https://static.example/etcdynamic/icon_active_new_card.png";
                    activeCard.router = "ymm://etc/router-test";
                    activeCard.tag = "router-test";
                    items.add(activeCard);

                    //OBU按钮
                    DynamicServiceBean obuSetting = new DynamicServiceBean();
                    obuSetting.name = "OBU测试";
                    obuSetting.icon = "https://static.example/etcdynamic/icon_active_new_card.png";
                    obuSetting.tag = "obu-test";
                    obuSetting.router = "ymm://etc/obu-test";
                    obuSetting.login = "true";
                    items.add(obuSetting);

                    //发票按钮
                    DynamicServiceBean invoice = new DynamicServiceBean();
                    invoice.name = "发票测试";
                    invoice.icon = "https://static.example/etcdynamic/icon_active_new_card.png";
                    invoice.tag = "发票-test";
                    invoice.router = "ymm://etc/invoice-home";
                    invoice.login = "true";
                    items.add(invoice);
                }

                view.showMyEtcService(items);
            }

        }).load(view.getAct());
    }

    /**
     * 依次添加订单中心入口
     */
    public void loadOrderCenter() {

        final MyEtcView view = getView();
        if (view == null) {
            return;
        }

        // The order of the adds below is the order in which the entries are shown.
        List<HomeMenuItem> items = new ArrayList<>();

        //畅行会
        items.add(new CxhEntrance());
        //项目卡
        items.add(new EtcCardQuery());
        //加油充值
        items.add(new OilEntrance());
        //发票
        items.add(new InvoiceEntrance());

        view.showOrderCenter(items);

    }

    public void loadVipInfo() {

        final MyEtcView view = getView();

        if (null == view) {
            return;
        }

        if (null == view.getAct()) {
            return;
        }

        Context ctx = view.getAct();

        // If the config is empty or fails to parse, the error is logged, oc stays null and every
        // tip below falls back to a string resource.
        OnlineConfigVipDesc oc = null;
        String json = ConfigManager.getString("etc_vip_my_etc_desc", "");

        if (!TextUtils.isEmpty(json)) {
            try {
                oc = GsonHelper.getInstance().fromJson(json, OnlineConfigVipDesc.class);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }

        //默认
        String btnText = ctx.getString(R.string.btn_open_now);
        // The default state is "open now" with the non-member tip, and the branches below replace
        // the button, the tip or both.
        String tip = oc != null && !TextUtils.isEmpty(oc.notVipDesc) ? oc.notVipDesc : ctx.getString(R.string.label_vip_not);

        //会员用户
        if (VipManager.getInstance().isVip()) {
            btnText = ctx.getString(R.string.btn_vip_center);
        }

        VipInfoBean info = VipManager.getInstance().getVipInfo();
        //拉取会员信息
        if (null != info) {

            // Status 0 is a current member and status 1 an expired one; any other status keeps the
            // texts set above.
            switch (info.status) {
                //VIP用户
                case 0:
                    // For example, 5 days left gives the renew button and the format_over_time_day
                    // tip filled with "5", while 0 gives the expired tip. Above 7 or below 0, only
                    // the tip changes and the button keeps its earlier value.
                    long overTime = info.getExpireDayNum();
                    //已过期
                    if (overTime == 0) {
                        btnText = ctx.getString(R.string.btn_now_continue_pay);
                        tip = ctx.getString(R.string.label_vip_now_over_time);
                    } else if (overTime <= 7 && overTime > 0) {
                        //即将过期
                        btnText = ctx.getString(R.string.btn_now_continue_pay);
                        tip = ctx.getString(R.string.format_over_time_day, String.valueOf(overTime));
                    } else {
                        //VIP用户
                        //优先取在线配置
                        tip = oc != null && !TextUtils.isEmpty(oc.vipDesc) ? oc.vipDesc : ctx.getString(R.string.label_vip_desc);
                    }
                    break;
                //过期用户
                case 1:
                    btnText = ctx.getString(R.string.btn_now_continue_pay);
                    //优先取在线配置
                    tip = oc != null && !TextUtils.isEmpty(oc.overTimeVipDesc) ? oc.overTimeVipDesc : ctx.getString(R.string.label_vip_over_time_desc);
                    break;
                default:
                    break;
            }
        }

        view.showVipInfo(btnText, tip);
    }

    /**
     * 获取用户保障
     */
    public void loadUserGuarantee() {

        // The session is checked before the view, so logged-out users send no request.
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final MyEtcView view = getView();
        if (null == view) {
            return;
        }

        UserGuaranteeTask task = new UserGuaranteeTask(view.getAct()) {
            @Override
            protected void onSucceed(final UserGuaranteeBean result) {
                UserGuaranteeBean bean = (UserGuaranteeBean) result;
                super.onSucceed(bean);
                view.showUserGuarantee(bean);
            }
        };
        executeTask(task);
    }

    public void loadShareBubble() {
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }

        final MyEtcView view = getView();
        if (null == view) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("key", "app.home.myetc.bubble");
        executeTask(new ConfigValueTask<String>(view.getAct()) {
            @Override
            protected void onSucceed(String data) {
                super.onSucceed(data);
                // The text "NULL" in any case is treated like empty, and the view is given null,
                // the same as on a request error.
                if (StringUtils.isNotEmpty(data) && !"NULL".equalsIgnoreCase(data)) {
                    BubbleConfig bean = GsonHelper.getInstance().fromJson(data, BubbleConfig.class);
                    view.showShareBubble(bean);
                } else {
                    view.showShareBubble(null);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                view.showShareBubble(null);
            }
        }, params);
    }
}
