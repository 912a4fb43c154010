/*
 * Drives the debit-card tab of the home screen: it inflates the layout, binds its child views, and
 * creates a DebitCardHomePresenter. It starts the credit-status, icon, FAQ and notice loads, and
 * asks the order-list view model for cards waiting for activation or receipt. The presenter
 * answers through the HomeView callbacks. showTip switches to the no-card block, and
 * refreshNotices switches to the bill block and requests repayment data, which setupRepayView then
 * fills in. The two order lists and the confirm-receipt result arrive through LiveData observers
 * that onAttachedToWindow registers with observeForever, so the owner must call
 * unregisterObservers to remove them. The advert banner's visibility follows both the banner's own
 * callback and this view's visibility.
 */
package com.solnorix.etc.module.home.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.ktx.ViewModelExtKt;
import com.solnorix.etc.module.advert.AdConfig;
import com.solnorix.etc.module.cancelcard.apply.CancelActiveCardGuideActivity;
import com.solnorix.etc.module.common.viewmodel.DebitOrderViewModel;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.module.debitcard.bean.BillCardTypeItem;
import com.solnorix.etc.module.debitcard.bean.BillPersonBillCardInfo;
import com.solnorix.etc.module.debitcard.bean.EtcBillAddCarBean;
import com.solnorix.etc.module.debitcard.bill.BillDetailByDateActivity;
import com.solnorix.etc.module.debitcard.bill.BillItemListKtActivity;
import com.solnorix.etc.module.home.bean.ApplyPicConfig;
import com.solnorix.etc.module.home.bean.AuthBean;
import com.solnorix.etc.module.home.bean.DebitIconBean;
import com.solnorix.etc.module.home.bean.FAQBean;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.NoticeBean;
import com.solnorix.etc.module.home.bean.QueryIntentionCreditBean;
import com.solnorix.etc.module.home.prepaid.DebitCardHomePresenter;
import com.solnorix.etc.module.home.ui.view.HomeView;
import com.solnorix.etc.module.home.viewmodel.OrderListViewModel;
import com.solnorix.etc.module.opencard.bean.DebitCardOrder;
import com.solnorix.etc.module.opencard.utiltool.PlateColorEnum;
import com.solnorix.etc.mvp.BaseMvpView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.etc.utils.ToastUtils;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.WrapHeightGridView;
import com.solnorix.etc.widget.flowlayout.FlowLayout;
import com.solnorix.etc.widget.flowlayout.TagAdapter;
import com.solnorix.etc.widget.flowlayout.TagFlowLayout;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.display.DensityUtils;
import com.solnorix.utils.collection.CollectionUtils;
import com.lorvonix.lib.advert.data.AdvertParams;
import com.lorvonix.lib.advert.view.AdvertVisibilityCallback;
import com.lorvonix.lib.advert.view.banner.AdvertisementBanner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements HomeView so the presenter can push results into the widgets below; one shared onClick
 * serves the bill, waiting-card and rights rows.
 */
public class DebitCardView extends BaseMvpView implements View.OnClickListener,HomeView {
    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter, so a subclass can supply its own presenter; initViewModels
        // casts whatever is returned here to DebitCardHomePresenter.
        return newPresenter();
    }

    /**
     * noCardLayout and billLayout are shown one at a time: showTip shows the first and hides the
     * second, and refreshNotices does the reverse.
     */
    private LinearLayout noCardLayout;
    private RelativeLayout billLayout;

    private TextView repayLastText;
    private TextView repayAmountText;
    private TextView goRepayText;
    private TextView repayBillText;
    private TextView billDetailsText;



    private DebitCardHomePresenter presenter;

    private LinearLayout prepaidNoticeLayout;
    private TextView noticeInfoText;
    private TextView noticeNumText;
    private ImageView closeNoticeIcon;

    private FrameLayout debitInfoLayout;

    private LinearLayout rightsLayout;
    private TextView rightsTitleText;
    private TextView rightsDescribeText;


    private WrapHeightGridView debitIconGrid;
    private DebitIconAdapter iconAdapter;

    private TagFlowLayout faqFlowLayout;
    private View faqLayout;
    private TagAdapter<FAQBean> faqAdapter;
    private View faqMoreView;

    private LinearLayout waitOpenCardLayout;
    private TextView waitOpenCardNumText;
    /**
     * Only the waiting-card click reads this; that click does nothing while it is null, and
     * otherwise originClient picks the route.
     */
    private EtcBillAddCarBean addCarBean;

    /**
     * First entry of the bills list from the last setupRepayView; the three bill clicks return
     * silently while it is still null.
     */
    private BillCardTypeItem billCardType;

    /**
     * Last value given to showTip; the value "2" also detaches the presenter there.
     */
    private String tip;

    public DebitCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        noCardLayout = findViewById(R.id.ll_debit_no_card);
        billLayout = findViewById(R.id.rl_bill_view);

        repayLastText = findViewById(R.id.tv_repay_last);
        repayAmountText = findViewById(R.id.tv_repay_amount);
        goRepayText = findViewById(R.id.tv_go_repay);
        repayBillText = findViewById(R.id.tv_repay_bill);
        billDetailsText = findViewById(R.id.tv_bill_details);

        debitIconGrid = findViewById(R.id.gv_debit_icon_list);
        faqLayout = findViewById(R.id.ll_apply_card_faq);
        faqMoreView = findViewById(R.id.ll_faq_more);
        faqFlowLayout = findViewById(R.id.tfl_fqa);

        waitOpenCardLayout = findViewById(R.id.ll_wait_open_card);
        waitOpenCardNumText = findViewById(R.id.tv_wait_open_car_num);

        prepaidNoticeLayout = findViewById(R.id.ll_prepaid_notice);
        debitInfoLayout = findViewById(R.id.fl_debit_info);
        noticeInfoText = findViewById(R.id.tv_notice_info);
        noticeNumText = findViewById(R.id.tv_notice_num);
        closeNoticeIcon = findViewById(R.id.iv_close_notice);
        rightsLayout = findViewById(R.id.ll_rights_item);
        rightsTitleText = findViewById(R.id.tv_rights_title);
        rightsDescribeText = findViewById(R.id.tv_rights_describe);

        // Binds the activation and receipt bottom rows that showActiveOrders and showConfirmOrders
        // write to.
        findActiveViews();
        // Runs after all view lookups above, so the loads it starts find every widget bound if
        // they call back into this view.
        initViewModels();
        adBanner = findViewById(R.id.ad_debit_card);
        final View adContainer = findViewById(R.id.cl_debit_card);
        // The banner requests a single ad space, whose id comes from AdConfig.
        AdvertParams params = new AdvertParams.Builder(
                new int[]{new AdConfig().getDebitCardSpaceId()})
                .builder();
        adBanner.setAdParams(params);
        // The callback collapses the whole surrounding container, not just the banner, so an empty
        // ad slot takes no room.
        adBanner.setAdvertVisibilityCallback(new AdvertVisibilityCallback() {
            @Override
            public void onVisible() {
                adContainer.setVisibility(VISIBLE);
            }

            @Override
            public void onInVisible() {
                adContainer.setVisibility(GONE);
            }
        });

    }

    private OrderListViewModel orderListViewModel;
    private DebitOrderViewModel debitOrderViewModel;

    private void initViewModels() {
        orderListViewModel = ViewModelExtKt.getViewModel(OrderListViewModel.class);
        debitOrderViewModel = ViewModelExtKt.getViewModel(DebitOrderViewModel.class);

        // These first refreshes pass false; the refresh after a confirmed receipt in
        // confirmReceiveObserver uses the one-argument overload instead.
        orderListViewModel.updateActiveOrderList(getAct(), false);
        orderListViewModel.updateConfirmOrderList(getAct(), false);

        // The presenter comes from createPresenter, which returns newPresenter, so this cast holds
        // unless a subclass overrides createPresenter itself.
        presenter = (DebitCardHomePresenter) getPresenter();
        presenter.checkCreditStatus();
        presenter.loadDebitIcons();
        presenter.loadFaq();
        presenter.loadNotices();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        goRepayText.setOnClickListener(this);
        repayBillText.setOnClickListener(this);
        billDetailsText.setOnClickListener(this);
        waitOpenCardLayout.setOnClickListener(this);
        rightsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click first requires a login; when the check fails, nothing is tracked or opened,
        // and the string is the redirect target handed to the login check.
        if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=card")) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_go_repay:
                if (billCardType == null) {
                    return;
                }
                MbTrackHelper.trackTap("creditcard_home", "immediate_repay");
                Analytics.getInstance().trackEvent("etc_data", "label_etc_credit_card_Immediate_repay");
                Intent leftIntent = new Intent(getContext(), BillItemListKtActivity.class);
                // The two repay buttons open the same bill-list activity and differ only in
                // billStatus: "0" here and "1" for the repay-bill button.
                leftIntent.putExtra("billStatus", "0");
                BillItemListKtActivity.Companion.startActivity(getContext(), leftIntent);
                break;
            case R.id.tv_repay_bill:
                if (billCardType == null) {
                    return;
                }
                MbTrackHelper.trackTap("creditcard_home", "payment_bill");
                Analytics.getInstance().trackEvent("etc_data", "label_etc_credit_card_payment_bill");
                Intent rightIntent = new Intent(getContext(), BillItemListKtActivity.class);
                rightIntent.putExtra("billStatus", "1");
                BillItemListKtActivity.Companion.startActivity(getContext(), rightIntent);
                break;
            case R.id.tv_bill_details:
                if (billCardType == null) {
                    return;
                }
                MbTrackHelper.trackTap("creditcard_home", "consumption_bill");
                Analytics.getInstance().trackEvent("etc_data", "label_etc_credit_card_consumption_bill");
                Intent intent1 = new Intent(getContext(), BillDetailByDateActivity.class);
                intent1.putExtra("billStatus", "1");
                // The consumption-bill page gets both the card type code and the whole
                // BillCardTypeItem; referPVSpm tags the intent with this page's alias
                // "creditcard_home".
                intent1.putExtra("cardType", billCardType.cardType);
                intent1.putExtra("cardTypeInfo", billCardType);
                MbTrackHelper.referPVSpm(intent1, getPageAlias());
                getContext().startActivity(intent1);
                break;
            case R.id.ll_wait_open_card: {
                if (addCarBean == null) {
                    return;
                }
                // originClient values 1 and 2 open the sanqin switch page; any other value opens
                // the debit-card home route.
                if (addCarBean.originClient == 1 || addCarBean.originClient == 2) {
                    EtcRouter2.openUrlInCurrent("ymm://etc/etc_sanqin_switch");
                } else {
                    EtcRouter2.openUrlInCurrent("ymm://etc/etc_debit_card_home");
                }
                break;
            }
            case R.id.ll_rights_item:
                MbTrackHelper.trackTap("creditcard_home", "look_rights");
                PrepaidCardHelper.openRightsPackage();
                break;
        }
    }

    protected DebitCardHomePresenter newPresenter() {
        return new DebitCardHomePresenter(this);
    }

    @Override
    public void setupRepayView(BillPersonBillCardInfo info) {
        // A null info leaves the previous amount, date and card type on screen.
        if (info == null) {
            return;
        }
        // Only the first bill is kept; an empty or null list keeps whatever card type an earlier
        // call stored.
        if (!CollectionUtils.isEmpty(info.bills)) {
            this.billCardType = info.bills.get(0);
        }
        String amount = EtcHelper.divideFormat2(info.waitTotal + "", 1);
        repayAmountText.setText(amount);
        // Falls back to the current time when firstPayTime cannot be parsed, including null or
        // empty text, since Long.parseLong throws for those; "1700000000000" is parsed as epoch
        // milliseconds, while "" shows today's date.
        long firstPayTime = System.currentTimeMillis();
        try {
            firstPayTime = Long.parseLong(info.firstPayTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String time = DateFormats.dateFormat.get().format(new Date(firstPayTime));
        String payLast = getResources().getString(R.string.recent_repay_date, time);
        repayLastText.setText(payLast);
    }


    @Override
    public void showTip(String tip) {
        this.tip = tip;
        // Whatever the tip, the no-card block is shown; only "2" also detaches the presenter.
        if ("2".equals(tip)) {
            presenter.onDetach();
        }
        noCardLayout.setVisibility(View.VISIBLE);
        billLayout.setVisibility(View.GONE);

    }

    @Override
    public void refreshNotices() {
        noCardLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.VISIBLE);
        // The bill block is made visible before the data arrives, and setupRepayView later fills
        // in its amount and date.
        presenter.loadRepayInfo();
    }

    @Override
    public void showFaqInfo(FAQInfoBean faqInfo) {
        // A null FAQ hides the whole section; a non-null one with an empty list also hides it, but
        // only after the "more" link's listener is set.
        if (faqInfo == null) {
            faqLayout.setVisibility(GONE);
            return;
        }
        faqMoreView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                Analytics.getInstance().trackEvent("etc_data", "label_etc_credit_card_questions_more");
                EtcRouter2.openUrlInCurrent(faqInfo.url);
            }
        });
        if (CollectionUtils.isEmpty(faqInfo.list)) {
            faqLayout.setVisibility(GONE);
            return;
        }
        // Built only once; later calls set this same adapter again, and it still holds the list
        // from the first call.
        if (faqAdapter == null) {
            faqAdapter = new TagAdapter<FAQBean>(faqInfo.list) {
                @Override
                public View getView(FlowLayout parent, int position, FAQBean t) {
                    return createTagView(parent, position, t);
                }

            };
        }
        faqFlowLayout.setAdapter(faqAdapter);
        faqFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The bounds check stops a tag position that is past the end of the latest list
                // from throwing; items without a router URL do nothing when tapped.
                if (position < faqInfo.list.size()) {
                    FAQBean item = faqInfo.list.get(position);
                    if (item != null && !TextUtils.isEmpty(item.routerUrl)) {
                        EtcRouter2.openUrlInCurrent(item.routerUrl);
                    }
                }
                return false;
            }
        });
        faqLayout.setVisibility(VISIBLE);

    }

    @Override
    public void showDebitIcons(List<DebitIconBean> data) {
        // Returns early when the layout has no icon grid.
        if (debitIconGrid == null) {
            return;
        }
        // The adapter starts empty and is attached once. Each call then replaces its items through
        // refillItems.
        if (iconAdapter == null) {
            iconAdapter = new DebitIconAdapter(getAct(), new ArrayList<DebitIconBean>());
            debitIconGrid.setAdapter(iconAdapter);
        }
        debitIconGrid.setVisibility(VISIBLE);
        iconAdapter.refillItems(data);
    }

    // The apply page's content (data-auth pop-up, toll rules, retain reason, bubble, credit
    // intention, picture entry) belongs to the apply home; the debit-card home shows none of it.
    @Override
    public void showOtherDataAuthPop(AuthBean authBean) {
    }

    @Override
    public void showHighSpeedRulesByConfig(String highSpeedRules) {
    }

    @Override
    public void showHomeApplyRetainReason(String retainReason) {
    }

    @Override
    public void showHomeApplyBubbleText(String bubbleText) {
    }

    @Override
    public void showQueryIntentionCredit(QueryIntentionCreditBean creditBean) {
    }

    @Override
    public void showPicApplyEntry(ApplyPicConfig applyPicConfig) {
    }

    /**
     * Inflated against the flow layout for its layout params but not attached to it, since the
     * flow layout adds the returned view itself; a title "Fees" gives "# Fees".
     */
    private View createTagView(FlowLayout parent, int position, FAQBean customerBean) {
        TextView tag = (TextView) LayoutInflater.from(getAct()).inflate(R.layout.flow_tag_text, faqFlowLayout, false);
        tag.setText(("# ").concat(customerBean.title));
        return tag;
    }

    public void showActiveOrders(List<DebitCardOrder> orders) {
        // A null or empty list hides the activation row and leaves its old click listener in
        // place.
        if (CollectionUtils.isEmpty(orders)) {
            activeBottomLayout.setVisibility(GONE);
            return;
        }
        final DebitCardOrder order;
        if (orders.size() == 1) {
            order = orders.get(0);
            activeTitleText.setText("记账卡激活");
            // A single order shows its plate number followed by the color name; the numeric color
            // is turned into a string before lookup.
            activeSubtitleText.setText(String.format("%s %s", order.vanNumber, PlateColorEnum.getNameByParam(order.vanPlateColor + "")));
            activeActionText.setText("开始激活");
            activeBottomLayout.setOnClickListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View v) {
                    // The order is posted into the shared DebitOrderViewModel before the guide
                    // activity is started; postValue delivers it on the main thread later, not
                    // right away.
                    debitOrderViewModel.getDebitCardOrder().postValue(order);
                    Intent intent = new Intent(getAct(), CancelActiveCardGuideActivity.class);
                    MbTrackHelper.referPVSpm(intent, getPageAlias());
                    getAct().startActivity(intent);
                }
            });
        } else {
            // With several orders the row shows the count instead, for example 3 orders give
            // "您有3张待激活卡片", and opens the service tab.
            activeTitleText.setText(String.format("您有%d张待激活卡片", orders.size()));
            activeSubtitleText.setText("卡片激活后才能使用");
            activeActionText.setText("查看详情");
            activeBottomLayout.setOnClickListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View v) {
                    EtcRouter2.openUrlInCurrent("ymm://etc/etc_service?tab=service");
                    Analytics.getInstance().trackEvent("etc_data", "etc_cancel_card_guide");
                }
            });
        }
        activeBottomLayout.setVisibility(VISIBLE);
    }

    public void showConfirmOrders(List<DebitCardOrder> orders) {
        // Same layout rules as showActiveOrders, applied to orders waiting for receipt.
        if (CollectionUtils.isEmpty(orders)) {
            confirmBottomLayout.setVisibility(GONE);
            return;
        }
        final DebitCardOrder order;
        if (orders.size() == 1) {
            order = orders.get(0);
            confirmTitleText.setText("记账卡收货");
            confirmSubtitleText.setText(String.format("%s %s", order.vanNumber, PlateColorEnum.getNameByParam(order.vanPlateColor + "")));
            confirmActionText.setText("确认收货");
            confirmBottomLayout.setOnClickListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View v) {
                    // A single order is confirmed in place; the outcome comes back through
                    // confirmReceiveObserver rather than as a return value.
                    debitOrderViewModel.confirmReceive(getAct(), order.orderId);
                }
            });
        } else {
            confirmTitleText.setText(String.format("您有%d笔待收货订单", orders.size()));
            confirmSubtitleText.setText("确认收货后激活新卡");
            confirmActionText.setText("查看详情");
            confirmBottomLayout.setOnClickListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View v) {
                    EtcRouter2.openUrlInCurrent("ymm://etc/etc_service?tab=service");
                    Analytics.getInstance().trackEvent("etc_data", "etc_cancel_card_guide");
                }
            });
        }
        confirmBottomLayout.setVisibility(VISIBLE);
    }

    /**
     * The observers are kept in fields so unregisterObservers can remove the same instances that
     * onAttachedToWindow added.
     */
    private Observer<List<DebitCardOrder>> activeOrdersObserver = new Observer<List<DebitCardOrder>>() {
        @Override
        public void onChanged(List<DebitCardOrder> debitCardOrders) {
            showActiveOrders(debitCardOrders);
        }
    };
    private Observer<List<DebitCardOrder>> confirmOrdersObserver = new Observer<List<DebitCardOrder>>() {
        @Override
        public void onChanged(List<DebitCardOrder> debitCardOrders) {
            showConfirmOrders(debitCardOrders);
        }
    };

    private Observer<Boolean> confirmReceiveObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            // A null result is ignored; true refreshes both order lists, confirmed ones first, and
            // false only shows a failure toast.
            if (aBoolean == null) {
                return;
            }
            if (aBoolean) {
                orderListViewModel.updateConfirmOrderList(getAct());
                orderListViewModel.updateActiveOrderList(getAct());
            } else {
                ToastUtils.showToast("确认收货失败");
            }
        }
    };

    private LinearLayout activeBottomLayout;
    private TextView activeTitleText;
    private TextView activeSubtitleText;
    private TextView activeActionText;

    private LinearLayout confirmBottomLayout;
    private TextView confirmTitleText;
    private TextView confirmSubtitleText;
    private TextView confirmActionText;

    private void findActiveViews() {
        activeBottomLayout = findViewById(R.id.ll_active_bottom);
        activeTitleText = findViewById(R.id.tv_active_title);
        activeSubtitleText = findViewById(R.id.tv_active_subtitle);
        activeActionText = findViewById(R.id.tv_active_action);

        confirmBottomLayout = findViewById(R.id.ll_confirm_bottom);
        confirmTitleText = findViewById(R.id.tv_confirm_title);
        confirmSubtitleText = findViewById(R.id.tv_confirm_subtitle);
        confirmActionText = findViewById(R.id.tv_confirm_action);

    }


    /**
     * Relies on initViews having set both view models already, or this throws a
     * NullPointerException; observeForever ignores any lifecycle, so these stay registered after
     * detach until unregisterObservers is called.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        orderListViewModel.getActiveOrderList().observeForever(activeOrdersObserver);
        orderListViewModel.getConfirmOrderList().observeForever(confirmOrdersObserver);
        debitOrderViewModel.getConfirmReceiveResult().observeForever(confirmReceiveObserver);
    }

    public void unregisterObservers() {
        orderListViewModel.getActiveOrderList().removeObserver(activeOrdersObserver);
        orderListViewModel.getConfirmOrderList().removeObserver(confirmOrdersObserver);
        debitOrderViewModel.getConfirmReceiveResult().removeObserver(confirmReceiveObserver);
    }

    @Override
    public void hideRepayView() {
        stopPageRender();
    }

    @Override
    public void showNotices(List<NoticeBean> data) {
        // A null or empty list returns early and leaves any notice bar that is already showing as
        // it is.
        if (data == null || data.isEmpty()) {
            return;
        }
        prepaidNoticeLayout.setVisibility(VISIBLE);
        StringBuilder noticeBuilder = new StringBuilder();
        // Contents are joined with two spaces after each item, so ["A", "B"] becomes "A  B  ".
        for (NoticeBean notice : data) {
            noticeBuilder.append(notice.content).append("  ");
        }
        noticeInfoText.setText(noticeBuilder.toString());
        // Pushes the info block down by 34dp to make room for the notice bar; hideNotice sets the
        // padding back to 0.
        debitInfoLayout.setPadding(0, DensityUtils.dip2px(getContext(), 34), 0, 0);
        closeNoticeIcon.setOnClickListener(v -> {
            hideNotice(v);
        });
        noticeInfoText.setOnClickListener(v -> {
            onNoticeClick(data, v);
        });
        // The count label appears only with more than one notice; it and the notice text open the
        // same dialog.
        if (data.size() > 1) {
            noticeNumText.setVisibility(VISIBLE);
            noticeNumText.setText(data.size() + "条通知");
            noticeNumText.setOnClickListener(v -> {
                onNoticeListClick(data, v);
            });
        } else {
            noticeNumText.setVisibility(GONE);
        }
    }

    private void hideNotice(View view) {
        prepaidNoticeLayout.setVisibility(GONE);
        debitInfoLayout.setPadding(0, DensityUtils.dip2px(getContext(), 0), 0, 0);
    }

    private void onNoticeClick(List<NoticeBean> data, View view) {
        showNoticeDialog(data);
    }

    private void onNoticeListClick(List<NoticeBean> data, View view) {
        showNoticeDialog(data);
    }

    private void showNoticeDialog(List<NoticeBean> data) {
        // Copies the list into an ArrayList, the type the dialog's factory takes.
        ArrayList<NoticeBean> items = new ArrayList<>(data);
        NoticeListDialogFragment.Companion.newInstance(items).show(getAct());
    }

    private AdvertisementBanner adBanner;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Keeps the banner's manual visibility in step with this view, so the banner is turned off
        // whenever this view is INVISIBLE or GONE.
        if (adBanner != null) {
            if (visibility == VISIBLE) {
                adBanner.setManualVisible(true);
            } else {
                adBanner.setManualVisible(false);
            }
        }
    }

    public void setViewVisibility(boolean visible) {
        if (adBanner != null) {
            // Combines the caller's flag with this view's own visibility: visible=true while this
            // view is GONE still hides the banner.
            adBanner.setManualVisible(visible && getVisibility() == VISIBLE);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.view_debit_card_view;
    }

    @Override
    protected String getPageAlias() {
        return "creditcard_home";
    }
}
