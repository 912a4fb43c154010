/*
 * Declares the screen callbacks a presenter drives to show the logout state, a ticket-id load
 * failure, a notice, a card shortcut bar and the invoice guide list.
 */
package com.solnorix.etc.module.xingyun.view;

import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.module.xingyun.beans.MakeInvoiceGuideBean;
import com.solnorix.etc.mvp.MvpView;

import java.util.List;

public interface MakeInvoiceView extends MvpView {

    void showLogoutState();

    void showLoadTicketIdFailState();

    void showNoticeBoard(String notice);

    void showShortCutBar(List<InvoiceMainCardItem> cardList);

    void showMakeInvoiceGuide(List<MakeInvoiceGuideBean> guideList);
}
