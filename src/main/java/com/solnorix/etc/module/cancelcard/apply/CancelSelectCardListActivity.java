/*
 * Shows the cards passed in through start() as a list, lets the user pick one, and runs the chosen
 * card through a chain of checks before the cancellation step. A tap stores the card in the
 * inherited cardInfo field. fetchPayOrder then looks up a stop notice keyed on the card-number
 * prefix; with no notice, or on error, submitCancel either shows a dialog or calls
 * verifyBeforeCancel. That method may show a notice first, then startLoanCheck queries loans
 * unless mode four is active, and focusCodeInput picks the SMS, prepaid-notice or proceedToVerify
 * route by card type. Tasks and dialogs are kept in fields so onDestroy can cancel and dismiss
 * them.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.http.HttpCallback;
import com.solnorix.etc.http.ResponseCallback;
import com.solnorix.etc.http.task.ConfigValueTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.CommonDialogConfigBean;
import com.solnorix.etc.module.cancelcard.bean.FastOpenEnterBean;
import com.solnorix.etc.module.cancelcard.bean.LoanResult;
import com.solnorix.etc.module.cancelcard.helper.CancelCardDialogs;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.cancelcard.helper.ConfirmCallback;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.module.cancelcard.task.CheckLoanTask;
import com.solnorix.etc.module.cancelcard.task.QueryParamConfigTask2;
import com.solnorix.etc.module.common.H5EntryHelper;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.track.EtcTrackHelper;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.WrapHeightListView;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 展示卡片列表，需要选择其中一个
 */
public class CancelSelectCardListActivity extends BaseCancelActivity {

    private WrapHeightListView cardListView;
    private CancelCardAdapter cardAdapter;
    /**
     * Cards read back from the intent; analyseTransData makes sure this is never null, only empty
     * when the caller passed no cards.
     */
    private ArrayList<CancelCardInfo> selectedCards;
    /**
     * Entry data with plate number, plate colour and tips text; when null, setupView hides the
     * unbind-car row and a click on the info row closes the page.
     */
    private FastOpenEnterBean fastEnterBean;

    /**
     * Each task and dialog field below is held only so onDestroy can cancel or dismiss it. This
     * one is the prepaid notice query from cancelCountDown.
     */
    private ConfigValueTask precardTask;
    /**
     * Holds the notice request started by verifyBeforeCancel for GuiZhou cards, not a loan query.
     */
    private QueryParamConfigTask2 loanTask;
    /**
     * Loan query started by startLoanCheck.
     */
    private CheckLoanTask cancelTask;
    /**
     * Notice dialog shown by verifyBeforeCancel before the loan check.
     */
    private Dialog checkDialog;
    /**
     * Most recent common dialog; each show method overwrites it, so only the latest one is
     * dismissed in onDestroy.
     */
    private Dialog tipsDialog;
    /**
     * Customer-service URL query started from the error dialog's other-action button.
     */
    private ConfigValueTask otherTask;

    /**
     * Copies the list into a new ArrayList so it can travel as a Serializable extra; a null or
     * empty list becomes an empty one rather than a missing extra.
     */
    public static void start(Context context, List<CancelCardInfo> cardList, FastOpenEnterBean fastOpenEnterBean) {
        Intent intent = new Intent(context, CancelSelectCardListActivity.class);
        ArrayList<CancelCardInfo> cards = new ArrayList<>();
        if (!CollectionUtils.isEmpty(cardList)) {
            cards.addAll(cardList);
        }
        intent.putExtra("select_list", cards);
        intent.putExtra("fast_enter", fastOpenEnterBean);
        context.startActivity(intent);
    }

    /**
     * True only when the number is exactly 20 characters, starts with the JIANG_SU channel's net
     * number, and has "2210" at index 8 to 11. Null, empty and other lengths give false. Callers
     * show a toast and stop when it is true.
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
    protected int getTitleResourceId() {
        return ServiceModeChecker.isModeFour() ? R.string.title_confirm_switch_device : R.string.check_cancel_info;
    }

    @Override
    protected void analyseTransData(Intent intent) {
        if (intent != null) {
            // The keys must match those written in start(); the cast is unchecked.
            selectedCards = (ArrayList<CancelCardInfo>) intent.getSerializableExtra("select_list");
            fastEnterBean = (FastOpenEnterBean) intent.getSerializableExtra("fast_enter");
        }

        if (selectedCards == null) {
            selectedCards = new ArrayList<>();
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());

        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MbTrackHelper.trackTap(getPageAlias(), "choice_old_card");
                if (cardAdapter != null) {
                    CancelCardInfo cardInfo = (CancelCardInfo) cardAdapter.getItem(position);
                    // The selection is stored before branching because the later asynchronous
                    // steps (the notice callbacks, focusCodeInput, onCheckClicked) read the field,
                    // not this local.
                    CancelSelectCardListActivity.this.cardInfo = cardInfo;
                    if (cardInfo == null) {
                        showToast(R.string.cancel_select_card);
                    } else if (TextUtils.isEmpty(CancelSelectCardListActivity.this.cardInfo.cardNo)
                            || CancelSelectCardListActivity.this.cardInfo.cardNo.length() <= 4) {
                        // An empty number, or one of four characters or fewer, has no prefix to
                        // look up, so it skips the notice query.
                        submitCancel(CancelSelectCardListActivity.this.cardInfo);
                    } else if (CancelSelectCardListActivity.this.cardInfo.cardNo.length() == 20) {
                        // For a 20-character number the key joins the first four characters with
                        // those at index 8 and 9, e.g. "12345678901234567890" gives "1234" + "90"
                        // = "123490".
                        String key = CancelSelectCardListActivity.this.cardInfo.cardNo.substring(0, 4)
                                + CancelSelectCardListActivity.this.cardInfo.cardNo.substring(8, 10);
                        fetchPayOrder(key);
                    } else {
                        // Any other length over four uses just the first four characters.
                        String key = CancelSelectCardListActivity.this.cardInfo.cardNo.substring(0, 4);
                        fetchPayOrder(key);
                    }
                }
            }
        });

        // 有绑定车辆信息 才能点进去看
        findViewById(R.id.ll_info).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // Without entry data there is no car to unbind, so the page is closed.
                if (fastEnterBean == null) {
                    showToast(R.string.please_input_car);
                    finish();
                    return;
                }

                MbTrackHelper.trackTap(getPageAlias(), "unbind_car");
                CancelNavigator.openUnbindCar(fastEnterBean.palateNo, fastEnterBean.palateColor);
            }
        });
    }

    /**
     * 判断是否能提交注销，不能则提示
     */
    private void submitCancel(CancelCardInfo info) {
        // A committable card still has to pass checkCode before verifyBeforeCancel runs.
        if (info.canCommit) {
            if (checkCode(info.cardNo)) {
                showToast(R.string.sutong_can_not_cancel_refund);
                return;
            }
            verifyBeforeCancel(info);
            return;
        }
        // An uncommittable card with no message does nothing at all, without a toast.
        if (!StringUtils.isNotEmpty(info.canNotCommitMsg)) {
            return;
        }

        Resources resources = getResources();
        // Card type twenty-two is checked before the owner flag; both take the same branch.
        if (ServiceModeChecker.isTypeTwentyTwo(info.cardType)) {
            handleUncommittable(info);
            return;
        }
        if (info.isOwnerSubmit) {
            handleUncommittable(info);
            return;
        }

        // The right button only acknowledges; the left button decides what each branch offers.
        String rightBtn = resources.getString(R.string.know);
        if (!info.haveCancelingOrder) {
            // 无关联订单 弹框询问是否继续操作
            String leftBtn = resources.getString(R.string.second_handle_cancel_card);
            CommonDialogConfigBean config = new CommonDialogConfigBean(info.canNotCommitMsg, rightBtn, leftBtn);
            showConfirmDialog(config, info);
            return;
        }

        if (info.orderBelongApplyUser) {
            // 有关联订单，并且是当前登录的用户的
            showCancelOrderDialog(info.canNotCommitMsg, info.isHaveCancelOrder());
            return;
        }

        // 有关联订单，但是不是当前登录的用户的
        String leftBtn = resources.getString(R.string.seek_customer_service_help);
        CommonDialogConfigBean config = new CommonDialogConfigBean(info.canNotCommitMsg, rightBtn, leftBtn);
        // Only this third case gets the error icon among the dialogs built here.
        config.tipsIcon = R.drawable.icon_error_tip;
        showCommonDialog(config);
    }

    private void handleUncommittable(CancelCardInfo info) {
        // When the server message contains this fixed phrase, it is replaced with the local text
        // and the user is offered the order list; any other message is only toasted.
        if (info.canNotCommitMsg.contains("该卡片已提交过服务申请")) {
            String msg = "您有未完结的订单，请先完结订单后再提交申请";
            showCancelOrderDialog(msg, info.isHaveCancelOrder());
        } else {
            showToast(info.canNotCommitMsg);
        }
    }

    /**
     * 按卡号前缀查询注销停办提示
     *
     * @param cardNo 卡号前缀
     */
    private void fetchPayOrder(String cardNo) {
        // The config key is the fixed prefix plus the card-number key, e.g.
        // "stop.notice.cancel.card.net123490".
        HashMap<String, Object> param = new HashMap<>();
        param.put("key", "stop.notice.cancel.card.net" + cardNo);

        // This task is not kept in a field, so onDestroy cannot cancel it; the isDestroyed checks
        // stop the callbacks from touching a finished page.
        new ConfigValueTask<String>(mActivity) {
            @Override
            protected void onSucceed(String response) {
                handleNotice(response);
            }

            // Calls super.onSucceed itself because the overridden onSucceed delegates here without
            // doing so.
            protected void handleNotice(String response) {
                super.onSucceed(response);
                if (mActivity == null || mActivity.isDestroyed()) {
                    return;
                }
                // A reply of ten characters or fewer counts as no notice, so a short placeholder
                // behaves like an empty one and the flow continues to submitCancel.
                if (TextUtils.isEmpty(response) || response.length() <= 10) {
                    submitCancel(cardInfo);
                    return;
                }

                // A real notice replaces submitCancel; the flow stops at the dialog.
                showSwitchDebitDialog(response);
            }

            @Override
            protected void onError() {
                super.onError();
                if (mActivity == null || mActivity.isDestroyed()) {
                    return;
                }
                // A failed lookup carries on as if no notice were configured.
                submitCancel(cardInfo);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return true;
            }

            @Override
            protected boolean isShowToast() {
                // Toasts are off because an error falls back to submitCancel instead of showing a
                // failure.
                return false;
            }
        }.execute(new RequestParams(param));
    }


    /**
     * The reply is rendered as HTML. Neither button resumes the cancellation: the negative one
     * only closes, and the positive one opens the H5 fill-info page.
     */
    private void showSwitchDebitDialog(String response) {
        HcbDialog dialog = new HcbDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(AppContext.getContext().getString(R.string.etc_stop_yue_cancel_notice))
                .setMessage(Html.fromHtml(response))
                .setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                })
                .setPositiveButton(R.string.etc_go_switch_debit_card, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        H5EntryHelper.openDefaultFillInfo();
                    }
                })
                .show(mActivity);
    }


    /**
     * The flag is captured so that the dialog's action opens the matching order list.
     */
    private void showCancelOrderDialog(String msg, final boolean isCancelOrder) {
        Resources resources = getResources();
        String rightBtn = resources.getString(R.string.go_check);
        String leftBtn = resources.getString(R.string.back);

        CommonDialogConfigBean config = new CommonDialogConfigBean(msg, rightBtn, leftBtn);
        config.tipsIcon = R.drawable.icon_error_tip;

        tipsDialog = CancelCardHelper.showCommonDialog(this, config, (v) -> onOrderDialogAction(isCancelOrder, v));
    }

    /**
     * Only the continue button acts. It tracks which list is opened and passes the same flag to
     * openReplaceObuOrder.
     */
    private void onOrderDialogAction(boolean isCancelOrder, View view) {
        if (view.getId() == R.id.btn_dialog_go_on) {
            if (isCancelOrder) {
                MbTrackHelper.trackTap(getPageAlias(), "goto_cancel_list");
            } else {
                MbTrackHelper.trackTap(getPageAlias(), "goto_change_list");
            }
            PrepaidCardHelper.openReplaceObuOrder(isCancelOrder);
        }
    }

    private void showCommonDialog(CommonDialogConfigBean config) {
        tipsDialog = CancelCardHelper.showCommonDialog(this, config, (v) -> onOtherActionClick(v));
    }

    /**
     * The query task is kept in otherTask so onDestroy can cancel it if the page closes first.
     */
    private void onOtherActionClick(View v) {
        if (v.getId() == R.id.btn_dialog_other_action) {
            otherTask = CancelCardHelper.queryCustomerUrl(this);
        }
    }

    private void showConfirmDialog(CommonDialogConfigBean config, CancelCardInfo cardInfo) {
        tipsDialog = CancelCardHelper.showCommonDialog(this, config, (v) -> onConfirmAction(cardInfo, v));
    }

    /**
     * Static, so it uses only the card passed in and never the cardInfo field. The other-action
     * button opens the cancel page for that card.
     */
    private static void onConfirmAction(CancelCardInfo cardInfo, View v) {
        if (v.getId() == R.id.btn_dialog_other_action) {
            CancelNavigator.openCancelPage(cardInfo);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_cancel_select_list;
    }

    @Override
    public String getPageAlias() {
        return "aftersale_choicecard";
    }

    @Override
    protected void setupView() {
        super.setupView();

        // smsCodeView is an inherited field; it must be bound here for the SMS steps.
        smsCodeView = (CancelSmsCodeView) findViewById(R.id.cancel_sms_view);
        cardListView = (WrapHeightListView) findViewById(R.id.lv_list);
        TextView loanInfoView = (TextView) findViewById(R.id.tv_loan_info);
        TextView tipsView = (TextView) findViewById(R.id.tv_cancel_tips);
        View untieCarDivider = findViewById(R.id.v_untie_divider);

        // With no cards the list, loan info and tips are hidden, and the divider gets a bottom
        // margin so the unbind-car row still ends with spacing.
        if (CollectionUtils.isEmpty(selectedCards)) {
            cardListView.setVisibility(View.GONE);
            loanInfoView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) untieCarDivider.getLayoutParams();
            dividerParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_28));
        } else {
            cardListView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            // Mode four asks to switch the OBU; other modes ask to cancel the old card.
            int tips = ServiceModeChecker.isModeFour() ? R.string.label_choice_need_switch_obu : R.string.label_choice_need_cancel_old_card;
            tipsView.setText(tips);
            // cardAdapter is created only in this branch, and focusCodeInput returns early while
            // it is null.
            cardAdapter = new CancelCardAdapter(this, selectedCards);
            cardAdapter.setActivity(this);
            cardListView.setAdapter(cardAdapter);
            // The loan notice shows only when the adapter reports a loan-dept card.
            if (cardAdapter.hasLoanDeptCard()) {
                loanInfoView.setVisibility(View.VISIBLE);
            } else {
                loanInfoView.setVisibility(View.GONE);
            }
        }

        LinearLayout unTieCarLayout = (LinearLayout) findViewById(R.id.ll_untie_car);
        if (fastEnterBean != null) {
            unTieCarLayout.setVisibility(View.VISIBLE);

            TextView textView = (TextView) findViewById(R.id.tv_card_tips);
            textView.setText(fastEnterBean.tips);
        } else {
            unTieCarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Four tasks are cancelled and two dialogs dismissed; each reference is cleared so it is
        // not reused.
        if (cancelTask != null) {
            cancelTask.cancelCurTask();
            cancelTask = null;
        }
        if (checkDialog != null) {
            checkDialog.dismiss();
            checkDialog = null;
        }

        if (loanTask != null) {
            loanTask.cancelCurTask();
            loanTask = null;
        }
        if (precardTask != null) {
            precardTask.cancelCurTask();
            precardTask = null;
        }
        if (otherTask != null) {
            otherTask.cancelCurTask();
            otherTask = null;
        }
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
    }

    private void verifyBeforeCancel(final CancelCardInfo info) {
        // GuiZhou cards first fetch a notice; only confirming its dialog continues to the loan
        // check.
        if (CancelCardDialogs.isGuiZhouCard(info.cardNo)) {
            loanTask = CancelCardDialogs.sendNoticeRequest(this, new ResponseCallback() {
                @Override
                public void onSucceed(Object response) {
                    // The response is cast to String, so the request must deliver text.
                    showTips((String) response);
                }

                public void showTips(String msg) {
                    checkDialog = CancelCardDialogs.showQianTongTipsDialog(
                            CancelSelectCardListActivity.this, info, msg,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirmed() {
                                    startLoanCheck(info.cardType, info.cardNo);
                                }
                            });
                }
            });
            return;
        }

        startLoanCheck(info.cardType, info.cardNo);
    }

    private void startLoanCheck(final int cardType, final String cardNo) {
        // Mode four skips the loan query and goes straight to focusCodeInput.
        if (ServiceModeChecker.isModeFour()) {
            focusCodeInput();
            return;
        }

        // 一般流程 检查是否有借款
        cancelTask = CancelCardHelper.queryLoanResult(this, cardNo, new ResponseCallback() {
            @Override
            public void onSucceed(Object response) {
                onLoanResult((LoanResult) response);
            }

            // Bridges to the outer method with the cardType and cardNo captured when the query
            // started.
            public void onLoanResult(LoanResult result) {
                CancelSelectCardListActivity.this.onLoanResult(cardType, cardNo, result);
            }
        });
    }

    private void onLoanResult(int cardType, String cardNo, LoanResult result) {
        // A null result stops the flow silently.
        if (result == null) {
            return;
        }

        if (result.hasLoan) {
            Intent intent = new Intent(mActivity, CancelLoanTipActivity.class);
            // The flag tells the loan page whether the card is type twenty-three; the whole result
            // is passed along for display.
            intent.putExtra("cancel_billing_card", ServiceModeChecker.isTypeTwentyThree(cardType));
            intent.putExtra("cancel_loan_bean", result);
            startActivity(intent);
        } else {
            focusCodeInput();
        }
    }

    private void focusCodeInput() {
        // A null adapter means the page was opened with no cards.
        if (cardAdapter == null) {
            return;
        }

        if (cardInfo == null) {
            showToast(R.string.cancel_select_card);
            return;
        }

        // Repeated here because this step runs after asynchronous callbacks and reads the cardInfo
        // field, which a later tap may have replaced.
        if (checkCode(cardInfo.cardNo)) {
            showToast(R.string.sutong_can_not_cancel_refund);
            return;
        }

        // The tracking label comes from the first four characters and is sent only for numbers
        // longer than four.
        if (StringUtils.isNotEmpty(cardInfo.cardNo) && cardInfo.cardNo.length() > 4) {
            String netNo = cardInfo.cardNo.substring(0, 4);
            EtcTrackHelper.track(CancelCardDialogs.getOldCardLabel(netNo));
        }

        SubmitInfoHolder.fillFromCardInfo(cardInfo);
        // OBU cards request SMS directly, before any card-type branch.
        if (cardInfo.isObu()) {
            requestSms(cardInfo.phone);
            return;
        }

        if (ServiceModeChecker.isTypeTwentyThree(cardInfo.cardType)) {
            // A type twenty-three card whose bill-day text is exactly "预付卡" goes through the
            // prepaid notice first; other type twenty-three cards request SMS.
            if (StringUtils.isNotBlank(cardInfo.billDayString) && "预付卡".equals(cardInfo.billDayString)) {
                cancelCountDown();
            } else {
                requestSms(cardInfo.phone);
            }
        } else if (ServiceModeChecker.isTypeTwentyTwo(cardInfo.cardType)) {
            // Type twenty-two goes to proceedToVerify; any other type ends here with no action.
            proceedToVerify();
        }
    }

    // 预付卡先查询注销提示
    private void cancelCountDown() {
        precardTask = CancelCardHelper.queryConfigValue(this, "stop.notice.cancel.precard.net", new HttpCallback<String>() {
            @Override
            public void onSuccess(String text) {
                // The page may have closed while the query ran.
                if (isFinishing()) {
                    return;
                }
                if (StringUtils.isEmpty(text)) {
                    requestSms(cardInfo.phone);
                } else if ("NULL".equals(text)) {
                    requestSms(cardInfo.phone);
                } else {
                    showChangeCardDialog(text);
                }
            }

            @Override
            public void onFailure() {
                // A failed query falls back to SMS, so the flow continues without the notice.
                requestSms(cardInfo.phone);
            }
        });
    }

    /**
     * Cannot be closed by touching outside; its only button continues to requestSms, so the notice
     * is informational.
     */
    private void showChangeCardDialog(String text) {
        HcbDialog dialog = new HcbDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.change_card_title)
                .setMessage(text)
                .setNeutralButton(R.string.ok, (dialogInterface, i)
                        -> onChangeCardConfirmed(dialogInterface, i))
                .show(mActivity);
    }

    private void onChangeCardConfirmed(DialogInterface dialog, int which) {
        requestSms(cardInfo.phone);
    }

    @Override
    public void onCheckClicked() {
        // Passes the current selection, 0 and the "card_select_page" source label.
        CancelNavigator.openCancelPage(mActivity, cardInfo, 0, "card_select_page");
    }
}
