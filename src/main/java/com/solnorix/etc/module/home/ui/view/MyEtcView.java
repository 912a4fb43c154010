package com.solnorix.etc.module.home.ui.view;

import com.solnorix.etc.module.home.bean.BubbleConfig;
import com.solnorix.etc.module.home.bean.UserGuaranteeBean;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.module.home.myetc.bean.DynamicServiceBean;
import com.solnorix.etc.mvp.MvpView;

import java.util.List;

/**
 * 我的ETC视图
 */
public interface MyEtcView extends MvpView{

    /** vip用户信息 */
    void showVipInfo(String iconUrl, String message);

    /** 我的ETC */
    void showMyEtcService(List<DynamicServiceBean> dynamicServices);

    /** 展示分享气泡 */
    void showShareBubble(BubbleConfig bubbleConfig);

    /** 订单中心 */
    void showOrderCenter(List<HomeMenuItem> homeMenuItems);

    /** 平台担保信息 */
    void showUserGuarantee(UserGuaranteeBean guaranteeBean);

}
