/*
 * Offers a plugin upgrade prompt driven by server config. checkUpgrade runs only with a session:
 * it posts a config request for key etc.plugin.upgrade to the main thread after 1.5 seconds and
 * parses the JSON value into PluginUpgradeBean. It shows a blocking dialog when the built-in
 * version 30604 lies strictly between minV and maxV. The dialog's single button opens the bean's
 * URL, or a plugin-center fallback, and then finishes the activity. getWalletVersionCode
 * separately reports the installed wallet plugin's version, or 0 when the lookup throws.
 */
package com.solnorix.etc.utils.plugin;

import android.content.DialogInterface;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.solnorix.etc.http.task.ConfigValueTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.host.client.plugin.PluginManager;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.MainThread;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

/**
 * 车板通插件升级帮助类
 */
public class PluginUpgradeHelper {

    public static void checkUpgrade(final FragmentActivity activity) {
        // Without a session no request is made and no prompt can appear.
        if (!EtcPublicFun.getInstance().hasSession()) {
            return;
        }
        final ArrayMap<String, String> params = new ArrayMap<>();
        params.put("key", "etc.plugin.upgrade");
        // The task is built now but run later, holding the activity for the reply handler.
        final ConfigValueTask<String> task = new ConfigValueTask<String>(activity) {
            @Override
            protected void onSucceed(String string) {
                handleResponse(string);
            }

            protected void handleResponse(String string) {
                // The base success handling runs first, before any check that might skip the
                // dialog.
                super.onSucceed(string);
                // The reply arrives asynchronously, so the activity may already be gone; empty
                // text and the literal "NULL" both mean no upgrade config.
                if (activity != null && !activity.isDestroyed() && StringUtils.isNotEmpty(string)
                        && !"NULL".equalsIgnoreCase(string)) {
                    PluginUpgradeBean bean = GsonHelper.getInstance().fromJson(string, PluginUpgradeBean.class);
                    // 当前插件版本号 30604 落在 (minV, maxV) 区间内时提示升级
                    if (bean != null && 30604 > bean.minV && 30604 < bean.maxV) {
                        // Example: minV 30000 and maxV 30700 show the dialog; maxV 30604 does not,
                        // because both bounds are exclusive.
                        showUpgradeDialog(activity, bean);
                    }
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        };
        // The 1500 ms delay postpones the request; the check itself is unchanged.
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.execute(new RequestParams(params));
            }
        }, 1500L);
    }

    private static void showUpgradeDialog(final FragmentActivity activity, final PluginUpgradeBean bean) {
        // Checked again because this can run after the async reply, when the activity may have
        // closed.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        HcbDialog dialog = new HcbDialog();
        // With cancel and outside-touch both off, the neutral button is the only way out of the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.plugin_upgrade_title)
                .setMessage(StringUtils.isEmpty(bean.tips) ? activity.getString(R.string.plugin_upgrade_default_tips) : bean.tips)
                .setNeutralButton(R.string.plugin_upgrade_go_to, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty bean URL falls back to the plugin-center route for the etc
                        // plugin.
                        EtcRouter2.openUrl(activity, StringUtils.isEmpty(bean.url) ?
                                "ymm://base/plugincenter?pluginname=com.solnorix.phantom.plugin.etc" :
                                bean.url);
                        // The calling activity is closed once navigation to the upgrade page
                        // starts.
                        activity.finish();
                    }
                })
                .show(activity);
    }

    public static int getWalletVersionCode() {
        // Stays 0 when the lookup throws, so callers see 0 for an unknown version.
        int walletVC = 0;
        try {
            walletVC = PluginManager.getInstalledPluginVersionCode("com.solnorix.phantom.plugin.wallet");
            AppLog.log("CCB_SDK", "walletVC=" + walletVC);
        } catch (Exception e) {
            e.fillInStackTrace();
            // Only the exception message is logged; the method still returns 0.
            AppLog.log("CCB_SDK", "walletVC e=" + e.getMessage());
        }
        return walletVC;
    }

}
