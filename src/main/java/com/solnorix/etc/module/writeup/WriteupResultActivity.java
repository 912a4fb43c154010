/*
 * Shows the outcome of a writeup: the success or failure layout is chosen from the result_str
 * extra, and on success the cached UserCard fills in owner name, balance, formatted plate and ETC
 * number. init reads the intent and the card cached under "UserCard" before setupView binds views
 * and calls showResult, which parses plate and ETC number into fields that the done buttons later
 * use to open the consume record. The cached card is removed when the activity is destroyed.
 */
package com.solnorix.etc.module.writeup;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.elvelin.gz.hcb.UserCard;
import com.synevik.util.SimpleUtils;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.writeup.bean.ReFundBean;
import com.solnorix.etc.utils.CardInfoWrapper;
import com.solnorix.etc.utils.CardOwnerInfo;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.phantom.plugin.etc.R;

import java.util.Locale;

/**
 * 圈存完成结果页面
 *
 */

public class WriteupResultActivity extends BaseActivity {
    private TextView resultText;
    private RelativeLayout failLayout;
    private Button failContactButton;
    private Button failDoneButton;

    /**
     * 圈存结果，true 为成功，false 为失败
     */
    private boolean resultSuccess;
    private ReFundBean refundBean;

    private LinearLayout successLayout;
    private TextView userNameText;
    private TextView balanceText;
    private TextView etcNoText;
    private Button successDoneButton;
    private TextView vehicleNoText;
    private UserCard userCard;
    private String vehicleNo;
    private String etcNo;

    private ImageView resultIcon;


    @Override
    protected int getTitleResourceId() {
        return R.string.title_pass_writeup;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_writeup_result;
    }

    @Override
    protected void init() {
        super.init();
        if (null != getIntent()) {
            refundBean = (ReFundBean) getIntent().getSerializableExtra("writeup_bean");
            // A missing extra defaults to failure, so the fail layout shows unless the sender
            // explicitly passed true.
            resultSuccess = getIntent().getBooleanExtra("result_str", false);
        }
        // The card comes from CacheStore rather than the intent; if nothing was cached it stays
        // null and showResult stops after toggling the layouts.
        userCard = (UserCard) CacheStore.get("UserCard");
    }

    @Override
    protected void setupView() {
        super.setupView();
        resultIcon = (ImageView) findViewById(R.id.iv_writeup_result);
        resultText = (TextView) findViewById(R.id.tv_writeup_result);
        failLayout = (RelativeLayout) findViewById(R.id.rl_writeup_result_fail);
        failContactButton = (Button) findViewById(R.id.btn_writeup_fail_contact);
        failDoneButton = (Button) findViewById(R.id.btn_writeup_fail_done);

        successLayout = (LinearLayout) findViewById(R.id.ll_writeup_result_success);
        balanceText = (TextView) findViewById(R.id.tv_balance_info);
        vehicleNoText = (TextView) findViewById(R.id.tv_vehicle_no_info);
        userNameText = (TextView) findViewById(R.id.tv_user_name_info);
        etcNoText = (TextView) findViewById(R.id.tv_etc_no_info);
        successDoneButton = (Button) findViewById(R.id.btn_writeup_success_done);

        showResult(userCard, refundBean, resultSuccess);
    }

    private void showResult(UserCard userCard, ReFundBean reFundBean, boolean resultSuccess) {
        // Layouts are toggled before the null check so the correct one is visible even without a
        // card, though icon, text and details then stay as laid out.
        successLayout.setVisibility(resultSuccess ? View.VISIBLE : View.GONE);
        failLayout.setVisibility(!resultSuccess ? View.VISIBLE : View.GONE);

        if (userCard == null) {
            return;
        }
        //先解析好车牌和etc卡号
        try {
            // Plate and ETC number are parsed for both outcomes because goToConsumeRecord needs
            // them from either done button; the ETC number is the hex form of the net number bytes
            // followed by the card number. A parse failure is only logged and leaves both fields
            // null.
            CardInfoWrapper infoWrapper = new CardInfoWrapper(userCard.getF0015());
            vehicleNo = infoWrapper.getLicenseNo();
            etcNo = SimpleUtils.bytes2hex(infoWrapper.getNetNo()) + infoWrapper.getCardNo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultSuccess) {
            resultIcon.setImageResource(R.drawable.icon_success_small);
            resultText.setText(R.string.tips_writeup_success);
            // All four labels are filled inside this one try, so an exception in any step stops
            // the labels after it from being set.
            try {
                String userName = new CardOwnerInfo(userCard.getF0016()).getOwnerName();
                // The balance is held in cents, divided by 100.0 and shown with two decimals, so
                // 12345 becomes "123.45"; the decimal separator follows the device locale.
                String balance = String.format(Locale.getDefault(), "%.2f", this.userCard.getBalance() / 100.0);
                String vehicleNo = WriteupNavigator.formatVehicleNo(this.vehicleNo);
                if (!TextUtils.isEmpty(balance)) {
                    balanceText.setText(getString(R.string.label_writeup_money, balance));
                }
                if (!TextUtils.isEmpty(vehicleNo)) {
                    vehicleNoText.setText(vehicleNo);
                }
                if (!TextUtils.isEmpty(userName)) {
                    userNameText.setText(userName);
                }
                if (!TextUtils.isEmpty(etcNo)) {
                    etcNoText.setText(getString(R.string.label_confirm_etc_no, etcNo));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            resultIcon.setImageResource(R.drawable.icon_fail_small);
            resultText.setText(R.string.tips_writeup_fail);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        failContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EtcHelper.contactCustomerService(mActivity);
            }
        });
        failDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToConsumeRecord();
            }
        });
        successDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToConsumeRecord();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the cached card here means a later screen will not find this card in the cache.
        CacheStore.remove("UserCard");
    }

    private void goToConsumeRecord() {
        // Both the ETC number and the plate must have been parsed; otherwise either done button
        // just closes this screen instead of opening the consume record.
        if (!TextUtils.isEmpty(etcNo) && !TextUtils.isEmpty(vehicleNo)) {
            WriteupNavigator.openConsumeRecord(mActivity, etcNo, vehicleNo);
        } else {
            finish();
        }
    }
}
