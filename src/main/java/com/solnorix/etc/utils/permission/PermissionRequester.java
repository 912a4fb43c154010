/*
 * Wraps the MbPermission library to ask for Android permissions and report the outcome through
 * PermissionCallback. request derives its rationale from PermissionDescriptions and a string
 * resource, then calls requestWithRationale. requestWithTips and requestWithTopHint build
 * per-permission tip items and ask with a top hint, while hasPermissions only checks. Every
 * request runs against the host context that PhantomUtils obtains from the given activity. A null
 * callback simply drops the result.
 */
package com.solnorix.etc.utils.permission;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.solnorix.etc.utils.PermissionTipEnum;
import com.solnorix.phantom.communication.PhantomUtils;
import com.solnorix.phantom.plugin.etc.R;
import com.lorvonix.lib.permission.MbPermission;
import com.lorvonix.lib.permission.PermissionItem;
import com.lorvonix.lib.permission.RequestResult;

import java.util.List;

/**
 * 权限申请接口
 */

public final class PermissionRequester {

    /**
     * 请求权限
     * @param fa       申请权限的FragmentActivity
     * @param callback 权限回调结果
     * @param permissions 需要申请的权限
     */
    public static void request(final FragmentActivity fa,
                               final PermissionCallback callback,
                               String... permissions) {
        // The format resource receives the group names, or an empty string when no permission is
        // mapped. fa must be non-null because its resources are read here.
        String reason = fa.getString(R.string.format_permission_tip,
            PermissionDescriptions.describePermissions(permissions));
        PermissionRequester.requestWithRationale(fa, reason, callback, permissions);
    }

    public static void requestWithRationale(final FragmentActivity fa,
                                            String reason,
                                            final PermissionCallback callback,
                                            String... permissions) {

        // The library is given the host context rather than fa itself, while fa is still the
        // activity passed to grantFail.
        MbPermission
                .with(PhantomUtils.getHostContext(fa))
                .rationale(reason)
                .request(new RequestResult() {
                    @Override
                    public void onGranted(List<String> granted) {
                        if (callback != null) {
                            callback.grantSuccess(granted.toArray(new String[]{}));
                        }
                    }

                    @Override
                    public void onDenied(List<String> granted, List<String> denied) {
                        if (callback != null) {
                            callback.grantFail(fa, granted.toArray(new String[]{}));
                        }
                    }
                }, permissions);
    }

    /**
     * 检查权限
     * @param context
     * @param permissions
     * @return 是否具有传入的权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // The result comes straight from MbPermission.checkWithOutRequest, with the same context
        // and permissions.
        return MbPermission.checkWithOutRequest(context, permissions);
    }

    /**
     * 请求权限
     * @param fa       申请权限的FragmentActivity
     * @param callback 权限回调结果
     * @param permissions 需要申请的权限
     */
    public static void requestWithTips(final FragmentActivity fa,
                                       String reason,
                                       final PermissionCallback callback,
                                       String... permissions) {

        // permissions must be non-null because its length is read directly. An empty array gives
        // no items and a rationale equal to reason.
        PermissionItem[] items = new PermissionItem[permissions.length];
        String topTips = "";

        for (int index = 0; index < permissions.length; index++) {
            String permission = permissions[index];
            // A permission with no tip from PermissionTipEnum falls back to reason, so each item
            // carries some text unless reason is empty too.
            String tips = PermissionTipEnum.getTipByPermission(permission);
            if (TextUtils.isEmpty(tips)) {
                tips = reason;
            }
            items[index] = new PermissionItem(permission, tips);

            // 取到第一个不为空的tips作为顶部提示
            if (TextUtils.isEmpty(topTips)) {
                // Because of that fallback, topTips is usually the first item's text. It only
                // moves past an item when both that item's tip and reason are empty.
                topTips = tips;
            }
        }

        // 没有设置tips则使用默认的
        String rationale = !TextUtils.isEmpty(topTips) ? topTips : reason;

        MbPermission
                .with(PhantomUtils.getHostContext(fa))
                .rationale(rationale)
                .requestWithTopHint(new RequestResult() {
                    @Override
                    public void onGranted(List<String> granted) {
                        if (callback != null) {
                            callback.grantSuccess(granted.toArray(new String[]{}));
                        }
                    }

                    @Override
                    public void onDenied(List<String> granted, List<String> denied) {
                        if (callback != null) {
                            callback.grantFail(fa, granted.toArray(new String[]{}));
                        }
                    }
                }, items);
    }

    /**
     * 请求权限（带顶部提示）
     * @param fa       申请权限的FragmentActivity
     * @param callback 权限回调结果
     * @param permissions 需要申请的权限
     */
    public static void requestWithTopHint(final FragmentActivity fa,
                                          String reason,
                                          final PermissionCallback callback,
                                          String... permissions) {
        // Only forwards to requestWithTips with the same arguments.
        PermissionRequester.requestWithTips(fa, reason, callback, permissions);
    }
}
