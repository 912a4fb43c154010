/*
 * Routes the user between the consume record, the pending writeup list and the writeup result
 * screens, and builds the bottom confirmation dialog. startWriteupFlow reads a remote config flag
 * and, for Jiang Su channel cards, runs a one-item refund query through queryRefundList to decide
 * whether pending writeups exist. Each open helper starts its target screen and then finishes the
 * calling activity, so the caller leaves the back stack.
 */
package com.solnorix.etc.module.writeup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.ListResultCallback;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.module.traffic_record.NewConsumeRecordActivity;
import com.solnorix.etc.module.writeup.task.RefundQueryTask;
import com.solnorix.etc.module.writeup.bean.ReFundBean;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteupNavigator {
    public static void startWriteupFlow(final Activity activity, final String etcCardNo, final String vehicleNum) {
        // The flag defaults to "true", so a missing key enables the writeup check; any other
        // value, compared ignoring case, goes straight to the consume record.
        String etcCanWriteup = ConfigManager.getString("etc_open_writeup", "true");
        if (!etcCanWriteup.equalsIgnoreCase("true")) {
            openConsumeRecord(activity, etcCardNo, vehicleNum);
            return;
        }
        // Only card numbers that start with the Jiang Su channel's net number are queried; a null
        // or empty number or any other prefix skips the query. Querying from preId 0 with
        // pageCount 1 is enough to learn whether at least one pending refund exists, and a
        // non-empty page opens the waiting list.
        if (!TextUtils.isEmpty(etcCardNo) && etcCardNo.startsWith(CardHandleClient.EtcChannel.JIANG_SU.getNetNo())) {
            queryRefundList(activity, 0, 1, etcCardNo, new ListResultCallback<List<ReFundBean>>() {
                @Override
                public void onSuccess(List<ReFundBean> data) {
                    if (!CollectionUtils.isEmpty(data)) {
                        openWaitWriteupRecord(activity);
                    } else {
                        openConsumeRecord(activity, etcCardNo, vehicleNum);
                    }
                }

                @Override
                public void onError(ErrorCode errorCode) {

                }

                @Override
                public void onEmpty() {
                    // queryRefundList reports task failures through onEmpty, so a failed query
                    // also lands on the consume record here rather than in onError.
                    openConsumeRecord(activity, etcCardNo, vehicleNum);
                }

                @Override
                public void onStatus(TaskResult.Status status) {

                }
            });
        } else {
            openConsumeRecord(activity, etcCardNo, vehicleNum);
        }
    }

    public static void startWithAction(Activity activity, boolean useMobileNfc, String action) {
        Intent intent =
                EtcHelper.buildObuIntentWithChoice(activity, 0,
                        useMobileNfc);
        intent.setAction(action);
        activity.startActivity(intent);
    }

    public static void openConsumeRecord(Activity activity, String etcCardNo, String vehicleNum) {
        Intent consumeRecord = new Intent(activity, NewConsumeRecordActivity.class);
        consumeRecord.putExtra("traffic_car_number", vehicleNum);
        consumeRecord.putExtra("traffic_etc_card_number", etcCardNo);
        consumeRecord.setAction("ConsumeRecord");
        activity.startActivity(consumeRecord);
        activity.finish();
    }

    private static void openWaitWriteupRecord(Activity activity) {
        Intent waitWriteup = new Intent(activity, WaitWriteupRecordActivity.class);
        activity.startActivity(waitWriteup);
        activity.finish();
    }

    public static void openResultPage(Activity activity, ReFundBean reFundBean, boolean success) {
        Intent intent = new Intent(activity, WriteupResultActivity.class);
        // The success flag travels under the key result_str, which WriteupResultActivity reads
        // with a default of false, so an intent without it shows the failure layout.
        intent.putExtra("writeup_bean", reFundBean);
        intent.putExtra("result_str", success);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void showConfirmDialog(final Activity activity, ReFundBean reFundBean, String vehicleNo, final View.OnClickListener listener) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_writeup, null);
        // The full-screen style is combined with a MATCH_PARENT width, WRAP_CONTENT height,
        // transparent background and bottom gravity to show as a bottom sheet; if the window is
        // null the layout keeps its defaults.
        final Dialog dialog = new Dialog(activity, R.style.FullScreenDialog);
        dialog.setContentView(rootView);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        TextView etcNoText = (TextView) rootView.findViewById(R.id.tv_dialog_etc_no);
        TextView vehicleNoText = (TextView) rootView.findViewById(R.id.tv_dialog_vehicle_no);
        if (reFundBean != null) {
            String etcNo = reFundBean.cardNo;
            // An explicit vehicleNo is used over the bean's vanNum whenever it is non-null, even
            // if empty; in that case the formatted text is empty and the label keeps its layout
            // text.
            String torRunningText = formatVehicleNo(vehicleNo != null ? vehicleNo : reFundBean.vanNum);
            if (!TextUtils.isEmpty(etcNo)) {
                etcNoText.setText(activity.getString(R.string.label_confirm_etc_no, etcNo));
            }
            if (!TextUtils.isEmpty(torRunningText)) {
                vehicleNoText.setText(torRunningText);
            }
        }
        rootView.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirm dismisses the dialog before calling the listener; with outside touches and back
        // disabled, the close icon and this button are the only ways to close it.
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 格式化车牌，前两位后面加空格
     */
    public static String formatVehicleNo(String vehicleNo) {
        // Example: "AB12345" becomes "AB 12345"; null or empty input gives "", and strings of one
        // or two characters come back unchanged.
        if (TextUtils.isEmpty(vehicleNo)) {
            return "";
        }
        if (!TextUtils.isEmpty(vehicleNo) && vehicleNo.length() > 2) {
            return vehicleNo.substring(0, 2) + " " + vehicleNo.substring(2);
        }
        return vehicleNo;
    }

    public static void queryRefundList(Activity activity, long preId, int pageCount, String cardNo, final ListResultCallback<List<ReFundBean>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("preId", preId);
        params.put("pageCount", pageCount);
        params.put("cardNo", cardNo);
        // onSucceed forwards through deliverResult, which still runs the base onSucceed before
        // handing the list to the callback; onError likewise runs the base handling first and then
        // reports onEmpty, so callers see a failure the same way as an empty result.
        RefundQueryTask refundQueryTask = new RefundQueryTask(activity) {
            @Override
            protected void onSucceed(List<ReFundBean> reFundBeans) {
                deliverResult(reFundBeans);
            }

            protected void deliverResult(List<ReFundBean> reFundBeans) {
                super.onSucceed(reFundBeans);
                if (callback != null) {
                    callback.onSuccess(reFundBeans);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                if (callback != null) {
                    callback.onEmpty();
                }
            }
        };
        refundQueryTask.execute(new RequestParams(params));
    }
}
