/*
 * Collects a vehicle plate number and plate color for a card cancellation or exchange, then looks
 * up the matching cards and opens CancelSelectCardListActivity with them. analyseTransData resets
 * CancelCardPrefs and copies the intent extras into it; setupView then uses vanNumber and the
 * service mode to set up the plate field, the color selector and the confirm button. On confirm,
 * mode four queries the card list directly, while other modes first query fast-open info and pass
 * its result into the card-list query. The card-list callbacks choose the next screen, a dialog or
 * a toast, and onDestroy cancels the three tasks kept in fields.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.ResponseCallback;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.ktx.BottomSelectorKt;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.FastOpenEnterBean;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.cancelcard.helper.CancelSupportChannel;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.module.cancelcard.task.QueryCancelCardByVanTask;
import com.solnorix.etc.module.cancelcard.task.QueryFastOpenCardTask;
import com.solnorix.etc.module.cancelcard.task.QueryVanNumberTask;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.H5EntryHelper;
import com.solnorix.etc.module.debitcard.utiltool.EnBillPlateColorEnum;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.DialogUtils;
import com.solnorix.etc.widget.ChoosePlateNumberActivity;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class CancelPlateInputActivity extends BaseActivity {
    private TextView plateText;
    private TextView plateColorText;
    /**
     * Stays null until the bottom selector returns a color; the confirm handler reads its
     * serverParam only after the color label is checked as non-empty.
     */
    private EnBillPlateColorEnum plateColor;
    /**
     * Reused by every showConfirmDialog call and set to null in onDestroy.
     */
    private HcbDialog dialog;

    /**
     * Read from the "vanNo" extra; when non-empty, setupView shows it and locks the plate field.
     */
    private String vanNumber;
    /**
     * Copied from the service mode in CancelCardPrefs once the intent extras have been applied.
     */
    private int cancelType;

    private QueryCancelCardByVanTask queryCardListTask;
    private QueryFastOpenCardTask queryFastOpenTask;
    /**
     * Preselected position for the next bottom color selector; starts at 0 and follows the user's
     * last pick.
     */
    private int plateColorIndex = 0;

    /**
     * Kept so onDestroy can cancel the plate lookup started in initPlateTask.
     */
    private QueryVanNumberTask plateTask;

    @Override
    protected int getTitleResourceId() {
        // Modes one/nine and three share one title, mode four has its own, and every other mode
        // falls back to the old-card title.
        if (ServiceModeChecker.isModeOneOrNine() || ServiceModeChecker.isModeThree()) {
            return R.string.title_cancel_info_plate;
        } else if (ServiceModeChecker.isModeFour()) {
            return R.string.title_fill_in_switch_info;
        } else {
            return R.string.title_change_cancel_old_card;
        }
    }

    @Override
    protected void analyseTransData(Intent intent) {
        // Receiver info, loan state and fromModel are reset before the extras are read, so values
        // left by an earlier flow do not carry into this one.
        CancelCardPrefs.getInstance().setReceiverInfo("", "", "");
        CancelCardPrefs.getInstance().clearLoanState();
        CancelCardPrefs.getInstance().setFromModel(-1);
        if (intent != null) {
            // Every extra arrives as a string; the numeric ones are parsed below, each inside its
            // own try block.
            String reasonIdStr = intent.getStringExtra("reasonId");
            String reasonName = intent.getStringExtra("reasonName");
            String newCardType = intent.getStringExtra("newCardType");
            String phone = intent.getStringExtra("phone");
            vanNumber = intent.getStringExtra("vanNo");//车牌号
            String serviceTypeStr = intent.getStringExtra("serviceType");
            String fromModelStr = intent.getStringExtra("fromModel");
            String exchangeReason = intent.getStringExtra("exchangeReason");
            // A blank reasonId is skipped, and a non-numeric one is only logged, so the stored
            // reason stays as it was; an empty reasonName is stored as null.
            if (StringUtils.isNotBlank(reasonIdStr)) {
                try {
                    int reasonId = Integer.parseInt(reasonIdStr);
                    CancelCardPrefs.getInstance().setReasonInfo(reasonId, TextUtils.isEmpty(reasonName) ? null : reasonName);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Change-card info is stored only when both the new card type and the phone are
            // non-blank.
            if (StringUtils.isNotBlank(newCardType) && StringUtils.isNotBlank(phone)) {
                CancelCardPrefs.getInstance().setChangeCardInfo(phone, newCardType);
            }
            // A parse failure leaves the previously stored service mode in place, and that value
            // then becomes cancelType at the end of this method.
            if (StringUtils.isNotBlank(serviceTypeStr)) {
                try {
                    int serviceType = Integer.parseInt(serviceTypeStr);
                    CancelCardPrefs.getInstance().setServiceMode(serviceType);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // A blank fromModel stores -1 again; a non-numeric one also ends up as -1 because of
            // the reset at the top.
            if (StringUtils.isNotBlank(fromModelStr)) {
                try {
                    int fromModel = Integer.parseInt(fromModelStr);
                    CancelCardPrefs.getInstance().setFromModel(fromModel);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                CancelCardPrefs.getInstance().setFromModel(-1);
            }
            if (StringUtils.isNotBlank(exchangeReason)) {
                CancelCardPrefs.getInstance().setReasonDesc(TextUtils.isEmpty(exchangeReason) ? null : exchangeReason);
            }
        }
        // Read after the extras are applied, so it holds the intent's serviceType when one was
        // parsed and the earlier prefs value otherwise.
        cancelType = CancelCardPrefs.getInstance().getServiceMode();
    }


    @Override
    protected void setupView() {
        super.setupView();
        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());
        dialog = new HcbDialog();
        plateText = findViewById(R.id.tv_cancel_plate);
        plateColorText = findViewById(R.id.tv_cancel_plate_color);
        // The cancellation guide link is hidden in mode four and shown in all other modes.
        findViewById(R.id.tv_see_need).setVisibility(ServiceModeChecker.isModeFour() ? View.GONE : View.VISIBLE);
        // Without a plate from the intent, tapping the field opens the picker preloaded with the
        // current text; with one, the field is fixed to that plate.
        if (TextUtils.isEmpty(vanNumber)) {
            plateText.setClickable(true);
            plateText.setEnabled(true);
            plateText.setOnClickListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View v) {
                    openPlateNumberPicker(plateText.getText()
                            .toString());
                }
            });
        } else {
            plateText.setText(vanNumber);
            plateText.setClickable(false);
            plateText.setEnabled(false);
        }

        // The lookup's success callback writes the returned plate into plateText, and it is
        // started whether or not vanNumber was supplied.
        initPlateTask();

        findViewById(com.lorvonix.lib.advert.view.R.id.btn_ok).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // Checks run in order: empty plate, empty color label, then plate length for the
                // chosen color; only the first failure is toasted.
                String plateNumber = plateText.getText()
                        .toString();
                if (TextUtils.isEmpty(plateNumber)) {
                    showToast(R.string.please_input_plate_number);
                    return;
                }
                if (TextUtils.isEmpty(plateColorText.getText().toString())) {
                    showToast(R.string.please_choose_plate_color);
                    return;
                }
                if (isPlateLengthInvalid(plateNumber, plateColor)) {
                    showToast(R.string.toast_plate_length_incorrect);
                } else {
                    MbTrackHelper.trackTap(getPageAlias(),"input_no_next");
                    String plateColorStr = plateColor.serverParam;
                    // Mode four skips the fast-open query and passes a null enterBean, so an empty
                    // result or an error there never falls back to the list screen.
                    if (ServiceModeChecker.isModeFour()) {
                        queryCancelCardList(plateNumber, null);
                    } else {
                        requestFastOpenEnter(plateNumber, plateColorStr);
                    }
                }
            }
        });

        plateColorText.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // The callback stores the chosen color and its index; the index becomes the
                // preselected entry the next time the selector opens.
                BottomSelectorKt.showBottomPlateSelector(mActivity, plateColorIndex, new Function2<EnBillPlateColorEnum, Integer, Unit>() {
                    @Override
                    public Unit invoke(EnBillPlateColorEnum color, Integer index) {
                        plateColor = color;
                        plateColorText.setText(plateColor.color);
                        // 保存index，作为下次picker的预选值
                        plateColorIndex = index;
                        return null;
                    }
                });
            }
        });

        findViewById(R.id.tv_see_need).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                MbTrackHelper.trackTap(getPageAlias(),"view_cancel_introduce");
                // The guide URL comes from config with an empty default, and nothing opens when it
                // is blank.
                String url = ConfigManager.getString("etc_cancel_card_guide_url", "");
                if (StringUtils.isNotBlank(url)) {
                    EtcRouter2.openWebUrl(url);
                }
            }
        });
    }

    private void initPlateTask() {
        CancelPlateInputActivity that = this;
        plateTask = CancelCardHelper.queryVanNumber(this, new ResponseCallback<String>() {
            @Override
            public void onSucceed(String plate) {
                that.setPlateText(plate);
            }
        });
    }

    private void setPlateText(String plate) {
        DialogUtils.setTextOrEmpty(plate,plateText);

    }

    /**
     * Returns false when the plate is empty or no color is chosen; otherwise, with a plateLength
     * of 7, a 7-character plate passes and an 8-character plate is rejected.
     */
    private boolean isPlateLengthInvalid(String plateNumber, EnBillPlateColorEnum plateColor) {
        return StringUtils.isNotEmpty(plateNumber) && plateColor != null
                && plateNumber.length() != plateColor.plateLength;
    }

    /**
     * max_length caps picker input at 8 characters; request code 0xa6 is matched in
     * onActivityResult to read the chosen plate back.
     */
    private void openPlateNumberPicker(String plateNum) {
        Intent intent = new Intent(this, ChoosePlateNumberActivity.class);
        intent.putExtra("plate_number_extra", plateNum);
        intent.putExtra("max_length", 8);
        startActivityForResult(intent, 0xa6);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_cancel_plate_input;
    }

    private void requestFastOpenEnter(final String plateNumber, final String plateColor) {

        // The flow goes on to the card-list query only from this success callback, passing the
        // cast FastOpenEnterBean along.
        queryFastOpenTask = CancelCardHelper.queryFastOpenCards(mActivity, plateNumber, plateColor, new ResponseCallback() {
            @Override
            public void onSucceed(Object o) {
                onFastOpenReceived((FastOpenEnterBean) o);
            }

            public void onFastOpenReceived(final FastOpenEnterBean enterBean) {
                // Skips the follow-up query when the activity is gone or finishing, so no new
                // screen is started after the user has left.
                if (null != CancelPlateInputActivity.this.mActivity
                        && !CancelPlateInputActivity.this.mActivity.isFinishing()) {
                    queryCancelCardList(plateNumber, enterBean);
                }
            }
        });
    }

    /**
     * The request carries the plate and the supported-channel string, and adds the stored service
     * mode as "type" only in mode four.
     */
    private void queryCancelCardList(final String plateNumber, final FastOpenEnterBean enterBean) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("vanNumber", plateNumber);
        String cancelChannelStr = CancelSupportChannel.genSupportIndexStr();
        params.put("cancelChannel", cancelChannelStr);
        if (ServiceModeChecker.isModeFour()) {
            params.put("type", CancelCardPrefs.getInstance().getServiceMode());
        }

        queryCardListTask = new QueryCancelCardByVanTask(this) {
            @Override
            protected void onSucceed(List<CancelCardInfo> o) {
                onCardListReceived(o);
            }

            protected void onCardListReceived(List<CancelCardInfo> cardInfos) {
                // The base success handling runs before the activity check, so it happens even
                // when the activity is finishing.
                super.onSucceed(cardInfos);
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                // A non-empty list opens the list screen with enterBean; an empty list still opens
                // it with a null list when fast-open info exists; otherwise the user gets a
                // no-info toast.
                if (!CollectionUtils.isEmpty(cardInfos)) {
                    CancelSelectCardListActivity.start(mActivity, cardInfos, enterBean);
                } else if (enterBean != null) {
                    CancelSelectCardListActivity.start(mActivity, null, enterBean);
                } else {
                    CancelPlateInputActivity.this.showToast(R.string.cancel_has_no_open_info);
                }
            }

            @Override
            protected void onError(TaskResult.Status status) {
                super.onError(status);
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                // A fast-open result takes priority over any error and still opens the list
                // screen; only without one are the two known codes mapped to dialogs and any other
                // error shown as a toast.
                if (enterBean != null) {
                    CancelSelectCardListActivity.start(mActivity, null, enterBean);
                } else if (errorCode.getCode()
                        .equals("20010210")) {
                    showConfirmDialog(R.string.title_no_query_etc_card,
                            R.string.tips_no_query_etc_card,
                            R.string.label_see_cancel_desc, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reuses the guide link's click handler, which opens the configured
                            // URL only when it is non-blank.
                            CancelPlateInputActivity.this.findViewById(R.id.tv_see_need).performClick();
                        }
                    });
                } else if (errorCode.getCode()
                        .equals("20010211")) {
                    showConfirmDialog(R.string.title_already_cancel, R.string.tips_already_cancel,
                            R.string.now_open_card,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    H5EntryHelper.openOnlineHome();
                                }
                            });
                } else {
                    CancelPlateInputActivity.this.showToast(errorCode.getMessage());
                }
            }

            @Override
            protected boolean isShowToast() {
                // Returns false, so the messages for this query are the ones chosen in onError
                // above.
                return false;
            }
        };
        queryCardListTask.execute(new RequestParams(params));
    }

    private void showConfirmDialog(int title,
                                   int message,
                                   int positive,
                                   DialogInterface.OnClickListener l) {
        // The dialog cannot be cancelled by the user and offers only a positive button, whose
        // listener decides where the flow goes next.
        dialog.setCancelable(false);
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, l)
                .show(mActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data from the 0xa6 picker request replaces the plate text.
        if (requestCode == 0xa6 && resultCode == RESULT_OK && data != null) {
            String plateNum = data.getStringExtra("plate_number_extra");
            plateText.setText(plateNum);
        }
    }

    @Override
    public String getPageAlias() {
        return "aftersale_input_car_no";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each pending task is cancelled and its reference dropped, so none of them is kept once
        // the activity is destroyed.
        dialog = null;
        if (queryCardListTask != null) {
            queryCardListTask.cancelCurTask();
            queryCardListTask = null;
        }
        if (queryFastOpenTask != null) {
            queryFastOpenTask.cancelCurTask();
            queryFastOpenTask = null;
        }

        if(plateTask != null){
            plateTask.cancelCurTask();
            plateTask = null;
        }
    }
}
