/*
 * View contract for the recharge screen. The presenter switches it between content, empty and
 * network-error states, and feeds it FAQ, amount options, failed orders and the recharge block
 * switch. refreshAmounts asks the view to reload its amounts, while showRechargeError and showTip
 * carry message text.
 */
package com.solnorix.etc.module.home.ui.view;

import com.solnorix.etc.model.entities.RechargeFailedOrder;
import com.solnorix.etc.module.debitcard.bean.QueryRechargeBlockSwitch;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.RechargeAmountBean;
import com.solnorix.etc.mvp.MvpView;

import java.util.List;

public interface RechargeView2 extends MvpView {
    void showContent();

    void showEmptyView();

    void hideEmptyView();

    void showNetworkError();

    void showFaqInfo(FAQInfoBean faqInfoBean);

    void showRechargeAmounts(List<RechargeAmountBean> amountBeans);

    void showFailedOrders(List<RechargeFailedOrder> orderList);

    void showBlockSwitch(QueryRechargeBlockSwitch queryRechargeBlockSwitch);

    void refreshAmounts();

    void showRechargeError(String msg);

    void showTip(String tip);
}
