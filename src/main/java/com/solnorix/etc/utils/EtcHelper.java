/*
 * Collects small static helpers for the ETC module: posting work to the main thread, a global
 * double-click guard, money and number conversions on strings and fen amounts, order saving,
 * choice of the card read or write screen, customer-service entry points, and two network calls
 * that end in UI effects. Order helpers build an order from their arguments plus the currently
 * bound card and store it through BindCardStore. startOrderPayment then opens the screen that
 * buildObuIntentWithChoice picks from the read way, the auto-scan setting and a cached device
 * entry. The main-thread handler and the last click time are shared static state. Most converters
 * catch parse failures and return a fixed fallback.
 */
package com.solnorix.etc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.storage.cache.CacheStore;
import com.solnorix.analytics.Analytics;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.model.entities.InsuranceItem;
import com.solnorix.etc.module.charge.RewriteCardActivity;
import com.solnorix.etc.module.common.ChooseObuActivity;
import com.solnorix.etc.module.common.EtcBluetoothReadCardActivity;
import com.solnorix.etc.module.common.EtcCreateOrderActivity;
import com.solnorix.etc.module.common.EtcNewBlueWriteActivity;
import com.solnorix.etc.module.common.EtcNfcReadCardActivity;
import com.solnorix.etc.module.common.NotObuStoreGuideActivity;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.module.home.bean.AuthBean;
import com.solnorix.etc.module.home.bean.KefuInfoBean;
import com.solnorix.etc.module.home.task.AuthStatusTask;
import com.solnorix.etc.module.home.task.GrayChangeTypeTask;
import com.solnorix.etc.module.home.task.KefuInfoTask;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.phone.PhoneUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

final public class EtcHelper {

    /**
     * Bound to the main looper when the class loads, so every post and delayed run below executes
     * on the UI thread whatever thread calls it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Pattern phonePattern = Pattern
            .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");


    /**
     * 默认客服地址, 按运行环境从三个地址中选取.
     */
    public static final String customerServiceUrl = PrepaidCardHelper.selectUrlByServerEnv("ymm://view/customerservice?user_id=600608457610864272&scene=3FC231CE",
            "ymm://view/customerservice?user_id=215842931&scene=3FC231CE",
            "ymm://view/customerservice?user_id=215842931&scene=3FC231CE");

    public static Thread getMainThread() {
        return Looper
                .getMainLooper().getThread();
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == getMainThread();
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMainThread(runnable, false);
    }

    /**
     * 在主线程中运行
     * @param runnable 要执行的任务
     * @param runActNow 为false且当前是主线程时直接执行,否则post给主线程执行
     */
    public static void runOnMainThread(Runnable runnable, boolean runActNow) {
        // With runActNow true the task is always posted, even from the main thread, so it runs
        // after the current message finishes instead of inline.
        if (isMainThread() && !runActNow) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Goes through the main handler, so the runnable runs on the UI thread even when scheduled
     * from a worker thread.
     */
    public static void runDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }


    /**
     * One timestamp shared by every caller, so a click on one control counts against clicks on any
     * other.
     */
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A click within 1000 ms of the last accepted one returns true and leaves the timestamp
        // unchanged, so rapid taps stay rejected until a full second has passed since the last
        // accepted click. For example, accepted at t=0, taps at 400 and 900 are rejected and a tap
        // at 1000 is accepted. abs also counts a clock moved back by under a second as fast.
        if (Math.abs(time - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void startOrderPayment(Context context, String payNoticeNumber, String orderNum, String chanel,
            List<InsuranceItem> items) {
        EtcOrderInfo orderInfo = new EtcOrderInfo();
        orderInfo.amount = orderNum;
        orderInfo.orderId = payNoticeNumber;
        orderInfo.chanel = chanel;
        // Card number, owner, plate and the bundled items are filled only when a card is bound;
        // otherwise the stored order carries just amount, id and channel, and the items are
        // dropped.
        if (BindCardStore.hasBindCard()) {
            orderInfo.cardNo = BindCardStore.getCurrentCard().cardNo;
            orderInfo.cardOwner = BindCardStore.getCurrentCard().cardUserName;
            orderInfo.plateNumber = BindCardStore.getCurrentCard().plateNumber;
            orderInfo.thirdOrders = items;
        }
        BindCardStore.saveOrderInfo(orderInfo);
        // The empty-id toast does not stop the flow: the order is already saved and the recharge
        // screen still opens.
        if (TextUtils.isEmpty(payNoticeNumber) || TextUtils.isEmpty(orderNum)) {
            Toast.makeText(context, "订单号为空", Toast.LENGTH_SHORT).show();
        }
        startObuRechargeActivity(context);
    }

    /**
     * 办理ETC的H5页: the card-frame page of the running environment.
     */
    public static String applyEtcCardWebV2() {
        return EtcWebUrls.getCardFrameUrl();
    }

    /**
     * Opens the screen that buildObuIntent picks for recharge (type 1); a null context is ignored.
     */
    public static void startObuRechargeActivity(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(buildObuIntent(context, 1));
    }

    /**
     * 保存公共订单.
     * @param payNoticeNumber 订单号.
     * @param orderNum 订单的支付金额.
     * @param chanel 订单的来源.
     * @param items 搭售项目.
     */
    public static void saveOrderInfo(String payNoticeNumber, String orderNum, String chanel, List<InsuranceItem> items) {
        EtcOrderInfo orderInfo = new EtcOrderInfo();
        orderInfo.amount = orderNum;
        orderInfo.orderId = payNoticeNumber;
        orderInfo.chanel = chanel;
        // Same card-dependent filling as in startOrderPayment, but no screen is opened; without a
        // bound card the items are not stored.
        if (BindCardStore.hasBindCard()) {
            orderInfo.cardNo = BindCardStore.getCurrentCard().cardNo;
            orderInfo.cardOwner = BindCardStore.getCurrentCard().cardUserName;
            orderInfo.plateNumber = BindCardStore.getCurrentCard().plateNumber;
            orderInfo.thirdOrders = items;
        }
        BindCardStore.saveOrderInfo(orderInfo);
    }

    /**
     * 保存公共订单.
     * @param payNoticeNumber 订单号.
     * @param orderNum 订单的支付金额.
     * @param chanel 订单的来源.
     * @param items 搭售项目.
     * @param orderType 订单类型
     */
    public static void saveOrderInfoWithType(
            String payNoticeNumber,
            String orderNum,
            String chanel,
            List<InsuranceItem> items,
            int orderType) {
        EtcOrderInfo orderInfo = new EtcOrderInfo();
        orderInfo.amount = orderNum;
        orderInfo.orderId = payNoticeNumber;
        orderInfo.chanel = chanel;
        if (BindCardStore.hasBindCard()) {
            orderInfo.cardNo = BindCardStore.getCurrentCard().cardNo;
            orderInfo.cardOwner = BindCardStore.getCurrentCard().cardUserName;
            orderInfo.plateNumber = BindCardStore.getCurrentCard().plateNumber;
            orderInfo.thirdOrders = items;
            // orderType, like the items, is kept only when a card is bound; otherwise the stored
            // order keeps its default type.
            orderInfo.orderType = orderType;
        }
        BindCardStore.saveOrderInfo(orderInfo);
    }

    /**
     * Fen to a yuan string with exactly two decimals: 1234 gives "12.34", 5 gives "0.05", -150
     * gives "-1.50".
     */
    public static String formatFenToYuan(int f) {
        double yuan = f / 100.0;
        try {
            return new DecimalFormat("#0.00").format(yuan);
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(yuan);
        }
    }

    public static float fenToYuanFloat(int f) {
        double yuan = f / 100.0;
        try {
            // The BigDecimal is built from the double's binary value and rounded half-up to two
            // places before narrowing, so 1234 becomes 12.34f; the float itself may still not hold
            // the decimal exactly.
            return new BigDecimal(yuan).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            return (float)yuan;
        }
    }

    public static double fenToYuanDouble(int f) {
        double yuan = f / 100.0;
        try {
            // Same rounding as fenToYuanFloat, but the result stays a double.
            return new BigDecimal(yuan).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
            return yuan;
        }
    }

    /**
     * 除法, 小数点后两位
     */
    public static String divideFormat2(String v1, long v2) {
        String result;
        try {
            // A null or non-numeric v1 makes parseDouble throw, which yields "0.00"; "10" divided
            // by 3 gives "3.33".
            result = new DecimalFormat("#0.00").format(Double.parseDouble(v1) / v2);
        } catch (Exception e) {
            e.printStackTrace();
            result = "0.00";
        }

        return result;
    }

    /**
     * 除法, 小数点后一位
     */
    public static String divideFormat1(String v1, long v2) {
        String result;
        try {
            // Same as divideFormat2 with one decimal: "10" divided by 3 gives "3.3", and bad input
            // gives "0.0".
            result = new DecimalFormat("#0.0").format(Double.parseDouble(v1) / v2);
        } catch (Exception e) {
            e.printStackTrace();
            result = "0.0";
        }

        return result;
    }

    /**
     * @param type 0查询 1充值
     */
    public static Intent buildObuIntent(Context context, int type) {
        // Always passes true, so when the read way is neither NFC nor OBU the user is sent to the
        // reader chooser rather than straight to a bluetooth screen.
        return buildObuIntentWithChoice(context, type, true);
    }

    public static void startBindCard(Context context, boolean isGotChooseObu) {
        String obuDevice = null;
        try {
            // A lookup failure is caught and treated like no cached device.
            obuDevice = CacheStore.getString("ObuDevice");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A choice the caller has confirmed, or any non-empty cached device, leads to the
        // query-mode (type 0) read screen tagged with the "bindCard" action. With neither, the
        // guide screen for having no stored device opens.
        if (isGotChooseObu || !TextUtils.isEmpty(obuDevice)) {
            Intent intent = buildObuIntentWithChoice(context, 0, isGotChooseObu);
            intent.setAction("bindCard");
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(context, NotObuStoreGuideActivity.class));
        }
    }

    /**
     * @param type 0查询 1充值
     * @param ifSureAlreadyGotChooseObu 为true且不是OBU读卡方式时进入读卡器选择页
     */
    public static Intent buildObuIntentWithChoice(Context context, int type, boolean ifSureAlreadyGotChooseObu) {
        Intent intent;
        ReadCardWayHelper.initDefaultReadWay();
        // Every type other than 0 is treated as recharge in all branches. With the NFC way, a
        // query opens the NFC reader and a recharge opens the rewrite screen.
        if (ReadCardWayHelper.isNfcReadWay()) {
            if (type == 0) {
                intent = new Intent(context, EtcNfcReadCardActivity.class);
            } else {
                intent = new Intent(context, RewriteCardActivity.class);
            }
        } else {
            // The bluetooth path is taken for the OBU read way, or when the caller has not
            // confirmed a reader choice; otherwise the chooser opens.
            if (ReadCardWayHelper.isObuReadWay() || !ifSureAlreadyGotChooseObu) {
                // With auto-scan on, the cached device is not consulted and the bluetooth read or
                // write screen opens directly.
                if (DeviceConnectManger.isAutoScan()) {
                    if (type == 0) {
                        intent = new Intent(context, EtcBluetoothReadCardActivity.class);
                    } else {
                        intent = new Intent(context, EtcNewBlueWriteActivity.class);
                    }
                } else {
                    String obuDevice = null;
                    try {
                        obuDevice = CacheStore.getString("ObuDevice");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a null cache entry sends the user to the chooser; an empty string still
                    // leads to a bluetooth screen. The "new" extra marks the recharge case on the
                    // chooser.
                    if (obuDevice == null) {
                        intent = new Intent(context, ChooseObuActivity.class);
                        if (type == 1) {
                            intent.putExtra("new", true);
                        }
                    } else {
                        if (type == 0) {
                            intent = new Intent(context, EtcBluetoothReadCardActivity.class);
                        } else {
                            intent = new Intent(context, EtcNewBlueWriteActivity.class);
                        }
                    }

                }
            } else {
                // Reached only for a read way that is neither NFC nor OBU when the caller has
                // confirmed the choice.
                intent = new Intent(context, ChooseObuActivity.class);
                if (type == 1) {
                    intent.putExtra("new", true);
                }
            }
        }
        return intent;
    }

    /**
     * Truncates toward zero: "12.9" gives 12 and "-3.7" gives -3; null or non-numeric input gives
     * 0.
     */
    public static int toIntSafe(String data) {
        try {
            return new BigDecimal(data).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @description 字符串相减
     */
    public static String subtractToString(String num1, String num2) {
        try {
            // The result always has two decimals, rounded half-up: "10.5" minus "3.255" gives
            // "7.25". On any parse failure num1 is returned unchanged.
            return new BigDecimal(num1).subtract(new BigDecimal(num2)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num1;
    }

    /**
     * 字符串比较
     * @return 0相等>0第一个比较大<0第二个比较大
     */
    public static int compareAmounts(String num1, String num2) {
        try {
            // A parse failure also returns 0, the same value as for equal amounts.
            return new BigDecimal(num1).compareTo(new BigDecimal(num2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int multiplyToInt(String multiplicand, String multiplier) {
        try {
            // The fraction is truncated: "1.239" times "100" is 123.900, which gives 123; a
            // failure gives 0. validateChargeAmount relies on this for its one-cent minimum.
            return new BigDecimal(multiplicand).multiply(new BigDecimal(multiplier)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long multiplyToLong(String multiplicand, String multiplier) {
        try {
            return new BigDecimal(multiplicand).multiply(new BigDecimal(multiplier)).longValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String multiplyToPlainString(String multiplicand, String multiplier) {
        try {
            // stripTrailingZeros removes padding, and toPlainString avoids the exponent form that
            // it can produce: "1.50" times "2" gives "3", and "100" times "1" gives "100" rather
            // than "1E+2".
            return new BigDecimal(multiplicand).multiply(new BigDecimal(multiplier)).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    public static String toHalfWidth(String input) { // 全角转半角
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the ideographic space U+3000, mapped to an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char)32;
                continue;
            }
            // The full-width forms U+FF01 to U+FF5E sit exactly 65248 above ASCII 33 to 126, so
            // subtracting gives the plain character: 'Ａ' (65313) becomes 'A' (65). All other
            // characters are kept.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char)(c[i] - 65248);
        }
        return new String(c);
    }


    public static String formatDate(long time, SimpleDateFormat formatter) {
        Date d = new Date(time);
        return formatter.format(d);
    }

    public static boolean validateChargeAmount(Context context, String amount) {
        // Applies the same checks with a default exclusive upper limit of 50000.
        return validateChargeAmount(context, amount, 50000);
    }

    public static boolean validateChargeAmount(Context context, String amount, int more) {
        // Empty input and the literal "0" are rejected; other zero spellings such as "0.00" fall
        // through to the later checks.
        if (TextUtils.isEmpty(amount) || "0".equals(amount)) {
            Toast.makeText(context, context.getString(R.string.please_input_charge_amount), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            try {
                // Users listed in config only need the amount times 100 to reach 1 after
                // truncation: "0.01" passes and "0.005" gives 0 and is rejected. No upper limit
                // applies to them.
                if (isSmallAmountUser()) {
                    int i = multiplyToInt(amount, "100");
                    if (i < 1) {
                        Toast.makeText(context, "金额不能小于一分钱", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                }

                int iamount = 0;
                try {
                    // A non-integer such as "1.5" fails to parse and leaves 0, which the
                    // multiple-of-100 check then rejects.
                    iamount = Integer.parseInt(amount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The limit is exclusive. With more at 50000, "50000" is rejected and "200"
                // passes. "150" fails because 150 % 100 = 50, and "50" fails because 50 / 100 = 0.
                if (iamount >= more) {
                    Toast.makeText(context, context.getString(R.string.charge_amount_exceed_max_value, more), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (iamount / 100 <= 0 || iamount % 100 != 0) {
                    Toast.makeText(context, context.getString(R.string.please_input_charge_amount_integer_multiple), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private static boolean isSmallAmountUser() {
        String userId = "";
        try {
            userId = EtcPublicFun.getInstance().getSession().getUser().userId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The config holds comma-separated user ids that are compared exactly, with no trimming,
        // so an entry with surrounding spaces never matches. A missing session leaves the id
        // empty, and the result is false.
        String ids = ConfigManager.getString("etc_small_amount_user_ids", "");
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(ids)) {
            String[] array = ids.split(",");
            for (int i = 0; i < array.length; i++) {
                if (userId.equals(array[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void contactCustomerService(Context context) {
        String logid = "wlqq";
        // The configured value is dispatched by prefix. The two route schemes open in the current
        // router, and anything starting with "http" (https too) opens as a web page. Anything
        // else, including the built-in default, is dialed as a phone number. The tracked event's
        // suffix names the branch taken, and an empty value does nothing and tracks nothing.
        String url = ConfigManager.getString("etc_service_robot", "5550100");// 客服入口: 路由地址、网页地址或电话号码
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("wlqq") || url.startsWith("ymm")) {
                logid = "wlqq";
                EtcRouter2.openUrlInCurrent(url);
            } else if (url.startsWith("http")) {
                logid = "http";
                EtcRouter2.openWebUrl(url);
            } else {
                logid = "phone";
                PhoneUtils.callPhone(context, url);
            }
            Analytics.getInstance().trackEvent("etc_data", "etc_contact_customer_" + logid);
        }
    }

    public static void dialPhone(Context context, String phone) {
        Uri uri = Uri.parse("tel:" + phone);
        // ACTION_DIAL only opens the dialer with the number filled in; if no app can handle it,
        // the exception is caught.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openCustomerService(final Activity activity, String scene) {
        // Login is checked first and may redirect; the null check on the activity comes after it.
        if (!LoginUtils.checkLoginOrRedirect()) {
            return;
        }
        if (activity == null) {
            return;
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("scene", scene);
        // A success with a non-empty link opens that link. A null result, an empty link or a
        // request error all fall back to customerServiceUrl. A progress dialog is shown, and
        // errors show no toast, only the fallback.
        new KefuInfoTask(activity) {
            @Override
            protected void onSucceed(KefuInfoBean result) {
                super.onSucceed(result);
                handleKefuInfo(result);
            }

            protected void handleKefuInfo(KefuInfoBean kefuInfoBean) {
                if (kefuInfoBean != null && !TextUtils.isEmpty(kefuInfoBean.linkUrl)) {
                    EtcRouter2.openUrlInCurrent(kefuInfoBean.linkUrl);
                } else {
                    //没有返回地址时使用默认客服地址
                    EtcRouter2.openUrlInCurrent(customerServiceUrl);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                EtcRouter2.openUrlInCurrent(customerServiceUrl);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return true;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        }.execute(new RequestParams(param));
    }

    public static void startCreateOrder(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, EtcCreateOrderActivity.class));
        }
    }

    /**
     * @param milli 毫秒值
     * @return 天、时、分、秒拼接的字符串
     */
    public static String formatCountdown(long milli, Context context) {
        if (milli <= 0) {
            return "";
        }
        // For example, 90061000 ms is 90061 s: 1 day, then 3661 s left gives 1 hour, and 61 s
        // gives 1 minute and 1 second. Zero units are omitted, so 3600000 shows only the hour, and
        // under one second yields "".
        long seconds = milli / 1000;
        long day = seconds / (24 * 60 * 60);
        long hour = seconds % (24 * 60 * 60) / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        StringBuilder c = new StringBuilder();
        if (day > 0) {
            // The day label comes from another module's resource class; the other units come from
            // this module's.
            c.append(day).append(context.getString(com.lorvonix.lib.advert.view.R.string.day));
        }
        if (hour > 0) {
            c.append(hour).append(context.getString(R.string.hour));
        }
        if (minute > 0) {
            c.append(minute).append(context.getString(R.string.minute));
        }
        if (second > 0) {
            c.append(second).append(context.getString(R.string.seconds));
        }
        return c.toString();
    }

    /**
     * 格式化得到 分秒 格式化字符串
     * @param milli 毫秒值
     * @return 00:00
     */
    public static String formatTimeOfDay(long milli) {
        String minute = "00:00";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // milli is added to today's local midnight and formatted with the shared minute-second
            // format, so 125000 ms reads "02:05" in the documented format; on failure "00:00" is
            // returned.
            long ms = calendar.getTimeInMillis() + milli;
            minute = DateFormats.minuteSecondFormat.get().format(new Date(ms));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minute;
    }

    public static String getJsonString(String key, String data) {
        String result = "";
        try {
            // The length check skips "{}" and shorter strings; null data, bad JSON or a missing
            // key all give "".
            if (!TextUtils.isEmpty(data) && data.length() > 2) {
                JSONObject json = new JSONObject(data);
                if (json.has(key)) {
                    result = json.getString(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void queryAuthStatus() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("authItemStatus", "1");
        // No activity is passed to the task, and the success result goes only to the base-class
        // handling; it is not used further here.
        new AuthStatusTask(null) {
            @Override
            protected void onSucceed(AuthBean result) {
                handleAuthResult(result);
            }

            protected void handleAuthResult(AuthBean nothing) {
                super.onSucceed(nothing);

            }

            @Override
            protected void onError() {
                super.onError();
            }
        }.execute(new RequestParams(params));
    }

    /**
     * 发请求结束后，切换首页
     */
    public static void switchHomeAfterSession(final Activity activity, final int type) {
        // Without a session the home switch is announced at once and no request is sent; with a
        // session but a null activity nothing happens.
        if (!EtcPublicFun.getInstance().hasSession()) {
            UIMessageCenter.getInstance().notifySwitchHomeUIMsg(type);
            return;
        }
        if (activity == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        // The switch is announced only after a successful request; on error only the base handling
        // runs (toasts enabled), and no switch is announced.
        new GrayChangeTypeTask(activity) {
            @Override
            protected void onSucceed(String result) {
                handleSwitch(result);
            }

            protected void handleSwitch(String response) {
                super.onSucceed(response);
                UIMessageCenter.getInstance().notifySwitchHomeUIMsg(type);
            }

            @Override
            protected void onError() {
                super.onError();
            }

            @Override
            protected Dialog createProgressDialog(Activity activity) {
                // Uses a custom progress dialog with an empty message.
                return createHcbDialog(activity, "");
            }

            @Override
            protected boolean isShowProgressDialog() {
                return true;
            }

            @Override
            protected boolean isShowToast() {
                return true;
            }
        }.execute(new RequestParams(params));
    }
}
