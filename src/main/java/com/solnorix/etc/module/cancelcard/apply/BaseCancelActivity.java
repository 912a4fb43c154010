/*
 * Runs the SMS verification overlay shared by the card-cancellation screens, then routes the
 * cancellation once the code is accepted. The listeners and the resend countdown are built only if
 * a subclass has already set smsCodeView when registerListeners runs. requestSms sends the code,
 * keeps the returned captcha id and starts a 60-second resend countdown. When the user enters a
 * code, checkCode sends it with that id, and a "true" reply hides the overlay and calls
 * proceedToVerify. That step either submits an ordinary cancellation and uses its payment order to
 * choose zero or online payment, or opens the card info screen with a numeric type; back and
 * title-bar-left first close a visible overlay, and onDestroy stops the timer and cancels all four
 * request tasks.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solnorix.etc.http.ResultCallback;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelSuccessBean;
import com.solnorix.etc.module.cancelcard.bean.PayOrderInfo;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.module.cancelcard.task.CancelPayOrderTask;
import com.solnorix.etc.module.cancelcard.task.CaptchaCheckTask;
import com.solnorix.etc.module.cancelcard.task.CreateCancelCardTask;
import com.solnorix.etc.module.cancelcard.task.SendSmsCodeTask;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 注销ETC流程--- 基础Activity （抽象类）
 */
public abstract class BaseCancelActivity extends BaseActivity {

    /**
     * ETC卡信息，各界面共有数据
     */
    CancelCardInfo cardInfo;
    /**
     * 验证码页面布局
     */
    CancelSmsCodeView smsCodeView;
    /**
     * 验证码计时器
     */
    private CountDownTimer countDownTimer;
    /**
     * 验证码ID
     */
    private String captchaUuid;
    /**
     * 发送验证码网络请求
     */
    private SendSmsCodeTask sendSmsTask;
    /**
     * 验证验证码网络请求
     */
    private CaptchaCheckTask checkCodeTask;
    /**
     * 普通注销 提交申请单
     */
    private CreateCancelCardTask cancelSubmitTask;
    /**
     * 获取支付订单
     */
    private CancelPayOrderTask payOrderTask;
    /**
     * 60秒计时总时长
     */
    public long totalDurationMs = 60 * 1000;
    /**
     * 1秒计时间隔
     */
    public long tickIntervalMs = 1000;

    @Override
    protected int getContentViewLayout() {
        return 0;
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Without smsCodeView, no listeners are attached and countDownTimer stays null, which
        // cancelCountDown checks for.
        if (smsCodeView != null) {
            // 验证码层交互回调
            smsCodeView.setCallListener(new PreventOverFastClickListener() {
                @Override
                public void onPerformClick(View v) {
                    int id = v.getId();
                    if (id == R.id.tv_id_check) {
                        // 点击了下一步
                        onCheckClicked();
                    } else if (id == R.id.tv_send) {
                        // 点击了重发
                        resendSms();
                    }
                }
            });
            // 验证码输入事件回调
            smsCodeView.setCheckCodeListener(new CancelSmsCodeView.CheckCodeListener() {
                @Override
                public void onCodeEntered(String cacheCode) {
                    // 验证验证码
                    checkCode(cacheCode);
                }
            });
            // 重发验证码倒计时
            countDownTimer = new CountDownTimer(totalDurationMs, tickIntervalMs) {
                // The timer reads totalDurationMs and tickIntervalMs once, when it is built here,
                // so changing those public fields after registerListeners has no effect on it.
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 59,400 ms remaining is shown as 59
                    // seconds.
                    long seconds = millisUntilFinished / 1000;
                    String tip = String.format(getString(R.string.cancel_retry_verify_code), seconds);
                    if (cardInfo != null) {
                        // While ticking, the send button is disabled and shows the countdown tip
                        // next to the card's phone; with no cardInfo the view is left as it was.
                        smsCodeView.setSendState(false, cardInfo.phone, tip);
                    }
                }

                @Override
                public void onFinish() {
                    String tip = getString(R.string.resend);
                    if (cardInfo != null) {
                        // When the time runs out, sending is enabled again with the plain resend
                        // text.
                        smsCodeView.setSendState(true, cardInfo.phone, tip);
                    }
                }
            };
        }
    }

    /**
     * 验证码页面，重新发送验证码
     */
    public void resendSms() {
        // Does nothing when no card is loaded, because the phone number comes from cardInfo.
        if (cardInfo != null) {
            requestSms(cardInfo.phone);
        }
    }

    /**
     * 验证码页面，开始请求验证码
     */
    void requestSms(String mobile) {
        // Hides any failure tip left from an earlier wrong code before a new send.
        smsCodeView.setFailTipVisible(false);
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        sendSmsTask = new SendSmsCodeTask(this) {
            @Override
            protected void onSucceed(String uuid) {
                super.onSucceed(uuid);
                // checkCode sends this id with the entered code, and each successful resend
                // replaces it, so a code is always checked against the latest send.
                captchaUuid = uuid;
                // start() restarts the countdown from the full duration, even if a previous run is
                // still going.
                countDownTimer.start();
                BaseCancelActivity.this.showToast(R.string.verify_code_send_success);
                smsCodeView.setVisibility(View.VISIBLE);
                // Focusing is delayed by 200 ms, so clearCode on the next line runs before the
                // input gets focus.
                focusCodeInput();
                smsCodeView.clearCode();
            }

            @Override
            protected void onError() {
                super.onError();
                // The overlay is shown even when sending fails, so the user can still press resend
                // once the button is enabled.
                smsCodeView.setVisibility(View.VISIBLE);
            }
        };
        sendSmsTask.execute(new RequestParams(map));
    }

    /**
     * 输入框获得焦点
     */
    private void focusCodeInput() {
        // The 200 ms delay gives the newly shown overlay time to lay out before focus is requested
        // and the soft keyboard is shown for the input.
        smsCodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText editText = smsCodeView.getEtCode();
                if (editText != null) {
                    editText.requestFocus();
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, 0);
                }
            }
        }, 200);
    }

    /**
     * 验证码校验 点击下一步
     */
    public abstract void onCheckClicked();

    /**
     * 校验验证码
     */
    private void checkCode(String code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("captchaUuid", captchaUuid);
        map.put("code", code);
        checkCodeTask = new CaptchaCheckTask(this) {
            @Override
            protected void onSucceed(String result) {
                super.onSucceed(result);
                // Only the exact string "true" passes; any other reply, including null, shows the
                // fail tip and a toast.
                if ("true".equals(result)) {
                    // 验证通过
                    smsCodeView.setVisibility(View.GONE);
                    proceedToVerify();
                } else {
                    // 验证不通过
                    smsCodeView.setFailTipVisible(true);
                    BaseCancelActivity.this.showToast(R.string.cancel_code_check_fail);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                // On a request error the typed code is cleared for re-entry, but the fail tip is
                // not shown.
                smsCodeView.clearCode();
            }
        };
        checkCodeTask.execute(new RequestParams(map));
    }

    /**
     * 验证码验证通过后的继续操作
     */
    void proceedToVerify() {
        if (cardInfo == null) {
            showToast(R.string.cancel_select_card);
            return;
        }
        // In the ordinary mode the application is submitted directly. Otherwise a type is chosen:
        // OBU is checked first, so an OBU whose cardType also passes isTypeTwentyThree still gets
        // 3, and cards matching neither test get 1.
        if (ServiceModeChecker.isModeFour()) {
            // 普通注销
            submitCancel(cardInfo);
        } else {
            int type;
            if (cardInfo.isObu()) {
                type = 3;
            } else if (ServiceModeChecker.isTypeTwentyThree(cardInfo.cardType)) {
                type = 909;
            } else {
                type = 1;
            }
            CancelNavigator.openCardInfo(mActivity, type, cardInfo);
        }
    }

    /**
     * 普通注销，提交申请
     */
    private void submitCancel(CancelCardInfo cardInfo) {
        // Stores the device id in prefs before the request is sent.
        CancelCardPrefs.getInstance().setDeviceId(cardInfo.deviceId);
        // 普通注销
        final CancelSubmitInfo submitInfo = SubmitInfoHolder.getSubmitInfo();
        // Fixed arguments 1 and false are passed with the shared submit info, and the failure
        // callback is empty, so on failure the user stays on this screen.
        cancelSubmitTask = CancelCardHelper.submitCancelCard(this, 1, false, submitInfo, new ResultCallback<CancelSuccessBean>() {
            @Override
            public void onSuccess(CancelSuccessBean orderResult) {
                // Drops a reply that arrives after the screen is destroyed, so nothing navigates
                // from a dead activity.
                if (mActivity.isDestroyed()) {
                    return;
                }
                // The order id is written into the shared submit info so later screens can read
                // it.
                submitInfo.orderId = orderResult.orderId;
                fetchPayOrder(orderResult.orderId);
            }

            @Override
            public void onFailure(ErrorCode errorCode) { }
        });
    }

    /**
     * 普通注销 查询支付订单
     */
    private void fetchPayOrder(final String orderId) {
        payOrderTask = CancelCardHelper.queryPayOrder(mActivity, orderId, new ResultCallback<PayOrderInfo>() {
            @Override
            public void onSuccess(PayOrderInfo payOrderInfo) {
                if (mActivity.isDestroyed()) {
                    return;
                }
                if (payOrderInfo == null) {
                    // 没有支付订单 跳转 0 元支付流程
                    CancelNavigator.openZeroPayment(mActivity, orderId);
                    mActivity.finish();
                } else {
                    boolean isZero;
                    try {
                        // The amount is parsed as a decimal. For example, "0.00" or "-1" compares
                        // at or below zero and takes the zero-payment path, "12.50" goes online,
                        // and a string that cannot be parsed is treated as non-zero and also goes
                        // online.
                        BigDecimal amount = new BigDecimal(payOrderInfo.amount);
                        isZero = amount.compareTo(BigDecimal.ZERO) <= 0;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        isZero = false;
                    }
                    if (isZero) {
                        // 跳转 0 元支付流程
                        CancelNavigator.openZeroPayment(mActivity, orderId);
                    } else {
                        // 跳转 在线支付流程
                        CancelNavigator.openOnlinePayment(mActivity, orderId, payOrderInfo);
                    }
                    // This screen is finished whichever payment screen was opened.
                    mActivity.finish();
                }
            }

            @Override
            public void onFailure(ErrorCode errorCode) {
                // On a query failure the navigator is told, and this screen stays open.
                CancelNavigator.onPayOrderError();
            }
        });
    }

    /**
     * 停止计时
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            // onFinish is called by hand first so the send button returns to its enabled resend
            // state, then cancel() stops any further ticks.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible verification overlay and only then leaves the screen.
        if (smsCodeView != null && smsCodeView.getVisibility() == View.VISIBLE) {
            smsCodeView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void barLeftClick() {
        // The title-bar back button follows the same rule as the system back key.
        if (smsCodeView != null && smsCodeView.getVisibility() == View.VISIBLE) {
            smsCodeView.setVisibility(View.GONE);
        } else {
            super.barLeftClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and cancels each request that is still pending, so no callback touches
        // this destroyed screen's views.
        cancelCountDown();
        if (sendSmsTask != null) {
            sendSmsTask.cancelCurTask();
            sendSmsTask = null;
        }
        if (checkCodeTask != null) {
            checkCodeTask.cancelCurTask();
            checkCodeTask = null;
        }
        if (cancelSubmitTask != null) {
            cancelSubmitTask.cancelCurTask();
            cancelSubmitTask = null;
        }
        if (payOrderTask != null) {
            payOrderTask.cancelCurTask();
            payOrderTask = null;
        }
    }
}
