/*
 * Builds and updates the prepaid-card tab of the home page: the presenter loads account, card,
 * bill, notice, FAQ, courier and ccb data, then calls back into the show and update methods here,
 * which toggle sections and keep the latest beans in fields for later clicks. initViews binds
 * every widget field and initListeners wires clicks onto those fields, so the views must be bound
 * before the listeners are attached. Popups share a set of flags: isVisibleToUser, popupBlocked,
 * hasShownAdDialog and guideDisplayed decide whether the advert dialog, the recharge tip, the
 * new-user guide or the phone-list tip may appear. Touches on the root scroll view post messages
 * 101 and 102 to a Handler, and that Handler slides the floating guide icon out of the way or back
 * into place.
 */
package com.solnorix.etc.module.home.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.common.wiget.FlatButton;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.module.advert.AdConfig;
import com.solnorix.etc.module.debitcard.CcbCardStatusHandler;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.module.debitcard.apply.adapter.BillListAdapter;
import com.solnorix.etc.module.debitcard.bean.CcbEmsOrderBean;
import com.solnorix.etc.module.debitcard.bean.CcbNoInterviewBean;
import com.solnorix.etc.module.debitcard.bean.ExpressingBean;
import com.solnorix.etc.module.debitcard.bean.NewUserGuideBean;
import com.solnorix.etc.module.debitcard.bean.PrepaidBillBean;
import com.solnorix.etc.module.debitcard.bean.PrepaidCardBean;
import com.solnorix.etc.module.debitcard.bean.PrepaidWarnConfig;
import com.solnorix.etc.module.home.bean.FAQBean;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.NoticeBean;
import com.solnorix.etc.module.home.bean.PrepaidBaseBean;
import com.solnorix.etc.module.home.prepaid.PrepaidHomePresenter;
import com.solnorix.etc.module.home.ui.view.PrepaidView;
import com.solnorix.etc.mvp.BaseMvpView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.DialogUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.HostAppChecker;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.etc.widget.AdvertisementDialog;
import com.solnorix.etc.widget.LongCardDialogTip;
import com.solnorix.etc.widget.NoDeltaScrollView;
import com.solnorix.etc.widget.OtherAppDetailDialogTip;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.WrapHeightListView;
import com.solnorix.etc.widget.flowlayout.FlowLayout;
import com.solnorix.etc.widget.flowlayout.TagAdapter;
import com.solnorix.etc.widget.flowlayout.TagFlowLayout;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.display.DensityUtils;
import com.solnorix.utils.text.StringUtils;
import com.lorvonix.lib.advert.data.AdvertParams;
import com.lorvonix.lib.advert.view.AdvertVisibilityCallback;
import com.lorvonix.lib.advert.view.banner.AdvertisementBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  预付卡页视图
 */
public class PrepaidCardView extends BaseMvpView implements View.OnClickListener, PrepaidView {

    //没有预付卡顶部提示
    private TextView noPrepaidTipsView;
    //体验是否切换新UI
    private TextView switchNewUiView;
    //根布局滚动视图
    private NoDeltaScrollView rootScrollView;
    //新用户引导
    private FrameLayout newGuideIconLayout;
    /**
     * Close button of the floating guide icon; tapping it hides newGuideIconLayout for the rest of
     * this view's life, because nothing shown here makes it visible again except showNewUserGuide.
     */
    private ImageView newGuideCloseIcon;
    /**
     * Tapping this opens the new-user guide page in the mode held in isCcbNewGuide, which the
     * latest showNewUserGuide call sets.
     */
    private FrameLayout newGuideGoLayout;
    //隐藏
    private ImageView newGuideHideIcon;
    //bill view
    private RelativeLayout billView;
    //用户余额
    private TextView balanceAvailableView;
    //账户状态
    private TextView accountStatusView;
    //查看余额详情
    private TextView showAccountDetailView;
    //待冻结，解冻状态说明
    private LinearLayout cardTipsLayout;
    /**
     * Holds the panel text built in showPrepaidBase from a status-specific string resource and the
     * sum of the frozen and pending amounts.
     */
    private TextView cardTipsView;
    //物流状态提示
    private LinearLayout expressContainer;
    /**
     * Opens the courier order list when there are several orders, or the single order's logistics
     * detail otherwise.
     */
    private TextView expressNumberView;
    /**
     * Shows the courier status, or a pending-orders string when the bean has no status, and opens
     * the logistics detail on tap.
     */
    private TextView expressStatusView;
    //充值提现等操作按钮布局
    private LinearLayout actionContainer;
    /**
     * Recharge entry; a click shows the other-app dialog instead of the recharge page when the
     * account bean asks for it.
     */
    private RelativeLayout rechargeLayout;
    /**
     * Shown while setRefreshing(true) is in effect and hidden otherwise.
     */
    private ImageView couponTipsIcon;
    private TextView withdrawView;
    private RelativeLayout autoRechargeLayout;
    private TextView autoRechargeView;
    /**
     * Stays hidden until the first setProgressVisible call, which makes it visible and picks the
     * on or off tag image.
     */
    private ImageView autoTagIcon;

    /**
     * Opens the balance detail through balanceDetailAction, so the ccb card switch check runs
     * before any navigation.
     */
    private TextView balanceSeeView;
    //新长卡开卡视图
    private LinearLayout ccbCardContainer;
    /**
     * Its text switches between the see-card-number and the no-use strings according to
     * showCardStatus; a tap opens the card guide.
     */
    private TextView longCardCcbGoSeeView;
    /**
     * Bottom tip strip under the ccb card; hidden by default on every showNoInterview call and
     * shown only for the STATUS_A to STATUS_E3 values.
     */
    private LinearLayout longCardCcbBottomTipLayout;
    /**
     * Tip text filled by setCcbTipText; tapping it opens the same card guide as
     * longCardCcbGoSeeView.
     */
    private TextView longCardCcbTipView;
    private TextView longCardCcbManualView;
    /**
     * Tapping it asks the presenter for the phone list with true, which leads back into
     * showPrepaidTips with the second step shown.
     */
    private TextView longCardCcbCallPhoneView;
    /**
     * Visible only when the ccb bean reports needShowCcbEms; a tap loads the ems order, which ends
     * in showEmsOrder.
     */
    private LinearLayout ccbCardMailLayout;
    //代垫提示
    private LinearLayout padFundedLayout;
    //通知栏视图
    private LinearLayout prepaidNoticeLayout;
    /**
     * Shows every notice content joined with two spaces; a tap opens the notice list dialog.
     */
    private TextView noticeInfoView;
    /**
     * Visible only when there is more than one notice, showing the count followed by the notice
     * suffix.
     */
    private TextView noticeNumView;
    /**
     * Hides the notice bar and restores the 22dp top padding on prepaidInfoLayout.
     */
    private ImageView closeNoticeIcon;
    //通告下方的信息布局，通告显示与关闭时调整顶部间距
    private LinearLayout prepaidInfoLayout;

    //会员权益
    private LinearLayout rightsItemLayout;
    /**
     * Title and description texts come from the rights package JSON config and keep their layout
     * text when the config lacks a field.
     */
    private TextView rightsTitleView;
    private TextView rightsDescribeView;

    //常见问题
    private View rechargeFaqView;
    /**
     * Its click listener is rebound on each showFaqInfo call with a non-null info, so it opens the
     * latest info.url.
     */
    private View rechargeFaqMoreView;
    private TagFlowLayout tagFlowLayout;

    //广告
    private AdvertisementBanner adBanner;
    //待扣款金额条目
    private TextView waitDeductionAmountView;
    /**
     * Hidden until showTip receives a pending deduction amount; a tap opens the wait-pay record
     * page.
     */
    private LinearLayout deductionInfoLayout;
    //账单列表
    private LinearLayout havePrepaidBillLayout;
    private TextView billBrowseAllView;
    private WrapHeightListView billListView;
    /**
     * Stays null until the first non-empty showPrepaidBills call and is replaced by a fresh
     * adapter on each later non-empty call; item clicks read items from it.
     */
    private BillListAdapter billAdapter;

    //预付卡列表
    private LinearLayout prepaidCardContainer;
    private TextView prepaidCardCountView;
    /**
     * Cleared and refilled with one item view per card on each non-empty showPrepaidCards call.
     */
    private LinearLayout cardInfoContainer;

    /**
     * Dismissed and cleared by releaseResources.
     */
    private Dialog currentDialog;
    /**
     * The three handlers are created in initListeners and handed to
     * PrepaidCardHelper.checkCcbCardSwitch, which decides whether their onAction runs;
     * releaseResources drops them.
     */
    private CcbCardStatusHandler withdrawAction;
    private CcbCardStatusHandler balanceDetailAction;
    private CcbCardStatusHandler viewAllAction;
    /**
     * Set by showError and opened by balanceDetailAction's onAction.
     */
    private String balanceDetailUrl;

    //邮寄物流状态
    private ExpressingBean expressingBean;

    //是否已经显示广告弹窗
    private boolean hasShownAdDialog = false;
    //视图是否对用户可见
    private boolean isVisibleToUser;
    //是否屏蔽其他弹窗
    private boolean popupBlocked = false;
    //余额是否自动充值
    private boolean autoDepositEnabled = false;

    /**
     * Carries the 101 and 102 guide-icon messages; created once by initMessageHandler.
     */
    private Handler messageHandler;
    /**
     * Set on a finger down and cleared by the first scroll change or by the finger lifting, so a
     * drag sends the slide-out message only once per gesture.
     */
    private boolean isScrollTouching = false;
    /**
     * Copied from the guide bean when the icon is shown and passed to openNewUserGuide when the
     * icon is tapped.
     */
    private boolean isCcbNewGuide = false;
    /**
     * Once set, showNewUserGuide never opens the guide dialog again for this view instance.
     */
    private boolean guideDisplayed = false;

    //用户状态
    private PrepaidBaseBean prepaidBaseBean = new PrepaidBaseBean();
    //开启长卡信息
    private CcbNoInterviewBean ccbInterviewBean;


    /**
     * Delegates to createPrepaidHomePresenter so a subclass can supply a different PrepaidHomePresenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createPrepaidHomePresenter();
    }

    /**
     * Runs the base view construction; widgets are bound later in initViews, not here.
     */
    public PrepaidCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the presenter with this view as its callback target, so each presenter result arrives
     * through the PrepaidView methods below.
     */
    protected PrepaidHomePresenter createPrepaidHomePresenter() {
        return new PrepaidHomePresenter(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Each anonymous handler receives the activity, the page alias and its own numeric code,
        // and its onAction performs the navigation only once checkCcbCardSwitch lets it run.
        withdrawAction = new CcbCardStatusHandler(getAct(), getPageAlias(), 20000) {
            @Override
            public void onAction() {
                // The activity can be gone by the time the check completes, so navigation is
                // skipped in that case.
                if (PrepaidCardView.this.getAct() == null) {
                    return;
                }
                MbTrackHelper.trackTap(PrepaidCardView.this.getPageAlias(), "withdraw");
                EtcRouter2.openUrlInCurrent("ymm://etc/prepaid-card-withdraw");
            }
        };

        // Opens balanceDetailUrl, which stays null until showError has stored a value.
        balanceDetailAction = new CcbCardStatusHandler(getAct(), getPageAlias(), 20001) {
            @Override
            public void onAction() {
                if (PrepaidCardView.this.getAct() == null) {
                    return;
                }
                MbTrackHelper.trackTapRegion(PrepaidCardView.this.getPageAlias(), "balance_detail", "card_managment");
                EtcRouter2.openUrlInCurrent(balanceDetailUrl);
            }
        };

        // Tracks the tap and opens the full bill page.
        viewAllAction = new CcbCardStatusHandler(getAct(), getPageAlias(), 20002) {
            @Override
            public void onAction() {
                if (PrepaidCardView.this.getAct() == null) {
                    return;
                }
                MbTrackHelper.trackTapRegion(PrepaidCardView.this.getPageAlias(), "view_all", "card_management");
                PrepaidCardHelper.openBillPage();
            }
        };

        //初始化点击事件相关的
        billView.setOnClickListener(this);
        // All these widgets share the switch in onClick, so each click first passes the
        // fast-double-click and login checks there.
        rechargeLayout.setOnClickListener(this);
        withdrawView.setOnClickListener(this);
        autoRechargeLayout.setOnClickListener(this);
        balanceSeeView.setOnClickListener(this);
        padFundedLayout.setOnClickListener(this);
        deductionInfoLayout.setOnClickListener(this);
        rightsItemLayout.setOnClickListener(this);
        billBrowseAllView.setOnClickListener(this);
        expressNumberView.setOnClickListener(this);
        expressStatusView.setOnClickListener(this);
        // Bill rows use an item listener instead of onClick, so they skip the double-click and
        // login checks.
        billListView.setOnItemClickListener((parent, view, position, id) -> onBillItemClick(parent, view, position, id));
        prepaidCardContainer.setOnClickListener(this);
        longCardCcbGoSeeView.setOnClickListener(this);
        longCardCcbManualView.setOnClickListener(this);
        longCardCcbCallPhoneView.setOnClickListener(this);
        longCardCcbTipView.setOnClickListener(this);
        //体验新的UI
        switchNewUiView.setOnClickListener(this);
        ccbCardMailLayout.setOnClickListener(this);
        //关闭新用户引导
        newGuideCloseIcon.setOnClickListener(this);
        //去看新用户引导
        newGuideGoLayout.setOnClickListener(this);

        // The first scroll change after a finger down sends message 102 at once, so the guide icon
        // slides out while the user scrolls.
        rootScrollView.setOnScrollChangedListener(new NoDeltaScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (getAct() == null) {
                    return;
                }
                if (isScrollTouching) {
                    // Clearing the flag right after stops later scroll events of the same drag
                    // from resending 102.
                    scheduleGuideHide(102);
                    isScrollTouching = false;
                }
            }
        });
        // Records touch state before the scroll view handles the event; ACTION_MOVE and other
        // actions are ignored here.
        rootScrollView.setOnDispatchTouchListener(new NoDeltaScrollView.OnDispatchTouchListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    isScrollTouching = true;
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // On lift the slide-back message 101 is scheduled, and scheduleGuideHide
                    // delays it by 1500 ms.
                    isScrollTouching = false;
                    //需要延时
                    scheduleGuideHide(101);
                }
            }
        });
    }


    /**
     * Picks the detail page by bill type, testing withdraw first, then recharge, then consume; a
     * bill matching none of them is tracked but opens nothing.
     */
    private void onBillItemClick(AdapterView<?> parent, View view, int position, long id) {
        MbTrackHelper.trackTap(getPageAlias(), "order");
        // Position indexes the adapter's list, so this works only after showPrepaidBills has
        // installed an adapter.
        PrepaidBillBean item = billAdapter.getItem(position);
        if (item != null) {
            if (item.isWithdraw()) {
                // Withdraw and recharge details are opened by order id, while consume details
                // receive the whole bill bean.
                PrepaidCardHelper.openWithdrawDetail(item.oderId);
            } else if (item.isRecharge()) {
                PrepaidCardHelper.openRechargeDetail(item.oderId);
            } else if (item.isConsume()) {
                PrepaidCardHelper.openConsumeDetail(item);
            }
        }
    }


    @Override
    protected void initViews() {
        super.initViews();
        // Each field is looked up once here; initListeners and every show method dereference them
        // without null checks.
        noPrepaidTipsView = findViewById(R.id.tv_no_prepaid_tips);
        switchNewUiView = findViewById(R.id.tv_switch_new_ui);
        rootScrollView = findViewById(R.id.sl_root);
        newGuideIconLayout = findViewById(R.id.fl_new_guide_icon);
        newGuideCloseIcon = findViewById(R.id.iv_new_guide_close);
        newGuideGoLayout = findViewById(R.id.fl_new_guide_go);
        newGuideHideIcon = findViewById(R.id.iv_new_guide_hide);
        // The hide icon starts fully transparent, and animateGuideIcon fades it between 0 and 1 as
        // the guide icon slides.
        newGuideHideIcon.setAlpha(0f);
        billView = findViewById(R.id.rl_bill_view);
        balanceAvailableView = findViewById(R.id.tv_balance_available);
        accountStatusView = findViewById(R.id.tv_account_status);
        showAccountDetailView = findViewById(R.id.tv_show_account_detail);
        cardTipsLayout = findViewById(R.id.ll_card_tips);
        cardTipsView = findViewById(R.id.tv_card_tips);
        expressContainer = findViewById(R.id.ll_express_container);
        expressNumberView = findViewById(R.id.tv_express_number);
        expressStatusView = findViewById(R.id.tv_express_status);
        actionContainer = findViewById(R.id.ll_action_container);
        rechargeLayout = findViewById(R.id.rl_recharge);
        couponTipsIcon = findViewById(R.id.iv_coupon_tips);
        withdrawView = findViewById(R.id.tv_withdraw);
        autoRechargeLayout = findViewById(R.id.rl_auto_recharge);
        autoRechargeView = findViewById(R.id.tv_auto_recharge);
        autoTagIcon = findViewById(R.id.iv_auto_tag);
        balanceSeeView = findViewById(R.id.tv_balance_see);
        ccbCardContainer = findViewById(R.id.ll_ccb_card_container);
        longCardCcbGoSeeView = findViewById(R.id.tv_long_card_ccb_go_see);
        longCardCcbBottomTipLayout = findViewById(R.id.ll_long_card_ccb_bottom_tip);
        longCardCcbTipView = findViewById(R.id.tv_long_card_ccb_tip);
        longCardCcbManualView = findViewById(R.id.tv_long_card_ccb_see_manual);
        longCardCcbCallPhoneView = findViewById(R.id.tv_long_card_ccb_call_phone);
        padFundedLayout = findViewById(R.id.ll_pad_funded);
        ccbCardMailLayout = findViewById(R.id.ll_ccb_card_mail);
        havePrepaidBillLayout = findViewById(R.id.ll_have_prepaid_bill);
        billBrowseAllView = findViewById(R.id.tv_bill_browse_all);
        billListView = findViewById(R.id.list_prepaid_bill);
        prepaidCardContainer = findViewById(R.id.ll_prepaid_card_container);
        prepaidCardCountView = findViewById(R.id.tv_prepaid_card_count);
        cardInfoContainer = findViewById(R.id.ll_card_info_container);

        deductionInfoLayout = findViewById(R.id.ll_deduction_info);
        waitDeductionAmountView = findViewById(R.id.tv_wait_deduction_amount);

        prepaidNoticeLayout = findViewById(R.id.ll_prepaid_notice);
        prepaidInfoLayout = findViewById(R.id.ll_prepaid_info);
        noticeInfoView = findViewById(R.id.tv_notice_info);
        noticeNumView = findViewById(R.id.tv_notice_num);
        closeNoticeIcon = findViewById(R.id.iv_close_notice);

        //会员权益
        rightsItemLayout = findViewById(R.id.ll_rights_item);
        rightsTitleView = findViewById(R.id.tv_rights_title);
        rightsDescribeView = findViewById(R.id.tv_rights_describe);

        rechargeFaqView = findViewById(R.id.ll_recharge_faq);
        rechargeFaqMoreView = findViewById(R.id.ll_recharge_faq_more);
        tagFlowLayout = findViewById(R.id.tfl_guide);

        adBanner = findViewById(R.id.ad_pre_paid_card);
        // Wrapper around the banner, shown or hidden by the banner's visibility callback rather
        // than by the banner itself.
        View cardLayout = findViewById(R.id.cl_pre_paid_card);
        AdConfig adPlacementProvider = new AdConfig();

        // The banner requests a single ad position, taken from AdConfig's prepaid banner position.
        AdvertParams params = new AdvertParams.Builder(
                new int[]{adPlacementProvider.getPrepaidBannerPosition()}
        ).builder();
        adBanner.setAdParams(params);
        adBanner.setAdvertVisibilityCallback(new AdvertVisibilityCallback() {
            @Override
            public void onVisible() {
                // The wrapper becomes visible only when an advert actually shows, and the view
                // event is tracked at that moment.
                cardLayout.setVisibility(VISIBLE);
                MbTrackHelper.trackTap(getPageAlias(), "ad_view");
            }

            @Override
            public void onInVisible() {
                // Hides the wrapper so an empty banner leaves no blank card on the page.
                cardLayout.setVisibility(GONE);
            }
        });
        // Creates the Handler once, before any touch can call scheduleGuideHide.
        initMessageHandler();
    }


    @Override
    public int getContentViewLayout() {
        return R.layout.view_prepaid_card_tab;
    }

    @Override
    protected String getPageAlias() {
        return "prepaid_home";
    }


    /**
     * Dismisses any dialog held in currentDialog and drops the three card-switch handlers, so a
     * later onWithdraw, onBalanceDetail or onViewAllBills passes null to checkCcbCardSwitch.
     */
    public void releaseResources() {
        Dialog dialog = currentDialog;
        if (dialog != null) {
            dialog.dismiss();
            currentDialog = null;
        }

        if (withdrawAction != null) {
            withdrawAction = null;
        }

        if (balanceDetailAction != null) {
            balanceDetailAction = null;
        }

        if (viewAllAction != null) {
            viewAllAction = null;
        }
    }

    /**
     * Reloads the account base first, then bills, cards, FAQ and courier data; when no presenter
     * exists only refreshCardInfo runs, and it does nothing either.
     */
    public void refreshAll() {
        refreshCardInfo();
        PrepaidHomePresenter presenter = (PrepaidHomePresenter) getPresenter();
        if (presenter != null) {
            presenter.loadBills();
            presenter.loadCards();
            presenter.loadFaq();
            presenter.loadExpressing();
        }
    }

    /**
     * Results arrive in showPrepaidBase, which in turn triggers the ccb, notice and rights loads
     * for accounts that exist.
     */
    public void refreshCardInfo() {
        PrepaidHomePresenter presenter = (PrepaidHomePresenter) getPresenter();
        if (presenter != null) {
            presenter.loadPrepaidBase();
        }
    }

    @Override
    public void showFaqInfo(final FAQInfoBean info) {
        // A null info hides the whole FAQ section and leaves the previous more-link listener in
        // place.
        if (info == null) {
            rechargeFaqView.setVisibility(GONE);
            return;
        }

        // The more link is bound before the list check, so it points at info.url even when the
        // section ends up hidden.
        rechargeFaqMoreView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                MbTrackHelper.trackTap(getPageAlias(), "more");
                EtcRouter2.openUrlInCurrent(info.url);
            }
        });

        if (CollectionUtils.isEmpty(info.list)) {
            rechargeFaqView.setVisibility(GONE);
            return;
        }

        rechargeFaqView.setVisibility(VISIBLE);
        // Each FAQ becomes a tag inflated from the flow tag layout, with its title prefixed by a
        // hash mark and a space.
        tagFlowLayout.setAdapter(new TagAdapter(info.list) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                FAQBean item = (FAQBean) o;
                TextView textView = (TextView) LayoutInflater.from(PrepaidCardView.this.getAct())
                        .inflate(R.layout.flow_tag_text, tagFlowLayout, false);

                textView.setText("# " + item.title);
                return textView;
            }
        });
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The tag position indexes the same info.list the adapter draws, so the tag and
                // the item always match.
                FAQBean item = info.list.get(position);
                // Items without a router url still count as a click but open nothing.
                if (item != null && !TextUtils.isEmpty(item.routerUrl)) {
                    EtcRouter2.openUrlInCurrent(item.routerUrl);
                }
                MbTrackHelper.trackTap(getPageAlias(), "question_click");
                // Returning true marks the tag click as handled.
                return true;
            }
        });
    }

    @Override
    public void showPrepaidBills(List<PrepaidBillBean> bills) {
        // An empty or null list shows the empty view but keeps the old adapter and rows in
        // billListView.
        if (CollectionUtils.isEmpty(bills)) {
            findViewById(R.id.empty_view).setVisibility(VISIBLE);
            MbTrackHelper.trackTapRegion(getPageAlias(), "recent_bill_empty", "card_management");
        } else {
            findViewById(R.id.empty_view).setVisibility(GONE);
            // A new adapter replaces the old one each time, and billAdapter is updated with it so
            // item clicks read the current rows.
            billAdapter = new BillListAdapter(getContext(), bills);
            billListView.setAdapter(billAdapter);
            billBrowseAllView.setEnabled(true);
            MbTrackHelper.trackTapRegion(getPageAlias(), "recent_bill_show", "card_management");
        }
    }

    @Override
    public void showPrepaidCards(List<PrepaidCardBean> cards, int cardCount, int freezeCardCount) {
        if (CollectionUtils.isEmpty(cards)) {
            prepaidCardContainer.setVisibility(GONE);
        } else {
            prepaidCardContainer.setVisibility(VISIBLE);

            // With no frozen cards the text uses only the total; for example 3 cards and 0 frozen
            // format the no-freeze string with 3, while 3 and 1 format the freeze string with 3
            // and 1.
            boolean hideCardCountForFreeze = freezeCardCount == 0;

            String docText;

            if (hideCardCountForFreeze) {
                docText = getContext().getString(R.string.prepaid_card_count_no_freeze, cardCount);
            } else {
                docText = getContext().getString(R.string.prepaid_card_count_freeze, cardCount, freezeCardCount);
            }

            DialogUtils.setTextOrEmpty(docText, prepaidCardCountView);

            // Old item views are removed first so repeated calls never stack duplicate cards.
            cardInfoContainer.removeAllViews();
            for (PrepaidCardBean bean : cards) {
                PrepaidCardItemView cardView = new PrepaidCardItemView(getContext());
                cardView.bind(bean);
                cardInfoContainer.addView(cardView);
            }

            // Only a single-card list gets the add-car item appended after it; lists of two or
            // more cards get none.
            if (cards.size() == 1) {
                AddCarView addCarView = new AddCarView(getContext());
                cardInfoContainer.addView(addCarView);
            }
        }
    }

    @Override
    public void showPrepaidBase(PrepaidBaseBean prepaidBaseBean, boolean isAutoRefresh) {
        // The bean is stored even when null, and click handlers and popups read this field later.
        this.prepaidBaseBean = prepaidBaseBean;
        if (prepaidBaseBean != null) {
            // With no account, the account sections are hidden, the top tip is refreshed and the
            // advert dialog may show; the switch-UI link is hidden.
            if (prepaidBaseBean.isNoAccount()) {
                setNoAccountState(true);
                updateOtherAppTopTip();
                showAdvertisementDialog(isAutoRefresh);
                // Guards against a call that arrives before initViews has bound the link.
                if (switchNewUiView != null) {
                    switchNewUiView.setVisibility(GONE);
                }
            } else {
                if (switchNewUiView != null) {
                    switchNewUiView.setVisibility(VISIBLE);
                }
                PrepaidHomePresenter presenter = (PrepaidHomePresenter) getPresenter();
                if (presenter != null) {
                    //重置popupBlocked
                    popupBlocked = false;
                    presenter.loadNoInterview(prepaidBaseBean, isAutoRefresh);
                    presenter.loadNotices();
                    presenter.loadRightPackage();
                }

                // The account sections must be shown before the background below, because
                // setNoAccountState always resets cardTipsLayout to transparent.
                setNoAccountState(false);
                updateOtherAppTopTip();
                // Without an activity, the balance, status and panel texts keep their previous
                // values.
                if (getAct() == null) {
                    return;
                }
                Resources resources = getAct().getResources();
                DialogUtils.setTextOrEmpty(PrepaidCardHelper.formatAmount(prepaidBaseBean.availabilityBalance), balanceAvailableView);
                // Only the bill view background depends on isBlueBg; the status colours below
                // depend on accountStatus.
                boolean blueBg = prepaidBaseBean.isBlueBg();
                // 展示信息背景配置
                billView.setBackgroundResource(blueBg ? R.drawable.bg_prepaid_normal : R.drawable.bg_prepaid_warn);
                // 替换账户状态
                int accountStatus = prepaidBaseBean.accountStatus;
                //状态文案
                int status = R.string.normal;
                //状态背景
                int statusDrawable = R.drawable.shape_ebf4ff_4_radius;
                //状态文字颜色
                int statusColor = R.color.color_358FF3;
                //面板背景
                int panelBg = R.drawable.shape_gradient_376cff_285ef2_bottom_10_radius;
                //面板文案
                int tipContent = R.string.tips_normal_amount;

                // Status 2 selects the warning set, 3, 4 and 5 the freeze set, and any other value
                // keeps the normal defaults; only the freeze set changes the panel background.
                if (accountStatus == 2) {
                    // 预警
                    status = R.string.early_warning;
                    statusDrawable = R.drawable.shape_fff3e8_4_radius;
                    statusColor = R.color.color_FF5B00;
                    tipContent = R.string.tips_warn_amount;
                } else if (accountStatus == 3 || accountStatus == 4 || accountStatus == 5) {
                    // 冻结
                    status = R.string.freeze;
                    statusDrawable = R.drawable.shape_ffdfdf_4_radius;
                    statusColor = R.color.color_F43838;
                    panelBg = R.drawable.shape_gradient__ff605a_ff544e_bottom_10_radius;
                    tipContent = R.string.tips_freeze_amount;
                }

                // The colour is read through the resource id chosen above, so any new status needs
                // an entry in that mapping.
                accountStatusView.setTextColor(resources.getColor(statusColor));
                DialogUtils.setTextOrEmpty(resources.getString(status), accountStatusView);
                accountStatusView.setVisibility(VISIBLE);
                accountStatusView.setBackgroundResource(statusDrawable);

                cardTipsLayout.setBackgroundResource(panelBg);
                // The tip template gets one formatted argument, the sum of the frozen and pending
                // amounts; for example 10 and 5 format as the amount 15.
                String tip = resources.getString(tipContent, PrepaidCardHelper.formatAmount(prepaidBaseBean.freezeAmount.add(prepaidBaseBean.upAmount)));
                DialogUtils.setTextOrEmpty(tip, cardTipsView);
                // The pad-funded row follows isPadFund on every refresh, and its view event is
                // tracked only when shown.
                padFundedLayout.setVisibility(prepaidBaseBean.isPadFund() ? View.VISIBLE : View.GONE);

                if (prepaidBaseBean.isPadFund()) {
                    MbTrackHelper.trackTapRegion(getPageAlias(), "debit_view", "card_management");
                }
            }
        } else {
            // A null bean is handled as no account, but the other-app top tip is not refreshed
            // here because it needs a bean.
            setNoAccountState(true);
            showAdvertisementDialog(isAutoRefresh);
        }
    }

    /**
     * Passing true hides the pad-funded row and the card list; passing false leaves them as they
     * are, so showPrepaidBase and showPrepaidCards decide their visibility.
     */
    private void setNoAccountState(boolean isNoAccount) {
        if (isNoAccount) {
            padFundedLayout.setVisibility(View.GONE);
            prepaidCardContainer.setVisibility(View.GONE);
        }
        actionContainer.setVisibility(isNoAccount ? GONE : VISIBLE);
        cardTipsLayout.setVisibility(isNoAccount ? GONE : VISIBLE);
        havePrepaidBillLayout.setVisibility(isNoAccount ? GONE : VISIBLE);
        showAccountDetailView.setVisibility(isNoAccount ? GONE : VISIBLE);
        noPrepaidTipsView.setVisibility(isNoAccount ? VISIBLE : GONE);
        // The balance-area buttons are disabled rather than hidden, so their clicks cannot reach
        // onClick without an account.
        billView.setEnabled(!isNoAccount);
        rechargeLayout.setEnabled(!isNoAccount);
        withdrawView.setEnabled(!isNoAccount);
        autoRechargeLayout.setEnabled(!isNoAccount);
        balanceSeeView.setEnabled(!isNoAccount);
        // The tips panel background is cleared on every call; showPrepaidBase sets the
        // status-specific background right after for accounts that exist.
        cardTipsLayout.setBackgroundResource(com.lorvonix.biz.advertisement.R.color.transparent);
    }


    @Override
    public void onClick(View v) {
        // Taps arriving too close together are dropped before any tracking or navigation.
        if (FlatButton.isFastDoubleClick()) {
            return;
        }

        //登录校验
        if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=card")) {
            return;
        }

        switch (v.getId()) {
            case R.id.fl_new_guide_go:
                //跳转新用户引导
                PrepaidCardHelper.openNewUserGuide(isCcbNewGuide);
                MbTrackHelper.trackTapRegion("prepaid_home", "click_new_guide_icon", "main");
                break;
            case R.id.iv_new_guide_close: {
                // 关闭新用户引导
                if (newGuideIconLayout != null) {
                    newGuideIconLayout.setVisibility(GONE);
                }
                break;
            }
            case R.id.ll_ccb_card_mail: {
                PrepaidHomePresenter presenter = (PrepaidHomePresenter) getPresenter();
                if (presenter != null) {
                    // The order result comes back through showEmsOrder, which opens the express
                    // info page.
                    presenter.loadCcbEmsOrder();
                }
                break;
            }
            case R.id.ll_deduction_info:
                PrepaidCardHelper.openWaitPayPassRecord();
                MbTrackHelper.trackTapRegion(getPageAlias(), "wait_amount_click", "card_management");
                break;
            case R.id.ll_pad_funded: {
                // 有代垫金额时进入还款页面
                PrepaidBaseBean bean = prepaidBaseBean;
                // Reads the stored bean so the repay page opens only while the latest refresh
                // reports a pad-funded amount.
                if (bean != null && bean.isPadFund()) {
                    MbTrackHelper.trackTap(getPageAlias(), "having_debt");
                    EtcRouter2.openUrlInCurrent("wlqq://activity/loan_etc_debit_card_repay?_module_=loan&_module_min_vc_=12000");
                }
                break;
            }
            case R.id.ll_prepaid_card_container:
                PrepaidCardHelper.openCardManager();
                MbTrackHelper.trackTap(getPageAlias(), "all_card_click");
                break;
            case R.id.ll_rights_item:
                // 跳转会员权益详情页
                MbTrackHelper.trackTap(getPageAlias(), "look_rights");
                PrepaidCardHelper.openRightsPackage();
                break;
            case R.id.rl_auto_recharge:
                // 自动充值
                MbTrackHelper.trackTap(getPageAlias(), "auto_deposit", MbTrackHelper.getSingleMapForTrack("etc_auto_deposit_status", autoDepositEnabled ? 1 : 0));
                PrepaidCardHelper.openAutoRechargeRelay();
                break;
            case R.id.rl_bill_view: {
                // Sized for the single account status entry, which is added only when a bean has
                // been stored.
                Map<String, Object> billViewParams = new HashMap<>(1);
                PrepaidBaseBean bean = prepaidBaseBean;
                if (bean != null) {
                    billViewParams.put("etc_account_status", bean.accountStatus);
                }
                MbTrackHelper.trackTapRegion(getPageAlias(), "balance_statement", "card_management", billViewParams);
                PrepaidCardHelper.openFreezeThawRules();
                break;
            }
            case R.id.rl_recharge: {
                MbTrackHelper.trackTapRegion(getPageAlias(), "recharge", "card_managment");
                PrepaidBaseBean bean = prepaidBaseBean;
                // The other-app dialog replaces the recharge page for accounts flagged with
                // showOtherAppTip, and the tap is still tracked.
                if (bean != null && bean.showOtherAppTip()) {
                    showOtherAppTip();
                    break;
                }
                PrepaidCardHelper.openRechargePage("main_recharge");
                break;
            }
            case R.id.tv_balance_see:
                onBalanceDetail();
                break;
            case R.id.tv_bill_browse_all:
                onViewAllBills();
                break;
            // The number view opens the order list or the single order, while the status view
            // below always opens the single order detail.
            case R.id.tv_express_number:
                openExpressOrders("View_Mailing_orders");
                break;
            case R.id.tv_express_status:
                // 物流状态
                openExpressDetail("View_Mailing_orders");
                break;
            case R.id.tv_long_card_ccb_call_phone: {
                MbTrackHelper.trackTap(getPageAlias(), "click_face_num");
                PrepaidHomePresenter presenter = (PrepaidHomePresenter) getPresenter();
                if (presenter != null) {
                    presenter.loadPhoneList(true);
                }
                break;
            }
            // Both the go-see text and the tip text open the same card guide.
            case R.id.tv_long_card_ccb_go_see:
            case R.id.tv_long_card_ccb_tip:
                openCcbGuide();
                break;
            case R.id.tv_long_card_ccb_see_manual:
                openCcbManual();
                break;
            case R.id.tv_switch_new_ui:
                MbTrackHelper.trackTapRegion(getPageAlias(), "click_test_new", "main");
                // Passes the activity and the value 1 to EtcHelper to switch the home page.
                EtcHelper.switchHomeAfterSession(getAct(), 1);
                break;
            case R.id.tv_withdraw:
                onWithdraw();
                break;
            default:
                break;
        }
    }


    /**
     * The guide event carries the ccb status as a parameter when the stored bean has one, and is
     * tracked without parameters otherwise.
     */
    private void openCcbGuide() {
        Map<String, Object> params = new HashMap<>();
        if (ccbInterviewBean != null && !TextUtils.isEmpty(ccbInterviewBean.showCardStatus)) {
            params.put("ccb_status", ccbInterviewBean.showCardStatus);
            MbTrackHelper.trackTap(getPageAlias(), "open_dragon_card_guide", params);
        } else {
            MbTrackHelper.trackTap(getPageAlias(), "open_dragon_card_guide");
        }
        PrepaidCardHelper.openDragonCardGuide();
    }


    /**
     * Same tracking rule as openCcbGuide, with a different event before opening the manual page.
     */
    private void openCcbManual() {
        Map<String, Object> params = new HashMap<>();
        if (ccbInterviewBean != null && !TextUtils.isEmpty(ccbInterviewBean.showCardStatus)) {
            params.put("ccb_status", ccbInterviewBean.showCardStatus);
            MbTrackHelper.trackTap(getPageAlias(), "open_dragon_card_active_firstpage", params);
        } else {
            MbTrackHelper.trackTap(getPageAlias(), "open_dragon_card_active_firstpage");
        }
        PrepaidCardHelper.openLongCardCcbManual();
    }

    /**
     * Several orders open the list page and a single order opens its detail; the detail is called
     * with an empty tag so the tap is not tracked twice.
     */
    private void openExpressOrders(String trackTag) {
        if (StringUtils.isNotEmpty(trackTag)) {
            MbTrackHelper.trackTap(getPageAlias(), trackTag);
        }
        // With no bean or no orders the tap is tracked but nothing opens.
        if (expressingBean != null && expressingBean.isHaveOrders()) {
            if (expressingBean.isMultiOrders()) {
                PrepaidCardHelper.openOrderLists();
            } else {
                openExpressDetail("");
            }
        }
    }

    private void openExpressDetail(String trackTag) {
        if (StringUtils.isNotEmpty(trackTag)) {
            MbTrackHelper.trackTap(getPageAlias(), trackTag);
        }
        if (expressingBean != null && expressingBean.isHaveOrders()) {
            PrepaidCardHelper.openLogisticsInfo(expressingBean);
        }
    }

    /**
     * All three entry points go through PrepaidCardHelper.checkCcbCardSwitch with their handler;
     * the handler's onAction does the actual navigation.
     */
    public void onWithdraw() {
        PrepaidCardHelper.checkCcbCardSwitch(getAct(), withdrawAction);
    }

    public void onBalanceDetail() {
        PrepaidCardHelper.checkCcbCardSwitch(getAct(), balanceDetailAction);
    }

    public void onViewAllBills() {
        PrepaidCardHelper.checkCcbCardSwitch(getAct(), viewAllAction);
    }

    @Override
    public void hideLoading2() {
        // Ends the page render state handled by the base view.
        stopPageRender();
    }

    @Override
    public void showTip(String content) {
        if (waitDeductionAmountView != null && deductionInfoLayout != null) {
            // The raw content is passed through EtcHelper.divideFormat2 with 1L before display,
            // and the row becomes visible.
            waitDeductionAmountView.setText(EtcHelper.divideFormat2(content, 1L));
            deductionInfoLayout.setVisibility(VISIBLE);
            MbTrackHelper.trackTapRegion(getPageAlias(), "wait_amount_view", "card_management");
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // The icon follows the refresh flag: visible while refreshing, gone otherwise.
        if (couponTipsIcon != null) {
            couponTipsIcon.setVisibility(isRefreshing ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void showNotices(List<NoticeBean> noticeList) {
        // A null or empty list leaves the notice bar in whatever state it already had.
        if (noticeList != null && !noticeList.isEmpty()) {
            prepaidNoticeLayout.setVisibility(VISIBLE);
            StringBuilder builder = new StringBuilder();
            for (NoticeBean bean : noticeList) {
                builder.append(bean.content);
                // Two spaces separate notices, so three notices become one line of contents each
                // followed by two spaces.
                builder.append("  ");
            }
            noticeInfoView.setText(builder.toString());
            //通告显示时增大顶部间距
            int paddingTop = DensityUtils.dip2px(getContext(), 56);
            prepaidInfoLayout.setPadding(0, paddingTop, 0, 0);
            //设置滚动消息关闭监听
            closeNoticeIcon.setOnClickListener(closeView -> onCloseNotice(closeView));
            //通知消息文字点击查看
            noticeInfoView.setOnClickListener(noticeView -> onNoticeClick(noticeList, noticeView));
            //数量大于1时，需要显示消息数量提示框
            if (noticeList.size() > 1) {
                noticeNumView.setVisibility(VISIBLE);
                noticeNumView.setText(noticeList.size() + "条通知");
                noticeNumView.setOnClickListener(numView -> onNoticeCountClick(noticeList, numView));
            } else {
                noticeNumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 关闭通知栏
     */
    private void onCloseNotice(View closeView) {
        prepaidNoticeLayout.setVisibility(View.GONE);
        //通告关闭后恢复顶部间距
        prepaidInfoLayout.setPadding(0, DensityUtils.dip2px(getContext(), 22), 0, 0);
    }

    /**
     * The text click and the count click open the same dialog with the full list; the clicked view
     * is unused.
     */
    private void onNoticeClick(List list, View noticeView) {
        showNoticeDialog(list);
    }

    private void onNoticeCountClick(List list, View numView) {
        showNoticeDialog(list);
    }

    private void showNoticeDialog(List<NoticeBean> list) {
        // Copies into an ArrayList because the dialog factory takes that type.
        ArrayList<NoticeBean> noticeBeans = new ArrayList<>(list);
        NoticeListDialogFragment
                .Companion
                .newInstance(noticeBeans)
                .show(getAct());
    }

    @Override
    public void setBannerVisible(boolean visible) {
        if (rightsItemLayout != null) {
            if (visible) {
                // The rights text comes from the JSON config string; a missing config or an empty
                // field keeps the layout's text, while the row is shown whenever visible is true.
                String bannerInfo = ConfigManager.getString("etc_rights_package_info", "");

                if (!TextUtils.isEmpty(bannerInfo)) {
                    String title = EtcHelper.getJsonString("title", bannerInfo);
                    String describe = EtcHelper.getJsonString("describe", bannerInfo);

                    if (!TextUtils.isEmpty(title)) {
                        rightsTitleView.setText(title);
                    }
                    if (!TextUtils.isEmpty(describe)) {
                        rightsDescribeView.setText(describe);
                    }
                }
                rightsItemLayout.setVisibility(VISIBLE);
            } else {
                rightsItemLayout.setVisibility(GONE);
            }
        }
    }

    @Override
    public void showError(String url) {
        // Stores the url that balanceDetailAction opens later.
        this.balanceDetailUrl = url;
    }

    @Override
    public void setProgressVisible(boolean isOpen) {
        if (getAct() == null) {
            return;
        }
        // Keeps the auto-deposit state for the value tracked when the auto-recharge entry is
        // tapped.
        autoDepositEnabled = isOpen;
        Resources resources = getAct().getResources();
        autoTagIcon.setVisibility(VISIBLE);
        if (isOpen) {
            // Only the top drawable and the tag image differ between on and off; the padding value
            // is the same in both branches.
            autoRechargeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_prepaid_auto_on, 0, 0);
            accountStatusView.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.dimen_6));
            autoTagIcon.setImageResource(R.drawable.ic_prepaid_auto_tag_on);
        } else {
            autoRechargeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_prepaid_auto_off, 0, 0);
            accountStatusView.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.dimen_6));
            autoTagIcon.setImageResource(R.drawable.ic_prepaid_auto_tag_off);
        }
    }

    @Override
    public void updatePrepaidBase(PrepaidBaseBean prepaidBaseBean, boolean isAutoRefresh) {
        // The recharge tip and advert decisions run only with a bean, a live activity and a view
        // the user can see.
        if (prepaidBaseBean == null) {
            return;
        }
        if (getAct() == null) {
            return;
        }
        if (!isVisibleToUser) {
            return;
        }
        // When PrepaidCardHelper says the recharge tip is due, it is shown at most under the popup
        // gate and the once-a-day check; otherwise the advert dialog is tried as an automatic
        // refresh.
        if (PrepaidCardHelper.needShowPrepaidTips(prepaidBaseBean, isAutoRefresh)) {
            //避免多个弹窗同时展示
            if (popupBlocked) {
                return;
            }
            if (!PrepaidCardHelper.checkFirstOpenToday()) {
                return;
            }
            MbTrackHelper.trackTap(getPageAlias(), "popup_of_recharging");
            PrepaidWarnConfig config = PrepaidCardHelper.getRechargeWarnConfig(getResources());
            TipDialog dialog = new TipDialog(getAct());
            // Touches outside do not close the dialog, so the user must pick cancel or the action
            // button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContent(config.title, config.content, config.rTitle);
            dialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MbTrackHelper.trackTap(getPageAlias(), "cancel");
                }
            });
            dialog.setKnowClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MbTrackHelper.trackTap(getPageAlias(), "recharge1");
                    // Reads the stored field, not the parameter, so the latest showPrepaidBase
                    // result decides between the other-app dialog and the configured url.
                    if (PrepaidCardView.this.prepaidBaseBean != null && PrepaidCardView.this.prepaidBaseBean.showOtherAppTip()) {
                        showOtherAppTip();
                    } else {
                        EtcRouter2.openUrlInCurrent(config.url);
                    }
                }
            });
            dialog.show();
        } else {
            showAdvertisementDialog(true);
        }
    }

    /**
     * 设置视图可见性
     */
    public void setViewVisibility(boolean visible) {
        // The view counts as visible only when the caller says so and its own visibility is
        // VISIBLE; the banner follows the same flag.
        isVisibleToUser = visible && getVisibility() == View.VISIBLE;
        AdvertisementBanner banner = adBanner;
        if (banner != null) {
            banner.setManualVisible(isVisibleToUser);
        }
    }

    /**
     * 需要显示广告的时候显示广告
     * 不需要的时候什么都不干
     */
    public void showAdvertisementDialog(boolean isAutoRefresh) {
        //已经显示过的时候
        if (hasShownAdDialog) {
            return;
        }
        //在非可见状态的时候
        if (!isVisibleToUser) {
            return;
        }
        //非自动刷新
        if (!isAutoRefresh) {
            // Manual refreshes never show the advert dialog.
            return;
        }
        if (getAct() == null) {
            return;
        }
        // An open guide dialog or phone-list tip blocks the advert.
        if (popupBlocked) {
            return;
        }
        hasShownAdDialog = true;
        AdvertisementDialog advertisementDialog = new AdvertisementDialog(getAct());
        AdConfig config = new AdConfig();
        advertisementDialog.setAdParams(config.getDialogAdParams());
        advertisementDialog.setLifecycle(getAct());
        advertisementDialog.show();
    }


    @Override
    public void showEmsOrder(CcbEmsOrderBean emsOrderBean) {
        PrepaidCardHelper.openExpressInfo(emsOrderBean);
    }

    @Override
    public void showNewUserGuide(NewUserGuideBean bean) {
        if (getAct() == null) {
            return;
        }
        if (bean == null) {
            return;
        }
        // The floating icon is shown whenever the bean asks for it, even when the view is hidden
        // or popups are blocked; only the dialog below is gated.
        if (newGuideIconLayout != null && bean.showIcon()) {
            newGuideIconLayout.setVisibility(VISIBLE);
            isCcbNewGuide = bean.isCcbIcon();
        }
        //视图不可见时
        if (!isVisibleToUser) {
            return;
        }
        //屏蔽弹窗时
        if (popupBlocked) {
            return;
        }
        //引导已展示过时，不再展示
        if (guideDisplayed) {
            return;
        }
        if (bean.showGuide()) {
            // Blocks later advert and recharge popups and marks the guide as shown before opening
            // it.
            popupBlocked = true;
            guideDisplayed = true;
            showNewUserGuideDialog(bean.isCcbGuide());
        }
    }

    @Override
    public void showNoInterview(CcbNoInterviewBean ccbNoInterview) {
        if (getAct() == null) {
            return;
        }
        // A null bean or an empty showCardStatus hides the ccb card, and ccbInterviewBean keeps
        // its previous value.
        if (ccbNoInterview == null || StringUtils.isEmpty(ccbNoInterview.showCardStatus)) {
            ccbCardContainer.setVisibility(View.GONE);
        } else {
            ccbInterviewBean = ccbNoInterview;

            // The card uses 12 horizontal and 20 vertical padding by default; STATUS_F and
            // STATUS_G switch to 12 on all sides.
            int paddingHorizontal = getAct().getResources().getDimensionPixelSize(R.dimen.dimen_12);
            int paddingVertical = getAct().getResources().getDimensionPixelSize(R.dimen.dimen_20);

            ccbCardContainer.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            ccbCardContainer.setVisibility(View.VISIBLE);

            longCardCcbManualView.setVisibility(View.VISIBLE);
            longCardCcbCallPhoneView.setVisibility(View.VISIBLE);

            // The tip strip starts hidden, and each known status below shows it again where
            // needed.
            longCardCcbBottomTipLayout.setVisibility(View.GONE);
            // STATUS_A, STATUS_D and STATUS_E1 use the dark tip background, STATUS_B and STATUS_E2
            // the light no background, and STATUS_C and STATUS_E3 the light background with the
            // no-use text.
            if ("STATUS_A".equals(ccbNoInterview.showCardStatus)) {
                longCardCcbBottomTipLayout.setVisibility(View.VISIBLE);
                longCardCcbBottomTipLayout.setBackgroundResource(R.drawable.prepaid_long_card_tip_bg);
                longCardCcbGoSeeView.setText(getAct().getResources().getString(R.string.long_card_ccb_see_card_no));

                setCcbTipText(ccbNoInterview);
            } else if ("STATUS_B".equals(ccbNoInterview.showCardStatus)) {
                longCardCcbBottomTipLayout.setVisibility(View.VISIBLE);
                longCardCcbBottomTipLayout.setBackgroundResource(R.drawable.prepaid_long_card_tip_light_bg_no);
                longCardCcbGoSeeView.setText(getAct().getResources().getString(R.string.long_card_ccb_see_card_no));

                setCcbTipText(ccbNoInterview);
            } else if ("STATUS_C".equals(ccbNoInterview.showCardStatus)) {
                longCardCcbBottomTipLayout.setVisibility(View.VISIBLE);
                longCardCcbBottomTipLayout.setBackgroundResource(R.drawable.prepaid_long_card_tip_light_bg);
                longCardCcbGoSeeView.setText(getAct().getResources().getString(R.string.long_card_ccb_no_use));

                setCcbTipText(ccbNoInterview);
            } else if ("STATUS_D".equals(ccbNoInterview.showCardStatus)) {
                longCardCcbBottomTipLayout.setVisibility(View.VISIBLE);
                longCardCcbBottomTipLayout.setBackgroundResource(R.drawable.prepaid_long_card_tip_bg);
                longCardCcbGoSeeView.setText(getAct().getResources().getString(R.string.long_card_ccb_see_card_no));

                setCcbTipText(ccbNoInterview);
            } else if ("STATUS_E1".equals(ccbNoInterview.showCardStatus)) {
                longCardCcbBottomTipLayout.setVisibility(View.VISIBLE);
                longCardCcbBottomTipLayout.setBackgroundResource(R.drawable.prepaid_long_card_tip_bg);
                longCardCcbGoSeeView.setText(getAct().getResources().getString(R.string.long_card_ccb_see_card_no));

                setCcbTipText(ccbNoInterview);
            } else if ("STATUS_E2".equals(ccbNoInterview.showCardStatus)) {
                longCardCcbBottomTipLayout.setVisibility(View.VISIBLE);
                longCardCcbBottomTipLayout.setBackgroundResource(R.drawable.prepaid_long_card_tip_light_bg_no);
                longCardCcbGoSeeView.setText(getAct().getResources().getString(R.string.long_card_ccb_see_card_no));

                setCcbTipText(ccbNoInterview);
            } else if ("STATUS_E3".equals(ccbNoInterview.showCardStatus)) {
                longCardCcbBottomTipLayout.setVisibility(View.VISIBLE);
                longCardCcbBottomTipLayout.setBackgroundResource(R.drawable.prepaid_long_card_tip_light_bg);
                longCardCcbGoSeeView.setText(getAct().getResources().getString(R.string.long_card_ccb_no_use));

                setCcbTipText(ccbNoInterview);
            } else if ("STATUS_F".equals(ccbNoInterview.showCardStatus)
                    || "STATUS_G".equals(ccbNoInterview.showCardStatus)) {
                ccbCardContainer.setPadding(paddingHorizontal, paddingHorizontal, paddingHorizontal, paddingHorizontal);
                longCardCcbBottomTipLayout.setVisibility(View.GONE);
                longCardCcbGoSeeView.setText(getAct().getResources().getString(R.string.long_card_ccb_see_card_no));
            } else {
                // Any other status hides the card, though ccbInterviewBean still holds the new
                // bean for tracking.
                ccbCardContainer.setVisibility(View.GONE);
            }

            // The card view event is tracked only when one of the known statuses left the card
            // visible.
            if (ccbCardContainer.getVisibility() == View.VISIBLE) {
                MbTrackHelper.trackTapRegion(getPageAlias(), "open_dragon_card_view", "card_management");
            }
        }

        // The mail entry follows needShowCcbEms and is hidden when the bean is null.
        if (ccbNoInterview != null && ccbNoInterview.needShowCcbEms()) {
            ccbCardMailLayout.setVisibility(View.VISIBLE);
        } else {
            ccbCardMailLayout.setVisibility(View.GONE);
        }

        // The phone-list popup needs a visible view, the daily check from PrepaidCardHelper and
        // the exact string "true" in ccbCardPayLimit; it then blocks other popups and loads the
        // list with false.
        if (ccbNoInterview != null && isVisibleToUser && PrepaidCardHelper.checkCcbCallPhoneShownToday()
                && "true".equals(ccbNoInterview.ccbCardPayLimit)) {
            popupBlocked = true;
            PrepaidHomePresenter presenter = (PrepaidHomePresenter) getPresenter();
            if (presenter != null) {
                presenter.loadPhoneList(false);
            }
        }
    }

    /**
     * STATUS_D gets a fixed text; other statuses count down from 180 using diffDayBySubmitDate.
     */
    private void setCcbTipText(CcbNoInterviewBean ccbNoInterview) {
        if ("STATUS_D".equals(ccbNoInterview.showCardStatus)) {
            longCardCcbTipView.setText(getAct().getResources().getString(R.string.long_card_ccb_tip_text_2));
        } else {
            int dayTime = 0;
            try {
                // For example "30" gives 150 and the countdown text; "200" gives -20 and the
                // second text with "6"; an unparseable value leaves 0 and the countdown text with
                // "0".
                dayTime = 180 - Integer.parseInt(ccbNoInterview.diffDayBySubmitDate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String tip;
            if (dayTime >= 0) {
                tip = getAct().getResources().getString(R.string.long_card_ccb_tip_text_0, String.valueOf(dayTime));
            } else {
                tip = getAct().getResources().getString(R.string.long_card_ccb_tip_text_1, "6");
            }
            // The template is parsed as HTML, so markup in the string resource renders as styled
            // text.
            longCardCcbTipView.setText(Html.fromHtml(tip));
        }
    }

    @Override
    public void showExpressing(ExpressingBean expressingBean) {
        if (getAct() == null) {
            return;
        }
        // The bean is stored even when it has no orders, so the express click handlers check
        // isHaveOrders again before opening anything.
        this.expressingBean = expressingBean;
        if (expressingBean == null || !expressingBean.isHaveOrders()) {
            expressContainer.setVisibility(View.GONE);
        } else {
            expressContainer.setVisibility(View.VISIBLE);

            Resources resources = getAct().getResources();

            // Falls back to the pending-orders string when the bean carries no courier status.
            String statusString = expressingBean.isHaveStatus() ? expressingBean.courierStatus :
                    resources.getString(R.string.pending_orders);

            expressStatusView.setText(statusString);

            // Several orders show the count from total through the multi-order template; a single
            // order shows the check text.
            String expressCount = expressingBean.isMultiOrders() ?
                    resources.getString(R.string.multi_order_tips, expressingBean.total) :
                    resources.getString(R.string.check);
            expressNumberView.setText(expressCount);

            MbTrackHelper.trackTap(getPageAlias(), "etc_post_status");
        }
    }

    /**
     * The title and tip strings depend on whether HostAppChecker reports the logistics host.
     */
    private void showOtherAppTip() {
        OtherAppDetailDialogTip dialog = new OtherAppDetailDialogTip(getAct());
        if (HostAppChecker.isLogisticsHost()) {
            dialog.setTitleAndTip(getAct().getResources().getString(R.string.other_app_detail_hcb_title),
                    getAct().getResources().getString(R.string.other_app_detail_hcb_tip));
        } else {
            dialog.setTitleAndTip(getAct().getResources().getString(R.string.other_app_detail_ymm_title),
                    getAct().getResources().getString(R.string.other_app_detail_ymm_tip));
        }
        dialog.show();
    }

    /**
     * Only makes the top tip visible, never hides it; setNoAccountState is what hides it.
     */
    private void updateOtherAppTopTip() {
        if (prepaidBaseBean != null && prepaidBaseBean.showOtherAppTip()) {
            if (noPrepaidTipsView != null) {
                noPrepaidTipsView.setVisibility(View.VISIBLE);
                if (HostAppChecker.isLogisticsHost()) {
                    noPrepaidTipsView.setText(getAct().getResources().getString(R.string.other_app_detail_hcb_top_tip));
                } else {
                    noPrepaidTipsView.setText(getAct().getResources().getString(R.string.other_app_detail_ymm_top_tip));
                }
            }
        }
    }

    /**
     * Keeps the banner's manual visibility in step with this view's own visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (adBanner != null) {
            if (visibility == View.VISIBLE) {
                adBanner.setManualVisible(true);
            } else {
                adBanner.setManualVisible(false);
            }
        }
    }

    /**
     * Shown only while the view is visible; showTwo true also turns on the dialog's second step.
     */
    @Override
    public void showPrepaidTips(List<String> phoneList, boolean showTwo) {
        if (getAct() == null) {
            return;
        }
        //视图不可见时
        if (!isVisibleToUser) {
            return;
        }
        LongCardDialogTip dialogTip = new LongCardDialogTip(getAct());
        dialogTip.setPhoneList(phoneList);
        if (showTwo) {
            dialogTip.setShowStepTwo(true);
        }
        dialogTip.show();
    }

    private void initMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only 101 and 102 trigger the animation, but every message is reported as
                    // handled.
                    if (msg != null && (msg.what == 101 || msg.what == 102)) {
                        animateGuideIcon(msg.what);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Works only while the guide icon is visible; pending 101 and 102 messages are removed first
     * so only the latest request runs, with 101 delayed 1500 ms and 102 sent at once.
     */
    private void scheduleGuideHide(int guideMessage) {
        if (newGuideIconLayout != null) {
            //icon是显示状态的时候
            if (newGuideIconLayout.getVisibility() == VISIBLE) {
                if (messageHandler != null) {
                    messageHandler.removeMessages(101);
                    messageHandler.removeMessages(102);
                    if (guideMessage == 101) {
                        messageHandler.sendEmptyMessageDelayed(101, 1500L);
                    } else {
                        messageHandler.sendEmptyMessage(102);
                    }
                }
            }
        }
    }

    /**
     * 101 slides the icon back to 0 and fades the hide icon out, and 102 slides it by dimen_40 and
     * fades the hide icon in, each over 800 ms starting from the current values.
     */
    private void animateGuideIcon(int guideMessage) {
        if (getAct() == null) {
            return;
        }
        newGuideIconLayout.clearAnimation();
        if (guideMessage == 101) {
            // The 10 px threshold starts the slide-back only when the icon is offset, and the
            // slide-out below only when it is not.
            if (newGuideIconLayout.getTranslationX() >= 10f) {
                ObjectAnimator itemAnimator = ObjectAnimator.ofFloat(
                        newGuideIconLayout,
                        "translationX",
                        newGuideIconLayout.getTranslationX(),
                        0f);
                ObjectAnimator hideIconAnimator = ObjectAnimator.ofFloat(
                        newGuideHideIcon,
                        "alpha",
                        newGuideHideIcon.getAlpha(),
                        0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(800);
                animatorSet.playTogether(
                        itemAnimator,
                        hideIconAnimator);
                animatorSet.start();
            }
        } else {
            if (newGuideIconLayout.getTranslationX() < 10f) {
                Resources resources = getAct().getResources();
                // The pixel size of dimen_40 is the distance the icon moves out.
                float iconTransX = resources.getDimensionPixelSize(R.dimen.dimen_40);
                ObjectAnimator itemAnimator = ObjectAnimator.ofFloat(
                        newGuideIconLayout,
                        "translationX",
                        newGuideIconLayout.getTranslationX(),
                        iconTransX);
                ObjectAnimator hideIconAnimator = ObjectAnimator.ofFloat(
                        newGuideHideIcon,
                        "alpha",
                        newGuideHideIcon.getAlpha(),
                        1f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(800);
                animatorSet.playTogether(
                        itemAnimator,
                        hideIconAnimator);
                animatorSet.start();
            }
        }
    }

    /**
     * The guide dialog cannot be dismissed by touching outside, and the flag picks its dragon
     * mode.
     */
    private void showNewUserGuideDialog(boolean ccbGuide) {
        NewUserGuideDialog dialog = new NewUserGuideDialog(getAct());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDragonMode(ccbGuide);
        dialog.show();
    }
}
