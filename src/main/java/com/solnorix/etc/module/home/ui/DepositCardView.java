/*
 * Drives the ETC deposit (recharge) tab: it binds the layout, lets a HomeCardPresenter load data,
 * and shows the results through the RechargeView2 callbacks it implements. init reads the launch
 * extras, then asks the presenter for FAQ info and bound cards. UIMessageCenter messages lead to
 * hideEmptyView, which switches between the bound-card and not-bound layouts, may start a pending
 * recharge, and asks the presenter for the card summary, amounts and failed orders. A recharge can
 * start from a preset amount cell, from the custom amount page via onActivityResult, or from the
 * launch parameters. Each path runs through startRecharge, which checks login, amount and OBU
 * access before it opens card reading or creates an order.
 */
package com.solnorix.etc.module.home.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.solnorix.analytics.Analytics;
import com.solnorix.common.wiget.FlatButton;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.model.entities.LoanCouponInfo;
import com.solnorix.etc.model.entities.RechargeFailedOrder;
import com.solnorix.etc.module.advert.AdConfig;
import com.solnorix.etc.module.charge.ChargeRecordActivity;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.EtcBindCardListActivity;
import com.solnorix.etc.module.common.H5EntryHelper;
import com.solnorix.etc.module.common.NotObuStoreGuideActivity;
import com.solnorix.etc.module.debitcard.bean.QueryRechargeBlockSwitch;
import com.solnorix.etc.module.home.adapter.RechargeAmountAdapter;
import com.solnorix.etc.module.home.bean.FAQBean;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.RechargeAmountBean;
import com.solnorix.etc.module.home.prepaid.HomeCardPresenter;
import com.solnorix.etc.module.home.ui.activity.CustomAmountActivity;
import com.solnorix.etc.module.home.ui.view.RechargeView2;
import com.solnorix.etc.module.switchdebit.ui.ImageFragment;
import com.solnorix.etc.module.vip.VipManager;
import com.solnorix.etc.module.vip.VipStateNotifier;
import com.solnorix.etc.module.writeup.WriteupNavigator;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.mvp.BaseMvpView;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.etc.widget.IonMessage;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.etc.widget.flowlayout.FlowLayout;
import com.solnorix.etc.widget.flowlayout.TagAdapter;
import com.solnorix.etc.widget.flowlayout.TagFlowLayout;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.callback.SimpleCallback;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.wlresources.widget.dialog.HcbDialog;
import com.lorvonix.lib.advert.data.AdvertParams;
import com.lorvonix.lib.advert.view.AdvertVisibilityCallback;
import com.lorvonix.lib.advert.view.banner.AdvertisementBanner;

import java.util.List;

/**
 * Acts as the presenter's RechargeView2, as the click listener for several layouts set in
 * initListeners and hideEmptyView, and as an IonMessage receiver while it is attached to a window.
 */
public class DepositCardView extends BaseMvpView implements View.OnClickListener, RechargeView2, IonMessage {
    private View rechargeFaqLayout;
    private View rechargeFaqMoreLayout;
    private TagFlowLayout guideTagLayout;
    private View vipGuideLayout;
    private TextView vipGuideDesc;
    private View notBindCardLayout;
    private View bindCardLayout;
    private TextView plateNoText;
    private TextView cardNoText;
    private GridView amountGrid;
    private RechargeAmountAdapter amountAdapter;
    private View allAmountLayout;
    private View noticeBoardLayout;
    private TextView noticeBoardText;
    private View closeNoticeView;
    private View waitWriteCardLayout;
    private TextView waitWriteTitleText;
    private TextView waitWriteSubTitleText;
    private TextView waitWriteGoText;
    private LinearLayout balanceQueryLayout;
    private LinearLayout buyObuLayout;
    private Dialog confirmDialog;
    /**
     * Set by readExtras when a non-empty launch payload exists. It is cleared only after
     * tryLoanCouponRecharge has called startRecharge, so later hideEmptyView calls do not start
     * the same recharge again.
     */
    private boolean hasPendingParams = false;
    //原始充值参数
    private String pendingParams = "";

    @Override
    protected BasePresenter createPresenter() {
        // Goes through the protected newPresenter so that a subclass can supply its own
        // HomeCardPresenter. Every cast to HomeCardPresenter in this class relies on that type.
        return newPresenter();
    }

    public DepositCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Extras are read before the presenter is asked for anything, so pendingParams is already
        // set when card data arrives and hideEmptyView can run.
        readExtras();
        HomeCardPresenter presenter = (HomeCardPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadFaqInfo();
            presenter.refreshBindCards();
        }
    }

    protected HomeCardPresenter newPresenter() {
        return new HomeCardPresenter(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        vipGuideLayout.setOnClickListener(this);
        balanceQueryLayout.setOnClickListener(this);
        buyObuLayout.setOnClickListener(this);
        // Closing the notice board calls showEmptyView, which in this class only hides the notice
        // board.
        closeNoticeView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                showEmptyView();
            }
        });
    }

    /**
     * Order of checks: login, then amount validity, then OBU access for users with no bound card
     * and no NFC. After that, an unbound user is sent to card reading with the amount stored. A
     * bound user gets an order filled from the current card, and that order is saved before order
     * creation starts.
     */
    private void startRecharge(final String amount) {
        //check login
        if (!LoginUtils.checkLoginWithRedirect("ymm://etc/deposit-home")) {
            return;
        }
        if (!EtcHelper.validateChargeAmount(getAct(), amount)) {
            return;
        }
        //check obu store
        String obuMac = null;
        // The stored OBU device value matters only when there is no bound card and the activity
        // reports no NFC support. A read error is printed and treated as an empty value, so the
        // user is sent to NotObuStoreGuideActivity instead of recharging.
        if (!BindCardStore.hasBindCard() && !((BaseActivity) getAct()).isSupportNFC()) {
            try {
                obuMac = CacheStore.getString("ObuDevice");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(obuMac)) {
                Intent intent = new Intent(getAct(), NotObuStoreGuideActivity.class);
                MbTrackHelper.referPVSpm(intent, getPageAlias());
                getAct().startActivity(intent);
                return;
            }
        }

        // 下单
        EtcOrderInfo order = new EtcOrderInfo();
        order.amount = amount;
        if (!BindCardStore.hasBindCard()) {
            BindCardStore.setRechargeAmount(order.amount);
            // The card-reading intent is given the bind-recharge action, and the amount was stored
            // just before, so the reading flow has both when it starts.
            Intent intent = getReadIntent();
            intent.setAction("action_home_bind_recharge");
            MbTrackHelper.referPVSpm(intent, getPageAlias());
            getAct().startActivity(intent);
        } else {
            order.cardNo = BindCardStore.getCurrentCard().cardNo;
            order.cardOwner = BindCardStore.getCurrentCard().cardUserName;
            order.plateNumber = BindCardStore.getCurrentCard().plateNumber;
            BindCardStore.saveOrderInfo(order);
            EtcHelper.startCreateOrder(getAct());
        }
    }

    /**
     * 读卡页面跳转
     *
     * @return intent
     */
    private Intent getReadIntent() {
        // Passes 0 and the host activity's NFC support flag. The cast requires the host to be a
        // BaseActivity.
        return EtcHelper.buildObuIntentWithChoice(getAct(), 0, ((BaseActivity) getAct()).isSupportNFC());
    }

    @Override
    protected void initViews() {
        super.initViews();
        //待写卡提示控件
        waitWriteCardLayout = findViewById(R.id.ll_wait_write_card_order);
        waitWriteTitleText = (TextView) findViewById(R.id.tv_title_wait_write_card_order);
        waitWriteSubTitleText = (TextView) findViewById(R.id.tv_sub_title_wait_write_card_order);
        waitWriteGoText = (TextView) findViewById(R.id.tv_go_wait_write_card_order);

        //系统大喇叭
        noticeBoardLayout = findViewById(R.id.ll_notice_board);
        noticeBoardText = (TextView) findViewById(R.id.tv_notice_board);
        closeNoticeView = findViewById(R.id.iv_close_notice);

        notBindCardLayout = findViewById(R.id.ll_not_bind_card);
        bindCardLayout = findViewById(R.id.ll_bind_card);
        plateNoText = (TextView) findViewById(R.id.tv_plate_no);
        cardNoText = (TextView) findViewById(R.id.tv_card_no);
        rechargeFaqLayout = findViewById(R.id.ll_recharge_faq);
        rechargeFaqMoreLayout = findViewById(R.id.ll_recharge_faq_more);
        amountGrid = (GridView) findViewById(R.id.gv_amount);
        vipGuideLayout = findViewById(R.id.ll_vip_guide);
        vipGuideDesc = (TextView) findViewById(R.id.tv_vip_guide_desc);
        guideTagLayout = (TagFlowLayout) findViewById(R.id.tfl_guide);
        balanceQueryLayout = (LinearLayout) findViewById(R.id.ll_balance_query);
        buyObuLayout = (LinearLayout) findViewById(R.id.ll_buy_obu);
        allAmountLayout = findViewById(R.id.v_all_amount);
        // The banner loads a single ad id from AdConfig. Its visibility callback shows or hides
        // the surrounding container, so the space is gone whenever the ad is not visible.
        AdvertisementBanner bannerView = findViewById(R.id.ad_ymm_deposit_card);
        View adContainer = findViewById(R.id.cl_ymm_deposit_card);
        bannerView.setAdParams(new AdvertParams.Builder(new int[]{
                new AdConfig().getDepositCardAdId()
        }).builder());
        // Binds the banner to the host activity's lifecycle.
        bannerView.bindLifecycle(getAct());
        bannerView.setAdvertVisibilityCallback(new AdvertVisibilityCallback() {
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

    /**
     * 读取扩展字段
     */
    private void readExtras() {
        try {
            // "parameters" wins over "order". If the bundle has both and "parameters" is empty,
            // "order" is never read and hasPendingParams stays false. Any exception is printed and
            // leaves the defaults: an empty string and false.
            Bundle bundle = getAct().getIntent().getExtras();
            if (bundle != null && bundle.containsKey("parameters")) {
                pendingParams = bundle.getString("parameters");
                if (!TextUtils.isEmpty(pendingParams)) {
                    hasPendingParams = true;
                }
            } else if (bundle != null && bundle.containsKey("order")) {
                pendingParams = bundle.getString("order");
                if (!TextUtils.isEmpty(pendingParams)) {
                    hasPendingParams = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The message registration and VIP callback added here are removed in
        // onDetachedFromWindow, so each attach is paired with one removal.
        UIMessageCenter.getInstance().registerFun(this);
        VipStateNotifier.getInstance().addCallback(vipStateListener);
        ((HomeCardPresenter) getPresenter()).refreshBindCards();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UIMessageCenter.getInstance().removeFun(this);
        VipStateNotifier.getInstance().removeCallback(vipStateListener);
        // An open confirm dialog is dismissed and the reference cleared, so the detached view
        // holds no dialog.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Codes 1 and 2 always refresh the card area through hideEmptyView. Code 3 reloads bound
        // cards. Code 4 refreshes only when arg1 is nonzero. Other codes are ignored.
        switch (msg.what) {
            case 1:
            case 2:
                hideEmptyView();
                break;
            case 3:
                ((HomeCardPresenter) getPresenter()).loadBindCards();
                break;
            case 4:
                if (msg.arg1 != 0) {
                    hideEmptyView();
                }
                break;
        }
    }

    /**
     * 充值常见问题
     *
     * @param faqInfo faq引导
     */
    @Override
    public void showFaqInfo(final FAQInfoBean faqInfo) {
        // A null FAQ hides the whole section. The "more" listener below is attached before the
        // list check, so it is set even when an empty list then hides the section.
        if (faqInfo == null) {
            rechargeFaqLayout.setVisibility(View.GONE);
            return;
        }
        rechargeFaqMoreLayout.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                Analytics.getInstance().trackEvent("etc_data",
                        "label_yc_rechargequestion_more");
                EtcRouter2.openUrlInCurrent(faqInfo.url);
            }
        });
        if (CollectionUtils.isEmpty(faqInfo.list)) {
            rechargeFaqLayout.setVisibility(View.GONE);
            return;
        }
        rechargeFaqLayout.setVisibility(View.VISIBLE);
        // Each tag is inflated from flow_tag_text and shows the title prefixed with "# ". For
        // example, a title of "Refund" is shown as "# Refund".
        guideTagLayout.setAdapter(new TagAdapter<FAQBean>(faqInfo.list) {
            @Override
            public View getView(FlowLayout parent, int position, FAQBean faq) {
                final TextView textView = (TextView) LayoutInflater.from(getAct()).inflate(R.layout.flow_tag_text, guideTagLayout, false);
                textView.setText("# " + faq.title);
                return textView;
            }
        });
        // The click position indexes the same faqInfo.list given to the adapter. A tag without a
        // router URL does nothing, but the click is still reported as handled.
        guideTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                FAQBean info = faqInfo.list.get(position);
                if (info != null && !TextUtils.isEmpty(info.routerUrl)) {
                    EtcRouter2.openUrlInCurrent(info.routerUrl);
                }
                return true;
            }
        });
    }

    @Override
    public void showRechargeAmounts(List<RechargeAmountBean> amounts) {
        // An empty or null list keeps whatever amounts are already shown.
        if (CollectionUtils.isEmpty(amounts)) {
            return;
        }
        // The adapter and its click listener are created once, on the first non-empty list. Later
        // calls only replace the items.
        if (amountAdapter == null) {
            amountAdapter = new RechargeAmountAdapter(getAct(), null);
            amountGrid.setAdapter(amountAdapter);
            amountAdapter.setOnAmountClickListener(new RechargeAmountAdapter.OnAmountClickListener() {
                @Override
                public void onAmountClick(RechargeAmountBean amount) {
                    // Choosing an amount requires login, then loads the block switch. A preset
                    // amount starts the recharge at once.
                    if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=card")) {
                        return;
                    }
                    ((HomeCardPresenter) getPresenter()).loadRechargeBlockSwitch();
                    // The "other amount" cell asks for the amount; its result (request 10000) comes
                    // back through the activity to onActivityResult, which starts the recharge.
                    if (amount.input) {
                        getAct().startActivityForResult(new Intent(getAct(), CustomAmountActivity.class), 10000);
                    } else {
                        startRecharge(amount.rechargeAmount);
                    }
                }
            });
        }
        amountAdapter.setItems(amounts);
    }

    @Override
    public void showTip(final String tip) {
        // Each call shows the board and replaces the click listener, so a click always opens the
        // dialog for the latest tip, unless the activity is finishing.
        noticeBoardLayout.setVisibility(View.VISIBLE);
        noticeBoardText.setText(tip);
        noticeBoardLayout.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                try {
                    if (!getAct().isFinishing()) {
                        showCloseRechargeDialog(tip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog closes on an outside touch. Cancel runs an empty handler, and the positive button
     * opens the default fill-info H5 entry.
     */
    private void showCloseRechargeDialog(String tip) {
        if (getAct() == null) {
            return;
        }
        final Resources res = getAct().getResources();
        HcbDialog dlg = new HcbDialog();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setTitle(res.getString(R.string.etc_close_recharge_notice))
                .setMessage(tip)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.etc_go_open_debit_card, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        H5EntryHelper.openDefaultFillInfo();
                    }
                }).show(getAct());
    }

    @Override
    public void showEmptyView() {
        noticeBoardLayout.setVisibility(View.GONE);
    }

    @Override
    public void showFailedOrders(List<RechargeFailedOrder> orders) {
        if (CollectionUtils.isEmpty(orders)) {
            return;
        }
        if (getAct() == null) {
            return;
        }
        final Resources res = getAct().getResources();
        if (orders.size() == 1) {
            final RechargeFailedOrder order = orders.get(0);
            final String amount = order.depositAmount;
            if (!TextUtils.isEmpty(amount)) {
                // With an empty deposit amount the title is not set, so the title keeps the text
                // it already had.
                waitWriteTitleText.setText(res.getString(R.string.format_wait_write_card, amount));
            }
            waitWriteSubTitleText.setText(CommonUtils.getCardTip(order.etcCard, getAct()) + " " + CommonUtils.maskIdCard(order.etcCard));
            waitWriteGoText.setText(res.getString(R.string.etc_write_info_to_card));
            waitWriteCardLayout.setOnClickListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View v) {
                    //需要判断是否登录
                    if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=card")) {
                        return;
                    }
                    // The failed order's id, amount, pay method and third-party orders are saved
                    // before the OBU recharge activity starts.
                    EtcHelper.saveOrderInfo(order.orderId, order.depositAmount, order.payMethod, order.thirdOrders);
                    EtcHelper.startObuRechargeActivity(getAct());
                }
            });
        } else {
            // The count is formatted as text. For example, three failed orders put "3" into
            // format_wait_write_card_order_number.
            waitWriteTitleText.setText(res.getString(R.string.format_wait_write_card_order_number, String.valueOf(orders.size())));
            waitWriteSubTitleText.setText(R.string.label_write_card_tip);
            waitWriteGoText.setText(R.string.btn_query_now);
            waitWriteCardLayout.setOnClickListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View v) {
                    //需要判断是否登录
                    if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=card")) {
                        return;
                    }
                    // Opens the charge records with the value 1 after the login check passes.
                    ChargeRecordActivity.start(getAct(), 1);
                }
            });
        }
        waitWriteCardLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNetworkError() {
        // A network error hides only the wait-write card area. The other sections keep their
        // state.
        waitWriteCardLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        // The bound-card layout needs both a session and a bound card; otherwise the gray
        // not-bound layout is shown. The card number is masked except its first and last 4
        // characters, then spaced, and prefixed with the card tip.
        if (EtcPublicFun.getInstance().hasSession() && BindCardStore.hasBindCard()) {
            allAmountLayout.setBackgroundResource(R.drawable.bg_recharge_amount_blue);
            bindCardLayout.setVisibility(View.VISIBLE);
            notBindCardLayout.setVisibility(View.GONE);
            bindCardLayout.setOnClickListener(this);
            plateNoText.setText(BindCardStore.getCurrentCard().plateNumber);
            final String cardNo = BindCardStore.getCurrentCard().cardNo;
            cardNoText.setText(CommonUtils.getCardTip(cardNo, getAct()) + " " + CommonUtils.formatWithSpaces(CommonUtils.maskFirstAndLast4(cardNo)));
            // A pending launch recharge is tried only in the bound branch, so it waits until a
            // session and a bound card are both present.
            tryLoanCouponRecharge();
        } else {
            allAmountLayout.setBackgroundResource(R.drawable.bg_recharge_amount_gray);
            bindCardLayout.setVisibility(View.GONE);
            notBindCardLayout.setVisibility(View.VISIBLE);
            notBindCardLayout.setOnClickListener(this);
        }

        // The presenter reloads the summary, amounts and failed orders in both branches, after the
        // layout has been switched.
        HomeCardPresenter presenter = (HomeCardPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadCardSummary();
            presenter.loadRechargeAmounts();
            presenter.loadFailedOrders();
        }
    }

    @Override
    public void showRechargeError(String desc) {
        // showRechargeError shows the VIP guide with the given description, and refreshAmounts
        // hides it again. These two calls are the only visibility changes of that guide in this
        // class.
        vipGuideLayout.setVisibility(View.VISIBLE);
        vipGuideDesc.setText(desc);
    }

    @Override
    public void refreshAmounts() {
        vipGuideLayout.setVisibility(View.GONE);
    }

    @Override
    public void showBlockSwitch(QueryRechargeBlockSwitch rechargeBlockSwitch) {
        // Only the string "1" shows the image dialog with the picture and jump URL, and calling
        // equals on the literal also covers a null isBlock. Any other value does nothing, but the
        // switch object itself must not be null.
        if ("1".equals(rechargeBlockSwitch.isBlock)) {
            ImageFragment.Companion.newInstance(rechargeBlockSwitch.picUrl, rechargeBlockSwitch.jumpUrl)
                    .show(getAct());
        }
    }

    /**
     * 自动充值
     */
    private void tryLoanCouponRecharge() {
        // Parses the pending JSON as LoanCouponInfo and starts a recharge when the amount is
        // valid. When the coupon reports a loan channel, the stored order info is marked with the
        // loan jump flag and the raw parameters. A parse error or an invalid amount keeps the
        // pending state, so the next hideEmptyView tries again.
        if (!hasPendingParams || TextUtils.isEmpty(pendingParams)) {
            return;
        }
        try {
            LoanCouponInfo loanCouponInfo = GsonHelper.getInstance().fromJson(pendingParams, LoanCouponInfo.class);
            if (loanCouponInfo != null && EtcHelper.validateChargeAmount(getAct(), loanCouponInfo.amount)) {
                //发起充值
                startRecharge(loanCouponInfo.amount);
                if (loanCouponInfo.loanChannel()) {
                    BindCardStore.getOrderInfo().lsLoanJump = true;
                    BindCardStore.getOrderInfo().parameters = pendingParams;
                }
                // Cleared once startRecharge has been called, even when that call returned early
                // at its login or OBU check.
                hasPendingParams = false;
                pendingParams = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The fast-click guard and the login check apply to every click target before the switch
        // runs. A quick repeat tap or a logged-out user causes no navigation and no tracking.
        if (FlatButton.isFastClick()) {
            return;
        }
        if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=card")) {
            return;
        }

        switch (view.getId()) {
            case R.id.ll_not_bind_card:
                Analytics.getInstance().trackEvent("etc_data", "label_nc_recharge_changecard");
                // An unbound user is sent to card binding, using the host's NFC support.
                openReadCard();
                break;
            case R.id.ll_bind_card:
                MbTrackHelper.trackTap("recharge_home", "recharge_change_card");
                Analytics.getInstance().trackEvent("etc_data", "label_yc_recharge_change_card");
                openBindCardList();
                break;
            case R.id.ll_balance_query:
                MbTrackHelper.trackTap("recharge_home", "check_money");
                Analytics.getInstance().trackEvent("etc_data", "label_yc_recharge_check_money");
                // The balance query opens the write-up flow with the "ConsumeRecord" action and
                // the NFC flag.
                WriteupNavigator.startWithAction(getAct(), ((BaseActivity) getAct()).isSupportNFC(), "ConsumeRecord");
                break;
            case R.id.ll_buy_obu:
                MbTrackHelper.trackTap("recharge_home", "buy_device");
                Analytics.getInstance().trackEvent("etc_data", "label_yc_recharge_buy_device");
                ((HomeCardPresenter) getPresenter()).loadRechargeBlockSwitch();
                break;
            case R.id.ll_vip_guide:
                Analytics.getInstance().trackEvent("etc_data", "etc_vip_charge_activate");
                VipManager.getInstance().openVipRouter();
                break;
            default:
                break;
        }
    }

    /**
     * A View gets no activity results on its own, so the host activity must forward them here.
     * Request 10000 matches the custom amount launch in showRechargeAmounts. For example,
     * RESULT_OK with recharge_custom_amount "200" calls startRecharge("200"); an empty amount is
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 10000 && data != null
                && data.hasExtra("recharge_custom_amount")) {
            String amount = data.getStringExtra("recharge_custom_amount");
            if (TextUtils.isEmpty(amount)) {
                return;
            }
            startRecharge(amount);
        }
    }

    /**
     * 打开OBU界面
     */
    private void openReadCard() {
        // Starts card binding with the host activity's NFC support. The cast requires a
        // BaseActivity host.
        EtcHelper.startBindCard(getAct(), ((BaseActivity) getAct()).isSupportNFC());
    }

    /**
     * 打开绑卡列表
     */
    public void openBindCardList() {
        // Opens the bound card list with a plain intent and no extras.
        Intent intent = new Intent(getAct(), EtcBindCardListActivity.class);
        getAct().startActivity(intent);
    }

    /**
     * vip充值状态变化
     */
    private SimpleCallback vipStateListener = new SimpleCallback() {
        @Override
        public void onCallback(Object message) {
            ((HomeCardPresenter) getPresenter()).loadVipGuide();
        }
    };

    @Override
    public void showContent() {
        // Showing content ends page-render measurement.
        stopPageRender();
    }

    @Override
    public int getContentViewLayout() {
        // The tab's layout. Every findViewById in initViews looks up an id in this layout.
        return R.layout.view_deposit_card_tab;
    }

    @Override
    protected String getPageAlias() {
        // This alias is used as the referring page when startRecharge tags the guide and
        // card-reading intents, and it matches the page name used in click tracking.
        return "recharge_home";
    }
}
