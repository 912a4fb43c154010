/*
 * Shows a bottom sheet telling the user a service fee is due, with a summary panel and a sliding
 * explanation panel, and reports the user's choice through IEventListener. A constructor inflates
 * the layout and wires one shared click handler. The caller then sets the listener and optionally
 * the FeeOrderInfo, and calls setFeeInfo, which fills the amounts, resets to the summary panel and
 * slides the sheet up. Paying animates the sheet down and sends EVENT_GO_PAY only when that
 * animation ends, while cancel sends EVENT_CANCEL at once. onBackPressed lets a host route the
 * back key here.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.model.entities.FeeOrderInfo;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 缴费提示View
 */
public class PayFeeTipView extends LinearLayout {
    /**
     * Event codes passed to IEventListener.callEvent: go-pay is sent after the hide animation
     * ends, cancel immediately.
     */
    public static final int EVENT_GO_PAY = 100;
    public static final int EVENT_CANCEL = 102;

    /**
     * Kept to read string resources in initialize and setFeeInfo.
     */
    private Context mContext;

    /**
     * The container that slides up and down; hiding leaves it INVISIBLE rather than GONE, and
     * setVisibility forces it back to VISIBLE.
     */
    private FrameLayout mFlRootAniView;

    private TextView mTvServiceFeeCancel;
    private TextView mTvServiceFeeAmount;
    private TextView mTvServiceFeeExplain;
    private TextView mTvServiceFeeDetail;
    private TextView mTvServiceFeeGoPay;

    private LinearLayout mLlServiceFee;

    private TextView mTvExplainBack;
    private TextView mTvExplainAmount;
    private TextView mTvExplainFreeAmount;
    private TextView mTvExplainRate;
    private TextView mTvExplainTopFeeMark;
    private TextView mTvExplainServiceFee;
    private TextView mTvExplainHowCalculate;
    private TextView mTvExplainFeeMore;
    private TextView mTvExplainFeeGoPay;

    private LinearLayout mLlExplain;
    /**
     * All four animations are loaded once in initialize and reused on every show or hide. Each run
     * of a hide animation gets a fresh listener, which replaces the previous one.
     */
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    private Animation mShowListAnimation;
    private Animation mHideListAnimation;

    private IEventListener mIEventListener;
    private OnClickListener mOnClickListener;
    /**
     * Used only to tag tracking reports; while it is null, setFeeInfo and the detail click skip
     * reporting.
     */
    private FeeOrderInfo mFeeOrderInfo;

    /**
     * This constructor calls initialize() like the XML constructor, so the layout is inflated and
     * the view fields are set before setFeeInfo is used.
     */
    public PayFeeTipView(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public PayFeeTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    public void setFeeOrderInfo(FeeOrderInfo feeOrderInfo) {
        mFeeOrderInfo = feeOrderInfo;
    }

    private void initialize() {
        // Clears any children so the inflated layout is the only child.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inflated with attachToRoot false so addView can apply the MATCH_PARENT params. If
        // inflation yields null, no fields are set and no click handlers are registered.
        View view = inflater.inflate(R.layout.pay_service_fee_tip_view, this, false);
        if (view != null) {
            addView(view, layoutParams);
            mFlRootAniView = (FrameLayout) view.findViewById(R.id.fl_root_ani_view);
            mTvServiceFeeCancel = (TextView) view.findViewById(R.id.tv_service_fee_cancel);
            mTvServiceFeeAmount = (TextView) view.findViewById(R.id.tv_service_fee_amount);
            mTvServiceFeeExplain = (TextView) view.findViewById(R.id.tv_service_fee_explain);
            mTvServiceFeeDetail = (TextView) view.findViewById(R.id.tv_service_fee_detail);
            mTvServiceFeeGoPay = (TextView) view.findViewById(R.id.tv_service_fee_go_pay);
            mLlServiceFee = (LinearLayout) view.findViewById(R.id.ll_service_fee);

            mTvExplainBack = (TextView) view.findViewById(R.id.tv_explain_back);
            mTvExplainAmount = (TextView) view.findViewById(R.id.tv_explain_amount);
            mTvExplainFreeAmount = (TextView) view.findViewById(R.id.tv_explain_free_amount);
            mTvExplainRate = (TextView) view.findViewById(R.id.tv_explain_rate);
            mTvExplainTopFeeMark = (TextView) view.findViewById(R.id.tv_explain_top_fee_mark);
            mTvExplainServiceFee = (TextView) view.findViewById(R.id.tv_explain_service_fee);
            mTvExplainHowCalculate = (TextView) view.findViewById(R.id.tv_explain_how_calculate);

            mTvExplainFeeMore = (TextView) view.findViewById(R.id.tv_explain_fee_more);
            mTvExplainFeeMore = (TextView) view.findViewById(R.id.tv_explain_fee_more);
            if (mTvExplainFeeMore != null) {
                // The more-info text comes from an HTML string resource, so its markup is rendered
                // rather than shown literally.
                mTvExplainFeeMore.setText(Html.fromHtml(mContext.getResources().getString(R.string.service_fee_more)));
            }
            mTvExplainFeeGoPay = (TextView) view.findViewById(R.id.tv_explain_fee_go_pay);
            mLlExplain = (LinearLayout) view.findViewById(R.id.ll_explain);

            mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.home_down_to_up);
            mHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.home_up_to_down);
            mShowListAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_right);
            mHideListAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_to_right);
            // Must come after all the findViewById calls, because it attaches the handler only to
            // views already found.
            registerListener();
        }
    }

    public void setIEventListener(IEventListener listener) {
        mIEventListener = listener;
    }

    /**
     * Amounts arrive as strings, and the same cardOrderCost fills both the summary amount and the
     * explanation's service-fee line. Call this after setIEventListener and setFeeOrderInfo so
     * that events and tracking see them.
     */
    public void setFeeInfo(String readCardOrderCost, String eligibleCardOrderCost, String cardOrderCostRate,
                           String cardOrderCost, boolean taxIsExceed) {
        if (mTvServiceFeeAmount != null) {
            // Each amount goes through EtcHelper.divideFormat2 with divisor 1L, and the result is
            // placed into the money string resource.
            mTvServiceFeeAmount.setText(mContext.getString(R.string.money,
                    EtcHelper.divideFormat2(cardOrderCost, 1L)));
        }
        if (mTvExplainServiceFee != null) {
            mTvExplainServiceFee.setText(mContext.getString(R.string.money,
                    EtcHelper.divideFormat2(cardOrderCost, 1L)));
        }
        if (mTvExplainAmount != null) {
            mTvExplainAmount.setText(mContext.getString(R.string.money,
                    EtcHelper.divideFormat2(readCardOrderCost, 1L)));
        }
        if (mTvExplainFreeAmount != null) {
            mTvExplainFreeAmount.setText(mContext.getString(R.string.money,
                    EtcHelper.divideFormat2(eligibleCardOrderCost, 1L)));
        }
        if (mTvExplainRate != null) {
            // The rate string and the factor "100" are passed to multiplyToPlainString, and the
            // result fills the rate_percent resource.
            mTvExplainRate.setText(mContext.getString(R.string.rate_percent,
                    EtcHelper.multiplyToPlainString(cardOrderCostRate, "100")));
        }
        if (mTvExplainTopFeeMark != null) {
            // The top-fee mark shows only when taxIsExceed is true. Otherwise it is GONE, so it
            // takes no space.
            if (taxIsExceed) {
                mTvExplainTopFeeMark.setVisibility(VISIBLE);
            } else {
                mTvExplainTopFeeMark.setVisibility(GONE);
            }
        }
        // Both explanation texts come from config keys as HTML. Unlike the views above, these two
        // are used without a null check, so the layout must provide them.
        String serviceFeeExplain = ConfigManager.getString("etc_service_fee_explain", "");
        mTvServiceFeeExplain.setText(Html.fromHtml(serviceFeeExplain));
        String serviceFeeCalculate = ConfigManager.getString("etc_service_how_calculate", "");
        mTvExplainHowCalculate.setText(Html.fromHtml(serviceFeeCalculate));
        // The pop-up is tracked only when setFeeOrderInfo was called before this method.
        if (mFeeOrderInfo != null) {
            TrackerDataReport.reportServiceFee("lab_etc_writecard_charges_windows", mFeeOrderInfo.feeUserType());
        }
        // Every call resets to the summary panel, so a sheet last left on the explanation panel
        // reopens on the summary.
        mLlServiceFee.setVisibility(VISIBLE);
        mLlExplain.setVisibility(GONE);
        setVisibility(VISIBLE);
        showViewBottomToTop(mFlRootAniView);
    }

    /**
     * Overridden so that showing the whole view again restores the inner sheet, which
     * hideTopToBottom leaves INVISIBLE. The null check covers calls made before initialize has
     * assigned the field.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mFlRootAniView != null) {
            mFlRootAniView.setVisibility(VISIBLE);
        }
    }

    /**
     * An extra observer for the same clicks: it runs before the built-in handling and does not
     * replace it.
     */
    public void setClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    private void registerListener() {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the outside listener or from a branch is printed and
                // swallowed. If the outside listener throws, the built-in step for that click is
                // skipped.
                try {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                    switch (v.getId()) {
                        case R.id.tv_explain_back:
                            hideLeftToRightView(mLlExplain);
                            break;
                        // Both go-pay buttons slide the whole sheet down and report EVENT_GO_PAY
                        // only when the animation finishes.
                        case R.id.tv_explain_fee_go_pay:
                        case R.id.tv_service_fee_go_pay:
                            hideTopToBottom(mFlRootAniView, EVENT_GO_PAY);
                            break;
                        case R.id.tv_explain_fee_more:
                            // Opens the configured link in the current page only when the config
                            // value is non-empty; otherwise the tap does nothing here.
                            String url = ConfigManager.getString("etc_service_fee_explain_url", "");
                            if (!TextUtils.isEmpty(url)) {
                                EtcRouter2.openUrlInCurrent(url);
                            }
                            break;
                        case R.id.tv_service_fee_cancel:
                            // Cancel is reported at once with no animation, and this view does not
                            // hide itself here.
                            if (mIEventListener != null) {
                                mIEventListener.callEvent(EVENT_CANCEL);
                            }
                            break;
                        case R.id.tv_service_fee_detail:
                            // Reports the detail tap, then slides the explanation panel in over
                            // the summary.
                            if (mFeeOrderInfo != null) {
                                TrackerDataReport.reportServiceFee("lab_etc_writecard_charges_windows_details",
                                        mFeeOrderInfo.feeUserType());
                            }
                            showViewRightToLeft(mLlExplain);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Views the layout lacks stay null and get no handler; the six views wired here match the
        // switch cases above.
        if (mTvExplainBack != null) {
            mTvExplainBack.setOnClickListener(clickListener);
        }
        if (mTvServiceFeeGoPay != null) {
            mTvServiceFeeGoPay.setOnClickListener(clickListener);
        }
        if (mTvExplainFeeGoPay != null) {
            mTvExplainFeeGoPay.setOnClickListener(clickListener);
        }
        if (mTvServiceFeeDetail != null) {
            mTvServiceFeeDetail.setOnClickListener(clickListener);
        }
        if (mTvServiceFeeCancel != null) {
            mTvServiceFeeCancel.setOnClickListener(clickListener);
        }
        if (mTvExplainFeeMore != null) {
            mTvExplainFeeMore.setOnClickListener(clickListener);
        }
    }

    /**
     * Closes the explanation panel if it is showing, otherwise reports EVENT_CANCEL. The panel
     * becomes GONE only at the end of its hide animation, so a second back press during that
     * animation restarts the hide instead of cancelling.
     */
    public void onBackPressed() {
        if (mLlExplain != null && mLlExplain.getVisibility() == VISIBLE) {
            hideLeftToRightView(mLlExplain);
        } else if (mIEventListener != null) {
            mIEventListener.callEvent(EVENT_CANCEL);
        }
    }

    private void showViewRightToLeft(final View view) {
        // Skipped when the panel is already visible, so repeated detail taps do not restart the
        // slide-in.
        if (view.getVisibility() != VISIBLE) {
            view.setVisibility(VISIBLE);
            view.startAnimation(mShowListAnimation);
        }
    }

    private void hideLeftToRightView(final View view) {
        if (view != null) {
            // The panel stays VISIBLE while sliding out and becomes GONE only in onAnimationEnd;
            // the listener captures this call's view.
            mHideListAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(mHideListAnimation);
        }
    }

    private void showViewBottomToTop(final View view) {
        // Made visible before the animation starts so the slide-up is drawn. There is no null
        // check, so the view must exist.
        view.setVisibility(VISIBLE);
        view.startAnimation(mShowAnimation);
    }

    private void hideTopToBottom(final View view, final int event) {
        if (view != null) {
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE keeps the sheet's space in the layout. The captured event code is
                    // delivered only after the sheet is out of sight.
                    view.setVisibility(INVISIBLE);
                    if (mIEventListener != null) {
                        mIEventListener.callEvent(event);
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
     * Receives EVENT_GO_PAY and EVENT_CANCEL; events are dropped while no listener is set.
     */
    public interface IEventListener {
        void callEvent(int event);
    }

}
