/*
 * Shows a guide page before paying an ETC card recharge order, offering a loan-backed payment
 * button and a bank payment button. Card and order details come from BindCardStore, while coupon
 * rows, an ad image and product text come from a GuideResVO passed in the intent under
 * "loan_guide". Either pay button reports its click value with GuidePageClickButtonTask, and
 * however that request ends it moves on to openCouponOrPay, which may fetch user coupons before
 * starting wallet payment through WalletPayHelper. A result with request code 10000 comes back
 * through onActivityResult, which on success closes this page and opens the charge flow.
 * loadGuideData runs at the end of registerListeners, so it relies on setupView having already
 * bound every view field.
 */
package com.solnorix.etc.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.GetUserCouponTask;
import com.solnorix.etc.http.task.GuidePageClickButtonTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.EtcCoupon;
import com.solnorix.etc.model.entities.GuideCouponResVO;
import com.solnorix.etc.model.entities.GuideResVO;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.widget.MeasureImageView;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;
import java.util.List;

public class EtcLoanCampaignActivityNew extends BaseActivity {
    private TextView loanPayView;
    private TextView bankPayView;
    private TextView cardInfoView;
    private TextView cardOwnerView;
    private TextView cardNoView;
    private TextView rechargeAmountView;
    private TextView loanAgreementView;
    private TextView loanSelectView;
    /**
     * Starts true, so the agreement counts as accepted until the user taps loanSelectView. Only
     * the loan pay button checks it; the bank pay button ignores it.
     */
    private boolean agreementChecked = true;
    private LinearLayout loanInfoLayout;
    private LinearLayout couponLayout;
    /**
     * Stays null until loadGuideData reads the intent extra. The click handlers can run with it
     * still null, so each of them checks it before reading any field.
     */
    private GuideResVO guideData;
    private MeasureImageView adImageView;
    private TextView infoOneView;
    private TextView infoTwoView;
    private TextView infoThreeView;
    private LinearLayout adLayout;
    private TextView firstRowTitleView;
    private TextView firstRowCouponLabelOneView;
    private TextView firstRowCouponTitleOneView;
    private FrameLayout firstRowCouponOneLayout;
    private TextView firstRowCouponLabelTwoView;
    private TextView firstRowCouponTitleTwoView;
    private FrameLayout firstRowCouponTwoLayout;
    private RelativeLayout firstRowLayout;
    private TextView secondRowTitleView;
    private TextView secondRowCouponLabelOneView;
    private TextView secondRowCouponTitleOneView;
    private FrameLayout secondRowCouponOneLayout;
    private TextView secondRowCouponLabelTwoView;
    private TextView secondRowCouponTitleTwoView;
    private FrameLayout secondRowCouponTwoLayout;
    private RelativeLayout secondRowLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page-entry event is reported once per onCreate, so a recreated activity reports it
        // again.
        TrackerDataReport.reportClickedData("loan_guide_page_into");
        openViewTrack();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.etc_activity_loan_campaign_new;
    }

    @Override
    protected void setupView() {
        super.setupView();
        loanPayView = (TextView) findViewById(R.id.tv_loan_pay);
        bankPayView = (TextView) findViewById(R.id.tv_money_pay);

        cardInfoView = (TextView) findViewById(R.id.tv_card_info);
        cardOwnerView = (TextView) findViewById(R.id.tv_card_owner);
        cardNoView = (TextView) findViewById(R.id.tv_card_no);
        rechargeAmountView = (TextView) findViewById(R.id.tv_recharge_amount);

        firstRowTitleView = (TextView) findViewById(R.id.tv_first_row_title);
        firstRowCouponLabelOneView = (TextView)findViewById(R.id.tv_first_row_coupon_label_one);
        firstRowCouponTitleOneView = (TextView)findViewById(R.id.tv_first_row_coupon_title_one);
        firstRowCouponOneLayout = (FrameLayout)findViewById(R.id.fl_first_row_coupon_one);
        firstRowCouponLabelTwoView = (TextView)findViewById(R.id.tv_first_row_coupon_label_two);
        firstRowCouponTitleTwoView = (TextView)findViewById(R.id.tv_first_row_coupon_title_two);
        firstRowCouponTwoLayout = (FrameLayout)findViewById(R.id.fl_first_row_coupon_two);
        firstRowLayout = (RelativeLayout) findViewById(R.id.rl_first_row);

        secondRowTitleView = (TextView) findViewById(R.id.tv_second_row_title);
        secondRowCouponLabelOneView = (TextView)findViewById(R.id.tv_second_row_coupon_label_one);
        secondRowCouponTitleOneView = (TextView)findViewById(R.id.tv_second_row_coupon_title_one);
        secondRowCouponOneLayout = (FrameLayout)findViewById(R.id.fl_second_row_coupon_one);
        secondRowCouponLabelTwoView = (TextView)findViewById(R.id.tv_second_row_coupon_label_two);
        secondRowCouponTitleTwoView = (TextView)findViewById(R.id.tv_second_row_coupon_title_two);
        secondRowCouponTwoLayout = (FrameLayout)findViewById(R.id.fl_second_row_coupon_two);
        secondRowLayout = (RelativeLayout) findViewById(R.id.rl_second_row);

        adImageView = (MeasureImageView) findViewById(R.id.img_ad);
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        infoOneView = (TextView) findViewById(R.id.tv_info_one);
        infoTwoView = (TextView) findViewById(R.id.tv_info_two);
        infoThreeView = (TextView) findViewById(R.id.tv_info_three);
        loanInfoLayout = (LinearLayout) findViewById(R.id.ll_loan_info);

        loanAgreementView = (TextView) findViewById(R.id.tv_loan_agreement);
        loanSelectView = (TextView) findViewById(R.id.tv_loan_select);
        couponLayout = (LinearLayout) findViewById(R.id.ll_coupon);

        // Ad image spans the screen width minus the horizontal margins
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams layoutParams = adImageView.getLayoutParams();
        // The width is the screen width minus two dimen_10 margins. For example, a 1080 px wide
        // screen with dimen_10 resolving to 30 px gives 1080 - 60 = 1020 px.
        layoutParams.width = dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.dimen_10) * 2;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adImageView.setLayoutParams(layoutParams);
        adImageView.setMaxWidth(layoutParams.width);
        // The maximum height is capped at the same value as the width, so the ad image's height is
        // bounded by its width.
        adImageView.setMaxHeight(layoutParams.width);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        // Each view is null-checked before a listener is attached, so a layout without that view
        // id skips the listener instead of crashing.
        if (loanPayView != null) {
            loanPayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loan pay path needs the agreement box checked; otherwise the user only
                    // sees a toast, and nothing is tracked or submitted.
                    if (agreementChecked) {
                        TrackerDataReport.reportClickedData("loan_guide_loan_pay");
                        if (guideData != null) {
                            // Without guide data an empty string is submitted, so the click report
                            // and the later payment still go ahead.
                            submitLoanValue(guideData.loanPayClickValue);
                        } else {
                            submitLoanValue("");
                        }
                    } else {
                        ToastManager.getInstance().showToast(mActivity, getResources().getString(R.string.loan_check_agreement_tip));
                    }
                }
            });
        }

        if (bankPayView != null) {
            bankPayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button has no agreement check, so bank payment is allowed even when the
                    // box is unchecked.
                    TrackerDataReport.reportClickedData("loan_guide_bank_pay");
                    if (guideData != null) {
                        submitLoanValue(guideData.payClickValue);
                    } else {
                        submitLoanValue("");
                    }
                }
            });
        }

        if (loanAgreementView != null) {
            loanAgreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing guide or an empty protocol URL makes the tap do nothing, with no
                    // tracking event.
                    if (guideData == null || TextUtils.isEmpty(guideData.contractProtocolUrl)) {
                        return;
                    }
                    TrackerDataReport.reportClickedData("loan_guide_see_agreement");
                    EtcRouter2.openWebUrl(guideData.contractProtocolUrl);
                }
            });
        }

        if (loanSelectView != null) {
            loanSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap flips the state. The event name describes the new state, so
                    // unchecking reports "check_no" and re-checking reports "check_yes", with the
                    // icon swapped to match.
                    if (agreementChecked) {
                        TrackerDataReport.reportClickedData("loan_guide_check_no");
                        loanSelectView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_sel_normal));
                        agreementChecked = false;
                    } else {
                        TrackerDataReport.reportClickedData("loan_guide_check_yes");
                        loanSelectView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_sel_sel));
                        agreementChecked = true;
                    }
                }
            });
        }

        // Card info and guide data are filled here, after the listeners are in place, which is why
        // this method must follow setupView.
        setupCardInfo();

        loadGuideData();
    }

    private void loadGuideData() {
        // When the extra is missing, guideData stays null and only the else branch runs, hiding
        // the whole coupon layout. The HTML pay descriptions then keep their layout text.
        this.guideData = (GuideResVO)getIntent().getSerializableExtra("loan_guide");
        if (guideData != null) {
            if (!TextUtils.isEmpty(guideData.contractProtocolName)) {
                // An empty protocol name leaves the agreement link with its layout text.
                loanAgreementView.setText(guideData.contractProtocolName);
            }

            couponLayout.setVisibility(View.VISIBLE);
            if (loanPayView != null) {
                setHtmlText(loanPayView, guideData.loanPayDesc);
            }
            if (bankPayView != null) {
                setHtmlText(bankPayView, guideData.payDesc);
            }

            // The cash coupon row shows at most the first two list entries; any further entries
            // are ignored. A null or empty list hides the whole first row.
            if (guideData.cashCouponList != null && guideData.cashCouponList.size() > 0) {
                firstRowTitleView.setText(this.guideData.cashCouponName);
                GuideCouponResVO coupon = guideData.cashCouponList.get(0);
                if (coupon != null) {
                    firstRowCouponTitleOneView.setText(coupon.name);
                    // The type label is hidden when typeName is empty, so a coupon can show its
                    // name without a tag.
                    if (TextUtils.isEmpty(coupon.typeName)) {
                        firstRowCouponLabelOneView.setVisibility(View.GONE);
                    } else {
                        firstRowCouponLabelOneView.setVisibility(View.VISIBLE);
                        firstRowCouponLabelOneView.setText(coupon.typeName);
                    }
                } else {
                    // A null first entry hides only the first slot. The row title and a possible
                    // second slot still show.
                    firstRowCouponOneLayout.setVisibility(View.GONE);
                }
                // The second slot is shown only when the list has at least two entries. If that
                // entry is null, the slot stays visible with its layout text.
                if (guideData.cashCouponList.size() > 1) {
                    firstRowCouponTwoLayout.setVisibility(View.VISIBLE);
                    GuideCouponResVO coupon2 = guideData.cashCouponList.get(1);
                    if (coupon2 != null) {
                        firstRowCouponTitleTwoView.setText(coupon2.name);
                        if (TextUtils.isEmpty(coupon2.typeName)) {
                            firstRowCouponLabelTwoView.setVisibility(View.GONE);
                        } else {
                            firstRowCouponLabelTwoView.setVisibility(View.VISIBLE);
                            firstRowCouponLabelTwoView.setText(coupon2.typeName);
                        }
                    }
                } else {
                    firstRowCouponTwoLayout.setVisibility(View.GONE);
                }
            } else {
                firstRowLayout.setVisibility(View.GONE);
            }

            // Same layout rules as the cash row: at most two interest coupons, with the row hidden
            // for a null or empty list.
            if (guideData.interestCouponList != null && guideData.interestCouponList.size() > 0) {
                secondRowTitleView.setText(this.guideData.interestCouponName);
                GuideCouponResVO coupon = guideData.interestCouponList.get(0);
                if (coupon != null) {
                    secondRowCouponTitleOneView.setText(coupon.name);
                    if (TextUtils.isEmpty(coupon.typeName)) {
                        secondRowCouponLabelOneView.setVisibility(View.GONE);
                    } else {
                        secondRowCouponLabelOneView.setVisibility(View.VISIBLE);
                        secondRowCouponLabelOneView.setText(coupon.typeName);
                    }
                } else {
                    secondRowCouponOneLayout.setVisibility(View.GONE);
                }
                if (guideData.interestCouponList.size() > 1) {
                    secondRowCouponTwoLayout.setVisibility(View.VISIBLE);
                    GuideCouponResVO coupon2 = guideData.interestCouponList.get(1);
                    if (coupon2 != null) {
                        secondRowCouponTitleTwoView.setText(coupon2.name);
                        if (TextUtils.isEmpty(coupon2.typeName)) {
                            secondRowCouponLabelTwoView.setVisibility(View.GONE);
                        } else {
                            secondRowCouponLabelTwoView.setVisibility(View.VISIBLE);
                            secondRowCouponLabelTwoView.setText(coupon2.typeName);
                        }
                    }
                } else {
                    secondRowCouponTwoLayout.setVisibility(View.GONE);
                }
            } else {
                secondRowLayout.setVisibility(View.GONE);
            }

            // The ad block is shown only when a benefit image URL is present, and the image is
            // loaded into the view sized in setupView.
            if (TextUtils.isEmpty(guideData.benefitUrl)) {
                adLayout.setVisibility(View.GONE);
            } else {
                adLayout.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayPlain(guideData.benefitUrl, adImageView);
            }
            // showProduct must equal the exact string "true". Null, "TRUE" or any other value
            // hides the product info block.
            if ("true".equals(guideData.showProduct)) {
                loanInfoLayout.setVisibility(View.VISIBLE);
                setHtmlText(infoOneView, guideData.productName);
                setHtmlText(infoTwoView, guideData.costName);
                setHtmlText(infoThreeView, guideData.costAmountDesc);
            } else {
                loanInfoLayout.setVisibility(View.GONE);
            }
        } else {
            couponLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty or null text leaves the view's current text unchanged. A parse failure is printed and
     * also leaves the text as it was, so the page keeps rendering.
     */
    private void setHtmlText(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                view.setText(Html.fromHtml(text));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the chosen button's value to the server, adding outOrderNo only when order info
     * exists, then continues to payment. The value can be an empty string when no guide data was
     * passed.
     */
    private void submitLoanValue(String value) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (BindCardStore.getOrderInfo() != null) {
            params.put("outOrderNo", BindCardStore.getOrderInfo().orderId);
        }
        params.put("value", value);
        // Payment continues whether the click report succeeds or fails
        new GuidePageClickButtonTask(mActivity) {
            @Override
            protected void onSucceed(Void result) {
                super.onSucceed(result);
                // Order info is read again when the task finishes rather than captured earlier. If
                // it is gone by then, the click ends here and no payment starts.
                if (BindCardStore.getOrderInfo() != null) {
                    openCouponOrPay(mActivity, BindCardStore.getOrderInfo().orderId,
                            BindCardStore.getOrderInfo().amount, "1_1",
                            BindCardStore.getOrderInfo().sourceId, "100008", false, null);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                if (BindCardStore.getOrderInfo() != null) {
                    openCouponOrPay(mActivity, BindCardStore.getOrderInfo().orderId,
                            BindCardStore.getOrderInfo().amount, "1_1",
                            BindCardStore.getOrderInfo().sourceId, "100008", false, null);
                }
            }

            // Returns false so that this background report asks its base task for no toast.
            @Override
            protected boolean isShowToast() {
                return false;
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Fills the card and order summary only when a card is bound; otherwise every field keeps its
     * layout text. The amount line also needs order info to be present.
     */
    public void setupCardInfo() {
        if (BindCardStore.hasBindCard()) {
            if (cardNoView != null) {
                // The card line joins a regional tip from getCardTypeTip with the formatted card
                // number, using the card_type_no format string.
                String cardNo = String.format(getString(R.string.card_type_no),
                        getCardTypeTip(BindCardStore.getCurrentCard().cardNo),
                        CommonUtils.formatCardNumber(BindCardStore.getCurrentCard().cardNo));
                cardNoView.setText(cardNo);
            }
            if (cardInfoView != null) {
                cardInfoView.setText(BindCardStore.getCurrentCard().plateNumber);
            }
            if (cardOwnerView != null) {
                cardOwnerView.setText(BindCardStore.getCurrentCard().cardUserName);
            }
            if (rechargeAmountView != null && BindCardStore.getOrderInfo() != null) {
                // The order amount goes into etc_amount_format as stored on the order, with no
                // conversion here.
                String amount = String.format(getString(R.string.etc_amount_format), BindCardStore.getOrderInfo().amount);
                rechargeAmountView.setText(amount);
            }
        }
    }

    /**
     * Matches the card number against each channel's network number prefix in a fixed order, and
     * the first match wins. cardNumber must be non-null, since startsWith is called on it
     * directly.
     */
    private String getCardTypeTip(String cardNumber) {
        if (cardNumber.startsWith(CardHandleClient.EtcChannel.SHAN_XI.getNetNo())) {
            return getResources().getString(R.string.san_qin_card_tip);
        } else if (cardNumber.startsWith(CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo())) {
            return getResources().getString(R.string.qian_tong_card_tip);
        } else if (cardNumber.startsWith(CardHandleClient.EtcChannel.SHAN_DONG.getNetNo())) {
            return getResources().getString(R.string.lu_tong_card_tip);
        } else if (cardNumber.startsWith(CardHandleClient.EtcChannel.GAN_SU.getNetNo())) {
            return getResources().getString(R.string.long_tong_card_tip);
        } else if (cardNumber.startsWith(CardHandleClient.EtcChannel.LIAO_NING.getNetNo())) {
            return getResources().getString(R.string.liao_tong_card_tip);
        } else if (cardNumber.startsWith(CardHandleClient.EtcChannel.SI_CHUAN.getNetNo())) {
            // Both SHAN_DONG and SHAN_DONG_02 map to the same tip string, so cards from either
            // prefix look the same to the user.
            return getResources().getString(R.string.shu_tong_card_tip);
        } else if (cardNumber.startsWith(CardHandleClient.EtcChannel.SHAN_DONG_02.getNetNo())) {
            return getResources().getString(R.string.lu_tong_card_tip);
        } else if (cardNumber.startsWith(CardHandleClient.EtcChannel.GUANG_XI.getNetNo())) {
            return getResources().getString(R.string.guang_xi_card_tip);
        } else if (cardNumber.startsWith(CardHandleClient.EtcChannel.JIANG_SU.getNetNo())) {
            // Jiangsu prefixes are split further: isYunZhengCard picks a separate tip; otherwise
            // the standard Jiangsu tip is used.
            if (CardHandleClient.isYunZhengCard(cardNumber)) {
                return getResources().getString(R.string.yun_zheng_card_tip);
            } else {
                return getResources().getString(R.string.su_tong_card_tip);
            }
        } else {
            // Any prefix not listed falls back to the unknown card tip rather than failing.
            return getResources().getString(R.string.unknown_card_tip);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back event is reported after the base back handling has run.
        TrackerDataReport.reportClickedData("loan_guide_page_back");
    }

    @Override
    protected void barLeftClick() {
        super.barLeftClick();
        // The title bar back button reports its own event, separate from the hardware back key.
        TrackerDataReport.reportClickedData("loan_guide_page_bar_back");
    }

    /**
     * Of the parameters, only orderNo, money and orderSource reach the coupon request and the
     * payment call. Payment is started with mActivity, the activity field, rather than the
     * activity argument.
     */
    private void openCouponOrPay(final Activity activity, final String orderNo, final String money, final String orderType,
                                 final String orderSource, final String businessCode, final boolean isFromRefundActivity,
                                 Bundle paymentResultExtra) {
        // Coupons are fetched only when the remote config enables them; any failure falls back to paying without coupons
        if ("true".equals(ConfigManager.getString("etc_support_coupon", "false"))) {
            // The coupon request carries only the order number and money.
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("orderNo", orderNo);
            params.put("money", money);
            new GetUserCouponTask(activity) {
                @Override
                protected void onSucceed(List<EtcCoupon> result) {
                    super.onSucceed(result);
                    // A non-empty coupon list is passed on to payment. A null or empty result
                    // starts payment with null, the same as having no coupons.
                    if (result != null && result.size() > 0) {
                        WalletPayHelper.startPay(mActivity, orderNo, money, orderSource, "", result);
                    } else {
                        WalletPayHelper.startPay(mActivity, orderNo, money, orderSource, "", null);
                    }
                }

                @Override
                protected void netError() {
                    super.netError();
                    WalletPayHelper.startPay(mActivity, orderNo, money, orderSource, "", null);
                }

                @Override
                protected void onError(TaskResult.Status status) {
                    super.onError(status);
                    WalletPayHelper.startPay(mActivity, orderNo, money, orderSource, "", null);
                }

                @Override
                protected void onError(ErrorCode result) {
                    super.onError(result);
                    WalletPayHelper.startPay(mActivity, orderNo, money, orderSource, "", null);
                }
            }.execute(new RequestParams(params));
        } else {
            // When the config flag is anything other than "true", including the "false" default,
            // payment starts at once with no coupon lookup.
            WalletPayHelper.startPay(mActivity, orderNo, money, orderSource, "", null);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10000 with non-null data is handled. A null data intent skips
        // everything below, including failure tracking.
        if (requestCode == 10000 &&
                data != null) {
            if (BindCardStore.getOrderInfo() != null) {
                // The channel from the result is stored on the order before the result code is
                // checked, so it is updated even when payment fails.
                BindCardStore.getOrderInfo().chanel = data.getStringExtra("channel");
            }
            if (resultCode == RESULT_OK) {
                // A successful charge is tracked with a count of 1 before the page closes.
                Analytics.getInstance().trackEvent("etc_data",
                        "charge_success_rate", "charge_success_time", Integer.valueOf(1));
                // finish() only marks the activity as finishing, so startChargeOrder still runs
                // afterwards and can start the next activity from here.
                closePage();
                startChargeOrder();
            } else {
                TrackerDataReport.reportChargeData("etc_charge_pay_fail");
            }
        }
    }

    /**
     * Opens the charge activity only when the order has a non-empty orderId, then sends an order
     * status change message. Otherwise it shows a short toast and stops.
     */
    private void startChargeOrder() {
        if (BindCardStore.getOrderInfo() != null &&
                !TextUtils.isEmpty(BindCardStore.getOrderInfo().orderId)) {
            startActivity(buildChargeIntent(this));
            UIMessageCenter.getInstance().notifyOrderStatusChangeMsg();
        } else {
            Toast.makeText(mActivity, "\u8ba2\u5355\u53f7\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
        }
    }

    private Intent buildChargeIntent(Context context) {
        // Builds the intent with choice 1 and the NFC support flag inherited from the base
        // activity.
        return EtcHelper.buildObuIntentWithChoice(context, 1, mIsSupportNFC);
    }

    private void closePage() {
        finish();
    }

    @Override
    public String getPageAlias() {
        // Returns a fixed alias that identifies this page.
        return "pv_loan_campaign_new";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.loan_page_title;
    }
}
