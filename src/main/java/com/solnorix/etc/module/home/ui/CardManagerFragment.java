/*
 * Hosts the card manager screen, which shows either a debit card view or a prepaid card view under
 * a filter bar and sends deposit requests to a separate activity. The host intent picks the
 * starting tab once, during lazy data loading, through the filter bar's default selection. The
 * bar's callback routes each later choice into switchCardType, which swaps the two views, may show
 * a one-time advert and logs page-view timing. Lifecycle visibility, activity results and
 * message-center messages reach the prepaid view only while the prepaid tab is current.
 * mCurrentCardType, mCurrentDuration and mReferPageName are shared between tab switching and the
 * tracking helpers.
 */
package com.solnorix.etc.module.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnorix.track.EventTracker;
import com.solnorix.etc.model.UserModel;
import com.solnorix.etc.module.advert.AdConfig;
import com.solnorix.etc.module.common.DefaultCardTypeHelper;
import com.solnorix.etc.module.home.bean.DefaultCardTypeBean;
import com.solnorix.etc.module.home.prepaid.DebitGuidancePresenter;
import com.solnorix.etc.module.home.ui.activity.DepositHomeActivity;
import com.solnorix.etc.module.home.ui.view.UpdateTipView;
import com.solnorix.etc.mvp.BaseLazyMvpFragment;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.widget.AdvertisementDialog;
import com.solnorix.etc.widget.CardUpdatePopDialog;
import com.solnorix.etc.widget.IonMessage;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.etc.widget.filter.CardFilterBar;
import com.solnorix.etc.widget.filter.FilterBean;
import com.solnorix.phantom.plugin.etc.R;

import java.util.UUID;

public class CardManagerFragment extends BaseLazyMvpFragment<DebitGuidancePresenter>
        implements
        UpdateTipView,
        IonMessage {
    /**
     * Values of the "tab" intent extra that processData recognises: deposit opens
     * DepositHomeActivity, debit selects index 1 and prepaid selects index 2.
     */
    public static final String TAB_DEPOSIT = "recharge";
    public static final String TAB_DEBIT = "debit";
    public static final String TAB_PREPAID = "prepaid";
    public static final String ETC_HOME_ROUTER = "wlqq://activity/etc_service?_module_=etc&tab=card";

    private FrameLayout mFlBack;
    private LinearLayout mLlRight;
    private CardFilterBar mCardFilterBar;
    private DebitCardView mDcvDebitCard;
    private PrepaidCardView mDcvPrepaidCard;

    // 0: deposit, 1: debit, 2: prepaid
    private int mCurrentCardType = -1;

    /**
     * Static, so every instance shares it. switchCardType overwrites it with the outgoing tab's
     * page name, so the next page view carries the previous tab as its referrer. Both tracking
     * calls are skipped when it is empty.
     */
    public static String mReferPageName = "etc_card_manager";
    /**
     * Start of the current page view in elapsed-realtime milliseconds. Example: reset at 10,000
     * and the tab left at 13,500 gives a logged duration of 3,500 ms.
     */
    private long mCurrentDuration = SystemClock.elapsedRealtime();
    private String mPageLifeId;
    /**
     * Gates prepaid refreshes in onMessage and is handed to the prepaid view on each tab switch.
     */
    private boolean mThisVisibility;

    /**
     * Limits cardManagerAd to one advert dialog per instance, whether it comes from the debit tab
     * extra or from switching to debit.
     */
    private boolean hasShow = false;

    /**
     * Uses the same indices as mCurrentCardType. The filter bar owns the selection.
     */
    public void switchFilterCard(int type) {
        mCardFilterBar.setDefaultSelect(type);
    }

    @Override
    public int getContentViewLayout() {
        return R.layout.fragment_card_manager;
    }

    @Override
    protected void setupView(View root) {
        super.setupView(root);
        // Paired with removeFun in onDestroyView.
        UIMessageCenter.getInstance().registerFun(this);
        this.mFlBack = (FrameLayout) root.findViewById(R.id.fl_back);
        this.mLlRight = (LinearLayout) root.findViewById(R.id.ll_right);
        this.mCardFilterBar = (CardFilterBar) root.findViewById(R.id.card_filter_bar);
        this.mDcvDebitCard = (DebitCardView) root.findViewById(R.id.dcv_debit_card);
        this.mDcvPrepaidCard = (PrepaidCardView) root.findViewById(R.id.dcv_prepaid_card);
    }

    @Override
    protected void initDataLazy() {
        // Runs before the guidance fetch so that the starting tab is chosen first. The presenter
        // may be null, so it is checked.
        processData();
        final DebitGuidancePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.fetchGuidanceStatus();
        }
    }

    /**
     * Chooses the starting tab in priority order: a non-empty "parameters" extra, a non-empty
     * "order" extra, the "tab" extra, the stored default card type, and finally prepaid. Only the
     * first of those three extras that is present gets inspected. If "parameters" exists but is
     * empty, "order" and "tab" are not checked and the default-card path runs. Any exception is
     * printed and leaves no tab selected.
     */
    private void processData() {
        try {
            Intent intent = getAct().getIntent();
            if (intent == null) {
                // With no intent there are no hints, so prepaid (index 2) is selected.
                switchFilterCard(2);
                return;
            }
            if (intent.hasExtra("parameters")) {
                String params = intent.getStringExtra("parameters");
                if (!TextUtils.isEmpty(params)) {
                    gotoDepositUI();
                    return;
                }
            } else if (intent.hasExtra("order")) {
                String orderId = intent.getStringExtra("order");
                if (!TextUtils.isEmpty(orderId)) {
                    gotoDepositUI();
                    return;
                }
            } else if (intent.hasExtra("tab")) {
                String tab = intent.getStringExtra("tab");
                if (TAB_DEPOSIT.equals(tab)) {
                    gotoDepositUI();
                    return;
                }
                if (TAB_DEBIT.equals(tab)) {
                    switchFilterCard(1);
                    // Opening debit through the extra also triggers the one-time advert, as
                    // switchCardType does.
                    cardManagerAd();

                    return;
                }

                if (TAB_PREPAID.equals(tab)) {
                    switchFilterCard(2);
                    return;
                }
            }
            // Reached when no extra led anywhere, including an unrecognised tab value.
            DefaultCardTypeBean defaultCardType = DefaultCardTypeHelper.getDefaultCardType();

            if (defaultCardType != null) {
                // The deposit tab is not shown here, fall back to prepaid
                if (DebitGuidancePresenter.getDefaultCardTypeIndex(defaultCardType) == 0) {
                    switchFilterCard(2);
                } else {
                    switchFilterCard(DebitGuidancePresenter.getDefaultCardTypeIndex(defaultCardType));
                }
                return;
            }
            // There is no stored default either, so prepaid is selected.
            switchFilterCard(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors visibility to the prepaid view. Becoming visible starts a new page view with a new
     * life id, start time and page-view event. Becoming hidden logs the duration of the page view
     * that is ending.
     */
    protected void onVisibleChanged(boolean visibility, boolean isParentVisible) {
        mThisVisibility = visibility;
        if (mDcvPrepaidCard != null) {
            mDcvPrepaidCard.setViewVisibility(mThisVisibility);
        }

        if (mThisVisibility) {
            mPageLifeId = UUID.randomUUID().toString();
            mCurrentDuration = SystemClock.elapsedRealtime();
            trackPv();
        } else {
            trackPvDuration();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        mThisVisibility = true;
        if (mDcvPrepaidCard != null) {
            mDcvPrepaidCard.setViewVisibility(true);
        }

        if (mDcvDebitCard != null) {
            mDcvDebitCard.setViewVisibility(true);
        }

        // The flag was set to true just above, so this takes the page-view branch for the current
        // tab.
        if (mThisVisibility) {
            mPageLifeId = UUID.randomUUID().toString();
            mCurrentDuration = SystemClock.elapsedRealtime();
            trackPv();
        } else {
            trackPvDuration();
        }

    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        mThisVisibility = false;
        if (mDcvPrepaidCard != null) {
            mDcvPrepaidCard.setViewVisibility(false);
        }

        if (mDcvDebitCard != null) {
            mDcvDebitCard.setViewVisibility(false);
        }

        // The flag is false here, so only the duration of the ending page view is logged.
        if (mThisVisibility) {
            mPageLifeId = UUID.randomUUID().toString();
            mCurrentDuration = SystemClock.elapsedRealtime();
            trackPv();
        } else {
            trackPvDuration();
        }
    }

    /**
     * The dialog is tied to the activity's lifecycle through setLifecycle.
     */
    private void cardManagerAd() {
        if (hasShow) {
            return;
        }
        hasShow = true;
        AdvertisementDialog dialog = new AdvertisementDialog(getAct());
        AdConfig adParam = new AdConfig();
        dialog.setAdParams(adParam.getCardManagerAdParams());
        dialog.setLifecycle(getActivity());
        dialog.show();
    }

    /**
     * Logs a page view for the current tab, with the previous page as referrer. The prepaid card
     * status is attached only for the prepaid page name and is null otherwise.
     */
    private void trackPv() {
        if (TextUtils.isEmpty(mReferPageName)) {
            return;
        }
        MbTrackHelper.trackPV(getTabViewPageName(),
                mReferPageName,
                "prepaid_home".equals(getTabViewPageName()) ?
                        MbTrackHelper.getPrepaidCardStatusForTrack() : null);
    }

    /**
     * Acts only when isFirstLoad() is true and the base class has a render-time domain, even
     * though every tab switch calls it.
     */
    private void endSpeed() {
        if (isFirstLoad() && this.mPageRenderTimeDomain != null) {
            this.mPageRenderTimeDomain.end();
        }
    }

    /**
     * Maps mCurrentCardType to a tracking page name. Index 0, -1 and any unknown value all give
     * recharge_home.
     */
    private String getTabViewPageName() {
        String pageName;
        switch (mCurrentCardType) {
            case 0:
                pageName = "recharge_home";
                break;
            case 1:
                pageName = "creditcard_home";
                break;
            case 2:
                pageName = "prepaid_home";
                break;
            default:
                pageName = "recharge_home";
        }
        return pageName;
    }

    private String getTabViewClassName() {
        String className;
        switch (mCurrentCardType) {
            case 0:
                className = DepositCardView.class.getCanonicalName();
                break;
            case 1:
                className = DebitCardView.class.getCanonicalName();
                break;
            case 2:
                className = PrepaidCardView.class.getCanonicalName();
                break;
            default:
                className = DepositCardView.class.getCanonicalName();
        }
        return className;
    }

    /**
     * Charges the time since mCurrentDuration to the current tab's page name. Callers must run it
     * before changing mCurrentCardType, or the time goes to the new tab.
     */
    private void trackPvDuration() {
        if (TextUtils.isEmpty(mReferPageName)) {
            return;
        }
        MbTrackHelper.trackPvDuration(getTabViewPageName(),
                mReferPageName,
                SystemClock.elapsedRealtime() - mCurrentDuration);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        this.mCardFilterBar.setSelectListener(new CardFilterBar.onFilterSelectListener() {
            @Override
            public void onFilterSelected(FilterBean item) {
                if (item == null) {
                    return;
                }
                switchCardType(item.type);
            }

            @Override
            public void onDepositSelected() {
                // Deposit is not a tab here: it launches DepositHomeActivity instead of switching
                // views.
                gotoDepositUI();
            }
        });

        this.mFlBack.setOnClickListener(new PreventOverFastClickListener() {

            @Override
            public void onPerformClick(View v) {
                // Back finishes every activity that ActivityStack tracks, not just this one.
                ActivityStack.getInstance().finishAll();
            }
        });

        this.mLlRight.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                MbTrackHelper.trackTap(getTabViewPageName(), "contact_service");
                // The event label depends on the user kind reported by UserModel.
                if (UserModel.isYcUser()) {
                    EventTracker.getInstance().trackEvent("etc_data",
                            "label_yc_recharge_contact_service");
                } else {
                    EventTracker.getInstance().trackEvent("etc_data",
                            "label_nc_recharge_contact_service");
                }

                EtcHelper.openCustomerService(getAct(), "cardmanager");
            }
        });
    }

    @Override
    protected DebitGuidancePresenter createPresenter() {
        return new DebitGuidancePresenter(this);
    }

    @Override
    public String getPageAlias() {
        return "etc_card_manager";
    }

    /**
     * Reselecting the current type does nothing, so tracking never fires twice. The steps must run
     * in order: the outgoing name becomes the referrer and its duration is logged before the type
     * changes, then the start time and life id reset before the new page view. Example: going from
     * 2 to 1 logs the prepaid_home duration, shows the advert once, shows the debit view, then
     * logs creditcard_home with prepaid_home as referrer. Only types 1 and 2 touch the views.
     */
    private void switchCardType(int cardType) {
        if (mCurrentCardType == cardType) {
            return;
        }
        mReferPageName = getTabViewPageName();
        trackPvDuration();
        mCurrentCardType = cardType;
        if (cardType == 2) {
            showPrepaidUI(true);
        } else if (cardType == 1) {
            cardManagerAd();
            showPrepaidUI(false);
        }

        mCurrentDuration = SystemClock.elapsedRealtime();
        mPageLifeId = UUID.randomUUID().toString();
        trackPv();

        endSpeed();
    }

    /**
     * Exactly one of the two card views ends up visible. The prepaid view also gets the current
     * visibility flag, and gets a full refresh only when it is shown.
     */
    private void showPrepaidUI(boolean showPrepaid) {
        this.mDcvDebitCard.setVisibility(showPrepaid ? View.GONE : View.VISIBLE);
        this.mDcvPrepaidCard.setVisibility(showPrepaid ? View.VISIBLE : View.GONE);
        this.mDcvPrepaidCard.setViewVisibility(mThisVisibility);
        if (showPrepaid) {
            this.mDcvPrepaidCard.refreshAll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UIMessageCenter.getInstance().removeFun(this);
    }

    @Override
    public void onMessage(Message msg) {
        // Code 10 refreshes the prepaid card info, but only while the prepaid tab is current and
        // the fragment is visible. Other codes are ignored.
        if (msg.what == 10) {
            if (mDcvPrepaidCard != null
                    && mCurrentCardType == 2
                    && mThisVisibility) {
                mDcvPrepaidCard.refreshCardInfo();
            }
        }
    }

    private void gotoDepositUI() {
        if (getAct() != null) {
            // Passes the host activity's intent extras on to the deposit screen.
            DepositHomeActivity.Companion.start(getAct(), getAct().getIntent().getExtras());
        }
    }

    @Override
    public void showUpdateTip() {
        // UpdateTipView callback that shows the card update pop-up.
        CardUpdatePopDialog cUpdateDialog =
                new CardUpdatePopDialog(getAct());
        cUpdateDialog.show();
    }

    @Override
    public void onDestroy() {
        // Each view is null-checked because setupView may not have run. They are released before
        // the base class tears down.
        if (mCardFilterBar != null) {
            this.mCardFilterBar.release();
        }
        if (mDcvDebitCard != null) {
            this.mDcvDebitCard.unregisterObservers();
        }

        if (mDcvPrepaidCard != null) {
            this.mDcvPrepaidCard.releaseResources();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the prepaid view only when the result is OK and the prepaid tab is
        // current. Request codes 20000, 20001 and 20002 select withdraw, balance detail and
        // all-bills handling.
        if (resultCode == Activity.RESULT_OK && mDcvPrepaidCard != null && mCurrentCardType == 2) {
            if (requestCode == 20000) {
                mDcvPrepaidCard.onWithdraw();
            }

            if (requestCode == 20001) {
                mDcvPrepaidCard.onBalanceDetail();
            }

            if (requestCode == 20002) {
                mDcvPrepaidCard.onViewAllBills();
            }
        }
    }
}
