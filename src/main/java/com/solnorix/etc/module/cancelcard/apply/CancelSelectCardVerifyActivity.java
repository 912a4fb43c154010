/*
 * Shows one card passed in the intent, asks the user to state the card's status with radio
 * buttons, and on confirm either goes straight to the cancel page or requests an SMS code.
 * checkedType records the choice: 1 for have card, 0 for no card and 2 for second-hand car. It
 * stays -2 until a confirm finds one checked, and proceedToVerify and onCheckClicked pass it on.
 * focusCodeInput enforces a choice only in service mode two and in mode one-or-nine.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.helper.CancelCardDialogs;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelFlagChecker;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.widget.EtcChannelEnum;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
public class CancelSelectCardVerifyActivity extends BaseCancelActivity {

    /**
     * These views are bound in setupView; registerListeners assumes the radio buttons are already
     * set.
     */
    ImageView cardIcon;
    TextView cardNameView;
    TextView cardTypeView;
    TextView cardNoView;
    RadioButton haveCardRadio;
    RadioButton noCardRadio;
    RadioButton secondHandRadio; // 二手车
    TextView secondCarTipsView;

    /**
     * -2 means no status has been recorded yet. It is updated only on confirm, not when a radio is
     * tapped.
     */
    private int checkedType = -2;

    @Override
    protected int getTitleResourceId() {
        return R.string.title_change_cancel_old_card;
    }

    @Override
    protected void analyseTransData(Intent intent) {
        // Reads from getIntent() rather than the argument. A missing extra leaves cardInfo as it
        // was.
        intent = getIntent();
        if (intent != null) {
            cardInfo = (CancelCardInfo) intent.getSerializableExtra("cancel_card_query_info");
        }
    }

    @Override
    protected void setupView() {
        super.setupView();
        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());

        smsCodeView = (CancelSmsCodeView) findViewById(R.id.cancel_sms_view);
        View cardArrow = findViewById(R.id.iv_card_arrow);
        cardArrow.setVisibility(View.GONE);

        cardIcon = (ImageView) findViewById(R.id.image_channel_icon);
        cardNameView = (TextView) findViewById(R.id.tv_card_name);
        cardTypeView = (TextView) findViewById(R.id.tv_card_type);
        cardNoView = (TextView) findViewById(R.id.tv_card_no);
        haveCardRadio = (RadioButton) findViewById(R.id.rb_have_card);
        noCardRadio = (RadioButton) findViewById(R.id.rb_no_card);
        secondHandRadio = (RadioButton) findViewById(R.id.rb_second_hand_car);
        secondCarTipsView = (TextView) findViewById(R.id.tv_second_car_tips);

        if (cardInfo != null) {
            // isModeOne on the card's type chooses the personal-card label; every other type gets
            // the enterprise-card label.
            if (CancelCardHelper.isModeOne(cardInfo.type)) {
                cardTypeView.setText("个人卡");
            } else {
                cardTypeView.setText("企业卡");
            }

            String cardNo = cardInfo.cardNo;
            // The first four characters choose the channel icon, so the number must have at least
            // four characters.
            cardIcon.setImageResource(EtcChannelEnum.getListIconByNetNo(cardNo.substring(0, 4)));
            // Falls back to a "unknown card" text when the name is empty.
            cardNameView.setText(fetchPayOrder(cardInfo.cardName));
            cardNoView.setText(CommonUtils.maskIdCard(cardNo));

            // 该卡片不支持二手车选项
            if (CancelCardDialogs.isGuangXiOrGuangDongCard(cardNo)) {
                secondHandRadio.setEnabled(false);
                secondCarTipsView.setVisibility(View.VISIBLE);
            }
        }

        // 按服务模式决定是否展示二手车选项
        secondHandRadio.setVisibility(ServiceModeChecker.isModeOne() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        // The radio listeners only track taps; the choice is read from the buttons on confirm.
        haveCardRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MbTrackHelper.trackTap(getPageAlias(), "etc_cancel_card3_hold");
                }
            }
        });

        noCardRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MbTrackHelper.trackTap(getPageAlias(), "etc_cancel_card3_lose");
                }
            }
        });

        secondHandRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MbTrackHelper.trackTap(getPageAlias(), "etc_cancel_card3_used_car");
                }
            }
        });

        // The confirm button's id comes from another library's R class, so the layout must use
        // that id.
        findViewById(com.lorvonix.lib.advert.view.R.id.btn_ok).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                MbTrackHelper.trackTap(getPageAlias(), "etc_cancel_card3_confirm");

                if (cardInfo == null) {
                    showToast(R.string.cancel_select_card);
                    return;
                }

                if (checkCode(cardInfo.cardNo)) {
                    showToast(R.string.sutong_can_not_cancel_refund);
                    return;
                }
                // focusCodeInput validates the choice; outside modes two and one-or-nine it passes
                // with nothing checked, and checkedType keeps its previous value.
                if (focusCodeInput()) {
                    if (haveCardRadio.isChecked()) {
                        checkedType = 1;
                    } else if (noCardRadio.isChecked()) {
                        checkedType = 0;
                    } else if (secondHandRadio.isChecked()) {
                        checkedType = 2;
                    }
                    // A second-hand choice, or the legacy flag, skips the SMS step and goes to
                    // proceedToVerify.
                    if (secondHandRadio.isChecked() || CancelFlagChecker.isLegacyFlagEnabled()) {
                        // 二手车直接上页提交即可 无需输入验证码
                        proceedToVerify();
                    } else {
                        requestSms(cardInfo.phone);
                    }
                }
            }
        });
    }


    /**
     * Mode two needs have or no card, and a lone second-hand choice is rejected there. Mode
     * one-or-nine accepts any of the three. Other modes always return true.
     */
    private boolean focusCodeInput() {
        if (ServiceModeChecker.isServiceModeTwo()) {
            if (!haveCardRadio.isChecked() && !noCardRadio.isChecked()) {
                showToast(R.string.label_confirm_cancel_card_status);
                return false;
            }
        } else if (ServiceModeChecker.isModeOneOrNine()) {
            if (!haveCardRadio.isChecked() && !noCardRadio.isChecked() && !secondHandRadio.isChecked()) {
                showToast(R.string.label_confirm_cancel_card_status);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the card name, or the unknown-card text when it is null or empty.
     */
    private String fetchPayOrder(String cardName) {
        if (TextUtils.isEmpty(cardName)) {
            return getString(R.string.unknown_card_tip);
        }

        return cardName;
    }


    /**
     * True only for a 20-character number that starts with the JIANG_SU net number and has "2210"
     * at index 8 to 11.
     */
    public static boolean checkCode(String code) {
        if (StringUtils.isNotEmpty(code) && code.length() == 20
                && code.startsWith(CardHandleClient.EtcChannel.JIANG_SU.getNetNo())) {
            String s = code.substring(8, 12);
            return "2210".equals(s);
        }
        return false;
    }

    @Override
    void proceedToVerify() {
        if (cardInfo == null) {
            showToast(R.string.cancel_select_card);
            return;
        }
        // Validates again because this method is also reached without the confirm button.
        if (focusCodeInput()) {
            if (ServiceModeChecker.isTypeTwentyThree(cardInfo.cardType)) {
                // Type twenty-three opens the cancel page with only a flag; other types pass the
                // card and checkedType.
                CancelNavigator.openCancelPage(mActivity, true);
            } else {
                CancelNavigator.openCancelPage(mActivity, cardInfo, checkedType);
            }
        }
    }

    @Override
    public void onCheckClicked() {
        // Passes the current checkedType, which may still be -2, with an empty source label.
        CancelNavigator.openCancelPage(mActivity, cardInfo, checkedType, "");
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_cancel_select_card_verify;
    }

    @Override
    public String getPageAlias() {
        return "etc_cancel_card3";
    }
}
