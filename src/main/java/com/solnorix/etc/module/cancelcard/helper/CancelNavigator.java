/*
 * Moves the user through the cancel, card-exchange and device-exchange flow as a set of static
 * calls. Each call builds an Intent and hands it to start, which falls back to the top activity or
 * the application context when no page is given. The card, holding status and latest order id live
 * in static fields, so later steps, the retain dialog and the pay and resubmit paths can continue
 * without the caller passing them again. exitCancelFlow closes every class in FLOW_PAGES and
 * resets the card and status. setFlowFlags should run when the flow is entered, because
 * navigateToHome and navigateToRecords read those flags to decide what happens to the order list.
 */
package com.solnorix.etc.module.cancelcard.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solnorix.etc.constanct.WebUrls;
import com.solnorix.etc.module.cancelcard.apply.CancelApplyFillOneActivity;
import com.solnorix.etc.module.cancelcard.apply.CancelApplyFillTwoActivity;
import com.solnorix.etc.module.cancelcard.apply.CancelCardSubmitResultActivity;
import com.solnorix.etc.module.cancelcard.apply.CancelIdCheckActivity;
import com.solnorix.etc.module.cancelcard.apply.CancelLoanTipActivity;
import com.solnorix.etc.module.cancelcard.apply.CancelPlateInputActivity;
import com.solnorix.etc.module.cancelcard.apply.CancelRecordDetailActivity;
import com.solnorix.etc.module.cancelcard.apply.CancelSelectCardListActivity;
import com.solnorix.etc.module.cancelcard.apply.CancelSelectCardVerifyActivity;
import com.solnorix.etc.module.cancelcard.apply.CommonConfirmMoneyActivity;
import com.solnorix.etc.module.cancelcard.apply.NeedServiceReasonChoiceActivity;
import com.solnorix.etc.module.cancelcard.apply.ReceiverActivity;
import com.solnorix.etc.module.cancelcard.apply.SendBackActivity;
import com.solnorix.etc.module.cancelcard.apply.ServiceOrderListActivity;
import com.solnorix.etc.module.cancelcard.apply.SubmitInfoHolder;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelDetailInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.bean.PayOrderInfo;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.utils.AppContext;

import java.util.HashMap;

/**
 * 注销/换卡/更换设备流程的页面跳转中心。
 * <p>
 * The flow runs: plate input, card list (SMS code), card verify (holds the card or not), name and
 * id check, reason, form one (service type), form two (bank account and photos), then the submit
 * result, which also shows the progress log. Mode four submits right after the card list and goes
 * through the fee payment, the return of the old device and the receiver of the new one. The card,
 * the holding status and the last order id of the running flow are kept here.
 */
public final class CancelNavigator {

    /** Pages of the flow, closed together when the flow ends. */
    private static final Class<?>[] FLOW_PAGES = {
            CancelPlateInputActivity.class, CancelSelectCardListActivity.class,
            CancelSelectCardVerifyActivity.class, CancelIdCheckActivity.class,
            NeedServiceReasonChoiceActivity.class, CancelApplyFillOneActivity.class,
            CancelApplyFillTwoActivity.class, CancelLoanTipActivity.class,
            CommonConfirmMoneyActivity.class, SendBackActivity.class, ReceiverActivity.class,
            CancelCardSubmitResultActivity.class};

    /**
     * Card of the running flow. Every step that receives a card sets it, navigateToResult reads it
     * to reopen form one, and exitCancelFlow clears it.
     */
    private static CancelCardInfo sCardInfo;
    /**
     * -2 means no holding status has been chosen. exitCancelFlow and the one-argument
     * openCancelPage restore it. navigateToCancel forwards whatever is stored, so form one gets -2
     * unless openCancelPage or navigateToCancelFlow ran before it.
     */
    private static int sHoldingCardStatus = -2;
    /**
     * Last order id set by a submit, pay, send-back or resubmit step, and the id gotoReSubmit
     * uses. exitCancelFlow does not clear it, so it outlives the pages until another step
     * overwrites it.
     */
    private static String sOrderId;
    /**
     * The two entry flags keep their values until setFlowFlags is called again. exitCancelFlow
     * leaves them unchanged, so they still hold when navigateToHome and navigateToRecords read
     * them after closing the pages.
     */
    private static boolean sFromOrderList;
    private static boolean sFromHome;

    private CancelNavigator() {
    }

    /** Where the flow was entered from: the after-sale order list, or the home page. */
    public static void setFlowFlags(boolean fromOrderList, boolean fromHome) {
        sFromOrderList = fromOrderList;
        sFromHome = fromHome;
    }

    // -------------------------------- card and verification --------------------------------

    /**
     * After the SMS code of the card list: the card page that asks whether the user still holds
     * the card. type is the service mode of the card (1 card, 3 OBU, 909 channel 23); a card
     * exchange (mode two) keeps its mode.
     */
    public static void openCardInfo(Activity activity, int type, CancelCardInfo cardInfo) {
        sCardInfo = cardInfo;
        // In mode two the stored mode is left alone, so a card exchange keeps its mode. In every
        // other mode, type replaces the stored mode before the verify page opens.
        if (!ServiceModeChecker.isServiceModeTwo()) {
            CancelCardPrefs.getInstance().setServiceMode(type);
        }
        // The card is passed as the cancel_card_query_info extra and is also kept in sCardInfo for
        // later steps.
        start(activity, new Intent(context(activity), CancelSelectCardVerifyActivity.class)
                .putExtra("cancel_card_query_info", cardInfo));
    }

    /** The name and id check of the card, with the holding status chosen before. */
    public static void openCancelPage(Activity activity, CancelCardInfo cardInfo, int holdingCardStatus,
                                      String fromPage) {
        sCardInfo = cardInfo;
        // Storing the status here lets navigateToCancel forward it to form one without receiving
        // it again.
        sHoldingCardStatus = holdingCardStatus;
        start(activity, new Intent(context(activity), CancelIdCheckActivity.class)
                .putExtra("cancel_card_query_info", cardInfo)
                .putExtra("holding_card_status", holdingCardStatus)
                .putExtra("from_page", fromPage));
    }

    /**
     * Overload that sends an empty from_page.
     */
    public static void openCancelPage(Activity activity, CancelCardInfo cardInfo, int holdingCardStatus) {
        openCancelPage(activity, cardInfo, holdingCardStatus, "");
    }

    public static void openCancelPage(CancelCardInfo cardInfo) {
        // With a null activity, start uses the top activity or the application context. The -2
        // puts the holding status back to not chosen.
        openCancelPage(null, cardInfo, -2, "");
    }

    /** A billing card (channel 23) skips the checks and goes to the form of the held card. */
    public static void openCancelPage(Activity activity, boolean billingCard) {
        // Only the billing flag is sent. Unlike navigate, no service type extra is set.
        start(activity, new Intent(context(activity), CancelApplyFillTwoActivity.class)
                .putExtra("cancel_billing_card", billingCard));
    }

    /** Every service type of the card is a billing one: the form opens with that type chosen. */
    public static void navigate(Activity activity, boolean billingCard) {
        // The service type extra is fixed to 2, so form two opens with the billing type already
        // chosen.
        start(activity, new Intent(context(activity), CancelApplyFillTwoActivity.class)
                .putExtra("cancel_billing_card", billingCard)
                .putExtra("cancel_billing_service_type", 2));
    }

    /** After the name and id check: the reason page. */
    public static void navigateToCancelFlow(Activity activity, CancelCardInfo cardInfo, int holdingCardStatus) {
        sCardInfo = cardInfo;
        sHoldingCardStatus = holdingCardStatus;
        start(activity, new Intent(context(activity), NeedServiceReasonChoiceActivity.class)
                .putExtra("cancel_card_query_info", cardInfo));
    }

    // -------------------------------- reason and forms --------------------------------

    /** After the reason: form one, where the service type is chosen. */
    public static void navigateToCancel(Activity activity, CancelCardInfo cardInfo) {
        // The holding status comes from the last openCancelPage or navigateToCancelFlow, not from
        // a parameter.
        sCardInfo = cardInfo;
        start(activity, new Intent(context(activity), CancelApplyFillOneActivity.class)
                .putExtra("cancel_card_query_info", cardInfo)
                .putExtra("holding_card_status", sHoldingCardStatus));
    }

    /** The reason pop-up was confirmed: the flow goes on to form one, or ends. */
    public static void navigateToResult(Activity activity, boolean goOn) {
        if (goOn) {
            // Uses the card kept from an earlier step. If exitCancelFlow ran in between, null is
            // passed on.
            navigateToCancel(activity, sCardInfo);
        } else {
            exitCancelFlow();
        }
    }

    /** Form one done: form two (bank account and photos). */
    public static void openNextStep(Activity activity, boolean billingCard) {
        start(activity, new Intent(context(activity), CancelApplyFillTwoActivity.class)
                .putExtra("cancel_billing_card", billingCard));
    }

    /** The user keeps the card after a retain dialog: the flow closes. */
    public static void continueCancelFlow() {
        exitCancelFlow();
    }

    /** Closes every page of the flow. */
    public static void exitCancelFlow() {
        // Each listed class is handed to ActivityStack in turn. A page class left out of
        // FLOW_PAGES would stay open after the flow ends.
        for (Class<?> page : FLOW_PAGES) {
            ActivityStack.getInstance().finishActivitiesByClass(page);
        }
        // sOrderId and the entry flags are kept, so the result, pay-error and resubmit paths can
        // still use them after the pages close.
        sCardInfo = null;
        sHoldingCardStatus = -2;
    }

    // -------------------------------- submit, result and progress --------------------------------

    /**
     * The submit result; in modes three and 909 it shows the progress log of the order. The result
     * page reads the mode itself, so cancelType and billingCard only keep the callers' shape.
     */
    public static void toProgress(Activity activity, int cancelType, CancelSubmitInfo submitInfo, int successType,
                                  boolean billingCard) {
        // A null info or an empty order id leaves the earlier sOrderId in place. For example,
        // toNextStep with a holder whose orderId is empty keeps the id set by an earlier pay step.
        if (submitInfo != null && !TextUtils.isEmpty(submitInfo.orderId)) {
            sOrderId = submitInfo.orderId;
        }
        // When submitInfo is null, the result page still opens, with a null card_info extra and
        // the given success type.
        start(activity, new Intent(context(activity), CancelCardSubmitResultActivity.class)
                .putExtra("card_info", submitInfo)
                .putExtra("type_success", successType));
    }

    /**
     * Another name for toProgress, kept so existing callers work.
     */
    public static void openSubmitResult(Activity activity, int cancelType, CancelSubmitInfo submitInfo,
                                        int successType, boolean billingCard) {
        toProgress(activity, cancelType, submitInfo, successType, billingCard);
    }

    /**
     * Another name for toProgress, kept so existing callers work.
     */
    public static void gotoCancelResult(Activity activity, int cancelType, CancelSubmitInfo submitInfo,
                                        int successType, boolean billingCard) {
        toProgress(activity, cancelType, submitInfo, successType, billingCard);
    }

    /** Mode one after form two: the order is sent and waits for review. */
    public static void toNextStep() {
        // No activity is given, so start picks the top activity. The info comes from the shared
        // SubmitInfoHolder, not from a parameter.
        toProgress(null, 0, SubmitInfoHolder.getSubmitInfo(), 1, false);
    }

    /** The progress of an order from the order list. */
    public static void openCancelProgress(Activity activity, String orderId, CancelSubmitInfo submitInfo) {
        // A missing info is replaced by an empty one, so the result page always receives an
        // object. An orderId already in submitInfo wins over the argument: an info holding A1
        // called with B2 still opens A1.
        CancelSubmitInfo info = submitInfo != null ? submitInfo : new CancelSubmitInfo();
        if (TextUtils.isEmpty(info.orderId)) {
            info.orderId = orderId;
        }
        toProgress(activity, 0, info, 1, false);
    }

    /** The result page of an order whose detail was loaded. */
    public static void openCancelSuccess(Activity activity, CancelDetailInfo detail) {
        // Only the order id, card number and fee are copied, with the fee taken from detail.rate.
        // A null detail opens the result page with an empty info.
        CancelSubmitInfo info = new CancelSubmitInfo();
        if (detail != null) {
            info.orderId = detail.orderId;
            info.cardNo = detail.cardNo;
            info.fee = detail.rate;
        }
        toProgress(activity, 0, info, 1, false);
    }

    public static void gotoCancelDetail(Activity activity, CancelDetailInfo detail) {
        start(activity, new Intent(context(activity), CancelRecordDetailActivity.class)
                .putExtra("detail_info", detail));
    }

    /** A returned order without the card: form two again, filled from the order detail. */
    public static void openResubmitForm(Activity activity, CancelDetailInfo detail) {
        // The holder is refilled before form two opens, so the form shows the returned order.
        // Setting sOrderId lets a later gotoReSubmit reach the same order.
        SubmitInfoHolder.fillFromDetailInfo(detail);
        sOrderId = detail.orderId;
        start(activity, new Intent(context(activity), CancelApplyFillTwoActivity.class));
    }

    /** A returned order that needs the card verified again goes through the after-sale web page. */
    public static void openResubmitPage(String orderId) {
        // The order id is the only parameter of the after-sale url.
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        EtcRouter2.openWebUrl(WebUrls.buildPostSalesUrl(params));
    }

    public static void gotoVerifyClient(String orderId) {
        openResubmitPage(orderId);
    }

    /**
     * Uses the kept sOrderId, which may come from an earlier flow, or be null if no step has set
     * it yet.
     */
    public static void gotoReSubmit() {
        openResubmitPage(sOrderId);
    }

    /** The order progress web page. */
    public static void openCancelOrder(Activity activity, String orderId) {
        PrepaidCardHelper.openCancelProgress(orderId);
    }

    /** How to repay the debt that blocks the order. */
    public static void openRepayGuide(String orderId) {
        PrepaidCardHelper.openTransferGuide();
    }

    /** The fast-open vehicle of the plate is unbound on the after-sale web page. */
    public static void openUnbindCar(String plateNo, String plateColor) {
        // Plate and colour go as vanNumber and vanColor to the same after-sale url builder that
        // resubmitting uses.
        HashMap<String, String> params = new HashMap<>();
        params.put("vanNumber", plateNo);
        params.put("vanColor", plateColor);
        EtcRouter2.openWebUrl(WebUrls.buildPostSalesUrl(params));
    }

    // -------------------------------- payment and device return --------------------------------

    public static void openPayPage(Activity activity, String orderId, PayOrderInfo payOrderInfo) {
        // Kept so that gotoReSubmit can reach this order later. A null activity is replaced by the
        // top activity before the page's own start is called.
        sOrderId = orderId;
        CommonConfirmMoneyActivity.Companion.start(activity != null ? activity : topActivity(), orderId, payOrderInfo);
    }

    public static void openOnlinePayment(Activity activity, String orderId, PayOrderInfo payOrderInfo) {
        openPayPage(activity, orderId, payOrderInfo);
    }

    /** Nothing to pay: the order goes straight to its result. */
    public static void openZeroPayment(Activity activity, String orderId) {
        sOrderId = orderId;
        // The shared holder info gets this order id before the result page opens, so the page
        // shows this order and not an earlier one.
        CancelSubmitInfo info = SubmitInfoHolder.getSubmitInfo();
        info.orderId = orderId;
        toProgress(activity, 0, info, 1, false);
    }

    /** The pay order could not be loaded: the order waits in the order list. */
    public static void onPayOrderError() {
        navigateToRecords();
    }

    /** Mode four after paying: the old device is sent back. */
    public static void gotoSwitchDeviceSuccess(Activity activity, String orderId) {
        // Same as openSendBack. Used after a mode-four payment.
        openSendBack(activity, orderId);
    }

    public static void openSendBack(Activity activity, String orderId) {
        sOrderId = orderId;
        // A null activity is replaced by the top activity, as in openPayPage.
        SendBackActivity.Companion.start(activity != null ? activity : topActivity(), orderId);
    }

    /** The device exchange is given up. */
    public static void cancelCard() {
        exitCancelFlow();
    }

    /** A mode-four step was left: the order is taken up again from the order list. */
    public static void onFlowBack() {
        navigateToRecords();
    }

    // -------------------------------- leaving the flow --------------------------------

    /** Closes the flow; the order list it came from closes too unless the flow began at home. */
    public static void navigateToHome() {
        // Example: flags (true, false) close the order list, while (true, true) and (false, any)
        // leave it open.
        exitCancelFlow();
        if (sFromOrderList && !sFromHome) {
            ActivityStack.getInstance().finishActivitiesByClass(ServiceOrderListActivity.class);
        }
    }

    /** Closes the flow and shows the order list, opening it unless the flow came from it. */
    public static void navigateToRecords() {
        exitCancelFlow();
        // When the flow came from the order list, that list is already under the closed pages, so
        // no new one is started.
        if (!sFromOrderList) {
            // With no activity given, start uses the top activity or, if there is none, the
            // application context.
            start(null, new Intent(context(null), ServiceOrderListActivity.class));
        }
    }

    private static Activity topActivity() {
        return ActivityStack.getInstance().getTopActivity();
    }

    /**
     * Fallback order: the given activity, then the top activity from ActivityStack, then the
     * application context.
     */
    private static Context context(Activity activity) {
        if (activity != null) {
            return activity;
        }
        Activity top = topActivity();
        return top != null ? top : AppContext.getContext();
    }

    private static void start(Activity activity, Intent intent) {
        Context context = context(activity);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context. That happens only when neither a page nor a top activity is available.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
