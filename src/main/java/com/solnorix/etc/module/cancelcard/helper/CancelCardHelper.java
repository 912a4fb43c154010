/*
 * Gathers the static entry points that the ETC card-cancellation flow uses to reach its backend
 * and to show its dialogs. Most query methods check their required inputs and return null when one
 * is missing. Each builds an ArrayMap of request fields and an anonymous task subclass whose
 * onSucceed goes through a local notifySuccess, which runs super.onSucceed before calling the
 * caller's callback; the method then executes the task and returns it. State that outlives a call
 * lives in the CancelCardPrefs singleton. The stored service mode feeds the type field of several
 * requests through getCancelType, queryCancelStatus records whether a fee applies, and a
 * successful submitCancelCard clears the stored device id and that fee flag. The dialog builders
 * inflate a layout into a centred, full-width, non-cancelable Dialog and pass clicks back through
 * a ViewBinder or OnClickListener.
 */
package com.solnorix.etc.module.cancelcard.helper;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.solnorix.etc.http.ResultCallback;
import com.solnorix.etc.http.ListResultCallback;
import com.solnorix.etc.http.HttpCallback;
import com.solnorix.etc.http.ResponseCallback;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.ConfigValueTask;
import com.solnorix.etc.module.cancelcard.task.CancelPayOrderTask;
import com.solnorix.etc.module.cancelcard.task.CheckLoanTask;
import com.solnorix.etc.module.cancelcard.task.CreateCancelCardTask;
import com.solnorix.etc.module.cancelcard.task.QueryBillAndTransferTask;
import com.solnorix.etc.module.cancelcard.task.QueryCardInfoTask;
import com.solnorix.etc.module.cancelcard.task.QueryFastOpenCardTask;
import com.solnorix.etc.module.cancelcard.task.QueryObuFeeDescTask;
import com.solnorix.etc.module.cancelcard.task.QueryProtoListTask;
import com.solnorix.etc.module.cancelcard.task.QueryScheduleDetailTask;
import com.solnorix.etc.module.cancelcard.task.QueryServiceTypeListTask;
import com.solnorix.etc.module.cancelcard.task.QueryVanNumberTask;
import com.solnorix.etc.module.cancelcard.bean.CancelBillAndTransferBean;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelProtoItem;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelSuccessBean;
import com.solnorix.etc.module.cancelcard.bean.CancelTypeItem;
import com.solnorix.etc.module.cancelcard.bean.CommonDialogConfigBean;
import com.solnorix.etc.module.cancelcard.bean.FastOpenCardBean;
import com.solnorix.etc.module.cancelcard.bean.FastOpenEnterBean;
import com.solnorix.etc.module.cancelcard.bean.LoanResult;
import com.solnorix.etc.module.cancelcard.bean.LongTongCardInfo;
import com.solnorix.etc.module.cancelcard.bean.PayOrderInfo;
import com.solnorix.etc.module.cancelcard.bean.RetainBean;
import com.solnorix.etc.module.cancelcard.bean.RetainConfigBean;
import com.solnorix.etc.module.cancelcard.bean.StatusBean;
import com.solnorix.etc.module.cancelcard.bean.VanBean;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.EtcTrackHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.validation.PhoneValidator;

import java.math.BigDecimal;
import java.util.List;

/**
 * Final class with no fields, only static members, so anything that must survive between calls is
 * kept in CancelCardPrefs rather than here.
 */
public final class CancelCardHelper {
    /**
     * True only when all three checks pass: ServiceModeChecker.isModeOne holds, resv4 passes
     * isTypeTwentyTwo, and cardNo carries the prefix tested by isUnionPayCardNo. isModeOne takes
     * no argument, so the result also depends on state outside this call.
     */
    public static boolean isCancelableCard(String cardNo, int resv4) {
        return ServiceModeChecker.isModeOne() && ServiceModeChecker.isTypeTwentyTwo(resv4) && isUnionPayCardNo(cardNo);
    }

    public static boolean isUnionPayCardNo(String cardNo) {
        // Null or empty numbers return false before startsWith runs, so no NullPointerException is
        // thrown. Example: "6201xxxx" gives true, "6217xxxx" gives false.
        return StringUtils.isNotEmpty(cardNo) && cardNo.startsWith("6201");
    }

    // 是否以 199 开头
    public static boolean isCode199(int code) {
        // Compares the decimal text of code, so any value whose digits begin with 199 matches
        // whatever its length. 199001 and 1995 give true, and 2199 gives false. A negative such as
        // -199 gives false because its text starts with the minus sign. submitCancelCard applies
        // this to reasonId to decide whether to send reasonName.
        return code == 199001 || String.valueOf(code).startsWith("199");
    }

    public static boolean isSpecialCardType(int cardType) {
        // Card types 2, 3 and 4 count as special. saveCancelType relies on this to store 909
        // instead of 1.
        return cardType == 2 || cardType == 3 || CancelCardHelper.isTypeFour(cardType);
    }

    public static boolean isVerifyRequired(int hasCard) {
        // Needs hasCard to equal 2 and the current mode, read through ServiceModeChecker, to be
        // mode three or 909. Any other hasCard value gives false whatever the mode.
        return (ServiceModeChecker.isModeThree() || ServiceModeChecker.isMode909()) && isTypeTwo(hasCard);
    }

    /**
     * 在线协议列表
     */
    public static QueryProtoListTask getCancelProtocol(final Activity activity, final CancelSubmitInfo submitInfo,
                                                       final ListResultCallback<List<CancelProtoItem>> callback) {
        // Without submit info no request is built: the caller gets null instead of a task and the
        // callback is never called.
        if (submitInfo == null) {
            return null;
        }

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("cardNo", submitInfo.cardNo);
        params.put("hasCard", submitInfo.hasCard);
        params.put("hasBalance", submitInfo.haveOverage);
        params.put("vanNumber", submitInfo.vanNumber);
        // The type field comes from getCancelType, so it follows the service mode stored in
        // CancelCardPrefs, not anything inside submitInfo.
        params.put("type", getCancelType());

        // Every outcome first reaches the task's own handler through super, then is forwarded.
        // Success goes to callback.onSucceed, an ErrorCode failure to callback.onError, and a
        // TaskResult.Status failure to callback.onStatus.
        QueryProtoListTask task = new QueryProtoListTask(activity) {
            @Override
            protected void onSucceed(List<CancelProtoItem> data) {
                List<CancelProtoItem> datas = (List<CancelProtoItem>) data;
                notifySuccess(datas);
            }

            protected void notifySuccess(List<CancelProtoItem> cancelProtoItems) {
                super.onSucceed(cancelProtoItems);
                if (null != callback) {
                    callback.onSucceed(cancelProtoItems);
                }
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                if (null != callback) {
                    callback.onError(errorCode);
                }
            }

            @Override
            protected void onError(TaskResult.Status errorCode) {
                super.onError(errorCode);
                if (null != callback) {
                    callback.onStatus(errorCode);
                }
            }
        };

        // The task is returned after execute so the caller can keep a reference to it. A null
        // return from any of these methods means validation failed and nothing was sent.
        task.execute(new RequestParams(params));

        return task;
    }

    /**
     * 龙通卡信息查询
     */
    public static QueryCardInfoTask queryLongTongCard(final Activity activity, final CancelCardInfo info,
                                                      final ResultCallback<LongTongCardInfo> callback) {
        // A null info returns null and sends no request.
        if (null == info) {
            return null;
        }

        ArrayMap<String, Object> params = new ArrayMap<>();
        // The vehicle is identified by info.motorCard, sent under vanNumber, and info.color, sent
        // under vanPlateColor; no card number goes out.
        params.put("vanNumber", info.motorCard);
        params.put("vanPlateColor", info.color);

        QueryCardInfoTask task = new QueryCardInfoTask(activity) {
            @Override
            protected void onSucceed(LongTongCardInfo data) {
                notifySuccess(data);
            }

            protected void notifySuccess(LongTongCardInfo data) {
                super.onSucceed(data);
                if (null != callback) {
                    callback.onSucceed(data);
                }
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                if (null != callback) {
                    callback.onError(errorCode);
                }
            }

            // With this returning false, an ErrorCode failure reaches the caller only as
            // callback.onError, so any message shown to the user is up to the callback.
            @Override
            protected boolean isShowToast() {
                // 不默认弹出 Toast，自己去控制
                return false;
            }

        };

        task.execute(new RequestParams(params));

        return task;
    }

    /**
     * Starts from the mode stored in CancelCardPrefs and returns 1 whenever
     * ServiceModeChecker.isModeOneOrNine holds; otherwise the stored mode is returned unchanged.
     * Example: a stored mode of 2 comes back as 2 unless that checker reports true.
     * getCancelProtocol, submitCancelCard, queryCancelTypes and queryCancelStatus all take their
     * type field from here.
     */
    private static int getCancelType() {
        int type = CancelCardPrefs.getInstance().getServiceMode();
        if (ServiceModeChecker.isModeOneOrNine()) {
            type = 1;
        }
        return type;
    }

    // 提交注销注册
    public static CreateCancelCardTask submitCancelCard(final Activity activity, final int fromType,
                                                        final boolean needVerify, final CancelSubmitInfo info,
                                                        final ResultCallback<CancelSuccessBean> callback) {
        // A null info returns null before any field is read or any pref is touched.
        if (info == null) {
            return null;
        }

        ArrayMap<String, Object> params = new ArrayMap<>();

        // orderId is sent only when fromType is 1; every other entry point submits without it.
        if (fromType == 1) {
            params.put("orderId", info.orderId);
        }
        params.put("userName", info.userName);
        params.put("credentialNo", info.credentialNo);
        params.put("vanNumber", info.vanNumber);
        params.put("cardNo", info.cardNo);

        params.put("haveOverage", info.haveOverage);
        // haveOverage is always sent, but the bank account block follows only when it equals 1.
        // The mobile and ID fields inside that block also need needVerify to be true. Example:
        // haveOverage 0 with needVerify true sends neither bank nor verification fields.
        if (isTypeOne(info.haveOverage)) {
            params.put("bankProvince", info.bankProvince);
            params.put("bankCity", info.bankCity);
            params.put("bankArea", info.bankArea);

            params.put("bankName", info.bankName);
            params.put("bankUserName", info.bankUserName);
            params.put("bankCardNo", info.bankCardNo);
            params.put("bankBranchName", info.bankBranchName);

            if (needVerify) {
                params.put("bankUserMobile", info.bankUserMobile);
                params.put("bankUserIcNo", info.bankUserIcNo);
            }
        }

        params.put("hasCard", info.hasCard);
        params.put("serviceType", info.serviceType);
        // etcCardBalance goes with the request only for serviceType 1.
        if (info.serviceType == 1) {
            params.put("etcCardBalance", info.etcCardBalance);
        }

        // 上传图片时收集的信息
        if (StringUtils.isNotBlank(info.photoFrontId)) {
            // This check and each image-id check below use isNotBlank. A null, empty or
            // whitespace-only id leaves its key out of the request entirely rather than sending an
            // empty value.
            params.put("photoFrontId", info.photoFrontId);
        }
        if (StringUtils.isNotBlank(info.photoBackId)) {
            params.put("photoBackId", info.photoBackId);
        }
        if (StringUtils.isNotBlank(info.vehicleFrontId)) {
            params.put("vehicleFrontId", info.vehicleFrontId);
        }
        if (StringUtils.isNotBlank(info.bankCardPhotoId)) {
            params.put("bankCardPhotoId", info.bankCardPhotoId);
        }

        if (StringUtils.isNotBlank(info.cutCardProveId)) {
            params.put("cutCardProveId", info.cutCardProveId);
        }
        if (StringUtils.isNotBlank(info.businessLicencePhotoId)) {
            params.put("businessLicencePhotoId", info.businessLicencePhotoId);
        }
        if (StringUtils.isNotBlank(info.subpageDrivingLicenseId)) {
            params.put("subpageDrivingLicenseId", info.subpageDrivingLicenseId);
        }
        if (StringUtils.isNotBlank(info.attachment1)) {
            params.put("attachment1", info.attachment1);
        }
        if (StringUtils.isNotBlank(info.attachment2)) {
            params.put("attachment2", info.attachment2);
        }
        if (StringUtils.isNotBlank(info.proxyPhotoId)) {
            params.put("proxyPhotoId", info.proxyPhotoId);
        }

        // The replacement holder name, ID number and proxyAccount follow the same rule: each is
        // left out when blank.
        if (StringUtils.isNotBlank(info.newUserName)) {
            params.put("newUserName", info.newUserName);
        }
        if (StringUtils.isNotBlank(info.newIcNo)) {
            params.put("newIcNo", info.newIcNo);
        }
        if (StringUtils.isNotBlank(info.proxyAccount)) {
            params.put("proxyAccount", info.proxyAccount);
        }

        CancelCardPrefs prefs = CancelCardPrefs.getInstance();
        // In mode four the reason is sent as the stored description under exchangeReason and no
        // reasonId is sent. Every other mode sends a numeric reasonId instead.
        if (ServiceModeChecker.isModeFour()) {
            params.put("exchangeReason", prefs.getReasonDesc());
        } else {
            // Negative reasonIds are clamped to 0, so -1 goes out as 0. The 199 check below still
            // reads the unclamped info.reasonId. When it matches, the stored reason description is
            // added as reasonName.
            if (info.reasonId >= 0) {
                params.put("reasonId", info.reasonId);
            } else {
                params.put("reasonId", 0);
            }
            if (isCode199(info.reasonId)) {
                params.put("reasonName", prefs.getReasonDesc());
            }
        }

        // Only service mode two adds these fields: the exchange-card phone, the new card type, the
        // receiver name and addresses when they are not blank, and the loan user type, risk status
        // and toCreditCard values kept in CancelCardPrefs. isChange is sent as 0 only when the
        // stored fromModel is 1; otherwise the key is absent.
        if (ServiceModeChecker.isServiceModeTwo()) {
            params.put("exchangeCardPhone", prefs.getChangeCardPhone());
            params.put("newCardType",prefs.getNewCardType());
            String receiverName = prefs.getReceiverName();
            String receiverRegion = prefs.getReceiverRegion();
            String receiverAddress = prefs.getReceiverAddress();
            if (StringUtils.isNotBlank(receiverName)) {
                params.put("receiveName", receiverName);
            }
            if (StringUtils.isNotBlank(receiverRegion)) {
                params.put("receiveAreaAddr", receiverRegion);
            }
            if (StringUtils.isNotBlank(receiverAddress)) {
                params.put("receiveDetailAddr", receiverAddress);
            }
            if (prefs.getFromModel() == 1) {
                params.put("isChange", 0);
            }
            String loanUserType = prefs.getLoanUserType();
            int riskStatus = prefs.getRiskStatus();
            boolean toCreditCard = prefs.isToCreditCard();
            params.put("loanUserType", loanUserType);
            params.put("riskStatus", riskStatus);
            params.put("toCreditCard", toCreditCard);
        }

        params.put("type", getCancelType());

        // The device id saved in prefs is attached only when it is non-empty. A successful submit
        // resets it to empty, so the next submission goes out without one unless it is stored
        // again.
        String deviceId =  CancelCardPrefs.getInstance().getDeviceId();
        if (StringUtils.isNotEmpty(deviceId)){
            params.put("deviceId", deviceId);
        }

        CreateCancelCardTask task = new CreateCancelCardTask(activity) {

            @Override
            protected void onSucceed(CancelSuccessBean data) {
                notifySuccess(data);
            }

            // After the task's own success handling, the stored device id and the fee flag set by
            // queryCancelStatus are cleared, and only then does the callback run. The callback
            // therefore already sees the reset prefs.
            protected void notifySuccess(CancelSuccessBean data) {
                super.onSucceed(data);
                CancelCardPrefs.getInstance().setDeviceId("");
                CancelCardPrefs.getInstance().setHaveFee(false);
                if (null != callback) {
                    callback.onSucceed(data);
                }
            }

            // On failure the device id and fee flag stay as they were and only the ErrorCode is
            // passed on.
            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                if (null != callback) {
                    callback.onError(errorCode);
                }

            }
        };

        task.execute(new RequestParams(params));

        return task;
    }

    /**
     * True only for a non-empty list of at most two entries in which every entry has serviceType
     * 2. Examples: [2] and [2, 2] give true and [2, 1] gives false. Three entries of 2 give false
     * because of the size limit. A null entry is not counted, so [2, null] gives false.
     */
    private static boolean isAllDebitItems(List<CancelTypeItem> data) {
        if (CollectionUtils.isEmpty(data)) {
            return false;
        }
        if (data.size() > 2) {
            return false;
        }
        int debitCount = 0;
        for (CancelTypeItem cancelTypeItem : data) {
            if (cancelTypeItem != null && cancelTypeItem.serviceType == 2) {
                debitCount++;
            }
        }

        return debitCount == data.size();
    }

    //查询 ETC车种（服务类型，支持注销ETC服务的类型）
    public static QueryServiceTypeListTask queryCancelTypes(final Activity activity, final String cardNo,
                                                            final String motorCard, final int hasCard,
                                                            final ListResultCallback<List<CancelTypeItem>> callback) {
        // Both the card number and the vehicle number are required; either one being null or empty
        // returns null.
        if (TextUtils.isEmpty(cardNo)) {
            return null;
        }
        if (TextUtils.isEmpty(motorCard)) {
            return null;
        }

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("cardNo", cardNo);
        params.put("type", getCancelType());
        params.put("vanNumber", motorCard);
        // hasCard is sent only when it is 0 or 1; any other value, such as 2, leaves the key out.
        if (hasCard == 1 || hasCard == 0) {
            params.put("hasCard", hasCard);
        }
        // toCreditCard is added only when the stored service mode equals exactly 2.
        if (CancelCardPrefs.getInstance().getServiceMode() == 2) {
            params.put("toCreditCard", CancelCardPrefs.getInstance().isToCreditCard());
        }

        QueryServiceTypeListTask task = new QueryServiceTypeListTask(activity) {
            @Override
            protected void onSucceed(List<CancelTypeItem> data) {
                List<CancelTypeItem> result = (List<CancelTypeItem>) data;
                notifySuccess(result);
            }

            protected void notifySuccess(List<CancelTypeItem> data) {
                super.onSucceed(data);
                // When isAllDebitItems accepts the list, the flow moves on through
                // CancelNavigator.navigate and the caller's onSucceed is never called. Any other
                // list, including an empty or null one, goes to the callback as received.
                if (isAllDebitItems(data)) {
                    CancelNavigator.navigate(mActivity, true);
                } else {
                    if (null != callback) {
                        callback.onSucceed(data);
                    }
                }
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                if (null != callback) {
                    callback.onError(errorCode);
                }
            }

            @Override
            protected void onError(TaskResult.Status errorCode) {
                super.onError(errorCode);
                if (null != callback) {
                    callback.onStatus(errorCode);
                }
            }
        };

        task.execute(new RequestParams(params));

        return task;
    }

    public static CheckLoanTask queryLoanResult(final Activity activity, final String motorCard,
                                                final ResponseCallback<LoanResult> callback) {
        if (TextUtils.isEmpty(motorCard)) {
            return null;
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The vehicle number passed as motorCard is sent under the key cardNo. Only success is
        // forwarded to the callback; no error override is defined here.
        params.put("cardNo", motorCard);

        CheckLoanTask task = new CheckLoanTask(activity) {
            @Override
            protected void onSucceed(LoanResult data) {
                notifySuccess(data);
            }

            protected void notifySuccess(LoanResult isLoan) {
                super.onSucceed(isLoan);
                if(callback != null){
                    callback.onSucceed(isLoan);
                }
            }
        };

        task.execute(new RequestParams(params));

        return task;
    }

    // 注销ETC前检查
    public static QueryObuFeeDescTask queryCancelStatus(final Activity activity, final String cardNo,
                                                        final String vanNumber, String deviceId,
                                                        final ResponseCallback<String> callback) {
        // Only the card number is required. vanNumber is put into the request even when null or
        // empty, while deviceId is added only when non-empty.
        if (TextUtils.isEmpty(cardNo)) {
            return null;
        }

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("cardNo", cardNo);
        params.put("vanNumber", vanNumber);
        if (StringUtils.isNotEmpty(deviceId)){
            params.put("deviceId", deviceId);
        }

        params.put("type", getCancelType());

        QueryObuFeeDescTask task = new QueryObuFeeDescTask(activity) {
            @Override
            protected void onSucceed(String data) {
                notifySuccess(data);
            }

            // A non-empty tips string marks a fee as due in CancelCardPrefs; an empty or null one
            // clears the flag. The tips are then passed on unchanged. submitCancelCard clears the
            // flag again after a successful submit.
            protected void notifySuccess(String tips) {
                super.onSucceed(tips);
                CancelCardPrefs.getInstance().setHaveFee(StringUtils.isNotEmpty(tips));
                if (callback != null) {
                    callback.onSucceed(tips);
                }
            }

            // On this error path the callback is not called; the only effect besides the task's
            // own handling is resetting the fee flag.
            @Override
            protected void onError() {
                super.onError();
                //出现异常时默认不需要支付费用
                CancelCardPrefs.getInstance().setHaveFee(false);
            }
        };

        task.execute(new RequestParams(params));

        return task;

    }

    public static QueryScheduleDetailTask queryOrderStatus(final Activity activity, final String orderId,
                                                           final ResponseCallback<List<StatusBean>> callback) {
        // A null or empty orderId returns null. On success the status list is forwarded unchanged;
        // no error path is forwarded.
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("orderId", orderId);

        QueryScheduleDetailTask task = new QueryScheduleDetailTask(activity) {
            @Override
            protected void onSucceed(List<StatusBean> data) {
                notifySuccess(data);
            }

            protected void notifySuccess(List<StatusBean> list) {
                super.onSucceed(list);
                if (callback != null) {
                    callback.onSucceed(list);
                }
            }
        };

        task.execute(new RequestParams(params));

        return task;

    }

    public static QueryBillAndTransferTask checkBillOwed(final Activity activity, final String orderId,
                                                         final ResponseCallback<Boolean> callback) {
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("orderId", orderId);

        QueryBillAndTransferTask task = new QueryBillAndTransferTask(activity) {
            @Override
            protected void onSucceed(CancelBillAndTransferBean data) {
                notifySuccess(data);
            }

            protected void notifySuccess(CancelBillAndTransferBean data) {
                super.onSucceed(data);
                // The callback fires, with true, only when data and billAmount are present and
                // billAmount parses to more than zero. Example: "12.50" calls onSucceed(true),
                // while "0" or "-3" call nothing. The callback never receives false.
                if (callback != null && data != null
                        && StringUtils.isNotEmpty(data.billAmount)) {
                    BigDecimal bigDecimal = new BigDecimal(data.billAmount);
                    if(bigDecimal.compareTo(BigDecimal.ZERO) > 0){
                        callback.onSucceed(true);
                    }
                }
            }
        };

        task.execute(new RequestParams(params));

        return task;

    }

    public static CancelPayOrderTask queryPayOrder(final Activity activity, final String orderId,
                                                final ResultCallback<PayOrderInfo> callback) {
        // Needs an orderId; a null or empty one returns null and sends nothing. A successful
        // PayOrderInfo and an ErrorCode failure are both handed to the callback.
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("orderId", orderId);

        CancelPayOrderTask task = new CancelPayOrderTask(activity) {
            @Override
            protected void onSucceed(PayOrderInfo data) {
                notifySuccess(data);
            }

            protected void notifySuccess(PayOrderInfo data) {
                super.onSucceed(data);
                if (null != callback) {
                    callback.onSucceed(data);
                }
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                if (null != callback) {
                    callback.onError(errorCode);
                }
            }
        };

        task.execute(new RequestParams(params));

        return task;

    }

    public static QueryVanNumberTask queryVanNumber(final Activity activity, final ResponseCallback<String> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();

        QueryVanNumberTask task = new QueryVanNumberTask(activity) {
            @Override
            protected void onSucceed(List<VanBean> data) {
                notifySuccess(data);
            }

            // The request carries no parameters. If the activity is still alive and the list is
            // non-empty, only the first entry's vanNumber is reported, or an empty string when
            // that entry is null. An empty list or a finishing activity produces no callback.
            protected void notifySuccess(List<VanBean> vanBeans) {
                super.onSucceed(vanBeans);
                if (null != activity && !activity.isFinishing()) {
                    if (CollectionUtils.isEmpty(vanBeans)) {
                        return;
                    }
                    if (null != callback) {
                        VanBean first = vanBeans.get(0);
                        callback.onSucceed(first != null ? first.vanNumber : "");
                    }
                }
            }

        };

        task.execute(new RequestParams(params));

        return task;
    }

    public static QueryFastOpenCardTask queryFastOpenCards(final Activity activity, final String vanNumber,
                                                           final String vanColor,
                                                           final ResponseCallback<FastOpenEnterBean> callback) {
        // Both plate number and colour are required; either one missing returns null.
        if (TextUtils.isEmpty(vanNumber)) {
            return null;
        }
        if (TextUtils.isEmpty(vanColor)) {
            return null;
        }

        // enterBean is created before the request so the success path can fill in its tips and
        // hand that same object, still carrying the plate number and colour, to the callback.
        final FastOpenEnterBean enterBean = new FastOpenEnterBean(vanNumber, vanColor);

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("vanNumber", vanNumber);
        params.put("vanColor", vanColor);

        QueryFastOpenCardTask task = new QueryFastOpenCardTask(activity) {
            @Override
            protected void onSucceed(List<FastOpenCardBean> data) {
                notifySuccess(data);
            }

            protected void notifySuccess(List<FastOpenCardBean> cardBeans) {
                super.onSucceed(cardBeans);
                // An empty or null list reports null to the callback. That is the same value the
                // error path below sends, so a caller receives null both when no cards exist and
                // when the query fails.
                if (CollectionUtils.isEmpty(cardBeans)) {
                    if (null != callback) {
                        callback.onSucceed(null);
                    }
                    return;
                }
                if (null != callback) {
                    // Builds one entry per card in the form name(尾号 last digits), joined with 、,
                    // with no separator after the last entry. A missing name or number becomes *.
                    // Example: a card named A with number 6217000012345678 and an unnamed card
                    // with number 123 give A(尾号5678)、*(尾号123).
                    StringBuilder tips = new StringBuilder();
                    int last = cardBeans.size() - 1;
                    for (int i = 0; i <= last; i++) {
                        FastOpenCardBean item = cardBeans.get(i);
                        String cardName = TextUtils.isEmpty(item.cardName) ? "*" : item.cardName;
                        String cardNo = "*";
                        if (!TextUtils.isEmpty(item.cardNo)) {
                            // start is the length minus 4 when that is positive, otherwise 0. A
                            // 16-character number starts at index 12 and keeps its last four
                            // characters; a number of four or fewer characters is kept whole.
                            int start = item.cardNo.length() - 4 > 0 ? item.cardNo.length() - 4 : 0;
                            cardNo = item.cardNo.substring(start);
                        }
                        tips.append(cardName)
                                .append("(尾号")
                                .append(cardNo)
                                .append(")");
                        if (i != last) {
                            tips.append("、");
                        }
                    }
                    enterBean.tips = tips.toString();

                    callback.onSucceed(enterBean);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                if (null != callback) {
                    callback.onSucceed(null);
                }
            }

        };

        task.execute(new RequestParams(params));

        return task;
    }

    // 查询配置值
    public static ConfigValueTask queryConfigValue(final Activity activity, final String key,
                                             final HttpCallback<String> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // key is not checked and is put into the request as given.
        params.put("key", key);

        ConfigValueTask task = new ConfigValueTask<String>(activity) {
            @Override
            protected void onSucceed(String data) {
                notifySuccess(data);
            }

            protected void notifySuccess(String data) {
                super.onSucceed(data);
                if (null != callback) {
                    callback.onSucceed(data);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                if (null != callback) {
                    callback.onError();
                }
            }

            // The task's progress dialog is turned on and its toast turned off, so a failure
            // reaches the caller only as callback.onError.
            @Override
            protected boolean isShowProgressDialog() {
                return true;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }

        };

        task.execute(new RequestParams(params));

        return task;
    }

    // 弹窗显示
    public static Dialog showRetainDialog(final Activity activity, final RetainConfigBean bean,
                                          final ViewBinder<RetainConfigBean> binder) {
        // Returns null for a null activity. Otherwise a Dialog is always returned, but it is shown
        // only while the activity is not finishing.
        if (null == activity) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_cancel_retain_1, null);
        final Dialog retainDialog = new Dialog(activity, R.style.MyDialog);
        retainDialog.setContentView(view);
        Window dialogWindow = retainDialog.getWindow();
        if (null != dialogWindow) {
            // The window is made full-width and as tall as its content and is centred. These
            // settings are applied only when the dialog has a window.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
        }

        ImageView ivRetain = (ImageView) view.findViewById(R.id.iv_retain);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_dialog_close);
        Button btnGoOn = (Button) view.findViewById(R.id.btn_dialog_go_on);
        Button btnOther = (Button) view.findViewById(R.id.btn_dialog_other_action);

        // A null bean keeps the layout's default image and texts and records no tracking event.
        // txt1 labels the other-action button and txt2 the go-on button. An index of 0 tracks the
        // first popup label and any other index the second.
        if (null != bean) {
            ImageLoaderHelper.display(bean.pic, ivRetain);
            btnOther.setText(bean.txt1);
            btnGoOn.setText(bean.txt2);
            if (bean.index == 0) {
                EtcTrackHelper.track("label_logout_card_popup1");
            } else {
                EtcTrackHelper.track("label_logout_card_popup2");
            }
        }

        // All three views share this listener. The dialog is dismissed first, then the binder
        // receives the clicked view and the bean, so the binder must tell close, go-on and other
        // apart by the view itself.
        OnClickListener clickListener = new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (null != activity && !activity.isFinishing()) {
                    retainDialog.dismiss();
                }
                if (binder != null) {
                    binder.bind(v, bean);
                }
            }
        };
        ivClose.setOnClickListener(clickListener);
        btnGoOn.setOnClickListener(clickListener);
        btnOther.setOnClickListener(clickListener);

        // With both cancel-on-outside-touch and cancelable turned off, neither the back key nor an
        // outside tap closes the dialog; only the three wired views do.
        retainDialog.setCanceledOnTouchOutside(false);
        retainDialog.setCancelable(false);
        if (!activity.isFinishing()) {
            retainDialog.show();
        }

        return retainDialog;
    }

    //显示挽留弹窗
    public static Dialog showDebitRetainDialog(final Activity activity, final RetainBean bean,
                                               final ViewBinder<RetainBean> binder) {
        if (null == activity) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_cancel_retain_debit, null);
        final Dialog retainDialog = new Dialog(activity, R.style.MyDialog);
        retainDialog.setContentView(view);
        Window dialogWindow = retainDialog.getWindow();
        if (null != dialogWindow) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
        }

        ImageView ivRetain = (ImageView) view.findViewById(R.id.iv_retain);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_dialog_close);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tvTips = (TextView) view.findViewById(R.id.tv_dialog_tips);
        Button btnGoOn = (Button) view.findViewById(R.id.btn_dialog_go_on);
        Button btnOther = (Button) view.findViewById(R.id.btn_dialog_other_action);

        if (null != bean) {
            int ivResId = R.drawable.ic_retain_feedback;
            // The icon defaults to the feedback drawable; type 1 picks the abnormal drawable and
            // type 2 the free drawable. Only the other-action button gets text from the bean, so
            // the go-on button keeps its layout text.
            if (bean.type == 1) {
                ivResId = R.drawable.ic_retain_abnormal;
            } else if (bean.type == 2) {
                ivResId = R.drawable.ic_retain_free;
            }
            ivRetain.setImageResource(ivResId);
            tvTitle.setText(bean.title);
            tvTips.setText(bean.tips);
            btnOther.setText(bean.buttonTxt);
        }

        // Same handling as showRetainDialog: dismiss while the activity is alive, then pass the
        // clicked view and the bean to the binder.
        OnClickListener clickListener = new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (null != activity && !activity.isFinishing()) {
                    retainDialog.dismiss();
                }
                if (binder != null) {
                    binder.bind(v, bean);
                }
            }
        };
        ivClose.setOnClickListener(clickListener);
        btnGoOn.setOnClickListener(clickListener);
        btnOther.setOnClickListener(clickListener);

        retainDialog.setCanceledOnTouchOutside(false);
        retainDialog.setCancelable(false);
        if (!activity.isFinishing()) {
            retainDialog.show();
        }

        return retainDialog;
    }

    // 公用弹窗
    public static Dialog showCommonDialog(final Activity activity, final CommonDialogConfigBean bean,
                                          final OnClickListener listener) {
        // Delegates with dismissOnClick set to true, so both buttons close the dialog.
        return showCommonDialog(activity, bean, true, listener);
    }

    public static Dialog showCommonDialog(final Activity activity, final CommonDialogConfigBean bean,
                                          final boolean dismissOnClick, final OnClickListener listener) {
        if (null == activity) {
            return null;
        }
        // Unlike the retain dialogs, a null bean also returns null, because every setting below is
        // read from it.
        if (null == bean) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common_confirm, null);
        final Dialog commonDialog = new Dialog(activity, R.style.FullScreenDialog);
        commonDialog.setContentView(view);
        Window dialogWindow = commonDialog.getWindow();
        if (null != dialogWindow) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
        }

        TextView title = (TextView) view.findViewById(R.id.tv_dialog_title);
        ImageView ivTipsIcon = (ImageView) view.findViewById(R.id.iv_dialog_tips);
        TextView tvTips = (TextView) view.findViewById(R.id.tv_dialog_tips);
        Button btnGoOn = (Button) view.findViewById(R.id.btn_dialog_go_on);
        Button btnOther = (Button) view.findViewById(R.id.btn_dialog_other_action);

        activity.getResources();

        // An empty title hides the title view. A tipsIcon of 0 hides the icon; any other value is
        // used as a drawable resource id.
        if (TextUtils.isEmpty(bean.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(bean.title);
        }

        if (0 == bean.tipsIcon) {
            ivTipsIcon.setVisibility(View.GONE);
        } else {
            ivTipsIcon.setVisibility(View.VISIBLE);
            ivTipsIcon.setImageResource(bean.tipsIcon);
        }

        // An empty msg or goonStr leaves the layout's own text in place. An empty otherStr hides
        // the second button entirely, leaving a single-button dialog.
        if (StringUtils.isNotEmpty(bean.msg)) {
            tvTips.setText(bean.msg);
        }
        if (StringUtils.isNotEmpty(bean.goonStr)) {
            btnGoOn.setText(bean.goonStr);
        }
        if (StringUtils.isNotEmpty(bean.otherStr)) {
            btnOther.setVisibility(View.VISIBLE);
            btnOther.setText(bean.otherStr);
        } else {
            btnOther.setVisibility(View.GONE);
        }

        // The second button always dismisses before calling listener. The go-on button below
        // dismisses only when dismissOnClick is true; with false the dialog stays open and the
        // caller must dismiss the returned Dialog itself. Both buttons call the same listener,
        // which tells them apart by the view it is given.
        OnClickListener otherListener = new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (null != activity && !activity.isFinishing()) {
                    commonDialog.dismiss();
                }
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        };
        btnGoOn.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (null != activity && !activity.isFinishing() && dismissOnClick) {
                    commonDialog.dismiss();
                }
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
        btnOther.setOnClickListener(otherListener);

        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCancelable(false);
        if (!activity.isFinishing()) {
            commonDialog.show();
        }

        return commonDialog;
    }

    public static void saveCancelType(int cancelType, int serviceType) {
        // cancelType 1 combined with a special service type (2, 3 or 4) is stored as 909; every
        // other pair stores cancelType unchanged. Examples: (1, 3) stores 909, (1, 1) stores 1 and
        // (2, 3) stores 2. getCancelType and queryCancelTypes read this value back through
        // getServiceMode.
        int typeApi = cancelType;
        if (1 == cancelType && isSpecialCardType(serviceType)) {
            typeApi = 909;
        }
        CancelCardPrefs.getInstance().setServiceMode(typeApi);
    }

    /**
     * 转半角后为空或校验不通过时返回 true
     */
    public static boolean isInvalidIdCard(String haveOverage) {
        // The argument is replaced by its half-width conversion, and that converted text, not the
        // original, is what gets tested. The validator applied is PhoneValidator.isMobile.
        haveOverage = EtcHelper.toHalfWidth(haveOverage);

        return !StringUtils.isNotEmpty(haveOverage)
                || !PhoneValidator.isMobile(haveOverage);
    }

    /**
     * 通过 Key 获取值
     */
    private static ConfigValueTask queryUrlByKey(final Activity activity, final String key, final String defaultUrl) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("key", key);

        ConfigValueTask task = new ConfigValueTask<String>(activity) {
            @Override
            protected void onSucceed(String data) {
                notifySuccess(data);
            }

            protected void notifySuccess(String data) {
                super.onSucceed(data);
                // If the activity is null or already destroyed when the response arrives, nothing
                // is opened.
                if (null == activity || activity.isDestroyed()) {
                    return;
                }
                // The configured value is used unless it is empty or the literal text NULL in any
                // letter case; then defaultUrl is opened instead. Example: a value of "null" opens
                // defaultUrl.
                String url = StringUtils.isNotEmpty(data) && !"NULL".equalsIgnoreCase(data) ? data : defaultUrl;
                EtcRouter2.openUrlInCurrent(url);
            }

            // A failed lookup opens defaultUrl, subject to the same activity check as the success
            // path.
            @Override
            protected void onError() {
                super.onError();
                if (null == activity || activity.isDestroyed()) {
                    return;
                }
                EtcRouter2.openUrlInCurrent(defaultUrl);
            }
        };

        task.execute(new RequestParams(params));

        return task;
    }

    // 客户服务导航
    public static ConfigValueTask queryCustomerUrl(Activity activity) {
        // Passes an empty default, so a missing, NULL or failed configuration value leads to
        // openUrlInCurrent being called with an empty string.
        return queryUrlByKey(activity, "etc.cancel.customer.url", "");
    }

    // 投诉
    public static ConfigValueTask queryFeedbackUrl(Activity activity) {
        // The fallback comes from PrepaidCardHelper.selectUrlByServerEnv, which is given three
        // candidate addresses. The value configured under the feedback key takes precedence
        // whenever it is present.
        String defaultUrl = PrepaidCardHelper.selectUrlByServerEnv(
                "https://s.workorder.example/etcWorkOrder/dist/#/form/JZKYCSWZXI",
                "https://devstatic.workorder.example/etcWorkOrder/#//form/JZKYCSWZXI",
                "https://qastatic.workorder.example/etcWorkOrder/#/form/JZKYCSWZXI");
        return queryUrlByKey(activity, "etc.cancel.feedback.url", defaultUrl);
    }

    public static boolean isCancelAllowed(int resv3, int code) {
        // True only when resv3 is 1 and code is neither 101001 nor 107001. Example: (1, 0) gives
        // true, (1, 107001) gives false and (0, 0) gives false.
        return resv3 == 1 && code != 101001 && code != 107001;
    }

    /**
     * The predicates from here to the end each compare one int with a fixed constant. isTypeTwo
     * and isModeTwo perform the identical == 2 test, as isTypeOne and isModeOne do for 1.
     */
    public static boolean isTypeFour(int cardType) {
        return cardType == 4;
    }

    public static boolean isTypeTwo(int cardType) {
        return cardType == 2;
    }

    public static boolean isModeTwo(int cardType) {
        return cardType == 2;
    }

    public static boolean isModeOne(int resCancelType) {
        return resCancelType == 1;
    }

    public static boolean isTypeOne(int cardType) {
        return cardType == 1;
    }

    public static boolean isTypeZero(int cardType) {
        return cardType == 0;
    }

    public static boolean isValueOne(int hasFastCard) {
        return hasFastCard == 1;
    }
}
