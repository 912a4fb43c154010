/*
 * Declares the display callbacks for the home screen, each taking ready-made data: FAQ, debit
 * message and icons, repayment card, notices and credit status, plus a call that ends a refresh.
 */
package com.solnorix.etc.module.home.ui.view;

import com.solnorix.etc.module.debitcard.bean.BillPersonBillCardInfo;
import com.solnorix.etc.module.home.bean.DebitIconBean;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.NoticeBean;

import java.util.List;

public interface HomeMainView extends com.solnorix.etc.mvp.MvpView {
    void showFaqInfo(FAQInfoBean faqInfo);

    void showDebitMessage(String message);

    void showDebitIcons(List<DebitIconBean> debitIcons);

    /**
     * The repayment section has three outcomes here: filled from a card, hidden, or shown as
     * empty.
     */
    void setupRepayView(BillPersonBillCardInfo cardInfo);

    void hideRepayView();

    void showRepayEmpty();

    void showNotices(List<NoticeBean> notices);

    void showCreditOpened();

    void showCreditStatus(String status);

    void finishRefresh();
}
