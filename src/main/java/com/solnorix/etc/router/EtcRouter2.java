package com.solnorix.etc.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.manbang.biz.router.habit.HcbPluginModuleRouter;
import com.solnorix.etc.constanct.WebUrls;
import com.solnorix.etc.module.cancelcard.apply.CancelHomeCompatibleActivity;
import com.solnorix.etc.module.cancelcard.apply.CancelPlateInputActivity;
import com.solnorix.etc.module.cancelcard.apply.ServiceOrderListActivity;
import com.solnorix.etc.module.charge.coupon.activity.EtcCouponListActivity;
import com.solnorix.etc.module.charge.coupon.activity.EtcCouponListByNoUseActivity;
import com.solnorix.etc.module.common.EtcHomeActivity;
import com.solnorix.etc.module.common.EtcSelectPicCheckActivity;
import com.solnorix.etc.module.common.RouterTestActivity;
import com.solnorix.etc.module.common.SimpleWebActivity;
import com.solnorix.etc.module.debitcard.apply.EtcDebitHomeActivity;
import com.solnorix.etc.module.debitcard.apply.PrepaidRechargeCompatibleActivity;
import com.solnorix.etc.module.debitcard.apply.PrepaidWithdrawActivity;
import com.solnorix.etc.module.debitcard.apply.PrepaidWithdrawCompatibleActivity;
import com.solnorix.etc.module.debitcard.bill.BillCarListCompatibleActivity;
import com.solnorix.etc.module.debitcard.bill.BillCardHomeActivity;
import com.solnorix.etc.module.home.ui.activity.DebitCardHomeActivity;
import com.solnorix.etc.module.home.ui.activity.DepositHomeActivity;
import com.solnorix.etc.module.home.ui.activity.EtcTransActivity;
import com.solnorix.etc.module.home.ui.activity.InvoiceHomeActivity;
import com.solnorix.etc.module.obupledge.ui.ObuPledgeActivity;
import com.solnorix.etc.module.switchdebit.apply.DebitSwitchDispatchActivity;
import com.solnorix.etc.module.xingyun.InvoiceMainActivity;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.host.client.utils.HostServiceClientUtil;
import com.solnorix.obu.ui.obuopen.apply.ObuActiveCompatibleActivity;
import com.solnorix.obu.ui.obuopen.apply.ObuCheckActivity;
import com.solnorix.obu.ui.obuopen.apply.ObuTestActivity;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.collection.CollectionUtils;
import com.lorvonix.lib.xavier.FilterChain;
import com.lorvonix.lib.xavier.RouterRequest;
import com.lorvonix.lib.xavier.RouterResponse;
import com.lorvonix.lib.xavier.XResponse;
import com.lorvonix.lib.xavier.XRouter;
import com.lorvonix.lib.xavier.XRouterTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * ETC页面路由
 */
public final class EtcRouter2 {

    /**
     * Maps each route name to a fully qualified activity class name. Only register fills it,
     * during class initialization, and bindRouter hands it to the plugin router. Registering a
     * route name again replaces the earlier entry.
     */
    private static Map<String, String> activityRoutes = new HashMap<>();

    // 用于跨插件同步路由到宿主
    private static JSONObject pluginRouteJson = new JSONObject();

    /**
     * Always throws, so even reflective instantiation fails and the class is used only through its
     * static members.
     */
    private EtcRouter2() {
        throw new AssertionError("Don't instance!");
    }

    static {
        // Registration runs once when the class is loaded, before any static method such as
        // bindRouter or getRouteNames can read the tables. Route names mix underscores and hyphens
        // and must be matched exactly as written here.
        register("etc_coupon_available", EtcCouponListByNoUseActivity.class); // 可使用等惠卡 页面
        register("etc_coupon_all", EtcCouponListActivity.class); // 全部等惠卡 页面
        register("etc_sanqin_switch", DebitSwitchDispatchActivity.class); // ETC扣款卡切换
        register("etc_service", EtcHomeActivity.class); // ETC 服务页

        register("etc_debit_card_home", EtcDebitHomeActivity.class);
        register("etc_pay_pledge", ObuPledgeActivity.class);

        // 通用页面路由
        register("etc_webview", SimpleWebActivity.class);

        register("xingyun_invoice_home", InvoiceMainActivity.class);

        register("obu-open", ObuActiveCompatibleActivity.class);
        register("obu-check", ObuCheckActivity.class);
        register("obu-test", ObuTestActivity.class);

        register("router-test", RouterTestActivity.class);
        register("etc-pic-select-check", EtcSelectPicCheckActivity.class);

        // dispatchFilter intercepts service-order, etc_card_service_plate_input and etc_service
        // (above), and sets a web redirect for them instead of passing them down the filter chain.
        register("service-order", ServiceOrderListActivity.class);
        register("etc_card_service_plate_input", CancelPlateInputActivity.class);
        register("etc-debit-card-bill-home", BillCardHomeActivity.class);
        register("etc-debit-car-list", BillCarListCompatibleActivity.class);
        register("prepaid-card-withdraw", PrepaidWithdrawCompatibleActivity.class);
        register("prepaid-card-withdraw-old", PrepaidWithdrawActivity.class);//老版本的提现

        register("prepaid-card-recharge", PrepaidRechargeCompatibleActivity.class);
        register("invoice-home", InvoiceHomeActivity.class);
        register("deposit-home", DepositHomeActivity.class);
        register("etc_cancel_card_home", CancelHomeCompatibleActivity.class);
        register("debit_home", DebitCardHomeActivity.class); // ETC扣款卡首页
        register("etc_transform", EtcTransActivity.class);
    }

    /**
     * Returns a fresh copy of the route names, so callers can change it without touching the map.
     * The order follows HashMap iteration and is not stable.
     */
    public static List<String> getRouteNames() {
        return new ArrayList<String>(activityRoutes.keySet());
    }

    /**
     * Example: "etc_webview" stores "com.solnorix.etc.module.common.SimpleWebActivity" here and
     * "com.solnorix.phantom.plugin.etc/com.solnorix.etc.module.common.SimpleWebActivity" in the JSON.
     */
    private static void register(String route, Class activityClass) {
        // getName gives the binary name, so a nested class would appear with a '$' separator.
        String id = activityClass.getName();
        activityRoutes.put(route, id);

        // If adding to the JSON fails, the error is only printed and the route stays in
        // activityRoutes, so the two tables can then differ.
        try {
            pluginRouteJson.put(route, "com.solnorix.phantom.plugin.etc/" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bindRouter() {
        HcbPluginModuleRouter pluginModuleRouter = new HcbPluginModuleRouter() {
            @Override
            public String getPluginPackage() {
                return "com.solnorix.phantom.plugin.etc";
            }
        };

        pluginModuleRouter.addFilter((request, response, chain) -> {
            dispatchFilter(request, response, chain);
        });

        pluginModuleRouter.bindActivities(activityRoutes);
        XRouterTree.getBranch("ymm://").addSubRouter("etc", pluginModuleRouter);
        syncRoutesToHost();
    }

    private static void dispatchFilter(RouterRequest request, RouterResponse response, FilterChain chain) {
        // Matching uses contains on the whole URI string, so the route name can appear anywhere,
        // including the query, and the first matching branch wins. For example, a URI ending in
        // service-order?orderId=5 yields params {orderId=5}. Those go to
        // WebUrls.buildCustomerServiceUrl, and its result becomes the url value of the common_web
        // redirect.
        if (request.uri.toString().contains("service-order")) {
            redirectToWeb(response, WebUrls.buildCustomerServiceUrl(parseQueryParams(request.uri)));
        } else if (request.uri.toString().contains("etc_card_service_plate_input")) {
            redirectToWeb(response, WebUrls.buildPostSalesUrl(parseQueryParams(request.uri)));
        } else if (request.uri.toString().contains("etc_service")) {
            redirectToImmersiveWeb(response, WebUrls.buildServiceUrl(parseQueryParams(request.uri)));
        } else {
            // Any other URI continues down the filter chain unchanged.
            chain.doFilter(request, response);
        }
    }

    private static void redirectToWeb(RouterResponse response, String url) {
        // appendQueryParameter encodes the target, so its own '?', '&' and '=' stay inside the
        // single url value.
        Uri.Builder builder = Uri.parse("wlqq://activity/common_web").buildUpon();
        builder.appendQueryParameter("url", url);
        response.setRedirect(builder.toString());
    }

    private static void redirectToImmersiveWeb(RouterResponse response, String url) {
        Uri.Builder builder = Uri.parse("wlqq://activity/common_web").buildUpon();
        builder.appendQueryParameter("url", url);
        // Same as redirectToWeb plus immersive=true. In this class it is used only for the
        // etc_service route.
        builder.appendQueryParameter("immersive", "true");
        response.setRedirect(builder.toString());
    }

    private static HashMap<String, String> parseQueryParams(Uri uri) {
        HashMap<String, String> params = new HashMap<>();
        // A null URI yields an empty map, not null.
        if (uri == null) return params;
        // When a name repeats in the query, getQueryParameter returns its first value, so later
        // values are dropped.
        for (String key : uri.getQueryParameterNames()) params.put(key, uri.getQueryParameter(key));
        return params;
    }

    public static void openWebUrl(String url) {
        // Uri.encode turns the whole address into one query value, which is then opened from the
        // top activity.
        openUrlInCurrent("wlqq://activity/common_web?url=" + Uri.encode(url));
    }

    public static void openYmmWebUrl(String url) {
        openUrlInCurrent("ymm://base/web?url=" + Uri.encode(url));
    }

    /**
     * 打开指定Url
     */
    public static void openUrl(Context context, String url) {
        // Null or empty input is ignored without any feedback.
        if (TextUtils.isEmpty(url)) return;
        if (url.startsWith("http") || url.startsWith("https")) {
            url = "wlqq://activity/common_web?url=" + Uri.encode(url);
        }
        // Without a context, the application context from AppContext is used.
        if (context == null) context = AppContext.getContext();
        // The resolved response is started without checking isSuccessful, unlike
        // openUrlWithCallback.
        com.lorvonix.lib.xavier.XRouter.resolve(context, url).start(context);
    }

    /**
     * 打开指定Url
     */
    public static void openUrlInCurrent(String url) {
        // Opens from whichever activity is on top of ActivityStack. If that is null, openUrl falls
        // back to the application context.
        openUrl(ActivityStack.getInstance().getTopActivity(), url);
    }

    public static String buildUrl(String url, Map<String, String> params) {
        // A null or empty url gives an empty string, and null or empty params return url
        // unchanged.
        if (TextUtils.isEmpty(url)) return "";
        if (CollectionUtils.isEmpty(params)) return url;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (builder == null) return url;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e == null) continue;
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.toString();
    }

    /**
     * 尝试打开Url
     */
    public static void openUrlWithCallback(Context context, String url, ResultCallback callback) {
        // An empty url returns before either callback, so the caller gets neither onSuccess nor
        // onFailure. Unlike in openUrl, http addresses are not wrapped here and go to XRouter as
        // given.
        if (TextUtils.isEmpty(url)) return;
        if (context == null) context = AppContext.getContext();

        XResponse response = XRouter.resolve(context, url);
        // onSuccess fires right after start returns, and onFailure fires only when resolve reports
        // the response as unsuccessful. A null callback is skipped in both cases.
        if (response.isSuccessful()) {
            response.start(context);
            if (null != callback) {
                callback.onSuccess();
            }
        } else {
            if (null != callback) {
                callback.onFailure();
            }
        }
    }

    /**
     * 尝试打开Url
     * context为Activity时以startForResult打开，否则直接打开
     */
    public static void openUrlForResult(Context context, String url, int requestCode, ResultCallback callback) {
        if (TextUtils.isEmpty(url)) return;
        if (context == null) context = AppContext.getContext();

        XResponse response = XRouter.resolve(context, url);
        if (response.isSuccessful()) {
            // Only an Activity context can start for a result. Any other context gets a plain
            // start, and requestCode goes unused.
            if (context instanceof Activity) {
                response.startForResult((Activity) context, requestCode);
            } else {
                response.start(context);
            }

            if (null != callback) {
                callback.onSuccess();
            }
        } else {
            if (null != callback) {
                callback.onFailure();
            }
        }

    }

    /**
     * Tells the caller whether a URL resolved and was started. openUrlWithCallback and
     * openUrlForResult use it.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 需登录才能打开的页面，先检查是否登录
     */
    public static void openUrlIfAllowed(String url) {
        // Nothing opens when LoginUtils.checkLoginOrRedirect returns false.
        if (!LoginUtils.checkLoginOrRedirect()) return;
        openUrlInCurrent(url);
    }

    /**
     * Sends the whole pluginRouteJson as one string to the host's RouterService and skips the call
     * while it is empty. bindRouter calls it after mounting the router.
     */
    @Deprecated
    public static void syncRoutesToHost() {
        try {
            if (pluginRouteJson != null && pluginRouteJson.length() > 0) {
                HostServiceClientUtil.callHostService(
                        "RouterService",
                        1,
                        pluginRouteJson.toString(),
                        null
                );
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so bindRouter still completes.
            AppLog.logException(e);
        }
    }
}
