/*
 * Second form screen of the card-cancel flow. It takes the shared CancelSubmitInfo from
 * SubmitInfoHolder and decides which sections to show: refund bank details, second-hand-car
 * applicant and attachments, the referrer question and protocol links. It lets the user pick and
 * upload photos, then submits. The code relies on analyseTransData having set submitInfo,
 * cancelType, picList and the attachment beans before setupView reads them. On submit,
 * collectFormData copies the views into submitInfo, validateForm checks submitInfo, and
 * onSubmitClick either verifies a referrer phone first or calls submitCancelApply directly.
 * currentPic links a picture pick to its later upload result, and onDestroy cancels every task
 * still held in a field.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.http.ResultCallback;
import com.solnorix.etc.http.ListResultCallback;
import com.solnorix.etc.http.ResponseCallback;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.http.task.UploadImageTask;
import com.solnorix.etc.model.entities.UploadImageFileResponse;
import com.solnorix.etc.module.cancelcard.bean.CancelProtoItem;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelSuccessBean;
import com.solnorix.etc.module.cancelcard.bean.ChoiceUniversal;
import com.solnorix.etc.module.cancelcard.bean.OpenCardPicBean;
import com.solnorix.etc.module.cancelcard.bean.SelectAddressBean;
import com.solnorix.etc.module.cancelcard.dataupload.CancelUploadFactory;
import com.solnorix.etc.module.cancelcard.dataupload.adapter.UploadPicAdapter;
import com.solnorix.etc.module.cancelcard.dataupload.strategy.CancelPicStrategy;
import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicBean;
import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicEnum;
import com.solnorix.etc.module.cancelcard.helper.CancelCardDialogs;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.cancelcard.helper.CancelFlagChecker;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.cancelcard.helper.PictureChooseDialog;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.module.cancelcard.task.CreateCancelCardTask;
import com.solnorix.etc.module.cancelcard.task.ProxyCheckTask;
import com.solnorix.etc.module.cancelcard.task.QueryOpenCardPicTask;
import com.solnorix.etc.module.cancelcard.task.QueryProtoListTask;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.RegionSelectActivity;
import com.solnorix.etc.module.debitcard.apply.EnBillModel;
import com.solnorix.etc.module.debitcard.apply.EtcBankSelectActivity;
import com.solnorix.etc.module.road.beans.LinkSpanInfo;
import com.solnorix.etc.module.road.link.NoUnderlineLinkSpan;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.DecimalUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.permission.PermissionRequester;
import com.solnorix.etc.utils.permission.SimplePermissionCallback;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.UploadCommonPicView;
import com.solnorix.etc.widget.WrapHeightGridView;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.picture.PictureHandler;
import com.solnorix.picture.PictureHelper;
import com.solnorix.picture.SelectPictureParams;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.wlresources.widget.bottomsheet.BottomSheetBuilder;
import com.solnorix.wlresources.widget.bottomsheet.BottomSheetCallbacks;
import com.solnorix.wlresources.widget.checkbox.HcbCheckBox;
import com.solnorix.wlresources.widget.step.HcbStepIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancelApplyFillTwoActivity extends BaseActivity {

    /**
     * True when the screen was opened with the cancel_billing_card extra. It hides the bank
     * section, rules out the long-cancel branch, and is passed to the strategy factory and to the
     * progress screen.
     */
    private boolean fromBillingCard = false;

    /**
     * Request object shared with earlier screens. Prefilled values are read from it, and the form
     * is written back into it before validation and submission.
     */
    private CancelSubmitInfo submitInfo;
    /**
     * 1 when submitInfo already carries an orderId (a resubmission), otherwise 0. It is tested
     * through CancelCardHelper.isTypeZero and isTypeOne to choose the layout, the protocol check
     * and the submit path.
     */
    private int cancelType;
    /**
     * Grid adapter built over picList itself, so changes made to those beans appear once the
     * adapter is refreshed.
     */
    private UploadPicAdapter picAdapter;
    /**
     * Pictures required by the strategy chosen in analyseTransData. Each bean's storeId is what
     * validateForm checks and what fillPicStoreIds copies into submitInfo.
     */
    private List<DataPicBean> picList;
    /**
     * Rebuilt on each granted permission request and handed to PictureHelper through
     * getCropParams. It is cleared in onDestroy.
     */
    private SelectPictureParams selectPictureParams;
    /**
     * Bean for the most recent pick. uploadPicture writes the local path, storeId and URL into it,
     * and only one pick is tracked at a time.
     */
    private DataPicBean currentPic;
    /**
     * Bank address from the region screen or restored by fillBankInfo. It is dereferenced without
     * a null check in validateForm and handleAddressResult, so it is created at the start of
     * setupView.
     */
    private SelectAddressBean selectAddress;
    /**
     * When true, both attachment beans exist and the applicant name, ID and attachment views are
     * shown.
     */
    private boolean hasAttachments = false;
    private DataPicBean attachment1Pic;
    private DataPicBean attachment2Pic;

    /**
     * Task references are kept only so onDestroy can cancel requests still running when the screen
     * closes.
     */
    private CreateCancelCardTask cancelTask;
    private QueryProtoListTask protocolTask;
    private UploadImageTask uploadTask;
    private ProxyCheckTask referrerTask;

    /**
     * Created in initChoices, or lazily in showReferrerDialog. It is dismissed and dropped in
     * onDestroy.
     */
    private BottomSheetBuilder bottomSheet;
    /**
     * Two items: index 0 carries the yes string and index 1 the no string. The chosen title is
     * later compared with the yes string.
     */
    private List<ChoiceUniversal> choiceList;

    private HcbStepIndicator stepIndicator;
    private TextView balanceText;
    private TextView userNameText;
    private EditText bankCardEdit;
    private TextView bankNameText;
    private TextView bankAddressText;
    private EditText bankBranchEdit;
    private LinearLayout bankInfoLayout;
    private WrapHeightGridView picGridView;
    private HcbCheckBox protocolCheckBox;
    private TextView protocolText;
    private LinearLayout protocolLayout;
    private Button submitButton;
    private LinearLayout longMobileLayout;
    private EditText longMobileEdit;
    private LinearLayout longIdCardLayout;
    private EditText longIdCardEdit;
    private LinearLayout secondCarLayout;
    private EditText applyNameEdit;
    private EditText applyIdNoEdit;
    private LinearLayout secondHandCarLayout;
    private UploadCommonPicView attachment1View;
    private UploadCommonPicView attachment2View;

    private LinearLayout referrerLayout;
    private TextView referrerText;
    private LinearLayout referrerMobileLayout;
    private EditText referrerMobileEdit;

    /**
     * True for card numbers accepted by CancelCardHelper.isUnionPayCardNo outside the billing-card
     * path. It shows the mobile and ID fields, copies them in collectFormData and adds them to
     * validation.
     */
    private boolean isLongCancel = false;

    @Override
    protected void analyseTransData(Intent intent) {

        // The null case is handled below, after cancelType has been set.
        submitInfo = SubmitInfoHolder.getSubmitInfo();

        if (intent != null) {
            fromBillingCard = intent.getBooleanExtra("cancel_billing_card", false);

            // -3 marks a missing extra, so the service type is overwritten only when a
            // billing-card launch brought a real value.
            int serviceType = intent.getIntExtra("cancel_billing_service_type", -3);
            if (fromBillingCard && serviceType != -3 && submitInfo != null) {
                submitInfo.serviceType = serviceType;
            }
        }

        // An existing orderId means the form was submitted before: cancelType becomes 1, otherwise
        // 0.
        if (submitInfo != null && StringUtils.isNotEmpty(submitInfo.orderId)) {
            this.cancelType = 1;
        } else {
            this.cancelType = 0;
        }

        // Nothing on this screen can be filled without submitInfo, so the activity finishes and
        // tells the user the info was lost.
        if (submitInfo == null) {
            finish();
            showToast(getString(R.string.info_lost));
            return;
        }

        // The strategy derives the required picture list from submitInfo, cancelType and the
        // billing-card flag. Without a strategy there is no list, so the screen closes.
        CancelPicStrategy strategy = CancelUploadFactory.createStrategy(submitInfo, cancelType, fromBillingCard);
        if (strategy == null) {
            finish();
            return;
        }

        picList = strategy.getPicList();
        // The attachment beans are created only here, so any attachment code elsewhere that runs
        // when hasAttachments is false sees null beans.
        hasAttachments = CancelCardHelper.isTypeTwo(submitInfo.hasCard);
        if (hasAttachments) {
            attachment1Pic = new DataPicBean(DataPicEnum.ATTACHMENT_1);
            attachment2Pic = new DataPicBean(DataPicEnum.ATTACHMENT_2);
        }

        // For example, a card number accepted by isUnionPayCardNo with fromBillingCard false gives
        // true, while the same card on the billing path gives false.
        isLongCancel = CancelCardHelper.isUnionPayCardNo(submitInfo.cardNo) && !fromBillingCard;
    }

    @Override
    protected void setupView() {
        // Created before the views are filled because fillBankInfo, called below for type 1,
        // writes restored address parts into it.
        selectAddress = new SelectAddressBean();
        super.setupView();
        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());
        // View fields are bound here; everything below that touches a view depends on this running
        // first.
        initViews();

        // 第一次销卡才需要展示协议，recache 不展示协议
        if (CancelCardHelper.isTypeZero(cancelType)) {
            // In service mode two the yes/no choices are prepared and the referrer question is
            // shown. Validation then requires an answer.
            if (ServiceModeChecker.isServiceModeTwo()) {
                initChoices();
                referrerLayout.setVisibility(View.VISIBLE);
            }
            initStepIndicator();
            protocolLayout.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).weight = 1;
            // Left unchecked so a first submission (type 0) is blocked in onSubmitClick until the
            // user agrees.
            protocolCheckBox.setChecked(false);
            requestProtocols();
        } else if (CancelCardHelper.isTypeOne(cancelType)) {
            // type=1，无流程，填过一次，下次销卡直接展示重填提交
            stepIndicator.setVisibility(View.GONE);
            protocolLayout.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).weight = (float) 2.68;
            // Type 1 has no protocol row, so the box is pre-checked. onSubmitClick tests it only
            // for type 0.
            protocolCheckBox.setChecked(true);
            // Restores previously submitted bank, applicant and attachment values into the views
            // and beans.
            fillBankInfo(submitInfo);
        }

        // Billing-card cancellations never show the bank section, whatever haveOverage says.
        if (fromBillingCard) {
            bankInfoLayout.setVisibility(View.GONE);
        } else {
            // haveOverage decides both whether refund bank details are shown here and whether
            // validateForm requires them.
            if (CancelCardHelper.isTypeOne(submitInfo.haveOverage)) {
                bankInfoLayout.setVisibility(View.VISIBLE);
                longMobileLayout.setVisibility(isLongCancel ? View.VISIBLE : View.GONE);
                longIdCardLayout.setVisibility(isLongCancel ? View.VISIBLE : View.GONE);

                if (StringUtils.isNotEmpty(submitInfo.etcCardBalance)) {
                    // The parsed balance goes through DecimalUtils.div with divisor 1.0 and scale
                    // 2. Only a result above zero is shown; zero, a negative value or an empty
                    // string hides the balance line. A non-numeric string makes Double.valueOf
                    // throw NumberFormatException.
                    double cancelBalance = DecimalUtils.div(Double.valueOf(submitInfo.etcCardBalance),
                        1.0, 2);
                    if (cancelBalance > 0) {
                        balanceText.setText(Html.fromHtml(getString(R.string.label_refund_balance, String.valueOf(cancelBalance))));
                        balanceText.setVisibility(View.VISIBLE);
                    } else {
                        balanceText.setVisibility(View.GONE);
                    }
                } else {
                    balanceText.setVisibility(View.GONE);
                }
            } else {
                bankInfoLayout.setVisibility(View.GONE);
            }
        }

        // The adapter receives the picList instance itself.
        picAdapter = new UploadPicAdapter(this, picList);
        picGridView.setAdapter(picAdapter);

        // Both the applicant fields and the attachment views follow the same flag.
        secondHandCarLayout.setVisibility(hasAttachments ? View.VISIBLE : View.GONE);
        secondCarLayout.setVisibility(hasAttachments ? View.VISIBLE : View.GONE);
        if (hasAttachments) {
            // Runs after fillBankInfo, so restored attachment URLs are already in the beans and
            // show immediately.
            attachment1View.setPicInfo(attachment1Pic);
            attachment2View.setPicInfo(attachment2Pic);
        }
        // May fill empty picture slots from pictures stored when the card was opened.
        loadOpenCardPics();
    }

    private void initStepIndicator() {
        // The step bar is visible only when the prefs record a fee. Its steps are still set so the
        // bar is ready either way.
        boolean haveFee = CancelCardPrefs.getInstance().isHaveFee();
        stepIndicator.setVisibility(haveFee ? View.VISIBLE : View.GONE);

        boolean isModeOne = ServiceModeChecker.isModeOne();
        // Mode one uses the full step array and sets the current step to 1. Other modes use the
        // short array and leave the current step as the indicator has it.
        stepIndicator.setSteps(isModeOne ? getResources().getStringArray(R.array.step_cancel)
                : getResources().getStringArray(R.array.step_cancel_short));

        if (isModeOne) {
            stepIndicator.setCurrentStep(1);
        }
    }

    private void initChoices() {

        // Also created lazily in showReferrerDialog, because this method runs only for type 0 in
        // service mode two.
        bottomSheet = new BottomSheetBuilder();

        choiceList = new ArrayList<>();
        choiceList.add(new ChoiceUniversal(getString(R.string.string_btn_yes)));
        choiceList.add(new ChoiceUniversal(getString(R.string.string_btn_no)));
    }

    /**
     * 填充已填信息
     */
    private void fillBankInfo(CancelSubmitInfo submitInfo) {
        // Each field is filled only from a non-empty stored value, so an empty value leaves what
        // initViews or the layout put there.
        if (StringUtils.isNotEmpty(submitInfo.bankUserName)) {
            userNameText.setText(submitInfo.bankUserName);
        }
        if (StringUtils.isNotEmpty(submitInfo.bankCardNo)) {
            bankCardEdit.setText(submitInfo.bankCardNo);
        }
        if (StringUtils.isNotEmpty(submitInfo.bankName)) {
            bankNameText.setText(submitInfo.bankName);
        }
        if (StringUtils.isNotEmpty(submitInfo.bankUserMobile)) {
            longMobileEdit.setText(submitInfo.bankUserMobile);
        }
        if (StringUtils.isNotEmpty(submitInfo.bankUserIcNo)) {
            longIdCardEdit.setText(submitInfo.bankUserIcNo);
        }

        // Province, city and area are joined without separators. For example, province "A", city
        // "B" and an empty area give "AB". Each non-empty part is also copied into selectAddress,
        // so validateForm and collectFormData see the restored values.
        if (StringUtils.isNotEmpty(submitInfo.bankProvince) || StringUtils.isNotEmpty(submitInfo.bankCity)
            || StringUtils.isNotEmpty(submitInfo.bankArea)) {
            StringBuilder sb = new StringBuilder();
            if (StringUtils.isNotEmpty(submitInfo.bankProvince)) {
                selectAddress.province = submitInfo.bankProvince;
                sb.append(submitInfo.bankProvince);
            }
            if (StringUtils.isNotEmpty(submitInfo.bankCity)) {
                selectAddress.city = submitInfo.bankCity;
                sb.append(submitInfo.bankCity);
            }
            if (StringUtils.isNotEmpty(submitInfo.bankArea)) {
                selectAddress.area = submitInfo.bankArea;
                sb.append(submitInfo.bankArea);
            }
            selectAddress.address = sb.toString();
            bankAddressText.setText(sb.toString());
        }
        if (StringUtils.isNotEmpty(submitInfo.bankBranchName)) {
            bankBranchEdit.setText(submitInfo.bankBranchName);
        }

        // Restored attachment storeIds let fillPicStoreIds send them again unless the user uploads
        // a replacement.
        if (hasAttachments) {
            if (StringUtils.isNotEmpty(submitInfo.newUserName)) {
                applyNameEdit.setText(submitInfo.newUserName);
            }
            if (StringUtils.isNotEmpty(submitInfo.newIcNo)) {
                applyIdNoEdit.setText(submitInfo.newIcNo);
            }
            if (attachment1Pic != null) {
                if (StringUtils.isNotEmpty(submitInfo.attachment1)) {
                    attachment1Pic.storeId = submitInfo.attachment1;
                }
                if (StringUtils.isNotEmpty(submitInfo.attachment1Url)) {
                    attachment1Pic.picUrl = submitInfo.attachment1Url;
                }
            }
            if (attachment2Pic != null) {
                if (StringUtils.isNotEmpty(submitInfo.attachment2)) {
                    attachment2Pic.storeId = submitInfo.attachment2;
                }
                if (StringUtils.isNotEmpty(submitInfo.attachment2Url)) {
                    attachment2Pic.picUrl = submitInfo.attachment2Url;
                }
            }
        }

        // A resubmission never asks the referrer question.
        referrerLayout.setVisibility(View.GONE);
    }

    private void loadOpenCardPics() {
        // The query runs only when CancelFlagChecker allows it. Otherwise the slots stay as the
        // strategy built them.
        if (CancelFlagChecker.shouldQueryOpenCardPic()) {
            // The vehicle number, vehicle color and card number identify the card whose opening
            // pictures are requested.
            final Map<String, Object> param = new HashMap<>();
            param.put("vanNumber", submitInfo.vanNumber);
            param.put("vanColor", submitInfo.vanColor);
            param.put("cardNo", submitInfo.cardNo);

            // onSucceed forwards to onOpenCardPicLoaded, which calls the base onSucceed before
            // using the result.
            new QueryOpenCardPicTask(mActivity) {

                @Override
                protected void onSucceed(OpenCardPicBean result) {
                    onOpenCardPicLoaded(result);
                }

                /**
                 * 开卡图片加载成功
                 */
                protected void onOpenCardPicLoaded(OpenCardPicBean bean) {
                    super.onSucceed(bean);

                    // Only ID front, ID back and driving licence slots are filled, and
                    // fillPicIfEmpty leaves any slot that already holds a picture.
                    if (bean != null) {
                        if (!CollectionUtils.isEmpty(picList)) {
                            for (DataPicBean picBean : picList) {
                                if (picBean.dataPicEnum == DataPicEnum.ID_CARD_FRONT) {
                                    fillPicIfEmpty(picBean, bean.icFrontUrl, bean.icFrontId);
                                } else if (picBean.dataPicEnum == DataPicEnum.ID_CARD_BACK) {
                                    fillPicIfEmpty(picBean, bean.icBackUrl, bean.icBackId);
                                } else if (picBean.dataPicEnum == DataPicEnum.DRIVING_LICENSE) {
                                    fillPicIfEmpty(picBean, bean.vehicleFrontUrl, bean.vehicleFrontId);
                                }
                            }

                            // Hands the same list back to the adapter so filled slots are redrawn.
                            picAdapter.setItems(picList);
                        }
                    }
                }
            }.execute(new RequestParams(param));
        }
    }

    /**
     * Copies url and id only when the bean has neither a URL nor a storeId, and both new values
     * are non-empty. It returns whether the bean changed. For example, an empty bean with url "u"
     * and id "" stays unchanged and the result is false.
     */
    private boolean fillPicIfEmpty(DataPicBean picBean, String url, String id) {
        boolean shouldUpdate = false;

        if (TextUtils.isEmpty(picBean.picUrl) && TextUtils.isEmpty(picBean.storeId)
            && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
            picBean.picUrl = url;
            picBean.storeId = id;
            shouldUpdate = true;
        }

        return shouldUpdate;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        bankNameText.setOnClickListener(new PreventOverFastClickListener() {

            @Override
            public void onPerformClick(View v) {
                // Request code 1 is matched in onActivityResult, which puts the returned bank name
                // into bankNameText.
                Intent intent = new Intent(mActivity, EtcBankSelectActivity.class);
                intent.putExtra("cancel_bank", true);
                intent.putExtra("is_long_cancel", isLongCancel);
                startActivityForResult(intent, 1);
            }
        });

        bankAddressText.setOnClickListener(new PreventOverFastClickListener() {

            @Override
            public void onPerformClick(View v) {
                Intent intent = new Intent(mActivity, RegionSelectActivity.class);
                // 9527 is the request code that onActivityResult routes to handleAddressResult.
                startActivityForResult(intent, 9527);
            }
        });

        submitButton.setOnClickListener(new PreventOverFastClickListener() {

            @Override
            public void onPerformClick(View v) {
                MbTrackHelper.trackTap(getPageAlias(), "submit");
                // Views are copied into submitInfo before validation because validateForm reads
                // submitInfo and selectAddress, not the views.
                EtcHelper.queryAuthStatus();
                collectFormData();
                if (validateForm()) {
                    onSubmitClick();
                }
            }
        });

        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag holds the adapter's view holder. Its picView is passed on as the
                // preview target for the chooser.
                UploadPicAdapter.UploadPicViewHolder holder = (UploadPicAdapter.UploadPicViewHolder) view.getTag();
                pickPicture(picList.get(position), holder.picView);
            }
        });

        attachment1View.setOnClickListener(new PreventOverFastClickListener() {

            @Override
            public void onPerformClick(View v) {
                pickPicture(attachment1Pic, attachment1View.mIvPic);
            }
        });

        attachment2View.setOnClickListener(new PreventOverFastClickListener() {

            @Override
            public void onPerformClick(View v) {
                pickPicture(attachment2Pic, attachment2View.mIvPic);
            }
        });

        referrerText.setOnClickListener(new PreventOverFastClickListener() {

            @Override
            public void onPerformClick(View v) {
                showReferrerDialog();
            }
        });
    }

    private void pickPicture(DataPicBean picInfo, ImageView imageView) {
        // The target bean is recorded before the permission request, because the upload callback
        // later writes into currentPic.
        currentPic = picInfo;
        requestPicture(picInfo.dataPicEnum, imageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        String bankName = data.getStringExtra("bank");
                        bankNameText.setText(bankName);
                    }
                    break;
                case 9527: // 选择开户行地址
                    handleAddressResult(data);
                    break;
                // These codes go to PictureHelper, which reports back through the handler
                // installed by setPictureHandler.
                case 127:
                case 128:
                case 129:
                case 130:
                    PictureHelper.handleResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleAddressResult(Intent data) {
        if (data != null) {
            // Missing extras come back as null. selectAddress is overwritten even then, but the
            // label changes only for a non-empty address.
            String address = data.getStringExtra("address");
            selectAddress.address = address;
            selectAddress.province = data.getStringExtra("province");
            selectAddress.city = data.getStringExtra("city");
            selectAddress.area = data.getStringExtra("area");

            if (StringUtils.isNotEmpty(address)) {
                bankAddressText.setText(address);
            }
        }
    }

    private void showReferrerDialog() {
        // Guards the case where initChoices did not create the builder.
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetBuilder();
        }
        bottomSheet.setItems(choiceList, new BottomSheetCallbacks.ItemClickListener() {

            @Override
            public void onItemClick(int which) {

                // The chosen title is written to referrerText. collectFormData, validateForm and
                // onSubmitClick compare that text with the yes string to decide whether a referrer
                // phone is needed.
                String text = choiceList.get(which).getTitle().toString();
                referrerText.setText(text);

                if (StringUtils.isNotEmpty(text) && text.equals(getString(R.string.string_btn_yes))) {
                    referrerMobileLayout.setVisibility(View.VISIBLE);
                } else {
                    // Choosing no clears the phone field and hides its row.
                    referrerMobileEdit.setText("");
                    referrerMobileLayout.setVisibility(View.GONE);
                }
                bottomSheet.dismiss();
            }
        })
            .show(CancelApplyFillTwoActivity.this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_cancel_apply_fill_two;
    }

    @Override
    public String getPageAlias() {
        return "aftersale_upload_info";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_apply_cancel_card_input;
    }

    public void initViews() {
        stepIndicator = (HcbStepIndicator) findViewById(R.id.step_indicator_cancel);
        balanceText = (TextView) findViewById(R.id.tv_cancel_2_balance);
        userNameText = (TextView) findViewById(R.id.tv_cancel_user_name);
        bankCardEdit = (EditText) findViewById(R.id.et_bank_card);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
        bankAddressText = (TextView) findViewById(R.id.tv_bank_address);
        bankBranchEdit = (EditText) findViewById(R.id.et_bank_branch_name);
        bankInfoLayout = (LinearLayout) findViewById(R.id.ll_bank_text_info);
        picGridView = (WrapHeightGridView) findViewById(R.id.list_view_cancel_pic);
        protocolCheckBox = (HcbCheckBox) findViewById(R.id.cb_cancel_protocol);
        protocolText = (TextView) findViewById(R.id.tv_cancel_protocol);
        protocolLayout = (LinearLayout) findViewById(R.id.ll_cancel_protocol);
        submitButton = (Button) findViewById(R.id.btn_summit);
        longMobileLayout = (LinearLayout) findViewById(R.id.ll_long_mobile);
        longMobileEdit = (EditText) findViewById(R.id.et_long_user_mobile);
        longIdCardLayout = (LinearLayout) findViewById(R.id.ll_long_id_card);
        longIdCardEdit = (EditText) findViewById(R.id.et_long_user_id_card);
        secondCarLayout = (LinearLayout) findViewById(R.id.ll_second_car_user_info);
        applyNameEdit = (EditText) findViewById(R.id.et_apply_name);
        applyIdNoEdit = (EditText) findViewById(R.id.et_apply_id_no);
        secondHandCarLayout = (LinearLayout) findViewById(R.id.ll_second_hand_car_info);
        attachment1View = (UploadCommonPicView) findViewById(R.id.view_attachment_1);
        attachment2View = (UploadCommonPicView) findViewById(R.id.view_attachment_2);

        referrerLayout = (LinearLayout) findViewById(R.id.ll_referrer_info);
        referrerText = (TextView) findViewById(R.id.tv_referrer_is);
        referrerMobileLayout = (LinearLayout) findViewById(R.id.ll_referrer_mobile);
        referrerMobileEdit = (EditText) findViewById(R.id.et_referrer_mobile_no);

        // The holder name starts as submitInfo.userName. For type 1, fillBankInfo may replace it
        // with bankUserName.
        if (submitInfo != null && StringUtils.isNotEmpty(submitInfo.userName)) {
            userNameText.setText(submitInfo.userName);
        }
    }

    private void requestPicture(final DataPicEnum picEnum, final ImageView imageView) {
        final String camera = Manifest.permission.CAMERA;
        final String write_ext = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Camera and write-storage permissions are requested together. Only grantSuccess is
        // overridden, so nothing here runs on denial.
        PermissionRequester.request(
            mActivity, new SimplePermissionCallback() {

                @Override
                public void grantSuccess(String... permissions) {
                    setPictureHandler();
                    // Fresh params for each grant, with refreshUri given the slot's picName,
                    // before the chooser dialog opens.
                    selectPictureParams = new SelectPictureParams(mActivity, 0, 0);
                    selectPictureParams.refreshUri(picEnum.picName);
                    PictureChooseDialog.showPictureChooseDialog(mActivity, submitInfo, selectPictureParams, imageView, picEnum);
                }
            }, camera, write_ext);
    }

    private void setPictureHandler() {
        // The handler is stored in a static field of PictureHelper, so the latest caller receives
        // results. onDestroy calls PictureHelper.reset.
        PictureHelper.defaultCropHandler = new PictureHandler() {

            @Override
            public void onPhotoCropped(Uri uri, String tag) {

            }

            @Override
            public void onCompressed(Uri uri, String tag) {
                // Only a compressed result is uploaded; crop and cancel events do nothing.
                uploadPicture(uri);
            }

            @Override
            public void onFailed(String msg) {
                showToast(R.string.can_not_load);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void handleIntent(Intent intent, int requestCode) {
                // PictureHelper starts its intents through this activity, so their results return
                // to onActivityResult under codes 127 to 130.
                startActivityForResult(intent, requestCode);
            }

            @Override
            public SelectPictureParams getCropParams() {
                return selectPictureParams;
            }
        };
    }

    private void uploadPicture(Uri uri) {
        // A null URI or empty path means no usable picture, so the user is told and nothing is
        // uploaded.
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            showToast(R.string.toast_choice_pic_fail);
            return;
        }
        // The local path is recorded before the existence check, so a missing file still leaves it
        // set on currentPic.
        currentPic.localPath = uri.getPath();

        Map<String, Object> map = new HashMap<>();
        String filePath = uri.getPath();
        File file = new File(filePath);
        if (!file.exists()) {
            showToast(R.string.upload_pic_file_not_exist);
            return;
        }
        map.put("file", "file://" + filePath);

        uploadTask = new UploadImageTask(this) {

            @Override
            protected void onSucceed(UploadImageFileResponse result) {
                onUploadSucceed(result);
            }

            protected void onUploadSucceed(UploadImageFileResponse response) {
                super.onSucceed(response);
                // Success needs both a URL and a storeId. Otherwise the slot keeps its old values
                // and a failure toast is shown.
                if (response != null && StringUtils.isNotEmpty(response.imageUrl) && StringUtils.isNotEmpty(response.storeId)) {
                    currentPic.storeId = response.storeId;
                    currentPic.picUrl = response.imageUrl;
                    // currentPic may be a grid bean or an attachment bean, so the grid and both
                    // attachment views are refreshed.
                    picAdapter.notifyDataSetChanged();

                    if (attachment1View != null) {
                        attachment1View.setPicInfo(attachment1Pic);
                    }
                    if (attachment2View != null) {
                        attachment2View.setPicInfo(attachment2Pic);
                    }
                } else {
                    showToast(R.string.upload_pic_fail);
                }
            }

            @Override
            protected void onError() {
                // The base error handling runs first, then the same failure toast as a failed
                // success response.
                super.onError();
                showToast(R.string.upload_pic_fail);
            }
        };
        uploadTask.execute(new RequestParams(map));
    }

    private void requestProtocols() {
        // Only success is handled; errors leave the protocol row as setupView made it.
        protocolTask = CancelCardHelper.getCancelProtocol(mActivity, submitInfo, new ListResultCallback<List<CancelProtoItem>>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onStatus(TaskResult.Status status) {

            }

            @Override
            public void onError(ErrorCode errorCode) {

            }

            @Override
            public void onSuccess(List<CancelProtoItem> protoList) {
                // On success, one fixed local entry is appended after the server items.
                // showProtocols therefore receives at least one item and shows the row even when
                // the server list is empty.
                List<CancelProtoItem> mergedList = new ArrayList<>();
                if (!CollectionUtils.isEmpty(protoList)) {
                    mergedList.addAll(protoList);
                }
                CancelProtoItem freeServiceProto = new CancelProtoItem();
                freeServiceProto.proName = "《电子签名数字证书用户使用须知》";
                freeServiceProto.proUrl = "https://promo.example/tview/FcDee47c95";
                mergedList.add(freeServiceProto);
                showProtocols(mergedList);
            }
        });
    }

    private void showProtocols(List<CancelProtoItem> protoList) {
        if (!CollectionUtils.isEmpty(protoList)) {
            protocolLayout.setVisibility(View.VISIBLE);
            // The height is capped so a long list of protocol names cannot push the form down.
            protocolText.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.dimen_70));

            ArrayList<LinkSpanInfo> linkSpanInfos = new ArrayList<>();
            int size = protoList.size();

            final StringBuilder sbTip = new StringBuilder();
            sbTip.append(getString(R.string.label_cancel_protocol_tips));
            int start, end;
            // Each name is appended after the tip text, and its span covers only the name. For
            // example, a tip of length 10 followed by a 4-character name gives start 10 and end
            // 14. A '、' separator follows every index except the last.
            for (int i = 0; i < size; i++) {
                String proName = protoList.get(i).proName;
                // Entries without a name get no text and no span.
                if (!StringUtils.isNotEmpty(proName)) {
                    continue;
                }
                // The URL is captured per item so each span opens its own link. A URL that
                // CommonUtils.isHttpUrl rejects makes the click do nothing.
                final String url = protoList.get(i).proUrl;

                NoUnderlineLinkSpan protocolLink = new NoUnderlineLinkSpan(mActivity) {

                    @Override
                    public void onClick(View widget) {
                        if (CommonUtils.isHttpUrl(url)) {
                            EtcRouter2.openWebUrl(url);
                        }
                    }
                };
                start = sbTip.length();
                sbTip.append(proName);
                end = sbTip.length();

                if (i != size - 1) {
                    sbTip.append("、");
                }

                linkSpanInfos.add(new LinkSpanInfo(protocolLink, start, end));
            }

            SpannableString tips = new SpannableString(sbTip);
            if (!CollectionUtils.isEmpty(linkSpanInfos)) {
                for (LinkSpanInfo info : linkSpanInfos) {
                    tips.setSpan(info.link, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            if (protocolText != null) {
                protocolText.setText(tips);
                // LinkMovementMethod is needed for the spans to receive clicks.
                protocolText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            protocolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 将表单数据填进submitInfo
     */
    private void collectFormData() {
        submitInfo.bankUserName = userNameText.getText().toString();
        submitInfo.bankCardNo = bankCardEdit.getText().toString();
        submitInfo.bankName = bankNameText.getText().toString();
        submitInfo.bankBranchName = bankBranchEdit.getText().toString();
        submitInfo.newUserName = applyNameEdit.getText().toString();
        // The ID number is uppercased, so input ending in 'x' is stored with 'X' before
        // EnBillModel.isValidIdCard checks it.
        submitInfo.newIcNo = applyIdNoEdit.getText().toString().toUpperCase();

        // The mobile and ID fields are copied only for long cancellation. Otherwise submitInfo
        // keeps whatever values it already had.
        if (isLongCancel) {
            submitInfo.bankUserMobile = longMobileEdit.getText().toString();
            submitInfo.bankUserIcNo = longIdCardEdit.getText().toString();
        }

        // Address parts are copied only when non-empty, so an empty part does not clear a value
        // submitInfo already holds.
        if (selectAddress != null) {
            if (StringUtils.isNotEmpty(selectAddress.province)) {
                submitInfo.bankProvince = selectAddress.province;
            }
            if (StringUtils.isNotEmpty(selectAddress.city)) {
                submitInfo.bankCity = selectAddress.city;
            }
            if (StringUtils.isNotEmpty(selectAddress.area)) {
                submitInfo.bankArea = selectAddress.area;
            }
        }

        // The cancel reason comes from prefs, not from this form.
        submitInfo.reasonId = CancelCardPrefs.getInstance().getReasonId();
        fillPicStoreIds();
        // The referrer phone is sent only when yes was chosen; any other answer, or none, clears
        // proxyAccount.
        if (StringUtils.isNotEmpty(referrerText.getText()) && referrerText.getText().equals(getString(R.string.string_btn_yes))) {
            submitInfo.proxyAccount = referrerMobileEdit.getText().toString();
        } else {
            submitInfo.proxyAccount = "";
        }
    }

    /**
     * 填充图片对应的storeId
     */
    private void fillPicStoreIds() {

        // Attachment ids are copied only when attachments apply and each bean still has its
        // expected enum.
        if (hasAttachments && attachment1Pic != null && attachment1Pic.dataPicEnum != null
            && attachment1Pic.dataPicEnum.equals(DataPicEnum.ATTACHMENT_1)) {
            submitInfo.attachment1 = attachment1Pic.storeId;
        }
        if (hasAttachments && attachment2Pic != null && attachment2Pic.dataPicEnum != null
            && attachment2Pic.dataPicEnum.equals(DataPicEnum.ATTACHMENT_2)) {
            submitInfo.attachment2 = attachment2Pic.storeId;
        }

        if (CollectionUtils.isEmpty(picList)) {
            return;
        }

        // Null entries are skipped here, while validateForm rejects them.
        for (DataPicBean item : picList) {
            if (item == null) {
                continue;
            }

            // Slots without a storeId are skipped, so the matching submitInfo field keeps any
            // earlier value.
            String id = item.storeId;
            if (TextUtils.isEmpty(id)) {
                continue;
            }

            // Each picture kind sets one submitInfo id field. Kinds without a case, including both
            // attachment kinds, are ignored here.
            switch (item.dataPicEnum) {
                case ID_CARD_FRONT:
                    submitInfo.photoFrontId = id;
                    break;
                case ID_CARD_BACK:
                    submitInfo.photoBackId = id;
                    break;
                case DRIVING_LICENSE:
                    submitInfo.vehicleFrontId = id;
                    break;
                case SUB_DRIVER_LIC:
                    submitInfo.subpageDrivingLicenseId = id;
                    break;
                case CUT_CARD_PROVE:
                    submitInfo.cutCardProveId = id;
                    break;
                case BANK_APPLY:
                    submitInfo.bankCardPhotoId = id;
                    break;
                case BUSINESS_LICENSE:
                    submitInfo.businessLicencePhotoId = id;
                    break;
                case ENGAGEMENT_LETTER:
                    submitInfo.proxyPhotoId = id;
                    break;
                default:
                    break;
            }
        }
    }

    public boolean validateForm() {
        // Checks run in the order the fields appear on screen and stop at the first failure, so
        // the user sees one toast at a time.
        if (CancelCardHelper.isTypeOne(submitInfo.haveOverage)) {
            if (TextUtils.isEmpty(submitInfo.bankUserName)) {
                showToast(R.string.card_name_is_empty);
                return false;
            }
            // The mobile is checked for emptiness first, then passed to
            // CancelCardHelper.isInvalidIdCard, and the ID number is checked only for emptiness.
            if (isLongCancel) {
                if (TextUtils.isEmpty(submitInfo.bankUserMobile)) {
                    showToast(R.string.user_mobile_is_empty);
                    return false;
                }
                if (CancelCardHelper.isInvalidIdCard(submitInfo.bankUserMobile)) {
                    showToast(R.string.mobile_error);
                    return false;
                }
                if (TextUtils.isEmpty(submitInfo.bankUserIcNo)) {
                    showToast(R.string.user_id_card_is_empty);
                    return false;
                }
            }
            if (TextUtils.isEmpty(submitInfo.bankCardNo)) {
                showToast(R.string.card_number_is_empty);
                return false;
            }
            if (TextUtils.isEmpty(submitInfo.bankName)) {
                showToast(R.string.open_card_name_is_empty);
                return false;
            }
            // Both the address text and a city are required. A selection without a city fails with
            // the limit message.
            if (TextUtils.isEmpty(selectAddress.address)) {
                showToast(R.string.open_card_address_is_empty);
                return false;
            }
            if (TextUtils.isEmpty(selectAddress.city)) {
                showToast(R.string.open_card_address_limit);
                return false;
            }
            if (TextUtils.isEmpty(submitInfo.bankBranchName)) {
                showToast(R.string.branch_bank_name_is_empty);
                return false;
            }
        }

        // Uses the same hasCard test that set hasAttachments, so these checks match the visible
        // applicant fields.
        if (CancelCardHelper.isTypeTwo(submitInfo.hasCard)) {
            if (TextUtils.isEmpty(submitInfo.newUserName)) {
                showToast(R.string.apply_name_is_empty);
                return false;
            }
            String newIcNo = submitInfo.newIcNo;
            if (TextUtils.isEmpty(newIcNo)) {
                showToast(R.string.apply_id_no_is_empty);
                return false;
            }

            // Runs on the uppercased value stored by collectFormData.
            if (!EnBillModel.isValidIdCard(newIcNo)) {
                showToast(R.string.certification_num_error);
                return false;
            }
        }
        // A null entry fails without a toast. With attachments and a customerType accepted by
        // isModeTwo, the engagement letter may stay empty. Every other slot needs a storeId, and
        // the toast names the slot's description.
        if (!CollectionUtils.isEmpty(picList)) {
            for (DataPicBean pic : picList) {
                if (pic == null) {
                    return false;
                } else if (hasAttachments && CancelCardHelper.isModeTwo(submitInfo.customerType)
                    && pic.dataPicEnum == DataPicEnum.ENGAGEMENT_LETTER) { // 授权函不做非空校验

                } else if (!TextUtils.isEmpty(pic.storeId)) {

                } else {
                    showToast(getString(R.string.toast_please_upload_pic, getString(pic.dataPicEnum.descId)));
                    return false;
                }
            }
        }

        // For a first submission in service mode two, the referrer question must be answered, and
        // a yes answer needs a phone number.
        if (CancelCardHelper.isTypeZero(cancelType) && ServiceModeChecker.isServiceModeTwo()) {
            if (TextUtils.isEmpty(referrerText.getText())) {
                showToast(R.string.toast_referrer_is);
                return false;
            }

            if (referrerText.getText().equals(getString(R.string.string_btn_yes))) {
                if (TextUtils.isEmpty(submitInfo.proxyAccount)) {
                    showToast(R.string.hint_referrer_phone_no);
                    return false;
                }
            }
        }

        return true;
    }

    private void onSubmitClick() {
        // Protocol agreement is checked only for type 0, after validateForm has passed.
        if (CancelCardHelper.isTypeZero(cancelType) && !protocolCheckBox.isChecked()) {
            showToast(R.string.toast_agree_protocol);
            return;
        }

        // When yes was chosen, the number is verified through checkReferrer, and submission
        // continues only from that request's success callback. Otherwise the form is submitted
        // directly.
        if (CancelCardHelper.isTypeZero(cancelType) && ServiceModeChecker.isServiceModeTwo()) {
            if (StringUtils.isNotEmpty(referrerText.getText()) && referrerText.getText().equals(getString(R.string.string_btn_yes))) {
                if (TextUtils.isEmpty(submitInfo.proxyAccount)) {
                    showToast(R.string.hint_referrer_phone_no);
                    return;
                }

                checkReferrer(submitInfo.proxyAccount);
            } else {
                submitCancelApply();
            }
        } else {
            submitCancelApply();
        }
    }

    private void checkReferrer(String account) {

        // The returned task is stored so onDestroy can cancel it. onSucceed forwards to
        // onNoticeSucceed, which starts the submission.
        referrerTask = CancelCardDialogs.sendPhoneRequest(this, account, new ResponseCallback<Void>() {
            @Override
            public void onSucceed(Void result) {

                onNoticeSucceed(result);
            }

            public void onNoticeSucceed(Void result) {
                submitCancelApply();
            }
        });
    }

    private void submitCancelApply() {
        // The helper receives cancelType and isLongCancel along with the filled submitInfo. Errors
        // are not handled here, so the user stays on the form.
        cancelTask = CancelCardHelper.submitCancelCard(this, cancelType, isLongCancel, submitInfo, new ResultCallback<CancelSuccessBean>() {

            @Override
            public void onError(ErrorCode errorCode) {

            }

            @Override
            public void onSuccess(CancelSuccessBean successBean) {
                // Mode one moves on through CancelNavigator.toNextStep. Other modes store the
                // returned orderId in submitInfo and open the progress screen.
                if (ServiceModeChecker.isModeOne()) {
                    CancelNavigator.toNextStep();
                } else {
                    submitInfo.orderId = successBean.orderId;
                    CancelNavigator.toProgress(CancelApplyFillTwoActivity.this, cancelType, submitInfo, 1, fromBillingCard);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the crop params and the static picture handler so callbacks no longer reach this
        // screen.
        selectPictureParams = null;
        PictureHelper.reset();

        // Each pending request is cancelled and its field cleared, so no callback touches this
        // activity's views afterwards.
        if (cancelTask != null) {
            cancelTask.cancelCurTask();
            cancelTask = null;
        }

        if (protocolTask != null) {
            protocolTask.cancelCurTask();
            protocolTask = null;
        }

        if (uploadTask != null) {
            uploadTask.cancelCurTask();
            uploadTask = null;
        }

        if (referrerTask != null) {
            referrerTask.cancelCurTask();
            referrerTask = null;
        }

        // The sheet is dismissed so it does not outlive the activity.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet = null;
        }
    }
}
