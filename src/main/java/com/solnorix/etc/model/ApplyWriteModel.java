/*
 * Builds the apply-write request from an ApplyWriteCard, the balance read from the card and an
 * auto-compute flag, then sends it once through an anonymous secured HttpTask. Progress dialog and
 * toast are both turned off, so every outcome reaches the caller only through the ResultCallback:
 * success with the parsed ApplyWritePayFirstInfo, or failure as an ErrorCode. The model keeps no
 * state between calls, so each call is one independent request.
 */
package com.solnorix.etc.model;

import android.app.Activity;

import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.model.entities.ApplyWriteCard;
import com.solnorix.etc.model.entities.ApplyWritePayFirstInfo;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 申请写卡（圈存）：服务端核对已支付订单与写卡前余额后返回先付信息
 */
public class ApplyWriteModel extends BaseModel {

    /**
     * @param balance     写卡前卡内余额（分）
     * @param autoCompute 是否由服务端按卡内交易记录计算写卡金额
     */
    public void applyWriteCard(Activity activity, ApplyWriteCard info, int balance, boolean autoCompute,
                               final ResultCallback<ApplyWritePayFirstInfo> callback) {
        // A new map on each call, so parameters from one request never carry over into the next.
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderNo", info.orderNo);
        params.put("cardNo", info.cardNo);
        params.put("applyTime", info.applyTime);
        params.put("payType", info.payType);
        params.put("payAccount", info.payAccount);
        params.put("tradeBill", info.tradeBill);
        // Both values are sent: blance is the string held in the entity, which its field comment
        // gives in yuan, and balance is the int argument, which the method doc gives in fen.
        params.put("blance", info.blance);
        params.put("balance", balance);
        params.put("autoCompute", autoCompute);
        // The callback is used without a null check on both paths, so callers must always pass
        // one.
        new HttpTask<ApplyWritePayFirstInfo>(activity) {
            @Override
            public Type getResultType() {
                return ApplyWritePayFirstInfo.class;
            }

            @Override
            public String getRemoteServiceAPIUrl() {
                return "/mobile/apply-write-card";
            }

            @Override
            public boolean isSecuredAction() {
                return true;
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }

            @Override
            protected void onSucceed(ApplyWritePayFirstInfo result) {
                // The base handling runs first and the caller is told afterwards, on success and
                // on each error path.
                super.onSucceed(result);
                callback.onSuccess(result);
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                callback.onFailure(errorCode);
            }

            @Override
            protected void onError(TaskResult.Status status) {
                super.onError(status);
                // A status failure has no ErrorCode of its own, so one is built from the status
                // name and getFailureMessage(status); callers therefore handle a single failure
                // type.
                callback.onFailure(new ErrorCode(status.name(), getFailureMessage(status)));
            }
        }.execute(new RequestParams(params));
    }
}
