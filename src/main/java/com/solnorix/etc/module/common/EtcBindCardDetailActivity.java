/*
 * Shows the details of one bound ETC card and lets the user delete it or make it the default.
 * start() passes the card and its default flag as extras, and setupView binds every view before
 * initData reads them back. initData closes the page if no card arrived, then sets up the delete
 * button and the default controls. It then loads the server detail or shows the non-team panel.
 * The delete and set-default actions each send the card number in a network task and close the
 * page on success. Three panels share the body: llCardDetail, llNotTeamEtc and llNotDetailInfo,
 * and each branch sets all three so at most one is visible.
 */
package com.solnorix.etc.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.http.task.BindCardChooseTask;
import com.solnorix.etc.http.task.ManualUnbindTask;
import com.solnorix.etc.http.task.QueryCardInfoDetailTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardDetailInfo;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.widget.EtcChannelEnum;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.date.DateFormatUtils;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

import java.util.HashMap;
import java.util.Map;

public class EtcBindCardDetailActivity extends BaseActivity {

    private ImageView ivEtcIcon;

    private TextView tvPlateNo;

    private TextView tvDefaultFlag;

    private TextView tvCardNo;

    private LinearLayout llCardDetail;

    private TextView tvContactName;

    private TextView tvContactPhone;

    private TextView tvContactCreditNumber;

    private TextView tvEtcCardType;

    private LinearLayout llCompanyName;

    private TextView tvCompanyName;

    private LinearLayout llCompanyPhone;

    private TextView tvCompanyPhone;

    private TextView tvCreateCardTime;

    private TextView tvUserName;

    private TextView tvCarColor;

    private TextView tvCarType;

    private TextView tvCarBrand;

    private TextView tvCarLoad;

    private TextView tvSetDefault;

    private LinearLayout llNotTeamEtc;

    private TextView tvOpenInvoice;

    private ImageView ivApplyCard;

    private LinearLayout llNotDetailInfo;

    /**
     * Card handed over by start(). It stays null until initData reads the extras, and initData
     * closes the page if it is still null, so every later handler can read cardNo without a check.
     */
    private BindCardInfo cardInfo;

    /**
     * True when the caller marked this card as the current default. It decides whether the default
     * flag or the set-default button is shown.
     */
    private boolean isDefault;

    /**
     * initData needs both extra keys present and reads the card back with getSerializableExtra. If
     * a caller sets only one of them, the page shows an error toast and closes at once.
     */
    public static void start(Context context, BindCardInfo bindCardInfo, boolean isDefault) {
        Intent intent = new Intent(context, EtcBindCardDetailActivity.class);
        intent.putExtra("extra_bind_card_info", bindCardInfo);
        intent.putExtra("extra_is_default", isDefault);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_etc_bind_card_detail;
    }

    @Override
    protected void setupView() {
        super.setupView();
        ivEtcIcon = (ImageView) findViewById(R.id.iv_etc_icon);
        tvPlateNo = (TextView) findViewById(R.id.tv_plate_no);
        tvDefaultFlag = (TextView) findViewById(R.id.tv_default_flag);
        tvCardNo = (TextView) findViewById(R.id.tv_card_no);
        llCardDetail = (LinearLayout) findViewById(R.id.ll_card_detail);
        tvContactName = (TextView) findViewById(R.id.tv_contact_name);
        tvContactPhone = (TextView) findViewById(R.id.tv_contact_phone);
        tvContactCreditNumber = (TextView) findViewById(R.id.tv_contact_credit_number);
        tvEtcCardType = (TextView) findViewById(R.id.tv_etc_card_type);
        llCompanyName = (LinearLayout) findViewById(R.id.ll_company_name);
        tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        llCompanyPhone = (LinearLayout) findViewById(R.id.ll_company_phone);
        tvCompanyPhone = (TextView) findViewById(R.id.tv_company_phone);
        tvCreateCardTime = (TextView) findViewById(R.id.tv_create_card_time);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvCarColor = (TextView) findViewById(R.id.tv_car_color);
        tvCarType = (TextView) findViewById(R.id.tv_car_type);
        tvCarBrand = (TextView) findViewById(R.id.tv_car_brand);
        tvCarLoad = (TextView) findViewById(R.id.tv_car_load);
        tvSetDefault = (TextView) findViewById(R.id.tv_set_default);
        llNotTeamEtc = (LinearLayout) findViewById(R.id.ll_not_team_etc);
        tvOpenInvoice = (TextView) findViewById(R.id.tv_open_invoice);
        ivApplyCard = (ImageView) findViewById(R.id.iv_apply_card);
        llNotDetailInfo = (LinearLayout) findViewById(R.id.ll_not_detail_info);
        // Runs after all the findViewById calls because initData writes into these views right
        // away.
        initData();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_etc_bind_card_detail;
    }

    @Override
    public String getPageAlias() {
        // Also used as the page name when tracking the delete tap in initData.
        return "etc_card_details";
    }

    private void showDeleteDialog() {
        new HcbDialog()
                .setTitle(R.string.title_dialog_del_card)
                .setMessage(R.string.label_message_del_card)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return false;
                    }
                })
                .setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackerDataReport.reportClickedData("etc_delete_card");
                        // Deletion starts only from the positive button. Dismissing the dialog in
                        // any other way sends nothing.
                        deleteCard();
                    }
                })
                .show(this);
    }

    /**
     * Only the success path is overridden here. It broadcasts a bind-card change with argument 0
     * so registered screens can react, then closes this page.
     */
    private void deleteCard() {

        final HashMap<String, Object> param = new HashMap<>();
        param.put("cardNo", cardInfo.cardNo);
        ManualUnbindTask deleteCardTask = new ManualUnbindTask(this) {
            @Override
            protected void onSucceed(Void result) {
                super.onSucceed(result);

                UIMessageCenter.getInstance().notifyBindEtcCardChangeMsg(0);

                // The request is asynchronous, so the page may already be closing when it returns.
                // finish is called only if it is not.
                if (!mActivity.isFinishing()) {
                    mActivity.finish();
                }
            }
        };
        deleteCardTask.execute(new RequestParams(param));
    }


    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras must be present. A missing one leaves cardInfo null, which the check
            // below turns into a toast and finish.
            if (intent.hasExtra("extra_bind_card_info")
                    && intent.hasExtra("extra_is_default")) {
                cardInfo = (BindCardInfo) intent.getSerializableExtra("extra_bind_card_info");
                isDefault = intent.getBooleanExtra("extra_is_default", false);
            }
        }

        // Covers a missing intent, a missing extra and a null serialized value alike. The return
        // stops initData from touching a null card.
        if (cardInfo == null) {
            showToast(getString(R.string.error_unknown_data_error));
            finish();
            return;
        }

        setRightBtnVisibility(View.VISIBLE);
        setRightBtnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                MbTrackHelper.trackTap(getPageAlias(), "delete_card");
                showDeleteDialog();
            }
        });
        setRightBtnText(getString(R.string.delete));

        ivEtcIcon.setImageResource(EtcChannelEnum.getListIconByCardNo(cardInfo.cardNo));
        tvPlateNo.setText(cardInfo.plateNumber);
        tvCardNo.setText(CommonUtils.getCardTip(cardInfo.cardNo, this) + " " + CommonUtils.maskIdCard(cardInfo.cardNo));

        // A default card shows the flag and hides the button. A non-default card gets the
        // set-default button only when supportDeposit is true. For example, non-default with
        // supportDeposit false shows neither.
        if (isDefault) {
            tvSetDefault.setVisibility(View.GONE);
            tvDefaultFlag.setVisibility(View.VISIBLE);
        } else {
            tvDefaultFlag.setVisibility(View.GONE);
            if (cardInfo.supportDeposit) {
                tvSetDefault.setVisibility(View.VISIBLE);
                tvSetDefault.setOnClickListener(new PreventOverFastClickListener() {
                    @Override
                    public void onPerformClick(View v) {
                        setDefaultCard();
                    }
                });
            } else {
                tvSetDefault.setVisibility(View.GONE);
            }
        }

        // supportDeposit also picks the body. Cards that support it fetch their server detail, and
        // the others get the non-team panel at once without a request.
        if (cardInfo.supportDeposit) {
            loadCardDetail();
        } else {
            llCardDetail.setVisibility(View.GONE);
            llNotTeamEtc.setVisibility(View.VISIBLE);
            llNotDetailInfo.setVisibility(View.GONE);
        }

        tvOpenInvoice.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                EtcRouter2.openUrlInCurrent("ymm://etc/invoice-home");
            }
        });

        ivApplyCard.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                H5EntryHelper.openDefaultFillInfo();
            }
        });
    }

    /**
     * The server is updated first, and the local default in BindCardStore changes only after
     * success. A change is broadcast only when the default card number really changed, and the
     * page then closes.
     */
    private void setDefaultCard() {
        Map<String, Object> param = new HashMap<>();
        param.put("cardNo", cardInfo.cardNo);
        BindCardChooseTask setCardTask = new BindCardChooseTask(mActivity) {
            @Override
            protected void onSucceed(Void result) {
                super.onSucceed(result);

                EtcBindCardDetailActivity.this.showToast(R.string.toast_set_default_success);
                // The old default must be read before setDefaultCard overwrites it. Otherwise the
                // comparison below would always see the new card and never broadcast.
                BindCardInfo oldDefaultCard = BindCardStore.getDefaultCard();
                BindCardStore.setDefaultCard(cardInfo);
                // No previous default, or a different card number, means a real change. If the
                // same card is set again, no broadcast is sent.
                if (oldDefaultCard == null || !oldDefaultCard.cardNo.equals(cardInfo.cardNo)) {
                    UIMessageCenter.getInstance().notifyBindEtcCardChangeMsg(0);
                }
                if (!mActivity.isFinishing()) {
                    mActivity.finish();
                }
            }
        };
        setCardTask.execute(new RequestParams(param));
    }


    /**
     * There are three outcomes. Usable data fills llCardDetail, an empty result shows
     * llNotDetailInfo, and an error hides all three panels.
     */
    private void loadCardDetail() {
        Map<String, Object> param = new HashMap<>();
        param.put("cardNo", cardInfo.cardNo);
        QueryCardInfoDetailTask task = new QueryCardInfoDetailTask(this) {
            @Override
            protected void onSucceed(BindCardDetailInfo result) {
                super.onSucceed(result);
                // A result without a card face number counts the same as no result, so a partly
                // filled record never fills the detail panel.
                if (result == null || TextUtils.isEmpty(result.cardFaceNubmer)) {
                    llCardDetail.setVisibility(View.GONE);
                    llNotTeamEtc.setVisibility(View.GONE);
                    llNotDetailInfo.setVisibility(View.VISIBLE);
                } else {
                    llCardDetail.setVisibility(View.VISIBLE);
                    llNotTeamEtc.setVisibility(View.GONE);
                    llNotDetailInfo.setVisibility(View.GONE);
                    tvContactName.setText(result.cardUserName);
                    tvContactPhone.setText(result.phone);
                    tvContactCreditNumber.setText(result.credentialNo);
                    // Only type "1" counts as a company card and shows the company rows. Any other
                    // value, null included, is shown as a personal card with those rows hidden.
                    if ("1".equals(result.type)) {
                        tvEtcCardType.setText(R.string.label_company_card);
                        llCompanyName.setVisibility(View.VISIBLE);
                        llCompanyPhone.setVisibility(View.VISIBLE);
                        tvCompanyName.setText(result.company);
                        tvCompanyPhone.setText(result.companyPhone);
                    } else {
                        tvEtcCardType.setText(R.string.label_person_card);
                        llCompanyName.setVisibility(View.GONE);
                        llCompanyPhone.setVisibility(View.GONE);
                    }

                    // addTime arrives as text. If it is null or not a number, the exception is
                    // logged, the creation time is left blank and the remaining fields are still
                    // filled.
                    try {
                        long addTime = Long.parseLong(result.addTime);
                        tvCreateCardTime.setText(DateFormatUtils.format(addTime, "yyyy-MM-dd HH:mm:ss"));
                    } catch (Exception e) {
                        AppLog.printStackTrace(e);
                    }
                    tvUserName.setText(result.userName);
                    tvCarColor.setText(result.getVanPlateColor());
                    tvCarType.setText(result.getMotorType());
                    tvCarBrand.setText(result.brand);
                    // The unit is appended as text, so a load of 1500 shows as "1500kg".
                    tvCarLoad.setText(result.load + "kg");
                }
            }

            // On failure, neither the detail panel nor either placeholder is shown. Only the
            // header with plate and card number stays.
            @Override
            protected void onError() {
                super.onError();
                llCardDetail.setVisibility(View.GONE);
                llNotTeamEtc.setVisibility(View.GONE);
                llNotDetailInfo.setVisibility(View.GONE);
            }
        };

        task.execute(new RequestParams(param));
    }
}
