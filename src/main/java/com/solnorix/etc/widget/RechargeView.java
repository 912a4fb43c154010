/*
 * Inflates a recharge panel made of a grid of preset amounts ending in a custom-input tile, a text
 * field for a typed amount, an optional agreement line with clickable links, and a list of failed
 * recharge orders. When built from XML, it fills the grid from cached coupon data or from a string
 * array, then requests fresh coupon data and rebuilds the grid when the reply arrives. Picking a
 * preset amount or tapping submit stores the amount in mAmount, validates it and calls the host's
 * submit listener; 1.5 seconds later the selection and input are reset. Failed orders load only
 * when the host calls getEtcCardOrder, and they are shown only if they belong to the currently
 * bound card.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.google.gson.reflect.TypeToken;
import com.solnorix.analytics.Analytics;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.CouponInfoTask;
import com.solnorix.etc.model.SignAgreementHelper;
import com.solnorix.etc.model.entities.RechargeCouponInfo;
import com.solnorix.etc.model.entities.RechargeCoupons;
import com.solnorix.etc.model.entities.RechargeFailedOrder;
import com.solnorix.etc.model.entities.SignInfo;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.phantom.plugin.etc.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Call setSummitLister and setWriteOrderLister before the user can tap, because clicks only
 * forward to those listeners if they are set at that moment.
 */
public class RechargeView extends LinearLayout {

    private Context mContext;


    protected TextView mTvSummit;


    
    private EditText mEtMoney;
    private HomeAmountAdapter mAmountAdapter;
    private ListView mOrderList;
    private HomeOrderAdapter mOrderAdapter;
    private GridView mAmountGrid;
    /**
     * Created with the default constructor, so it posts to the looper of the thread that builds
     * the view; the delayed clear and scroll tasks run there.
     */
    private Handler mHandler = new Handler();

    private View.OnClickListener mSummitLister;
    private View.OnClickListener mWriteOrderLister;
    private TextView mTvCouponTip;
    private TextView mTvNoCouponTip;
    /**
     * Key shared by saveCacheCoupon and getCacheCouponInfo for the persisted coupon data.
     */
    private static final String USER_COUPON_INFO = "userCouponInfo";
    private LinearLayout mLlOrder;
    private LinearLayout mLlAmount;

    /**
     * Amount of the last submitted or selected recharge; clearAmountData empties the input field
     * but leaves this value, so getAmount still returns it afterwards.
     */
    private String mAmount;
    private LinearLayout mLlInput;
    private TextView mTvAgreementTip;
    public RollingListening mRollingListening;
    private LinearLayout mLlAgreement;
    private TextView mTvSignIcon;

    /**
     * Only stores the context and does not call initialize, so the layout is not inflated and
     * every view field stays null.
     */
    public RechargeView(Context context) {
        super(context);
        mContext = context;
    }

    public RechargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    public void setRollingListening(final RollingListening rollingListening) {
        mRollingListening = rollingListening;
    }

    public interface RollingListening {
        void rollingToBottom();
    }

    /**
     * The height spec is replaced by AT_MOST with a very large size, so this layout and its list
     * and grid are measured at full content height instead of being clipped by the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size inside the bits of a MeasureSpec that are not used by the mode:
        // Integer.MAX_VALUE >> 2 is 536870911.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Inflates the layout, looks up and wires the views, shows coupon amounts right away and
     * starts the coupon request. The order adapter is set up last.
     */
    private void initialize() {
        this.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated without attaching and then added with explicit MATCH_PARENT/WRAP_CONTENT
        // params, so the root's XML size is not used.
        View contentView = inflater.inflate(R.layout.home_recharge_view, this, false);

        if (contentView != null) {
            addView(contentView, layoutParams);

            mLlOrder = (LinearLayout) findViewById(R.id.ll_order);
            mLlAmount = (LinearLayout) findViewById(R.id.ll_amount);
            mOrderList = (ListView) findViewById(R.id.lv_order_list);
            mAmountGrid = (GridView) findViewById(R.id.gv_amount_grid);
            if (mAmountGrid != null) {
                mAmountAdapter = new HomeAmountAdapter(mContext, new ArrayList<RechargeCoupons>());
                mAmountGrid.setAdapter(mAmountAdapter);
            }

            mTvCouponTip = (TextView) findViewById(R.id.tv_coupon_tip);
            mTvNoCouponTip = (TextView) findViewById(R.id.tv_no_coupon_tip);
            mEtMoney = (EditText) findViewById(R.id.et_money);



            mTvSummit = (TextView) findViewById(R.id.tv_summit);

            mLlAgreement = (LinearLayout) findViewById(R.id.ll_agreement);
            mTvSignIcon = (TextView) findViewById(R.id.tv_sign_icon);

            if (mTvSignIcon != null) {
                // Each tap flips the global agreed flag in SignAgreementHelper and switches the
                // check icon to match.
                mTvSignIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SignAgreementHelper.isAgreed()) {
                            mTvSignIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_sel_normal));
                            SignAgreementHelper.setAgreed(false);
                        } else {
                            mTvSignIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_sel_sel_g));
                            SignAgreementHelper.setAgreed(true);
                        }

                    }
                });
            }
            mTvAgreementTip = (TextView) findViewById(R.id.tv_agreement_tip);
            mLlInput = (LinearLayout) findViewById(R.id.ll_input);


            if (mTvSummit != null) {
                mTvSummit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickSubmitButton();
                    }
                });
            }


            if (mEtMoney != null) {
                mEtMoney.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackerDataReport.reportClickedData("etc_home_click_input");
                    }
                });
            }

            // Cached coupons are shown first so the grid is not empty while getCouponsInfo runs.
            // The cached list already has the input tile, because it is saved after the tile is
            // appended.
            if (mLlAmount != null) {
                mLlAmount.setVisibility(VISIBLE);
                RechargeCouponInfo cacheCouponInfo = getCacheCouponInfo();
                if (cacheCouponInfo != null) {
                    setCouponInfo(cacheCouponInfo.titleMsg);
                    initAmountAdapter(cacheCouponInfo.list);
                } else {
                    initAmountAdapter(initDefaultCouponsInfo());
                }
            }

            getCouponsInfo();
            initOrder();
        }

    }

    /**
     * Flow for a typed amount: read, validate, notify the host, then schedule the reset. Nothing
     * happens if validation fails or no submit listener is set.
     */
    void clickSubmitButton() {
        mAmount = mEtMoney.getText().toString();
        boolean valid = EtcHelper.validateChargeAmount(mContext, mAmount);
        if (valid && mSummitLister != null) {
            // The listener gets a null View, so it must read the amount through getAmount rather
            // than from its argument.
            mSummitLister.onClick(null);
            // Reset runs 1500 ms later, after the listener has run synchronously above.
            clearAmountData();
            Analytics.getInstance().trackEvent("etc_data",
                    "charge_amount_generate_way",
                    "charge_amount_from_input",
                    mAmount);
        }
    }

    /**
     * Does nothing unless the tip TextView exists. True builds the link text and shows the
     * agreement row; false hides the row.
     */
    public void showAgreementText(boolean signAgreement) {
        if (mTvAgreementTip != null) {
            if (signAgreement) {
                setAgreementText();
                if (mLlAgreement != null) {
                    mLlAgreement.setVisibility(VISIBLE);
                }
            } else {
                if (mLlAgreement != null) {
                    mLlAgreement.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Builds "prefix + name" or "prefix + name + joiner + name" for each agreement whose status is
     * "0", and makes each name a green link to its URL. The hard-coded offsets assume
     * R.string.agree_sign is 4 characters long and R.string.and is 1 character long.
     */
    private void setAgreementText() {
        try {
            SignInfo info = SignAgreementHelper.getSignInfo();
            if (info != null) {
                SpannableString signAgreementStr = null;
                // Both agreements pending. For example, with a 6-character ETC name and a
                // 5-character prepaid name, the links cover [4,10) and [11,16).
                if ("0".equals(info.etcBusinessStatus) && "0".equals(info.prepaidStatus)) {
                    String etcAndPrepaidText = mContext.getResources().getString(R.string.agree_sign)
                            + info.etcBusinessName + mContext.getResources().getString(R.string.and)
                            + info.prepaidName;
                    int etcBusinessEnd = 4 + info.etcBusinessName.length();
                    int prepaidStart = etcBusinessEnd + 1;
                    int prepaidEnd = prepaidStart + info.prepaidName.length();
                    signAgreementStr = new SpannableString(etcAndPrepaidText);
                    signAgreementStr.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url = SignAgreementHelper.getEtcBusinessUrl();
                            if (!TextUtils.isEmpty(url)) {
                                EtcRouter2.openWebUrl(url);
                            }
                        }

                        // Not calling super keeps the default link color and underline off; the
                        // ForegroundColorSpan below supplies the color instead.
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, 4, etcBusinessEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    signAgreementStr.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url = SignAgreementHelper.getPrepaidUrl();
                            if (!TextUtils.isEmpty(url)) {
                                EtcRouter2.openWebUrl(url);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, prepaidStart, prepaidEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    signAgreementStr.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color.color_32c9a5)), 4, etcBusinessEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    signAgreementStr.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color.color_32c9a5)), prepaidStart, prepaidEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if ("0".equals(info.etcBusinessStatus)) {
                    String etcText = mContext.getResources().getString(R.string.agree_sign)
                            + info.etcBusinessName;
                    int etcBusinessEnd = 4 + info.etcBusinessName.length();
                    signAgreementStr = new SpannableString(etcText);
                    signAgreementStr.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url = SignAgreementHelper.getEtcBusinessUrl();
                            if (!TextUtils.isEmpty(url)) {
                                EtcRouter2.openWebUrl(url);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, 4, etcBusinessEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    signAgreementStr.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color.color_32c9a5)), 4, etcBusinessEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if ("0".equals(info.prepaidStatus)) {
                    String prepaidText = mContext.getResources().getString(R.string.agree_sign)
                            + info.prepaidName;
                    // Only the prepaid agreement is pending; its link starts at offset 4.
                    int prepaidEnd = 4 + info.prepaidName.length();
                    signAgreementStr = new SpannableString(prepaidText);
                    signAgreementStr.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url = SignAgreementHelper.getPrepaidUrl();
                            if (!TextUtils.isEmpty(url)) {
                                EtcRouter2.openWebUrl(url);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, 4, prepaidEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    signAgreementStr.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color.color_32c9a5)), 4, prepaidEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // If neither status is "0", signAgreementStr stays null and the tip keeps its
                // previous text.
                if (mTvAgreementTip != null && signAgreementStr != null) {
                    mTvAgreementTip.setText(signAgreementStr);
                    // Without LinkMovementMethod, the ClickableSpans would be drawn but taps would
                    // not reach them.
                    mTvAgreementTip.setMovementMethod(LinkMovementMethod.getInstance());
                }

            }
        } catch (Exception e) {
            // Runtime failures here, such as a null name or offsets past the end of the text, are
            // only logged, and the tip is left unchanged.
            e.printStackTrace();
        }

    }

    /**
     * Makes the list and the grid non-focusable so they do not take focus.
     */
    public void disableFocus() {
        if (mOrderList != null) {
            mOrderList.setFocusable(false);
        }
        if (mAmountGrid != null) {
            mAmountGrid.setFocusable(false);
        }
    }


    public void setSummitLister(final OnClickListener listener) {
        mSummitLister = listener;
    }

    public void setWriteOrderLister(final OnClickListener lister) {
        mWriteOrderLister = lister;
    }


    public String getAmount() {
        return mAmount;
    }

    /**
     * After 1.5 s, clears the grid selection and empties the input field on the handler's thread.
     * Exceptions are only logged.
     */
    public void clearAmountData() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mAmountAdapter.cancelSelect();
                    mEtMoney.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);

    }

    /**
     * Fallback amounts come from R.array.amount. For example, {"50","100"} gives three items: 50,
     * 100 and the input tile.
     */
    private List<RechargeCoupons> initDefaultCouponsInfo() {
        List<RechargeCoupons> coupons = new ArrayList<>();
        String[] strings = getResources().getStringArray(R.array.amount);
        for (String str : strings) {
            RechargeCoupons coupon = new RechargeCoupons();
            try {
                // The entry is added only after parsing succeeds, so an entry that is not an
                // integer is skipped rather than added half-filled.
                coupon.rechargeAmount = Integer.parseInt(str);
                coupon.rechargeAmountStr = str;
                coupon.realAmount = str;
                coupon.realAmountStr = str;
                coupons.add(coupon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Marker item for custom entry: input=true with amount -10. The grid click handler checks
        // the input flag to open the text field instead of submitting.
        RechargeCoupons inputCoupon = new RechargeCoupons();
        inputCoupon.realAmount = "-10";
        inputCoupon.rechargeAmount = -10;
        inputCoupon.input = true;
        coupons.add(inputCoupon);
        return coupons;
    }

    /**
     * Asks the host to scroll to the bottom 100 ms later, after the current click handling has
     * returned.
     */
    public void rollingBottom() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRollingListening != null) {
                        mRollingListening.rollingToBottom();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Replaces the grid data and installs a new click listener on each call. It runs for cached
     * data, for defaults and again for each network result.
     */
    private void initAmountAdapter(List<RechargeCoupons> couponList) {
        mLlAmount.setVisibility(VISIBLE);
        if (mAmountAdapter == null) {
            mAmountAdapter = new HomeAmountAdapter(mContext, new ArrayList<RechargeCoupons>());
            mAmountGrid.setAdapter(mAmountAdapter);
        }
        mAmountAdapter.update(couponList);
        // Handles a tap on a grid tile: the input tile toggles the text field, and any other tile
        // submits its amount directly.
        mAmountAdapter.setAmountClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAmountAdapter != null) {
                    RechargeCoupons couponSelectInfo = mAmountAdapter.getSelectItemInfo();
                    if (couponSelectInfo != null) {
                        if (couponSelectInfo.input) {
                            if (mLlInput != null) {
                                Analytics.getInstance().trackEvent(
                                        "etc_data",
                                        "charge_open_input_edit",
                                        "charge_show_input_edit_clicked_time",
                                        1);
                                // A second tap on the input tile hides the field and also drops
                                // the selection and the typed text, so no stale amount remains.
                                if (mLlInput.getVisibility() == View.GONE) {
                                    mLlInput.setVisibility(VISIBLE);
                                } else {
                                    mLlInput.setVisibility(GONE);
                                    mAmountAdapter.cancelSelect();
                                    mEtMoney.setText("");
                                }
                                rollingBottom();
                            }
                        } else {
                            // Choosing a preset hides the custom field, because the preset amount
                            // wins.
                            if (mLlInput != null) {
                                mLlInput.setVisibility(GONE);
                            }
                            Analytics.getInstance().trackEvent(
                                    "etc_data",
                                    "charge_amount_generate_way",
                                    "charge_amount_from_select",
                                    1);
                            Analytics.getInstance().trackEvent(
                                    "etc_data",
                                    "charge_choose_amount_distribution",
                                    "charge_choose_amount_clicked_time",
                                    couponSelectInfo.rechargeAmountStr);
                            // 选择金额执行充值
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("click_amount_type", couponSelectInfo.type);
                            params.put("etckey", "click_amount_type");
                            params.put("amount", couponSelectInfo.rechargeAmountStr);
                            Analytics.getInstance().trackEvent(
                                    "etc_data",
                                    "label_click_amount", params);
                            try {
                                // The tile's amount string becomes mAmount and follows the same
                                // validate, notify and reset path as clickSubmitButton, without
                                // the input-source event.
                                mAmount = couponSelectInfo.rechargeAmountStr;
                                boolean valid = EtcHelper.validateChargeAmount(mContext, mAmount);
                                if (valid && mSummitLister != null) {
                                    mSummitLister.onClick(null);
                                    clearAmountData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Static, so it is shared by every RechargeView in the process and kept after a view is
     * recreated. It is an in-memory layer in front of CacheStore.
     */
    private static RechargeCouponInfo sCouponInfo;

    /**
     * Updates the memory copy first, so even if the CacheStore write fails, later views in this
     * process still see the new data.
     */
    private void saveCacheCoupon(RechargeCouponInfo list) {
        sCouponInfo = list;

        try {
            CacheStore.put(USER_COUPON_INFO, sCouponInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads CacheStore only while the static copy is null. A failed read is logged and returns
     * null, which leads initialize to use the default amounts.
     */
    private RechargeCouponInfo getCacheCouponInfo() {
        if (sCouponInfo == null) {
            try {
                sCouponInfo = (RechargeCouponInfo) CacheStore.get(USER_COUPON_INFO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sCouponInfo;
    }

    /**
     * Sends an empty parameter map. A non-empty result replaces the grid and tip; an empty result
     * or either error callback falls back to the default amounts.
     */
    public void getCouponsInfo() {
        HashMap<String, Object> param = new HashMap<>();

        new CouponInfoTask(null) {
            @Override
            protected void onSucceed(RechargeCouponInfo couponList) {
                super.onSucceed(couponList);
                // An empty or missing list does not call setCouponInfo, so the coupon tip from the
                // cached data stays on screen.
                if (couponList != null && couponList.list != null && couponList.list.size() != 0) {
                    mLlAmount.setVisibility(VISIBLE);
                    RechargeCoupons customCoupon = new RechargeCoupons();
                    customCoupon.realAmount = "-10";
                    customCoupon.rechargeAmount = -10;
                    customCoupon.input = true;
                    // The input tile is appended before caching, so cached lists already end with
                    // it.
                    couponList.list.add(customCoupon);
                    saveCacheCoupon(couponList);
                    setCouponInfo(couponList.titleMsg);
                    initAmountAdapter(couponList.list);
                } else {
                    initAmountAdapter(initDefaultCouponsInfo());
                }
            }

            @Override
            protected void onError(TaskResult.Status errorStatus) {
                super.onError(errorStatus);
                initAmountAdapter(initDefaultCouponsInfo());
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                initAmountAdapter(initDefaultCouponsInfo());
            }
        }.execute(new RequestParams(param));
    }

    /**
     * A non-empty message shows the coupon tip and hides the no-coupon tip. Null or empty does the
     * reverse.
     */
    private void setCouponInfo(String couponMsg) {
        if (!TextUtils.isEmpty(couponMsg)) {
            if (mTvNoCouponTip != null) {
                mTvNoCouponTip.setVisibility(GONE);
            }
            if (mTvCouponTip != null) {
                mTvCouponTip.setVisibility(VISIBLE);
                mTvCouponTip.setText(couponMsg);
            }
        } else {
            if (mTvNoCouponTip != null) {
                mTvNoCouponTip.setVisibility(VISIBLE);
            }
            if (mTvCouponTip != null) {
                mTvCouponTip.setVisibility(GONE);
            }
        }
    }

    /**
     * The adapter is created even if the ListView is missing, so getEtcCardOrder and clearOrder
     * can still call it.
     */
    private void initOrder() {
        mOrderAdapter = new HomeOrderAdapter(mContext, new ArrayList<RechargeFailedOrder>());
        if (mOrderList != null) {
            // Looks up mWriteOrderLister at click time, so a listener set after initialize still
            // receives the clicks.
            mOrderAdapter.setWriteListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWriteOrderLister != null) {
                        mWriteOrderLister.onClick(v);
                    }
                }
            });
            mOrderList.setAdapter(mOrderAdapter);
        }
    }

    /**
     * Fetches failed orders for the given card from a secured endpoint, without a progress dialog.
     */
    public void getEtcCardOrder(String cardId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("etcCard", cardId);
        new HttpTask<List<RechargeFailedOrder>>(null) {
            @Override
            public Type getResultType() {
                // The TypeToken gives the request the full generic type List<RechargeFailedOrder>
                // for parsing the reply.
                return new TypeToken<List<RechargeFailedOrder>>() {
                }.getType();
            }

            @Override
            protected void onSucceed(List<RechargeFailedOrder> failedOrderList) {
                super.onSucceed(failedOrderList);
                if (mOrderAdapter != null) {
                    // Cleared first so orders from an earlier request never remain alongside new
                    // results.
                    mOrderAdapter.clear();
                }
                if (failedOrderList != null && failedOrderList.size() > 0) {
                    // 存在未结订单，展示
                    mLlOrder.setVisibility(VISIBLE);
                    if (mOrderAdapter != null) {
                        String bindCard = "";
                        String etcCardId = "";

                        if (BindCardStore.hasBindCard()) {
                            bindCard = BindCardStore.getCurrentCard().cardNo;
                        }

                        // Only the first order's card is compared with the bound card. For
                        // example, bound "A1" and first order "B2" hide the section; with no bound
                        // card, the empty string never matches.
                        if(failedOrderList.get(0) != null){
                            etcCardId = failedOrderList.get(0).etcCard;
                        }
                        if (!TextUtils.isEmpty(bindCard) && bindCard.equals(etcCardId)) {
                            mOrderAdapter.addItems(failedOrderList);
                            mOrderAdapter.notifyDataSetChanged();
                        } else {
                            mLlOrder.setVisibility(GONE);
                        }

                    }
                } else {
                    // 无未结订单
                    mLlOrder.setVisibility(GONE);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                mLlOrder.setVisibility(GONE);
            }


            @Override
            public String getRemoteServiceAPIUrl() {
                return "/mobile/recharge-failed-orders";
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }


            @Override
            public boolean isSecuredAction() {
                return true;
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Empties the adapter and hides the order section, as getEtcCardOrder does when nothing
     * matches.
     */
    public void clearOrder() {
        if (mOrderAdapter != null) {
            mOrderAdapter.clear();
        }
        mLlOrder.setVisibility(GONE);
    }
}
