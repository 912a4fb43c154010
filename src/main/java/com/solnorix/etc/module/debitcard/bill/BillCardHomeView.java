/*
 * Compound view that shows the outstanding bill total, the latest repayment date, a list of bills
 * and an advert banner, plus three tabs leading to car bills, bank-card repayment and invoices.
 * The constructor inflates the layout and wires the tabs and the banner. bindActivity must then be
 * called to choose embedded or standalone mode, and it calls getBillData when a session exists. On
 * success the request fills the total, date and list, and the embedded flag set by bindActivity
 * decides which progress dialog it uses.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.advert.AdConfig;
import com.solnorix.etc.module.common.EtcHomeActivity;
import com.solnorix.etc.module.debitcard.apply.DebitNavigator;
import com.solnorix.etc.module.debitcard.bean.BillPersonBillCardInfo;
import com.solnorix.etc.module.debitcard.request.CreditCardBillsTask;
import com.solnorix.etc.module.xingyun.InvoiceMainActivity;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.etc.widget.WrapHeightListView;
import com.solnorix.phantom.plugin.etc.R;
import com.lorvonix.lib.advert.data.AdvertParams;
import com.lorvonix.lib.advert.view.AdvertVisibilityCallback;
import com.lorvonix.lib.advert.view.banner.AdvertisementBanner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BillCardHomeView extends LinearLayout {

    /**
     * The context passed to the constructor; tab clicks use it to start activities and check its
     * type to pick a route.
     */
    private Context context;
    /**
     * Receives taps on the back text, which the view does not handle itself.
     */
    private View.OnClickListener callListener;
    private TextView backText;
    private TextView rightText;
    private TextView totalAmountText;
    private TextView repayDateText;
    private TextView carTabText;
    private TextView bankTabText;
    private TextView invoiceTabText;

    private CardTypeAdapter adapter;
    private Activity activity;
    /**
     * Set by bindActivity; when true the view keeps no activity, skips banner lifecycle binding
     * and uses the global dialog from EtcPublicFun while loading.
     */
    private boolean embedded = false;
    private AdvertisementBanner adBanner;

    public BillCardHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Clears children first so a repeated call does not stack a second copy of the layout.
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated without attaching so it can be added below with explicit match-parent params.
        View view = inflater.inflate(R.layout.bill_card_home_view, this, false);
        if (view != null) {
            addView(view, flp);
            backText = (TextView) view.findViewById(R.id.tv_back);
            rightText = (TextView) view.findViewById(R.id.tv_right);
            totalAmountText = (TextView) view.findViewById(R.id.tv_all_amount);
            repayDateText = (TextView) view.findViewById(R.id.tv_repay_date);
            carTabText = (TextView) view.findViewById(R.id.tv_bill_tab_one);
            bankTabText = (TextView) view.findViewById(R.id.tv_bill_tab_two);
            invoiceTabText = (TextView) view.findViewById(R.id.tv_bill_tab_three);
            // Looked up on this view rather than on the inflated child, which works only because
            // the child was added just above.
            adBanner = (AdvertisementBanner) findViewById(R.id.ad_ymm_debit_card);
            View clYmmDebitCard = findViewById(R.id.cl_ymm_debit_card);
            AdConfig adConfig = new AdConfig();
            AdvertParams adParams = new AdvertParams.Builder(new int[]{adConfig.getDebitCardAdPosition()}).builder();
            adBanner.setAdParams(adParams);
            // The banner's container keeps its layout visibility until the banner reports, then is
            // shown or hidden along with it.
            adBanner.setAdvertVisibilityCallback(new AdvertVisibilityCallback() {

                @Override
                public void onVisible() {
                    clYmmDebitCard.setVisibility(VISIBLE);
                }

                @Override
                public void onInVisible() {
                    clYmmDebitCard.setVisibility(GONE);
                }
            });
            WrapHeightListView billListView = (WrapHeightListView) view.findViewById(R.id.lv_bill);
            bindTabClicks();
            if (billListView != null) {
                // Keeps the nested list from taking focus away from the rest of the page.
                billListView.setFocusable(false);
                // The adapter starts empty; getBillData fills it later.
                if (adapter == null) {
                    adapter = new CardTypeAdapter(context, new ArrayList<>());
                    billListView.setAdapter(adapter);
                }
            }

            // Until a request succeeds, the repayment line shows today's date.
            String reportDate = DateFormats.dateFormat.get().format(new Date());
            repayDateText.setText(context.getResources().getString(R.string.latest_repay_date, reportDate));
        }
    }

    public void setCallListener(View.OnClickListener listener) {
        callListener = listener;
    }

    /**
     * Must be called after construction. Embedded mode drops the activity reference, while
     * standalone mode ties the banner to the activity lifecycle when both are present. Without a
     * session no bill request is made and the view keeps its initial placeholders.
     */
    public void bindActivity(boolean embedded, Activity activity) {
        this.embedded = embedded;
        if (embedded) {
            this.activity = null;
        } else {
            this.activity = activity;
            if (adBanner != null && activity!=null) {
                adBanner.bindLifecycle(activity);
            }
        }
        if (EtcPublicFun.getInstance().hasSession()) {
            getBillData();
        }
    }

    public void showBackButton() {
        if (backText != null) {
            backText.setVisibility(VISIBLE);
        }
    }

    public void setRightVisibility(int visibility) {
        if (rightText != null) {
            rightText.setVisibility(visibility);
        }
    }

    private void bindTabClicks() {
        // One listener serves all five clickable texts and branches on the clicked id.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped before any navigation.
                if (EtcHelper.isFastClick()) {
                    return;
                }
                // When the login check fails the tap stops here; the string is the redirect route
                // handed to that check.
                if(!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=card")){
                    return;
                }
                // Any exception from analytics or navigation is printed and swallowed, so a tap
                // cannot crash the view.
                try {
                    switch (v.getId()) {
                        case R.id.tv_bill_tab_one:
                            Analytics.getInstance().trackEvent("etc_data", "etc_bill_page_click_cars");
                            Intent intent = new Intent(context, BillCarListCompatibleActivity.class);
                            context.startActivity(intent);
                            break;
                        case R.id.tv_bill_tab_two:
                            Analytics.getInstance().trackEvent("etc_data", "etc_bill_page_click_bank_cards");
                            // Bank-card navigation needs an Activity; with any other context the
                            // tap only records the event.
                            if (context instanceof Activity) {
                                DebitNavigator.startReturnMoney((Activity) context);
                            }
                            break;
                        case R.id.tv_bill_tab_three:
                            Analytics.getInstance().trackEvent("etc_data", "etc_bill_page_click_invoice");
                            // Inside the home activity the invoice page opens through the router;
                            // elsewhere InvoiceMainActivity is started directly.
                            if (context instanceof EtcHomeActivity) {
                                EtcRouter2.openUrlInCurrent("ymm://etc/invoice-home");
                            } else {
                                Intent intent2 = new Intent(context, InvoiceMainActivity.class);
                                context.startActivity(intent2);
                            }
                            break;
                        case R.id.tv_right:
                            EtcHelper.contactCustomerService(context);
                            break;
                        // Back is delegated; with no callListener set, the tap has no effect.
                        case R.id.tv_back:
                            if (callListener != null) {
                                callListener.onClick(v);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (backText != null) {
            backText.setOnClickListener(listener);
        }
        if (rightText != null) {
            rightText.setOnClickListener(listener);
        }
        if (carTabText != null) {
            carTabText.setOnClickListener(listener);
        }
        if (bankTabText != null) {
            bankTabText.setOnClickListener(listener);
        }
        if (invoiceTabText != null) {
            invoiceTabText.setOnClickListener(listener);
        }

    }

    /**
     * Sends an empty parameter map and builds the request with the stored activity, which is null
     * in embedded mode. The results update the total, the repayment date and the list on this
     * view's own widgets.
     */
    public void getBillData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        new CreditCardBillsTask(activity) {
            @Override
            protected void onSucceed(BillPersonBillCardInfo result) {
                handleBillInfo(result);
            }

            protected void handleBillInfo(BillPersonBillCardInfo billInfo) {
                super.onSucceed(billInfo);
                String waitAmount = EtcHelper.divideFormat2(String.valueOf(billInfo.waitTotal), 1L);
                totalAmountText.setText(waitAmount);
                // Defaults to now, so a missing or non-numeric firstPayTime shows today's date,
                // the same as before the request.
                long firstPay = System.currentTimeMillis();
                try {
                    firstPay = Long.parseLong(billInfo.firstPayTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String lastedPayDate = DateFormats.dateFormat.get().format(new Date(firstPay));
                repayDateText.setText(BillCardHomeView.this.context.getResources()
                        .getString(R.string.latest_repay_date, lastedPayDate));

                // A missing or empty bill list leaves rows from any earlier load in place; a
                // non-empty one replaces them.
                if (billInfo.bills != null && billInfo.bills.size() > 0) {
                    adapter.clear();
                    adapter.addItems(billInfo.bills);
                    adapter.notifyDataSetChanged();
                }
            }

            // Shown only when the task asks for a progress dialog. Embedded mode uses the global
            // dialog from EtcPublicFun on this view's context instead of the task's own.
            @Override
            protected void showDialog() {
                if (isShowProgressDialog()) {
                    if (embedded) {
                        EtcPublicFun.getInstance().showDialogDefault(BillCardHomeView.this.getContext());
                    } else {
                        super.showDialog();
                    }
                }
            }

            // Mirrors showDialog, so the same kind of dialog that was shown is the one dismissed.
            @Override
            protected void dismissDialog() {
                if (isShowProgressDialog()) {
                    if (embedded) {
                        EtcPublicFun.getInstance().dismissDialog();
                    } else {
                        super.dismissDialog();
                    }
                }
            }
        }.execute(new RequestParams(params));
    }
}
