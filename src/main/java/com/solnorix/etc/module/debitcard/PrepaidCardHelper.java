/*
 * Static helpers for the prepaid card screens: amount formatting, remote config lookups, a
 * withdraw confirmation dialog, once-a-day flags and navigation to web pages or app routes. The
 * config-value lookups each build an anonymous task subclass and send success and error to a
 * caller callback, a handler or a TextView. They fall back to fixed defaults when the value is
 * empty or the literal string NULL, and they do nothing once the activity is destroyed. Page
 * helpers pick a production or non-production address through selectUrlByServerEnv, may let
 * ConfigManager override it, append query parameters and pass the result to EtcRouter2. The daily
 * flags keep a yyyyMMdd date string in CancelCardPrefs.
 */
package com.solnorix.etc.module.debitcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.http.ConfigCallback;
import com.solnorix.etc.http.HttpCallback;
import com.solnorix.etc.http.task.ConfigValueTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.debitcard.bean.CreditStatusInfo;
import com.solnorix.etc.module.debitcard.request.CreditUserStatusTask;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.debitcard.apply.PrepaidWithdrawActivity;
import com.solnorix.etc.module.debitcard.bean.CcbCardBean;
import com.solnorix.etc.module.debitcard.bean.CcbEmsOrderBean;
import com.solnorix.etc.module.debitcard.bean.ExpressingBean;
import com.solnorix.etc.module.debitcard.bean.LoanBill;
import com.solnorix.etc.module.debitcard.bean.PrepaidBillBean;
import com.solnorix.etc.module.debitcard.bean.PrepaidWarnConfig;
import com.solnorix.etc.module.debitcard.bean.ResignInfo;
import com.solnorix.etc.module.debitcard.bill.BillDetailKtActivity;
import com.solnorix.etc.module.debitcard.request.CcbCardQueryTask;
import com.solnorix.etc.module.debitcard.request.QueryRetrySignContractTask;
import com.solnorix.etc.module.home.bean.PrepaidBaseBean;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.plugin.PluginUpgradeHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.text.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds no fields and every member is static. State outside a single call lives only in
 * CancelCardPrefs and ConfigManager, and the server environment decides which address is used.
 */
public class PrepaidCardHelper {

    /**
     * The freeze flag alone is enough to return true, but the warn status also needs
     * hasShownTodayFirst. For example, freeze false, warn true and flag false gives false. A null
     * bean gives false.
     */
    public static boolean needShowPrepaidTips(PrepaidBaseBean bean, boolean hasShownTodayFirst) {
        if (bean == null) {
            return false;
        }

        boolean needShowPrepaidTips = bean.isShowFreezeTips() /* 二次弹窗判断 不判断 hasShownTodayFirst */ ||
                (bean.isWarnStatus() && hasShownTodayFirst);

        return needShowPrepaidTips;
    }

    /**
     * Null counts as zero. Rounding is half-even to two places on the exact BigDecimal before the
     * value becomes a double. So "2.345" becomes 2.34 and "2.355" becomes 2.36, with no binary
     * error carried into the rounding.
     */
    private static double roundToTwoDecimals(BigDecimal value) {
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        BigDecimal decimal = value.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        return decimal.doubleValue();
    }

    /**
     * Divides by nominal, then prints at least one integer digit and exactly two decimals. For
     * example, 1500 with nominal 100 gives "15.00", and 0.5 with nominal 1 gives "0.50". Any
     * exception leaves the "0.00" fallback.
     */
    public static String formatAmount(double value, long nominal) {
        String result = "0.00";
        try {
            final DecimalFormat df = new DecimalFormat("#0.00");
            result = df.format(value / nominal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes nominal 1, so the two-place rounding done before this call is the only change to the
     * value.
     */
    public static String formatAmount(BigDecimal value) {
        return formatAmount(roundToTwoDecimals(value), 1);
    }

    /**
     * Null or non-numeric text makes the BigDecimal constructor throw; the exception is caught and
     * leaves zero, so the result is "0.00" rather than an exception.
     */
    public static String formatAmount(String value) {
        BigDecimal bigDecimal = BigDecimal.ZERO;
        try {
            bigDecimal = new BigDecimal(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatAmount(bigDecimal);
    }

    /**
     * Requests re-sign contract info for the DEBIT_CARD business type with toasts turned off. The
     * parsed ResignInfo, or a failure, goes to the handler when one is given. The task is returned
     * after execute so the caller can keep a reference to it.
     */
    public static QueryRetrySignContractTask queryResignInfo(final Activity activity,
                                                             final HttpCallback<ResignInfo> handler) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("bizType", "DEBIT_CARD");
        QueryRetrySignContractTask task = new QueryRetrySignContractTask(activity) {
            @Override
            protected void onSucceed(ResignInfo info) {
                // The base success handling runs first, then the handler is notified.
                super.onSucceed(info);
                if (handler != null) {
                    handler.onSuccess(info);
                }
            }

            @Override
            protected void onError() {
                // Only the handler hears of the failure; the base error handling is not called
                // here.
                if (handler != null) {
                    handler.onFailure();
                }
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        };
        task.execute(new RequestParams(params));
        return task;
    }

    /**
     * 查询记账卡（信用）用户状态，结果交给 callback，失败时为 null
     */
    public static void checkDebitCard(Activity activity, final ConfigCallback<CreditStatusInfo> callback) {
        new CreditUserStatusTask(activity) {
            @Override
            protected void onSucceed(CreditStatusInfo result) {
                super.onSucceed(result);
                // callback is used without a null check, so callers must always pass one. It
                // receives null on error.
                callback.onConfig(result);
            }

            @Override
            protected void onError() {
                super.onError();
                callback.onConfig(null);
            }
        }.execute(new RequestParams(new HashMap<String, Object>()));
    }

    /**
     * Runs up to two remote steps in order: first a config switch read, then the card query, but
     * only when the switch reads true. Every path that does not reach the card query ends in
     * handler.onFailure. A non-null handler therefore hears at most one outcome per call, and none
     * if the activity is destroyed before the result arrives.
     */
    public static void checkCcbCardSwitch(Activity activity, CcbCardStatusHandler handler) {
        // Once the handler reports three or more callbacks, the call fails at once and no request
        // is made.
        if (handler != null && (handler.getCallbackCount() >= 3)) {
            handler.onFailure();
            return;
        }

        // 插件版本低于 26803 时直接回调失败
        if (PluginUpgradeHelper.getWalletVersionCode() < 26803) {
            if (handler != null) {
                handler.onFailure();
            }
            return;
        }

        // The card query takes no parameters. It is created here but executed only from the switch
        // callback below, so it never runs when the switch is off or cannot be read.
        ArrayMap<String, String> params = new ArrayMap<>();
        CcbCardQueryTask queryTask = new CcbCardQueryTask(activity) {

            @Override
            protected void onSucceed(CcbCardBean result) {
                handleCardBean(result);
            }

            // A named helper, so the anonymous class can call super.onSucceed before handing the
            // bean on. The handler is skipped if the activity was destroyed in the meantime.
            protected void handleCardBean(CcbCardBean result) {
                super.onSucceed(result);

                if (activity != null && !activity.isDestroyed() && handler != null) {
                    handler.handleCardStatus(result);
                }
            }

            @Override
            protected void onError() {
                // Failure is reported only while the activity is alive, and the base error
                // handling is not called.
                if (activity != null && !activity.isDestroyed() && handler != null) {
                    handler.onFailure();
                }
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        };


        ArrayMap<String, String> switchParams = new ArrayMap<>();
        // Remote switch key that gates the card query.
        switchParams.put("key", "etc.prepaid.ccb.sdk.switch");
        ConfigValueTask switchTask = new ConfigValueTask<String>(activity) {
            @Override
            protected void onSucceed(String switcher) {
                handleSwitch(switcher);
            }

            protected void handleSwitch(String switcher) {
                super.onSucceed(switcher);

                if (activity == null || activity.isDestroyed()) {
                    return;
                }

                // Empty text and the string NULL, in any letter case, both count as no switch and
                // give a failure. Any other value that is not true, such as false or yes, also
                // gives a failure.
                if (StringUtils.isNotEmpty(switcher) && !"NULL".equalsIgnoreCase(switcher)) {
                    if ("true".equalsIgnoreCase(switcher)) {
                        queryTask.execute(new RequestParams(params));
                    } else {
                        if (handler != null) {
                            handler.onFailure();
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.onFailure();
                    }
                }
            }

            @Override
            protected void onError() {
                // If the activity is already gone, neither the handler nor the base error handling
                // runs.
                if (activity != null && !activity.isDestroyed()) {
                    // 开关查询不到按降级处理
                    if (handler != null) {
                        handler.onFailure();
                    }
                    super.onError();
                }
            }
        };
        switchTask.execute(new RequestParams(switchParams));
    }

    /**
     * Reads the withdraw waiting period in days, as text. An empty value, the literal NULL or a
     * request error all give "5". The callback is not called once the activity is destroyed.
     */
    public static ConfigValueTask queryWithdrawWaitDays(Activity activity, ConfigCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("key", "withdraw.wait.time.person.day");

        ConfigValueTask task = new ConfigValueTask<String>(activity) {

            @Override
            protected void onSucceed(String days) {
                handleDays(days);
            }

            protected void handleDays(String days) {
                super.onSucceed(days);

                if (activity != null && !activity.isDestroyed()) {
                    if (!StringUtils.isNotEmpty(days) || "NULL".equalsIgnoreCase(days)) {
                        days = "5";
                    }
                    if (callback != null) {
                        callback.onConfig(days);
                    }
                }
            }

            @Override
            protected void onError() {
                if (activity != null && !activity.isDestroyed()) {
                    if (callback != null) {
                        callback.onConfig("5");
                    }
                    super.onError();
                }
            }
        };

        task.execute(new RequestParams(params));

        return task;
    }

    public static ConfigValueTask queryWithdrawWaitTips(Activity activity, Resources resources, boolean orderListStatus, String days, TextView textView) {
        // The local fallback text with days filled in is built before the request, so it is ready
        // for both the empty-value path and the error path. orderListStatus chooses both this
        // resource and the config key.
        String defaultTips = resources.getString(orderListStatus ? R.string.withdraw_order_tips : R.string.withdraw_rule_intro, days);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("key", orderListStatus ? "withdraw.wait.order.tips" : "withdraw.wait.rule.info");

        ConfigValueTask task = new ConfigValueTask<String>(activity) {

            @Override
            protected void onSucceed(String tips) {
                handleTips(tips);
            }

            protected void handleTips(String tips) {
                super.onSucceed(tips);

                if (activity != null && !activity.isDestroyed()) {
                    if (StringUtils.isNotEmpty(tips) && !"NULL".equalsIgnoreCase(tips)) {
                        // Remote templates carry a literal backslash-n pair for line breaks and a
                        // ${day} placeholder. For example, "wait ${day} days" followed by a
                        // backslash-n, with days "5", becomes "wait 5 days" followed by a real
                        // newline.
                        tips = tips.replace("\\n", "\n").replace("${day}", days);
                    } else {
                        tips = defaultTips;
                    }
                    setTextIfNotEmpty(tips, textView);
                }
            }

            @Override
            protected void onError() {
                if (activity != null && !activity.isDestroyed()) {
                    setTextIfNotEmpty(defaultTips, textView);
                    super.onError();
                }
            }
        };

        task.execute(new RequestParams(params));

        return task;
    }

    /**
     * Null or empty text leaves the TextView's current content in place. textView must not be null
     * when there is text to set.
     */
    private static void setTextIfNotEmpty(String text, TextView textView) {
        if (StringUtils.isNotEmpty(text)) {
            textView.setText(text);
        }
    }

    /**
     * Returns null only for a null activity. Otherwise the dialog is returned whether or not it
     * was shown, because show is skipped while the activity is finishing. waitDays must be numeric
     * text, since getDueTimeFromNow parses it as an int.
     */
    public static Dialog showWithdrawConfirmDialog(final Activity activity, String waitDays, final View.OnClickListener listener) {
        if (activity == null) {
            return null;
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_withdraw_confirm, null);
        final Dialog dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Stretches the window to full width with the height of its content, centred on
            // screen.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tvTips = (TextView) view.findViewById(R.id.tv_dialog_tips);
        Button btnGoOn = (Button) view.findViewById(R.id.btn_dialog_go_on);
        Button btnOtherAction = (Button) view.findViewById(R.id.btn_dialog_other_action);

        Resources resources = activity.getResources();

        tvTitle.setText(resources.getString(R.string.withdraw_confirm_title, waitDays));

        // The due time is formatted into the tips string, then found again inside that string, so
        // exactly that part is bolded and coloured.
        String dueTime = getDueTimeFromNow(waitDays);
        String tips = resources.getString(R.string.withdraw_confirm_freeze_tips, dueTime);

        tvTips.setText(highlightText(resources, tips, dueTime));

        // Both buttons share one listener: it dismisses the dialog when the activity is not
        // finishing, then forwards the click. The caller tells the buttons apart by the clicked
        // view.
        View.OnClickListener onClickListener = new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };

        btnGoOn.setOnClickListener(onClickListener);
        btnOtherAction.setOnClickListener(onClickListener);

        // Neither the back key nor a touch outside closes the dialog, so it ends only through one
        // of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (!activity.isFinishing()) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Colours and bolds the first occurrence of target. If target is absent, indexOf gives -1,
     * setSpan throws, and the caught exception returns the plain text without styling.
     */
    private static SpannableString highlightText(Resources resources, String origin, String target) {
        SpannableString spannableString = new SpannableString(origin);
        try {
            int startPos = origin.indexOf(target);
            int endPos = startPos + target.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(resources.getColor(R.color.hcb_neutral_1));
            spannableString.setSpan(foregroundColorSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * Adds waitDays days plus two hours to the timestamp. For example, 10:00 on day D with "5"
     * gives 12:00 on day D+5, and Calendar carries the date across month ends. Non-numeric
     * waitDays makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    private static String computeDueTime(long timestamp, String waitDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(waitDays));
        calendar.add(Calendar.HOUR_OF_DAY, 2);
        return DateFormats.secondFormat.get().format(calendar.getTime());
    }

    public static String getDueTimeFromNow(String waitDays) {
        // Uses the device clock, so the due time shown depends on the phone's current time and
        // time zone.
        long timestamp = System.currentTimeMillis();
        return computeDueTime(timestamp, waitDays);
    }

    /**
     * 当天首次调用返回 true 并记录当天日期
     */
    public static boolean checkFirstOpenToday() {
        // The date key uses the default time zone, so a new day starts at local midnight. Any
        // exception, including one from the preferences, falls through to true.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String today = sdf.format(new Date());

            if (today.equals(CancelCardPrefs.getInstance().getWarningTipTime())) {
                return false;
            }
            CancelCardPrefs.getInstance().setWarningTipTime(today);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Starts from a config built only from local resources and a recharge URL tagged main_popup.
     * If the remote JSON is missing, cannot be parsed or parses to null, that config is returned
     * as it is. Otherwise each blank field of the parsed config (title, content, rTitle, url) is
     * filled from the matching default. So a JSON that sets only content keeps the default title,
     * rTitle and url.
     */
    public static PrepaidWarnConfig getRechargeWarnConfig(Resources resources) {
        String configJson = ConfigManager.getConfig("etc_credit_recharge_warning", "");
        String defaultTitle = resources.getString(R.string.title_recharge_notice);
        String defaultContent = resources.getString(R.string.recharge_dialog_tip);
        String defaultrTitle = resources.getString(R.string.etc_wallet_recharge);
        String defaultUrl = PrepaidCardHelper.getRechargeUrl("main_popup");
        PrepaidWarnConfig warnConfig = new PrepaidWarnConfig(defaultTitle, defaultContent, defaultrTitle, defaultUrl);
        if (StringUtils.isEmpty(configJson)) {
            return warnConfig;
        }
        
        try {
            PrepaidWarnConfig parsedConfig = GsonHelper.getInstance().fromJson(configJson, PrepaidWarnConfig.class);
            if (parsedConfig == null) {
                return warnConfig;
            }
            
            if (StringUtils.isBlank(parsedConfig.title)) {
                parsedConfig.title = defaultTitle;
            }
            
            if (StringUtils.isBlank(parsedConfig.content)) {
                parsedConfig.content = defaultContent;
            }
            
            if (StringUtils.isBlank(parsedConfig.rTitle)) {
                parsedConfig.rTitle = defaultrTitle;
            }

            if (StringUtils.isBlank(parsedConfig.url)) {
                parsedConfig.url = defaultUrl;
            }
            
            return parsedConfig;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return warnConfig;
    }

    /**
     * Follows the same fallback pattern as queryWithdrawWaitDays. The default here is the
     * environment-specific wallet web route, used for empty, NULL or failed lookups.
     */
    public static ConfigValueTask queryBalanceUrl(Activity activity, ConfigCallback<String> callback) {
        String defaultUrl = PrepaidCardHelper.selectUrl("ymm://wallet/web?url=https%3A%2F%2Fstatic.freight.example%2Fstatic-wallet-h5-gather%2Fsubaccount%2Fbills%3Ftitle%3D%E9%A2%84%E4%BB%98%E8%AE%B0%E8%B4%A6%E5%8D%A1%26accountType%3D137%26useRemark%3Dtrue",
                "ymm://wallet/web?url=https%3A%2F%2Fqastatic.freight.example%2Fstatic-wallet-h5-gather%2Fsubaccount%2Fbills%3Ftitle%3D%E9%A2%84%E4%BB%98%E8%AE%B0%E8%B4%A6%E5%8D%A1%26accountType%3D137%26useRemark%3Dtrue");

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("key", "etc.prepaid.balance.url");

        ConfigValueTask task = new ConfigValueTask<String>(activity) {

            @Override
            protected void onSucceed(String url) {
                handleUrl(url);
            }

            protected void handleUrl(String url) {
                super.onSucceed(url);

                if (activity != null && !activity.isDestroyed()) {
                    if (!StringUtils.isNotEmpty(url) || "NULL".equalsIgnoreCase(url)) {
                        url = defaultUrl;
                    }
                    if (callback != null) {
                        callback.onConfig(url);
                    }
                }
            }

            @Override
            protected void onError() {
                if (activity != null && !activity.isDestroyed()) {
                    if (callback != null) {
                        callback.onConfig(defaultUrl);
                    }
                    super.onError();
                }
            }
        };

        task.execute(new RequestParams(params));

        return task;
    }

    public static void openBillPage() {
        String url = selectUrl("https://s.freight.example/etcPrCreditCard/dist/#/bill",
                "https://qastatic.freight.example/etcPrCreditCard/#/bill");
        EtcRouter2.openUrlInCurrent(url);
    }

    public static void openWithdrawDetail(String id) {
        String url = selectUrl("https://s.freight.example/etcPrCreditCard/dist/#/bill/detailwithdraw/" + id,
                "https://qastatic.freight.example/etcPrCreditCard/#/bill/detailwithdraw/" + id);
        EtcRouter2.openUrlInCurrent(url);
    }

    public static void openRechargeDetail(String id) {
        String url = selectUrl("https://s.freight.example/etcPrCreditCard/dist/#/bill/detailrecharge/" + id,
                "https://qastatic.freight.example/etcPrCreditCard/#/bill/detailrecharge/" + id);
        EtcRouter2.openUrlInCurrent(url);
    }

    /**
     * The whole bean is turned into JSON and passed as a single data query parameter, so the page
     * reads every field from it. A null bean opens nothing.
     */
    public static void openConsumeDetail(PrepaidBillBean bean) {
        if (bean == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("data", GsonHelper.getInstance().toJson(bean));

        String url = selectUrl(
                CommonUtils.appendQueryParams("https://s.freight.example/etcPrCreditCard/dist/#/bill/detailconsume", params),
                CommonUtils.appendQueryParams("https://qastatic.freight.example/etcPrCreditCard/#/bill/detailconsume", params)
        );
        EtcRouter2.openUrlInCurrent(url);
    }

    /**
     * An empty order id opens nothing, because the page needs it as a query parameter.
     */
    public static void openCancelProgress(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        String url = selectUrl(
                CommonUtils.appendQueryParams("https://static.freight.example/etcCardManager/#/cancelOrderProgress/cancelProgress", params),
                CommonUtils.appendQueryParams("https://qastatic.freight.example/etcCardManager/#/cancelOrderProgress/cancelProgress", params)
        );
        EtcRouter2.openUrlInCurrent(url);
    }

    /**
     * Uses isBlank, so whitespace-only ids are also rejected; openCancelProgress rejects only null
     * or empty ones.
     */
    public static void openCardDetail(String orderId) {
        if (StringUtils.isBlank(orderId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        String url = selectUrl(
                CommonUtils.appendQueryParams("https://s.freight.example/etcPrCreditCard/dist/#/cardManager/cardDetail", params),
                CommonUtils.appendQueryParams("https://qastatic.freight.example/etcPrCreditCard/#/cardManager/cardDetail", params)
        );
        EtcRouter2.openUrlInCurrent(url);
    }

    public static void openCardManager() {
        String url = selectUrl("https://s.freight.example/etcPrCreditCard/dist/#/cardManager",
                "https://qastatic.freight.example/etcPrCreditCard/#/cardManager");
        EtcRouter2.openUrlInCurrent(url);
    }

    /**
     * Chooses by the current server environment: DEV gives urlDev, TEST gives urlTest, and any
     * other value gives urlProduct.
     */
    public static String selectUrlByServerEnv(String urlProduct, String urlDev, String urlTest) {

        switch (EtcPublicFun.getInstance().getServerEnv()) {
            case DEV:
                return urlDev;
            case TEST:
                return urlTest;
            default:
                return urlProduct;
        }
    }

    /**
     * Shortcut for pages with one non-production address shared by DEV and TEST.
     */
    private static String selectUrl(String urlProduct, String urlNotProduct) {
        return selectUrlByServerEnv(urlProduct, urlNotProduct, urlNotProduct);
    }

    /**
     * bizType is appended as a query parameter to each of the three environment URLs before one is
     * chosen.
     */
    public static String getResignProtocolUrl(String bizType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bizType", bizType);

        String urlProduct = CommonUtils.appendQueryParams("https://s.freight.example/etcPrCreditCard/dist/#/protocol/resignProtocol", params);

        String urlDev = CommonUtils.appendQueryParams("https://devstatic.freight.example/etcPrCreditCard/#/protocol/resignProtocol", params);

        String urlTest = CommonUtils.appendQueryParams("https://qastatic.freight.example/etcPrCreditCard/#/protocol/resignProtocol", params);

        return selectUrlByServerEnv(urlProduct, urlDev, urlTest);
    }

    public static void openWithdrawPage() {
        // Asks ActivityStack to finish activities of class PrepaidWithdrawActivity. Nothing is
        // started here.
        ActivityStack.getInstance().finishActivitiesByClass(PrepaidWithdrawActivity.class);
    }

    public static void openWaitPayPassRecord() {
        String url = selectUrl("https://s.freight.example/etcPrCreditCard/dist/#/waitPayPassRecord",
                "https://qastatic.freight.example/etcPrCreditCard/#/waitPayPassRecord");
        EtcRouter2.openUrlInCurrent(url);
    }

    /**
     * An empty source returns the bare URL. Otherwise the source is added as etc_recharge_source;
     * for example, getRechargeWarnConfig passes main_popup.
     */
    public static String getRechargeUrl(String from) {
        String url = selectUrl("https://static.freight.example/etcCardManager/#/recharge",
                "https://qastatic.freight.example/etcCardManager/#/recharge");
        if (TextUtils.isEmpty(from)) {
            return url;
        }
        HashMap<String, String> rechargeParams = new HashMap<>();
        rechargeParams.put("etc_recharge_source", from);

        return CommonUtils.appendQueryParams(url, rechargeParams);
    }

    public static String getWithdrawUrl() {
        return selectUrl("https://static.freight.example/etc-h5-card-manager/#/withdraw",
                "https://qastatic.freight.example/etc-h5-card-manager/#/withdraw");
    }

    public static void openTransferGuide() {
        String url = selectUrl("https://s.freight.example/etcPrCreditCard/dist/#/transfer/newGuide",
                "https://qastatic.freight.example/etcPrCreditCard/#/transfer/newGuide");
        EtcRouter2.openUrlInCurrent(url);
    }

    public static void openAutoRechargeRelay() {
        String url = PrepaidCardHelper.selectUrlByServerEnv("https://static.freight.example/etcCardManager/#/autoRecharge/relay",
                "https://devstatic.freight.example/etcCardManager/#/autoRecharge/relay",
                "https://qastatic.freight.example/etcCardManager/#/autoRecharge/relay");
        EtcRouter2.openUrlInCurrent(url);
    }

    public static void openReplaceObuOrder(boolean upgrade) {
        // upgrade opens the app's service-order route in every environment. Otherwise the
        // replaceObuOrder page for the current environment opens.
        String url = upgrade ? "ymm://etc/service-order" : PrepaidCardHelper.selectUrlByServerEnv("https://s.freight.example/etcWorkOrder/dist/#/obu/replaceObuOrder",
                "https://devstatic.freight.example/etcWorkOrder/#/obu/replaceObuOrder",
                "https://qastatic.freight.example/etcWorkOrder/#/obu/replaceObuOrder");
        EtcRouter2.openUrlInCurrent(url);
    }

    public static void openRechargePage(String rechargeSource) {
        EtcRouter2.openUrlInCurrent(getRechargeUrl(rechargeSource));
    }

    /**
     * A configured URL takes priority over the built-in one. orderId and type come from intent
     * extras and are added only when non-empty. For http addresses they are appended as query
     * strings; for other values they go through EtcRouter2.buildUrl. With neither extra present,
     * the URL opens unchanged.
     */
    public static void openWithdrawFromIntent(Intent intent) {

        String withdrawUrl = ConfigManager.getConfig("etc_credit_withdraw_url", "");
        if (!StringUtils.isNotEmpty(withdrawUrl)) {
            withdrawUrl = getWithdrawUrl();
        }

        String orderId = intent.getStringExtra("orderId");
        String type = intent.getStringExtra("type");

        HashMap<String, String> params = new HashMap<>();
        if (StringUtils.isNotEmpty(orderId)) {
            params.put("orderId", orderId);
        }
        if (StringUtils.isNotEmpty(type)) {
            params.put("type", type);
        }

        if (!params.isEmpty()) {
            if (withdrawUrl.startsWith("http") || withdrawUrl.startsWith("https")) {
                withdrawUrl = CommonUtils.appendQueryParams(withdrawUrl, params);
            } else {
                withdrawUrl = EtcRouter2.buildUrl(withdrawUrl, params);
            }
        }

        AppLog.debug("withdrawUrl=====", withdrawUrl);

        EtcRouter2.openUrlInCurrent(withdrawUrl);
    }

    /**
     * The default address, and any remote one starting with http, is URL-encoded and wrapped in
     * the app's common web activity route. A remote value not starting with http is treated as a
     * ready route and opened as it is. A missing config, a missing url field or an empty url falls
     * back to the default.
     */
    public static void openRightsPackage() {

        String defaultUrl = "wlqq://activity/common_web?useMBWebView=true&url=";
        defaultUrl += Uri.encode(PrepaidCardHelper.selectUrl("https://static.truckapp.example/microweb/vue.html#/mw-tview/index?key=154674AB84",
                "https://static.truckapp.example/microweb/vue.html#/mw-tview/index?key=154674AB84"));

        String url = "";

        String rightsInfo = ConfigManager.getConfig("etc_rights_package_info", "");
        if (!TextUtils.isEmpty(rightsInfo)) {
            String rightsInfoUrl = EtcHelper.getJsonString("url", rightsInfo);
            if (!TextUtils.isEmpty(rightsInfoUrl)) {
                if (rightsInfoUrl.startsWith("http")) {
                    url = "wlqq://activity/common_web?useMBWebView=true&url=";
                    // selectUrl given the same address twice returns it unchanged in every
                    // environment.
                    url += Uri.encode(PrepaidCardHelper.selectUrl(rightsInfoUrl, rightsInfoUrl));
                } else {
                    url = rightsInfoUrl;
                }
            }
        }

        if (TextUtils.isEmpty(url)) {
            EtcRouter2.openUrlInCurrent(defaultUrl);
        } else {
            EtcRouter2.openUrlInCurrent(url);
        }
    }

    public static void openOrderLists() {
        String url = PrepaidCardHelper.selectUrl("https://static.freight.example/etcPrCreditCard/?tabIndex=finished#/orderLists",
                "https://qastatic.freight.example/etcPrCreditCard/?tabIndex=finished#/orderLists");
        EtcRouter2.openUrlInCurrent(url);
    }

    public static void openLogisticsInfo(ExpressingBean data) {
        if (null == data) {
            return;
        }
        String url = PrepaidCardHelper.selectUrl("https://static.freight.example/etcPrCreditCard/#/logisticsInfo",
                "https://qastatic.freight.example/etcPrCreditCard/#/logisticsInfo");
        // Only a non-empty courier company and tracking number are passed as parameters.
        HashMap<String, String> params = new HashMap<>();
        if (StringUtils.isNotEmpty(data.courierCompany)) {
            params.put("courierCompany", data.courierCompany);
        }
        if (StringUtils.isNotEmpty(data.trackingNumber)) {
            params.put("trackingNumber", data.trackingNumber);
        }
        EtcRouter2.openUrlInCurrent(CommonUtils.appendQueryParams(url, params));
    }

    /**
     * The remote value replaces the environment default. If the lookup yields an empty string
     * nothing opens, whereas openLongCardCcbManual falls back to its default.
     */
    public static void openFreezeThawRules() {

        String defaultUrl = selectUrlByServerEnv("https://static.freight.example/etc-h5-card-manager/#/freezeThawRules",
                "https://devstatic.freight.example/etc-h5-card-manager/#/freezeThawRules",
                "https://qastatic.freight.example/etc-h5-card-manager/#/freezeThawRules");

        String url = ConfigManager.getConfig("etc_pre_pay_card_known", defaultUrl);

        if (StringUtils.isNotEmpty(url)) {
            EtcRouter2.openUrlInCurrent(url);
        }

    }

    /**
     * bill must not be null, because its billStatus is read to fill a second extra alongside the
     * whole bill.
     */
    public static void openLoanBillDetail(Context context, LoanBill bill) {

        Intent intent = new Intent(context, BillDetailKtActivity.class);
        intent.putExtra("loan_bill", bill);
        intent.putExtra("billStatus", bill.billStatus);
        BillDetailKtActivity.Companion.startActivity(context, intent);
    }

    public static void openLongCardCcbManual() {
        String defaultUrl = "https://static.truckapp.example/microweb/vue.html#/mw-tview/index?key=8e3BcEbb9e";
        String url = ConfigManager.getConfig("etc_long_card_ccb_manual", defaultUrl);
        if (StringUtils.isNotEmpty(url)) {
            EtcRouter2.openUrlInCurrent(url);
        } else {
            EtcRouter2.openUrlInCurrent(defaultUrl);
        }
    }

    public static void openDragonCardGuide() {
        String defaultUrl = selectUrl("https://static.freight.example/etc-h5-card-manager/#/dragonCardGuide",
                "https://qastatic.freight.example/etc-h5-card-manager/#/dragonCardGuide");
        String url = ConfigManager.getConfig("etc_long_card_see_card", defaultUrl);
        if (StringUtils.isNotEmpty(url)) {
            EtcRouter2.openUrlInCurrent(url);
        } else {
            EtcRouter2.openUrlInCurrent(defaultUrl);
        }
    }

    /**
     * Allows the prompt twice a day by storing a day-stamped counter. With today as D, the first
     * call stores D_1 and returns true, the second stores D_2 and returns true, and later calls
     * return false. A value saved on an earlier day matches neither, so counting restarts at D_1.
     * Any exception returns true.
     */
    public static boolean checkCcbCallPhoneShownToday() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String today = sdf.format(new Date());
            final String first = today + "_1";
            final String second = today + "_2";
            String saved = CancelCardPrefs.getInstance().getStringSafely("show_ccb_call_phone");
            if (TextUtils.isEmpty(saved)) {
                saved = "";
            }

            if (second.equals(saved)) {
                return false;
            }

            if (first.equals(saved)) {
                CancelCardPrefs.getInstance().putStringSafely("show_ccb_call_phone", second);
            } else {
                CancelCardPrefs.getInstance().putStringSafely("show_ccb_call_phone", first);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void openLongCardCcbCustomer() {
        String defaultUrl = "https://static.truckapp.example/microweb/vue.html#/mw-tview/index?key=dd1DC9154a";
        String url = ConfigManager.getConfig("etc_long_card_ccb_customer", defaultUrl);
        if (StringUtils.isNotEmpty(url)) {
            EtcRouter2.openUrlInCurrent(url);
        } else {
            EtcRouter2.openUrlInCurrent(defaultUrl);
        }
    }

    /**
     * A null order sends no parameters. Otherwise the courier company is a fixed value and the
     * tracking number is added only when present.
     */
    public static void openExpressInfo(CcbEmsOrderBean banDdata) {
        HashMap<String, String> params = new HashMap<>();
        if (null != banDdata) {
            if (!TextUtils.isEmpty(banDdata.trackingNumber)) {
                params.put("trackingNumber", banDdata.trackingNumber);
            }
            params.put("courierCompany", "邮政快递");
        }
        String url = selectUrl("https://static.freight.example/etcPrCreditCard/#/expressInfo",
                "https://qastatic.freight.example/etcPrCreditCard/#/expressInfo");
        EtcRouter2.openUrlInCurrent(CommonUtils.appendQueryParams(url, params));
    }

    /**
     * isCcbUseSdk chooses both the config key and the built-in fallback. In either branch the
     * fallback opens when the config yields an empty string.
     */
    public static void openNewUserGuide(boolean isCcbUseSdk) {
        if (isCcbUseSdk) {
            String defaultUrl = "https://static.truckapp.example/microweb/vue.html#/mw-tview/index?key=17ECb2c078";
            String url = ConfigManager.getConfig("etc_new_user_guide_help_ccb", defaultUrl);
            if (StringUtils.isNotEmpty(url)) {
                EtcRouter2.openUrlInCurrent(url);
            } else {
                EtcRouter2.openUrlInCurrent(defaultUrl);
            }
        } else {
            String defaultUrl = "https://static.truckapp.example/microweb/vue.html#/mw-tview/index?key=a0B369e9E5";
            String url = ConfigManager.getConfig("etc_new_user_guide_help", defaultUrl);
            if (StringUtils.isNotEmpty(url)) {
                EtcRouter2.openUrlInCurrent(url);
            } else {
                EtcRouter2.openUrlInCurrent(defaultUrl);
            }
        }
    }

    public static void openNewUserInstall() {
        String defaultUrl = "https://static.truckapp.example/microweb/vue.html#/mw-tview/index?key=aae8Df9bAC";
        String url = ConfigManager.getConfig("etc_new_user_guide_install", defaultUrl);
        if (StringUtils.isNotEmpty(url)) {
            EtcRouter2.openUrlInCurrent(url);
        } else {
            EtcRouter2.openUrlInCurrent(defaultUrl);
        }
    }

    /**
     * 打开充值页面并显示引导
     */
    public static void openRechargeWithGuide(String source) {
        // Unlike getRechargeUrl, source is put without an emptiness check, and showGuide=true is
        // added alongside it.
        String url = selectUrl("https://static.freight.example/etcCardManager/#/recharge",
                "https://qastatic.freight.example/etcCardManager/#/recharge");
        HashMap<String, String> rechargeParams = new HashMap<>();
        rechargeParams.put("etc_recharge_source", source);
        rechargeParams.put("showGuide", "true");
        EtcRouter2.openUrlInCurrent(CommonUtils.appendQueryParams(url, rechargeParams));
    }

    /**
     * 打开龙卡介绍页面并显示引导
     */
    public static void openDragonCardGuideWithTip() {
        // Chooses the URL the same way as openDragonCardGuide, with showGuide=true appended as a
        // query parameter.
        String defaultUrl = selectUrl("https://static.freight.example/etc-h5-card-manager/#/dragonCardGuide",
                "https://qastatic.freight.example/etc-h5-card-manager/#/dragonCardGuide");
        String url = ConfigManager.getConfig("etc_long_card_see_card", defaultUrl);
        if (!StringUtils.isNotEmpty(url)) {
            url = defaultUrl;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("showGuide", "true");
        EtcRouter2.openUrlInCurrent(CommonUtils.appendQueryParams(url, params));
    }

    /**
     * 判断 status 是否为 1
     */
    public static boolean isStatusOne(int status) {
        return status == 1;
    }

}
