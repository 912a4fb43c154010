/*
 * Callbacks a home-screen presenter uses to push data into its view: notices, bill-card repayment
 * info, FAQ, debit icons, the data-authorization pop-up, config strings and credit intention. Each
 * method only delivers data to the view, and the interface fixes no call order.
 */
package com.solnorix.etc.module.home.ui.view;

import com.solnorix.etc.module.debitcard.bean.BillPersonBillCardInfo;
import com.solnorix.etc.module.home.bean.ApplyPicConfig;
import com.solnorix.etc.module.home.bean.AuthBean;
import com.solnorix.etc.module.home.bean.DebitIconBean;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.NoticeBean;
import com.solnorix.etc.module.home.bean.QueryIntentionCreditBean;
import com.solnorix.etc.mvp.MvpView;

import java.util.List;

public interface HomeView extends MvpView {
    void refreshNotices();

    void showNotices(List<NoticeBean> noticeList);

    /**
     * Paired with setupRepayView. One hides the repay area, and the other fills it from the bill
     * info.
     */
    void hideRepayView();

    void setupRepayView(BillPersonBillCardInfo billInfo);

    void showTip(String str);

    void showFaqInfo(FAQInfoBean faqInfoBean);

    void showDebitIcons(List<DebitIconBean> debitIconBeans);

    void showOtherDataAuthPop(AuthBean authBean);

    void showHighSpeedRulesByConfig(String highSpeedRules);

    void showHomeApplyRetainReason(String retainReason);

    void showHomeApplyBubbleText(String bubbleText);

    void showQueryIntentionCredit(QueryIntentionCreditBean creditBean);

    void showPicApplyEntry(ApplyPicConfig applyPicConfig);
}
