/*
 * Contract for the prepaid card screen. The presenter feeds it base info, frozen tips, bills,
 * cards, FAQ, notices, errors and loading state. onDebitCardChecked is the only default method, so
 * implementations may skip it but must implement every other method.
 */
package com.solnorix.etc.module.home.ui.view;

import com.solnorix.etc.module.debitcard.bean.CcbEmsOrderBean;
import com.solnorix.etc.module.debitcard.bean.CcbNoInterviewBean;
import com.solnorix.etc.module.debitcard.bean.CreditStatusInfo;
import com.solnorix.etc.module.debitcard.bean.ExpressingBean;
import com.solnorix.etc.module.debitcard.bean.NewUserGuideBean;
import com.solnorix.etc.module.debitcard.bean.PrepaidBillBean;
import com.solnorix.etc.module.debitcard.bean.PrepaidCardBean;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.NoticeBean;
import com.solnorix.etc.module.home.bean.PrepaidBaseBean;
import com.solnorix.etc.mvp.MvpView;

import java.util.List;

public interface PrepaidView extends MvpView {
    /**
     * The credit (debit card) status, null when the query failed; the prepaid screen shows nothing for it.
     */
    default void onDebitCardChecked(CreditStatusInfo info) {
    }

    /**
     * Both this and showPrepaidBase take the same bean and flag. The implementation decides how an
     * update differs from a first show.
     */
    void updatePrepaidBase(PrepaidBaseBean prepaidBaseBean, boolean isParamChanged);
    void setRefreshing(boolean isRefreshing);
    void showPrepaidBase(PrepaidBaseBean prepaidBaseBean, boolean isParamChanged);
    /**
     * The tips arrive as plain strings. forceDisplay is passed alongside so the view can show them
     * even when it otherwise would not.
     */
    void showPrepaidTips(List<String> frozenTips, boolean forceDisplay);
    void showNoInterview(CcbNoInterviewBean ccbNoInterviewBean);
    void showNewUserGuide(NewUserGuideBean newUserGuideBean);
    void showExpressing(ExpressingBean expressingInfo);
    void showEmsOrder(CcbEmsOrderBean orderBean);
    void showPrepaidBills(List<PrepaidBillBean> prepaidBillBeans);
    /**
     * prepaidState and prepaidMode are plain ints whose meanings are set by the presenter, not by
     * this interface.
     */
    void showPrepaidCards(List<PrepaidCardBean> prepaidCardBeans, int prepaidState, int prepaidMode);
    void showFaqInfo(FAQInfoBean faqInfoBean);
    void showNotices(List<NoticeBean> noticeList);
    void showError(String errorMessage);
    void showTip(String message);
    /**
     * true shows the banner and false hides it, despite the parameter name.
     */
    void setBannerVisible(boolean visibility);

    void setProgressVisible(boolean visibility);

    void hideLoading2();
}
