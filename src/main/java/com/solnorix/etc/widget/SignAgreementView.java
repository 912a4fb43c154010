/*
 * Draws an in-window order confirmation sheet for an ETC card top-up and turns the user's taps
 * into event codes for a host listener. A host calls setAgreementInfo, which reads the current
 * order from BindCardStore and fills the amount, plate, card, coupon and service-fee rows. It also
 * builds tappable agreement links and slides the order panel up. Click handlers and the back key
 * move between the order panel, the bound-card list, the fee explanation view and a notice
 * overlay. Each path ends by calling IEventListener.callEvent with EVENT_GO_PAY, EVENT_SWITCH_CARD
 * or EVENT_CANCEL. mNeedCheckAgreement and mDepositPreCheckInfo are the state shared between the
 * fill-in step and the handlers.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.HttpRequestTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.AgreementItem;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.model.entities.DepositPreCheckInfo;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.model.entities.ProtocolInfo;
import com.solnorix.etc.module.common.BindCardListAdapter;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignAgreementView extends LinearLayout {
    /**
     * These three codes are the only values this view passes to IEventListener.callEvent.
     */
    public static final int EVENT_GO_PAY = 100;
    public static final int EVENT_SWITCH_CARD = 101;
    public static final int EVENT_CANCEL = 102;
    /**
     * This keeps the constructor's context; string lookups, inflation and the card adapter use it.
     */
    private Context mContext;
    private IEventListener mIEventListener;
    private FrameLayout mFlRootView;
    private ImageView mTvOrderClose;
    private TextView mTvOrderAmount;
    private TextView mTvOrderPlate;
    private TextView mTvOrderTip;
    private TextView mTvOrderPay;
    private TextView mTvOrderBack;
    private TextView mTvOrderBind;
    private WrapHeightListView mLvCardList;
    private FrameLayout mFlNotice;
    private TextView mTvNotice;
    private TextView mTvKnownNotice;
    private LinearLayout mLlSwitchCard;
    private LinearLayout mLlOrderCheck;
    private TextView mTvAgreementTip;
    private ImageView mImgAgreementCheck;
    private ImageView mImgFeeExplain;
    private TextView mTvCouponAmount;
    private TextView mTvServiceFee;
    private TextView mTvRealAmount;
    private BindCardListAdapter mEtcBindCardAdapter;
    /**
     * True while the agreement box is shown but not ticked. Both pay buttons refuse to continue
     * while it is true, and the check image toggles it.
     */
    private boolean mNeedCheckAgreement = false;
    /**
     * The four animations are loaded once and reused for every show and hide. The two hide
     * animations get a new listener on each use.
     */
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    private Animation mShowListAnimation;
    private Animation mHideListAnimation;
    private SignFeeExplainView mSignFeeExplainView;
    private LinearLayout mllFeeTipItem;
    private LinearLayout mllFeeLine;
    /**
     * This is kept from the last setAgreementInfo call so that click handlers can report the fee
     * user type. When it is null, type 0 is reported.
     */
    private DepositPreCheckInfo mDepositPreCheckInfo;

    /**
     * This constructor does not call initialize, so a view built this way has no child layout, no
     * bound fields and no click listeners.
     */
    public SignAgreementView(Context context) {
        super(context);
        mContext = context;
    }

    public SignAgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initialize();
    }

    /**
     * This inflates the sheet layout, binds every child view to a field, loads the animations and
     * then wires the listeners. registerListener must run last because it calls setAdapter on
     * mLvCardList and attaches listeners to the fields bound here.
     */
    private void initialize() {
        // Clearing existing children first means a repeated call replaces the sheet instead of
        // stacking a second copy.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The layout is inflated without attaching it, then added with MATCH_PARENT params so that
        // it fills this LinearLayout.
        View view = inflater.inflate(R.layout.sign_agreement_view, this, false);
        if (view != null) {
            addView(view, params);

            mFlRootView = view.findViewById(R.id.fl_sign_root_view);
            mTvOrderClose = view.findViewById(R.id.tv_order_close);
            mTvOrderAmount = view.findViewById(R.id.tv_order_amount);
            mTvRealAmount = view.findViewById(R.id.tv_real_amount);
            mTvCouponAmount = view.findViewById(R.id.tv_coupon_amount);
            mTvServiceFee = view.findViewById(R.id.tv_service_fee);
            mImgFeeExplain = view.findViewById(R.id.img_fee_explain);
            mTvOrderPlate = view.findViewById(R.id.tv_order_plate);
            mTvOrderTip = view.findViewById(R.id.tv_order_tip);
            mTvAgreementTip = view.findViewById(R.id.tv_agreement_tip);
            mImgAgreementCheck = view.findViewById(R.id.img_agreement_check);
            mTvOrderPay = view.findViewById(R.id.tv_order_pay);
            mTvOrderBack = view.findViewById(R.id.tv_order_back);
            mTvOrderBind = view.findViewById(R.id.tv_order_bind);
            mLvCardList = view.findViewById(R.id.lv_card_list);
            mFlNotice = view.findViewById(R.id.fl_notice);
            mTvNotice = view.findViewById(R.id.tv_notice);
            mTvKnownNotice = view.findViewById(R.id.tv_know_notice);
            mLlSwitchCard = view.findViewById(R.id.ll_switch_card);
            mLlOrderCheck = view.findViewById(R.id.ll_order_check);
            mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.home_down_to_up);
            mHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.home_up_to_down);
            mShowListAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_right);
            mHideListAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_to_right);
            mSignFeeExplainView = view.findViewById(R.id.sign_fee_explain_view);
            mllFeeLine = view.findViewById(R.id.ll_fee_line);
            mllFeeTipItem = view.findViewById(R.id.ll_fee_tip_item);


            registerListener();
        }
    }

    public void setIEventListener(IEventListener mIEventListener) {
        this.mIEventListener = mIEventListener;
    }

    /**
     * Shows or hides the fee line and fee tip rows based on the fee user type. Type 2 always shows
     * them and type 0 always hides them. Type 1 shows them only when the remote config flag is
     * exactly "true". Any other value leaves both rows as they were.
     */
    private void showFeeUI(int type) {
        if (type == 1 || type == 2) {
            if (type == 1) {
                // The default "false" applies when the key is missing, so type 1 hides the rows
                // unless the config sets the flag.
                String feeConfig = ConfigManager.getString("etc_fee_common_type_show", "false");
                if ("true".equals(feeConfig)) {
                    if (null != mllFeeLine) {
                        mllFeeLine.setVisibility(VISIBLE);
                    }
                    if (null != mllFeeTipItem) {
                        mllFeeTipItem.setVisibility(VISIBLE);
                    }
                } else {
                    if (null != mllFeeLine) {
                        mllFeeLine.setVisibility(GONE);
                    }
                    if (null != mllFeeTipItem) {
                        mllFeeTipItem.setVisibility(GONE);
                    }
                }
            } else {
                if (null != mllFeeLine) {
                    mllFeeLine.setVisibility(VISIBLE);
                }
                if (null != mllFeeTipItem) {
                    mllFeeTipItem.setVisibility(VISIBLE);
                }
            }
        } else if (type == 0) {
            if (null != mllFeeLine) {
                mllFeeLine.setVisibility(GONE);
            }
            if (null != mllFeeTipItem) {
                mllFeeTipItem.setVisibility(GONE);
            }
        }
    }

    /**
     * Reloads the bound cards from BindCardStore every time it is called, so the list reflects the
     * store at that moment, and slides the switch-card panel in from the right. It is reached by
     * tapping the order tip line.
     */
    public void showEtcCardList() {
        Analytics.getInstance().trackEvent("etc_data", "label_rc_confirm_change_card");

        List<BindCardInfo> cards = BindCardStore.getBindCards();
        // The adapter is created in registerListener. Without it, the list stays hidden, but the
        // analytics event above has still been sent.
        if (mEtcBindCardAdapter != null) {
            mEtcBindCardAdapter.setCards(cards);
            mEtcBindCardAdapter.notifyDataSetChanged();
            mLlSwitchCard.setVisibility(VISIBLE);
            mLlSwitchCard.startAnimation(mShowListAnimation);
        }
    }

    /**
     * Makes both this view and the notice overlay visible with the given message. The overlay
     * stays up until tv_know_notice is tapped, and that tap sends EVENT_CANCEL.
     */
    public void showNotice(String msg) {
        this.setVisibility(VISIBLE);
        if (mTvNotice != null) {
            mTvNotice.setText(msg);
        }

        if (mFlNotice != null) {
            mFlNotice.setVisibility(VISIBLE);
        }
    }

    // 设置协议信息
    public void setAgreementInfo(ProtocolInfo protocolInfo, String couponAmount, DepositPreCheckInfo depositPreCheckInfo) {
        // Resets the agreement row and the switch-card panel, then rebuilds the agreement text
        // from protocolInfo. It fills the order rows from BindCardStore's order and the coupon and
        // fee rows from the arguments. Finally it makes the sheet visible and animates the order
        // panel in if it is not already shown.
        if (mLlSwitchCard != null) {
            mLlSwitchCard.setVisibility(GONE);
        }
        // The agreement state is cleared before each fill, so a call with no agreements leaves the
        // check hidden and payment unblocked.
        mTvAgreementTip.setVisibility(GONE);
        mNeedCheckAgreement = false;
        mImgAgreementCheck.setVisibility(GONE);

        List<AgreementItem> agreementItems = null;
        // A null ProtocolInfo, a null list and an empty list are all treated as "no agreements".
        if (protocolInfo != null && protocolInfo.protocs != null && protocolInfo.protocs.size() > 0) {
            agreementItems = protocolInfo.protocs;
        }

        if (agreementItems != null && agreementItems.size() > 0) {
            // The text is the repay_agree prefix followed by every agreement name joined with no
            // separator. The spans below are placed on these appended names.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(getResources().getString(R.string.repay_agree));
            for (int i = 0; i < agreementItems.size(); i++) {
                stringBuffer.append(agreementItems.get(i).name);
            }
            SpannableString spannableString = new SpannableString(stringBuffer);

            // Items with a null or empty name get no span. Their text was still appended above.
            for (int i = 0; i < agreementItems.size(); i++) {
                AgreementItem agreementItem = agreementItems.get(i);
                if (agreementItem != null && !TextUtils.isEmpty(agreementItem.name)) {
                    setAgreementSpan(spannableString, stringBuffer.toString(), agreementItem.name, agreementItem.url);
                }
            }

            // Showing agreements starts the box unticked (no_32) and sets mNeedCheckAgreement, so
            // the user must tap the check before paying.
            if (mTvAgreementTip != null) {
                mTvAgreementTip.setText(spannableString);
                mTvAgreementTip.setMovementMethod(LinkMovementMethod.getInstance());
                mTvAgreementTip.setVisibility(VISIBLE);
                mImgAgreementCheck.setVisibility(VISIBLE);
                mImgAgreementCheck.setImageResource(R.drawable.no_32);
                mNeedCheckAgreement = true;
            }
        } else {
            mTvAgreementTip.setText("");
        }

        // Everything from here on describes the order already held in BindCardStore, not the
        // arguments, apart from the coupon and fee.
        EtcOrderInfo orderInfo = BindCardStore.getOrderInfo();
        mTvOrderPlate.setText(orderInfo.plateNumber);
        try {
            // Any exception inside this try is only printed. Rows not yet reached keep their
            // previous text, but the visibility steps after the catch still run.
            String amount = EtcHelper.divideFormat2(orderInfo.amount, 1L);
            mTvOrderAmount.setText(mContext.getString(R.string.money, amount));
            String cardType = getCardType(orderInfo.cardNo);
            // This takes the last four characters of the card number, for example "1234" from a
            // number ending in 1234. A number shorter than four characters throws here, and the
            // catch skips the rest of the rows.
            String card4No = orderInfo.cardNo.substring(orderInfo.cardNo.length() - 4);
            String orderTip = String.format(mContext.getResources().getString(R.string.order_card_tip), cardType, card4No);
            mTvOrderTip.setText(orderTip);

            mTvCouponAmount.setText(mContext.getString(R.string.coupon_money, EtcHelper.divideFormat2(couponAmount, 1L)));
            // The amount actually paid is the order amount minus the coupon, computed by EtcHelper
            // on the two strings.
            mTvRealAmount.setText(mContext.getString(R.string.money, EtcHelper.subtractToString(orderInfo.amount, couponAmount)));
            // These defaults are used when the pre-check info or its fee data is missing or empty,
            // so the fee row and explanation then show zero values.
            String availableBalance = "0";
            String rate = "0";
            String feeAmount = "0";
            boolean isCeiling = false;
            if (depositPreCheckInfo != null && depositPreCheckInfo.needFee != null) {
                if (!TextUtils.isEmpty(depositPreCheckInfo.needFee.availableBalance)) {
                    availableBalance = depositPreCheckInfo.needFee.availableBalance;
                }
                if (depositPreCheckInfo.needFee.depositOrderFee != null && !TextUtils.isEmpty(depositPreCheckInfo.needFee.depositOrderFee.rate)) {
                    rate = depositPreCheckInfo.needFee.depositOrderFee.rate;
                }
                if (depositPreCheckInfo.needFee.depositOrderFee != null && !TextUtils.isEmpty(depositPreCheckInfo.needFee.depositOrderFee.feeAmount)) {
                    feeAmount = depositPreCheckInfo.needFee.depositOrderFee.feeAmount;

                    // The fee counts as capped only when its string equals the ceiling string
                    // exactly. For example, "5" and "5.00" do not match.
                    if (!TextUtils.isEmpty(depositPreCheckInfo.needFee.ceiling) && depositPreCheckInfo.needFee.depositOrderFee.feeAmount.equals(depositPreCheckInfo.needFee.ceiling)) {
                        isCeiling = true;
                    }
                }
            }

            // The info is stored before the fee rows are updated so that later click tracking uses
            // the same object.
            mDepositPreCheckInfo = depositPreCheckInfo;
            if (depositPreCheckInfo != null) {
                showFeeUI(depositPreCheckInfo.feeUserType());
            } else {
                showFeeUI(0);
            }
            mTvServiceFee.setText(mContext.getString(R.string.money, EtcHelper.divideFormat2(feeAmount, 1L)));
            if (mSignFeeExplainView != null) {
                // The explanation view gets the same order amount, balance, rate, fee and cap flag
                // shown here, so both stay consistent.
                mSignFeeExplainView.setFeeInfo(orderInfo.amount, availableBalance, rate, feeAmount, isCeiling);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setVisibility(VISIBLE);
        // When the root was hidden, the order panel and fee explanation are reset to GONE. That
        // lets the check below replay the slide-up animation and tracking on reopening.
        if (mFlRootView != null && mFlRootView.getVisibility() != View.VISIBLE) {
            mFlRootView.setVisibility(VISIBLE);
            mLlOrderCheck.setVisibility(GONE);
            if (mSignFeeExplainView != null) {
                mSignFeeExplainView.setVisibility(GONE);
            }
        }
        // The slide-up animation and the window tracking event happen only when the panel is not
        // already visible, so refreshing an open sheet does not replay them.
        if (mLlOrderCheck.getVisibility() != View.VISIBLE) {
            if (depositPreCheckInfo != null) {
                TrackerDataReport.reportServiceFee("lab_etc_order_windows", depositPreCheckInfo.feeUserType());
            } else {
                TrackerDataReport.reportServiceFee("lab_etc_order_windows", 0);
            }
            mLlOrderCheck.setVisibility(VISIBLE);
            mLlOrderCheck.startAnimation(mShowAnimation);
        }
    }

    /**
     * Makes the first occurrence of subStr in allStr clickable, without an underline, and coloured
     * color_AC1. A tap opens url through EtcRouter2 when url is non-empty. If two agreements share
     * a name, or a name also appears inside the prefix, both spans land on that first occurrence.
     */
    private void setAgreementSpan(SpannableString spannableString, String allStr, String subStr, final String url) {
        try {
            // The name was appended to allStr, so indexOf finds it. For example, with a prefix of
            // length 6 and names "A" and "BC", "BC" gets the range 7 to 9.
            int start = allStr.indexOf(subStr);
            int end = start + subStr.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!TextUtils.isEmpty(url)) {
                        EtcRouter2.openWebUrl(url);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // This removes the default link underline. Only the colour span below marks
                    // the link.
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_AC1)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the fee explanation buttons, the bound-card adapter and one shared click listener for
     * the sheet's buttons. It relies on initialize having bound the fields first.
     */
    private void registerListener() {
        if (mSignFeeExplainView != null) {
            mSignFeeExplainView.setClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fee explanation view reports which of its own buttons was tapped, so
                    // this switches on its child ids.
                    switch (v.getId()) {
                        case R.id.tv_explain_back:
                            if (mDepositPreCheckInfo != null) {
                                TrackerDataReport.reportServiceFee("lab_etc_order_charges_windows_back", mDepositPreCheckInfo.feeUserType());
                            } else {
                                TrackerDataReport.reportServiceFee("lab_etc_order_charges_windows_back", 0);
                            }
                            hideLeftToRightView(mSignFeeExplainView);
                            break;
                        case R.id.tv_explain_go_pay:
                            if (mDepositPreCheckInfo != null) {
                                TrackerDataReport.reportServiceFee("lab_etc_order_charges_windows_enter", mDepositPreCheckInfo.feeUserType());
                            } else {
                                TrackerDataReport.reportServiceFee("lab_etc_order_charges_windows_enter", 0);
                            }
                            // If the agreement is still unticked, a toast is shown and the
                            // explanation slides away, returning the user to the order panel with
                            // no event sent.
                            if (mNeedCheckAgreement) {
                                ToastManager.getInstance().show(R.string.toast_agree_protocol);
                                hideLeftToRightView(mSignFeeExplainView);
                                return;
                            } else {
                                // The agreement is reported only when agreements were displayed. A
                                // hidden tip means there was nothing to accept.
                                if (mTvAgreementTip.getVisibility() == View.VISIBLE) {
                                    signAgreement();
                                }
                                // This path hides the whole root with notPay false, so no cancel
                                // follows. EVENT_GO_PAY is sent right away, before the hide
                                // animation ends.
                                hideOrderCheck(false, mFlRootView);
                            }
                            if (mIEventListener != null) {
                                mIEventListener.callEvent(EVENT_GO_PAY);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // The adapter starts empty and is filled by showEtcCardList. Delete buttons are off
        // because the list is used here only to pick a card.
        mEtcBindCardAdapter = new BindCardListAdapter(mContext, new ArrayList<>());
        mEtcBindCardAdapter.setDeleteButtonVisible(false);
        // Picking a card closes the list and sends EVENT_SWITCH_CARD. No card is passed with the
        // event.
        mEtcBindCardAdapter.setItemClickListener((OnClickListener) v -> {
            hideLeftToRightView(mLlSwitchCard);
            if (mIEventListener != null) {
                mIEventListener.callEvent(EVENT_SWITCH_CARD);
            }
        });
        mLvCardList.setAdapter(mEtcBindCardAdapter);

        // A single listener serves all the sheet's buttons. Any exception in a branch is printed
        // and the tap is otherwise ignored.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                        case R.id.tv_order_tip:
                            showEtcCardList();
                            break;
                        case R.id.img_agreement_check:
                            // This toggles acceptance: a tap while unticked shows yes_32 and
                            // clears the flag, and a second tap restores no_32 and sets it again.
                            if (mNeedCheckAgreement) {
                                mImgAgreementCheck.setImageResource(R.drawable.yes_32);
                                mNeedCheckAgreement = false;
                            } else {
                                mNeedCheckAgreement = true;
                                mImgAgreementCheck.setImageResource(R.drawable.no_32);
                            }
                            break;
                        case R.id.tv_order_close:
                            if (mDepositPreCheckInfo != null) {
                                TrackerDataReport.reportServiceFee("lab_etc_order_windows_exit", mDepositPreCheckInfo.feeUserType());
                            } else {
                                TrackerDataReport.reportServiceFee("lab_etc_order_windows_exit", 0);
                            }
                            // notPay true makes the hide animation end send EVENT_CANCEL.
                            hideOrderCheck(true, mLlOrderCheck);
                            break;
                        case R.id.tv_order_back:
                            hideLeftToRightView(mLlSwitchCard);
                            break;
                        case R.id.tv_order_pay:
                            MbTrackHelper.trackTap("recharge_home", "recharge_next");
                            if (mDepositPreCheckInfo != null) {
                                TrackerDataReport.reportServiceFee("lab_etc_order_windows_enter", mDepositPreCheckInfo.feeUserType());
                            } else {
                                TrackerDataReport.reportServiceFee("lab_etc_order_windows_enter", 0);
                            }
                            // An unticked agreement stops payment here with a toast. The panel
                            // stays open and no event is sent.
                            if (mNeedCheckAgreement) {
                                ToastManager.getInstance().show(R.string.toast_agree_protocol);
                                return;
                            } else {
                                if (mTvAgreementTip.getVisibility() == View.VISIBLE) {
                                    signAgreement();
                                }
                                // The order panel slides down without a cancel, and EVENT_GO_PAY
                                // is sent below without waiting for the animation.
                                hideOrderCheck(false, mLlOrderCheck);
                            }
                            if (mIEventListener != null) {
                                mIEventListener.callEvent(EVENT_GO_PAY);
                            }
                            break;
                        // Dismissing the notice counts as cancelling the flow.
                        case R.id.tv_know_notice:
                            if (mFlNotice != null) {
                                mFlNotice.setVisibility(View.GONE);
                            }
                            if (mIEventListener != null) {
                                mIEventListener.callEvent(EVENT_CANCEL);
                            }
                            break;
                        // Both the charges-window and details events are reported, then the fee
                        // explanation slides in from the right over the order panel.
                        case R.id.img_fee_explain:
                            if (mDepositPreCheckInfo != null) {
                                TrackerDataReport.reportServiceFee("lab_etc_order_charges_windows", mDepositPreCheckInfo.feeUserType());
                                TrackerDataReport.reportServiceFee("lab_etc_order_windows_details", mDepositPreCheckInfo.feeUserType());
                            } else {
                                TrackerDataReport.reportServiceFee("lab_etc_order_charges_windows", 0);
                                TrackerDataReport.reportServiceFee("lab_etc_order_windows_details", 0);
                            }
                            if (mSignFeeExplainView != null) {
                                mSignFeeExplainView.setVisibility(VISIBLE);
                                mSignFeeExplainView.startAnimation(mShowListAnimation);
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

        // Each listener is attached only when its view exists in the inflated layout.
        if (mTvOrderClose != null) {
            mTvOrderClose.setOnClickListener(listener);
        }

        if (mTvOrderPay != null) {
            mTvOrderPay.setOnClickListener(listener);
        }

        if (mTvOrderBack != null) {
            mTvOrderBack.setOnClickListener(listener);
        }

        if (mTvOrderBind != null) {
            mTvOrderBind.setOnClickListener(listener);
        }

        if (mTvOrderBind != null) {
            mTvOrderBind.setOnClickListener(listener);
        }

        if (mTvOrderTip != null) {
            mTvOrderTip.setOnClickListener(listener);
        }

        if (mTvKnownNotice != null) {
            mTvKnownNotice.setOnClickListener(listener);
        }

        if (mImgAgreementCheck != null) {
            mImgAgreementCheck.setOnClickListener(listener);
        }

        if (mImgFeeExplain != null) {
            mImgFeeExplain.setOnClickListener(listener);
        }
    }

    //已阅读协议
    public void signAgreement() {
        // Sends a fire-and-forget request that records agreement acceptance. It is called only
        // from the pay paths after the user ticked a visible agreement.
        HashMap<String, Object> params = new HashMap<>();
        // The default card's number is added only when a bound card exists. Otherwise the request
        // goes out with empty params.
        if (BindCardStore.hasBindCards()) {
            params.put("cardNo", BindCardStore.getDefaultCard().cardNo);
        }
        // Both callbacks only call super, so the outcome of the request does not affect the sheet
        // or the payment event.
        new HttpRequestTask<Void>(null) {
            @Override
            protected void onSucceed(Void result) {
                super.onSucceed(result);
            }

            @Override
            protected void onError() {
                super.onError();
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Maps a card number to a display label by checking prefixes against each EtcChannel network
     * number in the order written. The first match wins, so a number matching two prefixes gets
     * the earlier label.
     */
    private String getCardType(String cardNo) {
        if (cardNo.startsWith(CardHandleClient.EtcChannel.SHAN_XI.getNetNo())) {
            return mContext.getString(R.string.san_qin_card_tip);
        } else if (cardNo.startsWith(CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo())) {
            return mContext.getString(R.string.qian_tong_card_tip);
        } else if (cardNo.startsWith(CardHandleClient.EtcChannel.SHAN_DONG.getNetNo())) {
            return mContext.getString(R.string.lu_tong_card_tip);
        } else if (cardNo.startsWith(CardHandleClient.EtcChannel.GAN_SU.getNetNo())) {
            return mContext.getString(R.string.long_tong_card_tip);
        } else if (cardNo.startsWith(CardHandleClient.EtcChannel.LIAO_NING.getNetNo())) {
            return mContext.getString(R.string.liao_tong_card_tip);
        } else if (cardNo.startsWith(CardHandleClient.EtcChannel.SI_CHUAN.getNetNo())) {
            return mContext.getString(R.string.shu_tong_card_tip);
        } else if (cardNo.startsWith(CardHandleClient.EtcChannel.SHAN_DONG_02.getNetNo())) {
            // SHAN_DONG_02 gets the same label as SHAN_DONG, so either network number shows one
            // name.
            return mContext.getString(R.string.lu_tong_card_tip);
        } else if (cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo())) {
            return mContext.getString(R.string.yue_tong_card_tip);
        } else if (cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_XI.getNetNo())) {
            return mContext.getString(R.string.guang_xi_card_tip);
        } else if (cardNo.startsWith(CardHandleClient.EtcChannel.JIANG_SU.getNetNo())) {
            // Jiang Su numbers are split again by CardHandleClient.isJiangSuCard into two
            // different labels.
            if (CardHandleClient.isJiangSuCard(cardNo)) {
                return mContext.getString(R.string.yun_zheng_card_tip);
            } else {
                return mContext.getString(R.string.su_tong_card_tip);
            }
        } else {
            // Any number matching none of the prefixes gets the unknown-card label rather than an
            // error.
            return mContext.getString(R.string.unknown_card_tip);
        }
    }

    /**
     * Slides a side panel out to the right and sets it GONE when the animation ends. The shared
     * animation's listener is replaced on every call, so only the most recently passed view is
     * hidden by it.
     */
    private void hideLeftToRightView(final View view) {
        if (view != null) {
            mHideListAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is set GONE only after the animation so that the slide stays
                    // visible. The later visibility checks in onKeyDown and showEtcCardList depend
                    // on this.
                    view.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(mHideListAnimation);
        }
    }

    /**
     * Slides the given view down and sets it GONE when the animation ends. When notPay is true it
     * then sends EVENT_CANCEL, so a cancel always arrives after the panel has left the screen.
     */
    private void hideOrderCheck(final boolean notPay, final View view) {
        if (view != null) {
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (view != null) {
                        view.setVisibility(GONE);
                    }
                    // Pay paths pass false because they send EVENT_GO_PAY themselves. Close and
                    // back pass true.
                    if (notPay && null != mIEventListener) {
                        mIEventListener.callEvent(EVENT_CANCEL);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(mHideAnimation);
        }

    }

    /**
     * Back closes the topmost layer first: the card list, then the fee explanation, then the order
     * panel with a cancel. The key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((mLlSwitchCard != null) && (mLlSwitchCard.getVisibility() == View.VISIBLE)) {
                hideLeftToRightView(mLlSwitchCard);
            } else if (mSignFeeExplainView != null && mSignFeeExplainView.getVisibility() == View.VISIBLE) {
                hideLeftToRightView(mSignFeeExplainView);
            } else {
                hideOrderCheck(true, mLlOrderCheck);
            }
            // Returning true even when only a side panel was closed keeps the back press from
            // reaching the host.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * This is the host's callback; it receives one of the EVENT_ codes defined above.
     */
    public interface IEventListener {
        void callEvent(int event);
    }
}
