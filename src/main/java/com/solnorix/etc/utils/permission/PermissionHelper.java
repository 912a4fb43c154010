/*
 * Requests runtime permissions through MbPermission and forwards the outcome to a
 * PermissionCallback. request builds the rationale text from a string resource and
 * PermissionLabels, and requestWithRationale performs the actual request. requestWithTip shows a
 * tip dialog first when the permissions are not yet held. isGranted checks without prompting.
 */
package com.solnorix.etc.utils.permission;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.wlresources.widget.dialog.HcbDialog;
import com.lorvonix.lib.permission.MbPermission;
import com.lorvonix.lib.permission.RequestResult;

import java.util.List;

/**
 * Describe: 权限相关的帮助类,通过判断权限是否授予,提醒用户授予权限
 */
public final class PermissionHelper {
    /**
     * 请求权限
     * 提示文字由R.string.format_permission_tip与权限描述拼接而成
     * @param activity    父Activity
     * @param permissions 需要授予权限数组
     */
    public static void request(FragmentActivity activity, PermissionCallback callback, String... permissions) {
        // For example, CAMERA plus RECORD_AUDIO gives the label text "相机、麦克风", which is inserted
        // into format_permission_tip; activity must not be null.
        String subTitle = activity.getString(R.string.format_permission_tip, PermissionLabels.describePermissions(permissions));
        requestWithRationale(activity, subTitle, callback, permissions);
    }

    /**
     * The callback is optional; with null, the result is dropped.
     */
    public static void requestWithRationale(final FragmentActivity activity, String rationale, final PermissionCallback callback, String... permissions) {
        MbPermission.with(activity)
                .rationale(rationale)
                .request(new RequestResult() {

                    public void onGranted(List<String> granted) {
                        if (callback != null) {
                            // grantSuccess receives the granted permissions as an array.
                            callback.grantSuccess(granted.toArray(new String[0]));
                        }
                    }

                    public void onDenied(List<String> denied, List<String> permanentlyDenied) {
                        if (callback != null) {
                            // grantFail receives the activity and the denied permissions as an
                            // array.
                            callback.grantFail(activity, denied.toArray(new String[0]));
                        }
                    }

                }, permissions);

    }

    public static void requestWithTip(final FragmentActivity activity, final String tip, final PermissionCallback callback, final String... permissions) {
        // When checkWithOutRequest reports the permissions as held, the request goes ahead at once
        // with no dialog.
        if (MbPermission.checkWithOutRequest(activity, permissions)) {
            requestWithRationale(activity, tip, callback, permissions);
        } else {
            // Otherwise the tip is shown first, in a dialog that a tap outside cannot dismiss. The
            // request starts only from the neutral button's click handler.
            HcbDialog dialog = new HcbDialog();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("温馨提示");
            dialog.setMessage(tip);
            dialog.setNeutralButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestWithRationale(activity, tip, callback, permissions);
                }
            });
            dialog.show(activity);
        }
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    public static boolean isGranted(Context context, String... permissions) {
        return MbPermission.checkWithOutRequest(context, permissions);
    }
}
