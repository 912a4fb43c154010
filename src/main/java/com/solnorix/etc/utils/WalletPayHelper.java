/*
 * Opens the wallet plugin for two flows: an IOU entry through startIous and launchWallet, and a
 * cashier payment through startPay or startPayFinishOnError. Each flow shows a loading dialog and
 * installs the plugin with PluginManager.installAsync. The install callback then closes the dialog
 * and starts a wallet activity for result with request code 0x2710, so the calling activity gets
 * the outcome in onActivityResult. Payment calls are first throttled by isRepeatedClick, whose
 * static lastClickTime both payment entry points share, and are then checked for an order number
 * and source code before JSON pay parameters are built.
 */
package com.solnorix.etc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.model.entities.CouponProduct;
import com.solnorix.etc.model.entities.EtcCoupon;
import com.solnorix.host.client.plugin.PluginManager;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WalletPayHelper {

    //记录上次点击时间
    private static long lastClickTime = 0;

    private static void launchWallet(final Activity activity, final String token, final String startMode, final Bundle bundle, final String payParams) {
        final Analytics analytics = Analytics.getInstance();

        // The dialog is null if the activity is missing or finishing; dismissDialog accepts null.
        final Dialog loadingDialog = showLoadingDialog(activity);
        boolean success = PluginManager.installAsync("com.solnorix.phantom.plugin.wallet", new PluginManager.InstallCallback() {
            @Override
            public void onSuccess() {
                dismissDialog(loadingDialog);
                // An empty token never starts an activity; it only shows a toast and logs
                // error_tk.
                if (!TextUtils.isEmpty(token)) {
                    Intent intent = new Intent();
                    try {
                        // The token is URL-decoded as UTF-8 before being passed as tk, and a
                        // decoding or start failure is logged as error_activity instead of being
                        // thrown.
                        intent.putExtra("tk", URLDecoder.decode(token, "utf-8"));
                        intent.putExtra("start_mode", startMode);
                        // An empty payParams routes to the bridge activity with bundle under
                        // param; otherwise the cashier activity receives payParams directly.
                        if(TextUtils.isEmpty(payParams)){
                            intent.setClassName("com.solnorix.phantom.plugin.wallet",
                                    "com.solnorix.plugin.wallet.PluginBridgeActivity");
                            intent.putExtra("param", bundle);
                        }else{
                            intent.setClassName("com.solnorix.phantom.plugin.wallet",
                                    "com.solnorix.plugin.wallet.activity.payment.CashierConsoleActivity");
                            intent.putExtra("pay_params", payParams);
                        }

                        if (activity != null) {
                            activity.startActivityForResult(intent, 0x2710);
                        }
                        analytics.trackEvent("wallet_launch", "ok");

                    } catch (Exception e) {
                        e.printStackTrace();
                        analytics.trackEvent("wallet_launch", "error_activity", "Exception", e.toString());
                    }

                } else {
                    Toast.makeText(activity, "错误：token 为空", Toast.LENGTH_SHORT).show();
                    analytics.trackEvent("wallet_launch", "error_tk");
                }
            }

            @Override
            public void onFailure(String action, int errorCode, String errorMsg) {
                dismissDialog(loadingDialog);
                Toast.makeText(activity, "启动钱包失败", Toast.LENGTH_SHORT).show();
                HashMap<String, Object> params = new HashMap<>(3);
                params.put("code", errorCode);
                params.put("message", errorMsg);
                analytics.trackEvent("wallet_launch", "error_install", params);
            }
        });

        // A false return from installAsync closes the dialog here; because dismissDialog checks
        // isShowing, a later dismissal from the callback does no harm.
        if (!success) {
            dismissDialog(loadingDialog);
        }
    }

    public static Dialog showLoadingDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        // Back and outside taps cannot cancel this dialog, so only dismissDialog closes it; a
        // failing show is swallowed and the dialog is still returned.
        final Dialog loadingDialog = new Dialog(activity, R.style.progress_dialog);
        final View loadingDialogView = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog, null);
        final TextView message = (TextView) loadingDialogView.findViewById(com.xiwei.ymm.widget.R.id.message);
        message.setText("加载中...");
        loadingDialog.setContentView(loadingDialogView);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        try {
            loadingDialog.show();
        } catch (Exception ignore) {
            // ignore
        }
        return loadingDialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // Null or already hidden dialogs are skipped and dismiss errors are swallowed, so repeated
        // calls are harmless.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    public static void startIous(final Activity activity, final String token) {
        // An empty payParams and a null bundle send this flow to the bridge activity with start
        // mode START_IOUS.
        launchWallet(activity, token, "START_IOUS", null,"");
    }

    /**
     * 快速的重复点击
     */
    private static synchronized boolean isRepeatedClick() {
        // Throttling applies only when the config value is exactly "true", which is its default;
        // otherwise every click passes and lastClickTime is left unchanged.
        String config = ConfigManager.getString("etc_into_wallet_limit", "true");
        boolean isLimit = "true".equals(config);
        if (isLimit) {
            long now = System.currentTimeMillis();
            // Only accepted clicks reset the 2000 ms window, so clicks at 0, 1500 and 2100 ms are
            // accepted, rejected and accepted; Math.abs also rejects a click when the clock has
            // moved back by less than 2000 ms.
            if (Math.abs(now - lastClickTime) < 2000) {
                return true;
            } else {
                lastClickTime = now;
                return false;
            }
        }

        return false;
    }

    private static String buildPayParams(String outerTradeNo, String payFee,
                                         String infoSrcCode, String payWayCode, List<EtcCoupon> etcCouponList) {
        JsonObject payParams = new JsonObject();
        try {
            // These three fields are always sent; payFee is used only when coupons are present.
            payParams.addProperty("outOrderNo", outerTradeNo);
            payParams.addProperty("source", infoSrcCode);
            payParams.addProperty("payWay", payWayCode);

            // With coupons, the list is serialized through Gson, and a single CouponProduct
            // carries payFee with the fixed pid, alongside paymentScene and an empty qrId.
            if (!CollectionUtils.isEmpty(etcCouponList)) {
                Gson gson = new Gson();
                payParams.add("couponList", gson.toJsonTree(etcCouponList));
                payParams.addProperty("paymentScene", 9);
                CouponProduct couponProduct = new CouponProduct();
                couponProduct.fee = payFee;
                couponProduct.pid = 100008L;
                List<CouponProduct> couponProductList = new ArrayList<CouponProduct>();
                couponProductList.add(couponProduct);
                payParams.add("couponProductList", gson.toJsonTree(couponProductList));
                payParams.addProperty("qrId", "");
            }
        } catch (Exception e) {
            // A failure while building is printed, and the JSON built so far is still returned.
            e.printStackTrace();
        }

        return payParams.toString();

    }

    private static void launchCashier(final Activity activity, final String outerTradeNo, final String payFee,
                                      final String infoSrcCode, final String payWayCode, final List<EtcCoupon> etcCouponList) {

        String payParams = buildPayParams(outerTradeNo, payFee, infoSrcCode, payWayCode, etcCouponList);
        Intent intent = new Intent();
        intent.setClassName("com.solnorix.phantom.plugin.wallet",
                "com.solnorix.plugin.wallet.activity.payment.CashierConsoleActivity");
        intent.putExtra("pay_params", payParams);


        // Nothing starts without an activity; the result comes back to it under request code
        // 0x2710, the same code launchWallet uses.
        if (activity != null) {
            activity.startActivityForResult(intent, 0x2710);
        }
    }

    private static void installWalletThenPay(final Activity activity, final String outerTradeNo, final String payFee,
                                             final String infoSrcCode, final String payWayCode, final List<EtcCoupon> etcCouponList) {

        final Analytics analytics = Analytics.getInstance();

        final Dialog loadingDialog = showLoadingDialog(activity);

        boolean success = PluginManager.installAsync("com.solnorix.phantom.plugin.wallet", new PluginManager.InstallCallback() {
            @Override
            public void onSuccess() {
                // On success the dialog closes before the cashier opens; on failure a toast is
                // shown and the error code and message are tracked as error_install.
                dismissDialog(loadingDialog);
                launchCashier(activity, outerTradeNo, payFee, infoSrcCode, payWayCode, etcCouponList);
            }

            @Override
            public void onFailure(String action, int errorCode, String errorMsg) {
                dismissDialog(loadingDialog);
                Toast.makeText(activity, "启动钱包失败", Toast.LENGTH_SHORT).show();
                HashMap<String, Object> params = new HashMap<>(3);
                params.put("code", errorCode);
                params.put("message", errorMsg);
                analytics.trackEvent("wallet_launch", "error_install", params);
            }
        });

        if (!success) {
            dismissDialog(loadingDialog);
        }
    }

    public static void startPay(Activity activity, final String outerTradeNo, final String payFee,
                                final String infoSrcCode, final String payWayCode, final List<EtcCoupon> etcCouponList) {

        // A rejected repeat click shows a toast only when an activity is present, and it never
        // reaches installation.
        if (isRepeatedClick()) {
            if (activity != null) {
                ToastManager.getInstance().show("支付操作太频繁，请稍后再试");
            }
            return;
        }

        // The order number and source code are required only when this config is exactly "true",
        // which is its default; payFee and payWayCode are never checked here.
        String config = ConfigManager.getString("etc_check_wallet_pay_param", "true");
        boolean isCheck = "true".equals(config);
        if (isCheck) {
            if (TextUtils.isEmpty(outerTradeNo)) {
                ToastManager.getInstance().show("支付订单号为空，请重新创建订单");
                return;
            }
            if (TextUtils.isEmpty(infoSrcCode)) {
                ToastManager.getInstance().show("支付sourceId为空，请重新创建订单");
                return;
            }
        }

        installWalletThenPay(activity, outerTradeNo, payFee, infoSrcCode, payWayCode, etcCouponList);
    }

    public static void startPayFinishOnError(Activity activity, final String outerTradeNo, final String payFee,
                                             final String infoSrcCode, final String payWayCode, final List<EtcCoupon> etcCouponList) {


        // Works like startPay, except that every early exit also finishes the calling activity
        // when one is given.
        if (isRepeatedClick()) {
            if (activity != null) {
                ToastManager.getInstance().show("支付操作太频繁，请稍后再试");
                activity.finish();
            }
            return;
        }

        String config = ConfigManager.getString("etc_check_wallet_pay_param", "true");
        boolean isCheck = "true".equals(config);
        if (isCheck) {
            if (TextUtils.isEmpty(outerTradeNo)) {
                ToastManager.getInstance().show("支付订单号为空，请重新创建订单");
                if (activity != null) {
                    activity.finish();
                }
                return;
            }
            if (TextUtils.isEmpty(infoSrcCode)) {
                ToastManager.getInstance().show("支付sourceId为空，请重新创建订单");
                if (activity != null) {
                    activity.finish();
                }
                return;
            }
        }

        installWalletThenPay(activity, outerTradeNo, payFee, infoSrcCode, payWayCode, etcCouponList);
    }


}
