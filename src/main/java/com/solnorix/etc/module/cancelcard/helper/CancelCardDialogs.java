/*
 * Static helpers for the card cancellation flow: phone-text checks, checks on card network
 * numbers, mapping of codes to string resources, modal tip dialogs, and launchers for server
 * tasks. Each request helper builds a parameter map and subclasses a task. The subclass's
 * onSucceed first runs the task's own handling, then passes the data to an optional
 * ResponseCallback. The helper starts the task with execute and returns it. Only success reaches
 * the callback, which is never told about a failed request. The service-mode checks read the mode
 * stored in CancelCardPrefs.
 */
package com.solnorix.etc.module.cancelcard.helper;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.solnorix.etc.http.ResponseCallback;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.ReceiveInfoBean;
import com.solnorix.etc.module.cancelcard.bean.SendBackInfoBean;
import com.solnorix.etc.module.cancelcard.task.ProxyCheckTask;
import com.solnorix.etc.module.cancelcard.task.QueryParamConfigTask2;
import com.solnorix.etc.module.cancelcard.task.QueryReceiveInfoTask;
import com.solnorix.etc.module.cancelcard.task.QuerySendBackInfoTask;
import com.solnorix.etc.module.cancelcard.task.UpdateReceiveExpressTask;
import com.solnorix.etc.module.cancelcard.task.UpdateReturnExpressTask;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.validation.PhoneValidator;

import java.util.HashMap;
import java.util.Map;

public final class CancelCardDialogs {

    /**
     * Returns false for null or empty text. Otherwise the text is first passed through
     * EtcHelper.toHalfWidth, and only that converted form is checked by PhoneValidator.isMobile.
     */
    public static boolean isValidText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String helfText = EtcHelper.toHalfWidth(text);
        if (!PhoneValidator.isMobile(helfText)) {
            return false;
        }
        return true;
    }

    /**
     * 是否是旧的服务模式(1/909)
     */
    @Deprecated
    public static boolean isLegacyServiceMode() {
        // With no stored mode CancelCardPrefs returns 1, so this yields true by default. A stored
        // value such as 2 or 3 yields false.
        int mode = CancelCardPrefs.getInstance().getServiceMode();
        return mode == 1 || mode == 909;
    }

    /**
     * 判断是否是广西/广东的卡
     */
    public static boolean isGuangXiOrGuangDongCard(String netNo) {
        // Null or empty netNo is rejected before startsWith is called on it.
        if (TextUtils.isEmpty(netNo)) {
            return false;
        }
        // The prefix match applies only in modes 1 and 909. In every other mode the result is
        // false, even for a matching prefix.
        if (isLegacyServiceMode()) {
            // 广西/广东
            return netNo.startsWith(CardHandleClient.EtcChannel.GUANG_XI.getNetNo()) ||
                    netNo.startsWith(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo());

        }
        return false;
    }

    /**
     * 判断是否是贵州的卡
     */
    public static boolean isGuiZhouCard(String netNo) {
        // Null or empty input returns false. Any other netNo is prefix-matched against the Guizhou
        // code whatever the service mode is, unlike isGuangXiOrGuangDongCard.
        if (TextUtils.isEmpty(netNo)) {
            return false;
        }
        // 贵州黔通
        return netNo.startsWith(CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo());
    }

    /**
     * 根据网省编号返回老卡,^_^
     */
    public static String getOldCardLabel(String netNo) {
        // Returns the name of a string resource, not a resource ID. The name is chosen by exact
        // equality with netNo, so a longer number that only starts with a channel code falls
        // through to the unknown label. netNo must not be null, since equals is called on it.
        String oldCard;

        if (netNo.equals(CardHandleClient.EtcChannel.GUANG_XI.getNetNo())) {
            oldCard = "label_logout_change_oldcard_bagui";
        } else if (netNo.equals("3301")) {
            oldCard = "label_logout_change_oldcard_zhetong";
        } else if (netNo.equals(CardHandleClient.EtcChannel.SHAN_DONG.getNetNo())
                || netNo.equals(CardHandleClient.EtcChannel.SHAN_DONG_02.getNetNo())) {
            oldCard = "label_logout_change_oldcard_lutong";
        } else if (netNo.equals(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo())) {
            oldCard = "label_logout_change_oldcard_yuetong";
        } else if (netNo.equals(CardHandleClient.EtcChannel.SHAN_XI.getNetNo())) {
            oldCard = "label_logout_change_oldcard_sanqin";
        } else if (netNo.equals(CardHandleClient.EtcChannel.LIAO_NING.getNetNo())) {
            oldCard = "label_logout_change_oldcard_liaotong";
        } else if (netNo.equals("5001")) {
            oldCard = "label_logout_change_oldcard_yutong";
        } else if (netNo.equals(CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo())) {
            oldCard = "label_logout_change_oldcard_qiantong";
        } else if (netNo.equals(CardHandleClient.EtcChannel.GAN_SU.getNetNo())) {
            oldCard = "label_logout_change_oldcard_longtong";
        } else if (netNo.equals(CardHandleClient.EtcChannel.JIANG_SU.getNetNo())) {
            oldCard = "label_logout_change_oldcard_sutong";
        } else if (netNo.equals(CardHandleClient.EtcChannel.SI_CHUAN.getNetNo())) {
            oldCard = "label_logout_change_oldcard_sichuan";
        } else {
            // Any unmatched code, including an empty string, gets this fallback label.
            oldCard = "label_logout_change_oldcard_unkonwn";
        }
        return oldCard;
    }

    public static ProxyCheckTask sendPhoneRequest(Activity activity,
                                                  String phone,
                                                  final ResponseCallback<Void> callback) {
        // An empty phone sends nothing and returns null. The callback is then never called, so
        // callers must handle a null task.
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);

        // super.onSucceed runs first, so the task's own success handling completes before the
        // caller is notified. A null callback is allowed.
        ProxyCheckTask proxyCheckTask = new ProxyCheckTask(activity) {
            @Override
            protected void onSucceed(Void data) {
                super.onSucceed(data);
                if (callback != null) {
                    callback.onSucceed(data);
                }
            }
        };
        // The task is started before it is returned.
        proxyCheckTask.execute(new RequestParams(params));
        return proxyCheckTask;
    }

    public static QueryParamConfigTask2 sendNoticeRequest(Activity activity,
                                                          final ResponseCallback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The notice text is looked up by this fixed configuration key, and the whole result
        // string is passed to the callback.
        params.put("key", "etc.qian.tong.cancel.notice");

        QueryParamConfigTask2 task = new QueryParamConfigTask2(activity) {
            @Override
            protected void onSucceed(String data) {
                super.onSucceed(data);
                if (callback != null) {
                    callback.onSucceed(data);
                }
            }
        };
        task.execute(new RequestParams(params));
        return task;
    }


    public static Dialog showQianTongTipsDialog(final Activity activity,
                                                CancelCardInfo cancelCardInfo,
                                                String content,
                                                final ConfirmCallback confirmCallback) {
        // A null activity returns null without calling confirmCallback.
        if (activity == null) {
            return null;
        }
        final Dialog dialog;
        // With empty content no dialog is built: confirmCallback fires at once and null is
        // returned, so the caller goes on as if the button had been pressed.
        if (TextUtils.isEmpty(content)) {
            if (confirmCallback != null) {
                confirmCallback.onConfirmed();
            }
            return null;
        }

        View customView = LayoutInflater.from(activity).inflate(R.layout.dialog_qian_tong_tips, null);
        dialog = new Dialog(activity, R.style.FullScreenDialog);
        dialog.setContentView(customView);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // The window spans the full width, wraps its height and is centred.
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setGravity(Gravity.CENTER);
        }

        TextView infoTextView = (TextView) customView.findViewById(R.id.tv_dialog_info);

        infoTextView.setText(content);

        customView.findViewById(R.id.btn_dialog_know).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // Dismissing is skipped once the activity is finishing, but confirmCallback still
                // runs on every click.
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
                if (confirmCallback != null) {
                    confirmCallback.onConfirmed();
                }
            }
        });

        // Neither outside touches nor the back key close the dialog, so pressing the button is the
        // only way to close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // If the activity is finishing, the dialog is returned without being shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static QuerySendBackInfoTask fetchSendBackInfo(Activity activity,
                                                          final ResponseCallback<SendBackInfoBean> callback) {
        // This query sends an empty parameter map.
        Map<String, Object> params = new ArrayMap<>();

        QuerySendBackInfoTask sendBackInfoTask = new QuerySendBackInfoTask(activity) {
            @Override
            protected void onSucceed(SendBackInfoBean data) {
                super.onSucceed(data);

                if (callback != null) {
                    callback.onSucceed(data);
                }
            }
        };
        sendBackInfoTask.execute(new RequestParams(params));
        return sendBackInfoTask;
    }

    public static QueryReceiveInfoTask fetchReceiveInfo(Activity activity,
                                                        String orderId,
                                                        final ResponseCallback<ReceiveInfoBean> callback) {
        // An empty orderId returns null without sending a request. Otherwise the ID is sent under
        // the cancelOrderId key.
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        Map<String, Object> params = new ArrayMap<>();
        params.put("cancelOrderId", orderId);

        QueryReceiveInfoTask queryReceiveInfoTask = new QueryReceiveInfoTask(activity) {
            @Override
            protected void onSucceed(ReceiveInfoBean data) {
                super.onSucceed(data);
                if (callback != null) {
                    callback.onSucceed(data);
                }
            }
        };

        queryReceiveInfoTask.execute(new RequestParams(params));
        return queryReceiveInfoTask;
    }

    public static Dialog showSwitchDebitDialog(Activity activity, PreventOverFastClickListener onClickListener) {
        if (activity == null) {
            return null;
        }
        // Built like the tips dialog, but with two buttons and fixed texts set below.
        View customView = LayoutInflater.from(activity).inflate(R.layout.dialog_tips, null);
        final Dialog dialog = new Dialog(activity, R.style.FullScreenDialog);
        dialog.setContentView(customView);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setGravity(Gravity.CENTER);
        }
        Button btnNegative = customView.findViewById(R.id.btn_dialog_negative);
        Button btnPositive = customView.findViewById(R.id.btn_dialog_positive);
        TextView tvTips = customView.findViewById(R.id.tv_cancel_switch_debit_tips);
        // Both buttons share one listener, so it must tell them apart by view, for example
        // btn_dialog_negative versus btn_dialog_positive. Nothing here dismisses the dialog, so
        // the caller has to do that through the returned Dialog.
        btnNegative.setOnClickListener(onClickListener);
        btnPositive.setOnClickListener(onClickListener);
        tvTips.setText(R.string.tips_come_back_later);
        btnNegative.setText(R.string.back);
        btnPositive.setText(R.string.title_service_order);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (!activity.isFinishing()) {
            // An exception from show is caught and printed, and the dialog is still returned.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dialog;
    }

    /**
     * params is sent exactly as given, with no checks, and a successful String result goes to the
     * callback.
     */
    public static UpdateReturnExpressTask submitStringRequest(Activity activity, HashMap<String, Object> params,
                                                              final ResponseCallback<String> callback) {
        UpdateReturnExpressTask expressTask = new UpdateReturnExpressTask(activity) {
            @Override
            protected void onSucceed(String data) {
                super.onSucceed(data);
                if (callback != null) {
                    callback.onSucceed(data);
                }
            }
        };
        expressTask.execute(new RequestParams(params));
        return expressTask;
    }

    /**
     * Same pattern as submitStringRequest, but the success result carries no data.
     */
    public static UpdateReceiveExpressTask submitVoidRequest(Activity activity, HashMap<String, Object> params,
                                                             final ResponseCallback<Void> callback) {
        UpdateReceiveExpressTask expressTask = new UpdateReceiveExpressTask(activity) {
            @Override
            protected void onSucceed(Void data) {
                super.onSucceed(data);
                if (callback != null) {
                    callback.onSucceed(data);
                }
            }
        };
        expressTask.execute(new RequestParams(params));
        return expressTask;
    }

    /*已有卡*/
    private static final String CANCEL_TYPE_HAS_CARD = "1";
    /*二手车*/
    private static final String CANCEL_TYPE_THIRD_CHANNEL = "2";

    /**
     * The int reason is turned into a string so it can match the string constants. 1 gives
     * cancel_type_has_card and 2 gives the second-hand car label. Any other value, such as 0 or
     * -1, keeps the default cancel_type_no_card.
     */
    public static int getCancelTypeTip(int cancelReason) {
        int tipId = R.string.cancel_type_no_card;
        switch (String.valueOf(cancelReason)) {
            case CANCEL_TYPE_HAS_CARD:
                tipId = R.string.cancel_type_has_card;
                break;
            case CANCEL_TYPE_THIRD_CHANNEL:
                tipId = R.string.label_select_3_second_hand_car;
                break;
        }
        return tipId;
    }

    public static boolean isCardAndFirstHand(int cancelReasonType, int isFirstHand) {
        // True only when both values equal 1; for example (1, 0) or (2, 1) give false.
        return cancelReasonType == 1 && isFirstHand == 1;
    }

    public static int getRefundTypeTip(int refundWay) {
        int tipId = R.string.cancel_refund_type_tip_2;
        // Refund ways 0 and 1 share tip 1. Every other value, such as 2 or -1, falls back to tip
        // 2.
        switch (refundWay) {
            case 0:
            case 1:
                tipId = R.string.cancel_refund_type_tip_1;
                break;
        }
        return tipId;
    }
}
