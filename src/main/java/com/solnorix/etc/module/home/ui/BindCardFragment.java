/*
 * Shows a card-binding screen with two modes: typing a 20-character card number for a chosen
 * plate, or handing off to a device-binding activity. The presenter is built with this fragment as
 * its BindCardView; initDataLazy asks it for the tab type, banner image and tip text, and the view
 * methods switchBindCardType, loadBindCardImg and setBindCardTipText apply such results to views.
 * Those methods and the click handlers use the view fields that setupView assigns before it
 * registers listeners. Each click passes a double-click guard and a login check, then is
 * dispatched by view id. The input path validates both fields and shows a confirmation dialog,
 * whose confirm button alone asks the presenter to bind; the plate itself comes back from a picker
 * activity through onActivityResult.
 */
package com.solnorix.etc.module.home.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.common.wiget.FlatButton;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.home.prepaid.HomeTabPresenter;
import com.solnorix.etc.module.home.ui.view.BindCardView;
import com.solnorix.etc.mvp.BaseLazyMvpFragment;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.KeyboardUtils;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.etc.utils.image.core.ImageOptions;
import com.solnorix.etc.widget.ChoosePlateNumberActivity;
import com.solnorix.etc.widget.EtcHomeTitleBar;
import com.solnorix.etc.widget.NoDeltaScrollView;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.display.DensityUtils;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

/**
 * <p>
 * 绑卡fragment
 */
public class BindCardFragment extends BaseLazyMvpFragment<HomeTabPresenter> implements View.OnClickListener, BindCardView, NoDeltaScrollView.OnScrollChangedListener {
    /**
     * Passed as the redirect target to LoginUtils.checkLoginWithRedirect in onClick.
     */
    private static final String ETC_HOME_ROUTER = "wlqq://activity/etc_service?_module_=etc";
    /**
     * Matched in onActivityResult to pick out the plate picker's result from any other request.
     */
    private static final int REQUEST_CODE_CHOOSE_PLATE_NUMBER = 50000;
    /**
     * ConfigManager key for the recharge guide URL; with the empty default, tapping the guide link
     * does nothing.
     */
    private static final String ONLINE_CONFIG_RECHARGE_GUIDE = "etc_bind_recharge_guide_h5";
    private EtcHomeTitleBar mEtcHomeTitleBar;
    private LinearLayout mLlRadioInputBind;
    private View mVRadioInputBindLine;
    private LinearLayout mLlRadioDeviceBind;
    private View mVRadioDeviceBindLine;

    private LinearLayout mLlInputBindCard;
    private TextView mTvPlateNo;
    private EditText mEtEtcCard;
    private TextView mTvSupportCardType;
    private TextView mTvInputBindCard;
    private LinearLayout mLlDeviceBindCard;
    private TextView mTvDeviceBindCard;
    private ImageView mIvBindCardActivity;
    private NoDeltaScrollView mNoDeltaScrollView;
    private TextView mTvInputLabel;
    private TextView mTvDeviceLabel;
    private TextView mTvSupportCardType2;
    private TextView mTvRechargeGuide;

    /**
     * Built lazily on the first non-empty image URL and then reused for later loads.
     */
    private ImageOptions mDisplayImageOptions;

    @Override
    protected void onVisible() {
        super.onVisible();
        Analytics.getInstance().trackEvent("etc_data", "etcPrActivity2x_bindingcard_page");

    }

    @Override
    protected void initDataLazy() {
        getPresenter().applyBindCardTabType();
        getPresenter().loadBindCardImage();
        getPresenter().loadBindCardTipText();
    }

    @Override
    protected HomeTabPresenter createPresenter() {
        return new HomeTabPresenter(this);
    }

    @Override
    protected void setupView(View contentView) {
        super.setupView(contentView);
        mEtcHomeTitleBar = (EtcHomeTitleBar) contentView.findViewById(R.id.v_title_bar);

        // Gives the title bar a 100 dp head area, whose position onScrollChanged later moves with
        // the scroll offset.
        mEtcHomeTitleBar.setHeadViewHeight(DensityUtils.dp2px(getAct(), 100));
        mEtcHomeTitleBar.setRightBtnText(AppContext.getContext().getString(R.string.contact_customer_service));
        mEtcHomeTitleBar.setRightBtnVisibility(View.VISIBLE);
        mEtcHomeTitleBar.setTitleText(AppContext.getContext().getString(R.string.title_bind_card));

        mNoDeltaScrollView = (NoDeltaScrollView) contentView.findViewById(R.id.sl_root);

        mIvBindCardActivity = (ImageView) contentView.findViewById(R.id.iv_bind_card_activity);

        mLlRadioInputBind = (LinearLayout) contentView.findViewById(R.id.ll_radio_input_bind);
        mVRadioInputBindLine = contentView.findViewById(R.id.v_radio_input_bind_line);
        mLlRadioDeviceBind = (LinearLayout) contentView.findViewById(R.id.ll_radio_device_bind);
        mVRadioDeviceBindLine = contentView.findViewById(R.id.v_radio_device_bind_line);


        mLlInputBindCard = (LinearLayout) contentView.findViewById(R.id.ll_input_bind_card);
        mTvPlateNo = (TextView) contentView.findViewById(R.id.tv_plate_no);
        mEtEtcCard = (EditText) contentView.findViewById(R.id.et_etc_card);
        mTvSupportCardType = (TextView) contentView.findViewById(R.id.tv_support_card_type);
        mTvSupportCardType2 = (TextView) contentView.findViewById(R.id.tv_support_card_type2);
        mTvInputBindCard = (TextView) contentView.findViewById(R.id.tv_input_bind_card);

        mLlDeviceBindCard = (LinearLayout) contentView.findViewById(R.id.ll_device_bind_card);
        mTvDeviceBindCard = (TextView) contentView.findViewById(R.id.tv_device_bind_card);
        mTvInputLabel = (TextView) contentView.findViewById(R.id.tv_input_label);
        mTvDeviceLabel = (TextView) contentView.findViewById(R.id.tv_device_label);
        mTvRechargeGuide = (TextView) contentView.findViewById(R.id.tv_recharge_guide);

        // Runs after every view field is assigned, because registerListener dereferences those
        // fields.
        registerListener(contentView);


    }

    /**
     * Title bar buttons use PreventOverFastClickListener; the remaining clickable views all share
     * onClick, which tells them apart by id.
     */
    private void registerListener(View contentView) {
        mEtcHomeTitleBar.setRightBtnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                Analytics.getInstance().trackEvent("etc_data", "etcPrActivity2x_click_bindingcard_page_customer_service");
                EtcHelper.contactCustomerService(getAct());
            }
        });
        mEtcHomeTitleBar.setLeftBtnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // The left title button finishes all activities tracked by ActivityStack, not only
                // the current one.
                ActivityStack.getInstance().finishAll();
            }
        });

        mNoDeltaScrollView.setOnScrollChangedListener(this);
        mTvDeviceBindCard.setOnClickListener(this);
        mTvInputBindCard.setOnClickListener(this);
        mTvPlateNo.setOnClickListener(this);

        mLlRadioDeviceBind.setOnClickListener(this);
        mLlRadioInputBind.setOnClickListener(this);

        mTvRechargeGuide.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (FlatButton.isFastDoubleClick()) return;
        if (!LoginUtils.checkLoginWithRedirect(ETC_HOME_ROUTER)) return;


        switch (v.getId()) {
            case R.id.tv_recharge_guide:
                // The URL is read from ConfigManager on each tap, so a value set later takes
                // effect without reopening the screen.
                String guideUrl = ConfigManager.getString(ONLINE_CONFIG_RECHARGE_GUIDE, "");
                if (!TextUtils.isEmpty(guideUrl)) {
                    EtcRouter2.openUrlInCurrent(guideUrl);
                }
                break;
            case R.id.tv_plate_no:
                // The current plate text is passed so the picker can start from it.
                choosePlateNumber(mTvPlateNo.getText().toString().trim());
                break;
            case R.id.tv_input_bind_card:
                Analytics.getInstance().trackEvent("etc_data", "etcPrActivity2x_click_CardNumber");
                goBindCardByInput();
                break;
            case R.id.tv_device_bind_card:
                Analytics.getInstance().trackEvent("etc_data", "etcPrActivity2x_click_Bluetooth");
                goBindCard();
                break;
            case R.id.ll_radio_input_bind:
                Analytics.getInstance().trackEvent("etc_data", "etcPrActivity2x_click_choose_card_no_bind");
                // Type 1 shows the card-number panel; switchBindCardType treats any non-zero value
                // the same way.
                switchBindCardType(1);
                break;
            case R.id.ll_radio_device_bind:
                Analytics.getInstance().trackEvent("etc_data", "etcPrActivity2x_click_choose_device_bind");
                // Type 0 selects the device-binding panel.
                switchBindCardType(0);
                break;
        }

    }

    /**
     * Checks plate presence, then card presence, then card length, showing a toast for the first
     * failure and stopping; for example, a 19-character card number fails only the length check.
     * Only input passing all three reaches the confirmation dialog.
     */
    private void goBindCardByInput() {
        String plateNumber = mTvPlateNo.getText().toString().trim();
        String etcCard = mEtEtcCard.getText().toString().trim();

        if (TextUtils.isEmpty(plateNumber)) {
            ToastManager.getInstance().show(R.string.toast_plate_no_null_tip);
            return;
        }
        if (TextUtils.isEmpty(etcCard)) {
            ToastManager.getInstance().show(R.string.toast_card_no_null_tip);
            return;
        }
        // Length is the only format check: exactly 20 characters after trimming, with the
        // characters themselves unchecked.
        if (etcCard.length() != 20) {
            ToastManager.getInstance().show(R.string.toast_etc_card_error);
            return;
        }

        showBindCardConfirmDialog(etcCard, plateNumber);


    }

    private void goBindCard() {
        // The NFC flag comes from the host activity, so the host must be a BaseActivity or the
        // cast throws a ClassCastException.
        Intent intent = EtcHelper.buildObuIntentWithChoice(getAct(), 0, ((BaseActivity) getAct()).isSupportNFC());
        // setAction replaces whatever action the intent builder may have set.
        intent.setAction("bindCardToSuccessH5");
        startActivity(intent);
    }


    private void choosePlateNumber(String plateNumberDefault) {
        // The picker gets the current plate as default and a maximum length of 8, and returns its
        // choice under the same "plate_number_extra" key.
        Intent intent = new Intent(getAct(), ChoosePlateNumberActivity.class);
        intent.putExtra("plate_number_extra", plateNumberDefault);
        intent.putExtra("max_length", 8);


        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PLATE_NUMBER);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result with data updates the plate, so a cancelled picker keeps
        // the old text; if the extra itself is missing, the field is cleared.
        if (requestCode == REQUEST_CODE_CHOOSE_PLATE_NUMBER && resultCode == Activity.RESULT_OK && data != null) {
            String plateNo = data.getStringExtra("plate_number_extra");
            mTvPlateNo.setText(plateNo);
        }
    }

    @Override
    public int getContentViewLayout() {
        return R.layout.fragment_bind_card;
    }

    @Override
    public void onScrollChanged(int l, int scrollY, int oldl, int oldScrollY) {
        mEtcHomeTitleBar.setHeadViewYDistance(scrollY);
    }

    @Override
    public void switchBindCardType(int type) {
        if (type == 0) {
            KeyboardUtils.hideKeyboard(getAct());
            mLlDeviceBindCard.setVisibility(View.VISIBLE);
            mVRadioDeviceBindLine.setVisibility(View.VISIBLE);
            mLlInputBindCard.setVisibility(View.GONE);
            mVRadioInputBindLine.setVisibility(View.INVISIBLE);

            mTvDeviceLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTvInputLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            mLlDeviceBindCard.setVisibility(View.GONE);
            mVRadioDeviceBindLine.setVisibility(View.INVISIBLE);
            mLlInputBindCard.setVisibility(View.VISIBLE);
            mVRadioInputBindLine.setVisibility(View.VISIBLE);

            mTvDeviceLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTvInputLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    public void loadBindCardImg(String imgUrl) {
        // An empty URL leaves the current image as it is.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        if (mDisplayImageOptions == null) {
            mDisplayImageOptions = ImageLoaderHelper.placeholderOptions(R.drawable.bg_bind_card);
        }

        ImageLoaderHelper.displayWithOptions(imgUrl, mIvBindCardActivity, mDisplayImageOptions);
    }

    @Override
    public void setBindCardTipText(String tip) {
        // The same tip text goes into both support-type labels.
        mTvSupportCardType.setText(tip);
        mTvSupportCardType2.setText(tip);
    }

    @Override
    public String getPageAlias() {
        return "etc_bind";
    }

    public void showBindCardConfirmDialog(final String cardNo, final String plateNo) {
        // The dialog shows the plate and the card number grouped by CommonUtils.formatWithSpaces.
        // The negative button has no listener, and only the positive button triggers binding.
        final HcbDialog hcbDialog = new HcbDialog();
        View view = View.inflate(getAct(), R.layout.v_bind_card_dialog, null);
        TextView tvDialogPlateNo = (TextView) view.findViewById(R.id.tv_dialog_plate_no);
        TextView tvDialogCardNo = (TextView) view.findViewById(R.id.tv_dialog_card_no);
        tvDialogPlateNo.setText(plateNo);
        tvDialogCardNo.setText(CommonUtils.formatWithSpaces(cardNo));
        hcbDialog
                .setTitle(R.string.dialog_title_bind_card)
                .setView(view)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        // Returning false leaves every key event, Back included, to the dialog's
                        // default handling.
                        return false;
                    }
                })
                .setNegativeButton(R.string.btn_back_update, null)
                .setPositiveButton(R.string.btn_confirm_bind_card, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Sends the trimmed card number without the display spacing, together with
                        // the plate.
                        getPresenter().bindCard(cardNo, plateNo);
                    }
                })
                .show((FragmentActivity) getAct());

    }

}
