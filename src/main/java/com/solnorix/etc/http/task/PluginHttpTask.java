/*
 * Wraps each plugin HTTP request in one base class that picks between two transports per call: the
 * WlqqTask/SyncWlqqTask path or the MBModule network Service path, chosen by useMbNetWOrk from
 * config switches and the host version. Subclasses override hooks (host type, API url, encryption
 * and session flags, result type, toast and dialog switches) that both paths read when building a
 * request. Async calls (execute) show a progress dialog, then route success to onSucceed and
 * failures through etcError to the onError overloads. Sync calls (syncExecute) store a TaskResult
 * in mResult, which getSyncResult reads afterwards. mTrackId, mCall, mDialog and mMbCanceled are
 * per-instance state shared by both paths, so starting a second request on the same instance
 * overwrites them.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.mb.framework.MBModule;
import com.mb.lib.network.core.Call;
import com.mb.lib.network.core.Callback;
import com.mb.lib.network.core.Response;
import com.mb.lib.network.error.ErrorInfo;
import com.mb.lib.network.response.HcbBizStringResponse;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.common.HostUserInfo;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.http.HttpDebug;
import com.solnorix.etc.http.HostManager;
import com.solnorix.host.client.http.wlqq.SyncWlqqTask;
import com.solnorix.host.client.http.wlqq.WlqqTask;
import com.solnorix.host.client.http.wlqq.WlqqTaskListener;
import com.solnorix.host.client.http.wlqq.WlqqTaskResult;
import com.solnorix.host.client.utils.HostServiceClientUtil;
import com.solnorix.host.client.utils.JsonUtil;
import com.solnorix.json.GsonHelper;
import com.solnorix.json.type.JsonType;
import com.solnorix.phantom.communication.CommunicationServiceManager;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.MainThread;
import com.solnorix.utils.text.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 插件内所有http请求的抽象Task,这里把使用host暂时封装的http做了一些处理，增加了自定义的错误回调并可以跟全局的http返回错误码进行区分
 *
 * @param <T> http返回的T，在onSucceed做回调
 */
public abstract class PluginHttpTask<T> {

    /**
     * Default dispatch path handed to both Wlqq task constructors through getDispatchApi, which
     * subclasses can override.
     */
    private static final String API_URL_PLATFORM_DISPATCH = "/v2.0/mobile/dispatch.do";

    /**
     * Created on the UI thread by showDialog on first use and reused by later requests on this
     * instance.
     */
    private Dialog mDialog = null;
    public static final String TAG = "PluginHttpTask";
    /**
     * Assigned only by execute on the legacy path, so setTaskListener and the legacy part of
     * cancelCurTask do nothing before that or when the MB path was taken.
     */
    private WlqqTask<T> mTask;
    /**
     * Outcome of the latest sync call; null until syncExecute or mbSyncExecute assigns it.
     */
    private TaskResult<T> mResult;
    protected Activity mActivity;
    /**
     * Holds the call from the latest mbExecute or mbSyncExecute so cancelCurTask can cancel it.
     */
    private Call<HcbBizStringResponse> mCall;
    /**
     * Volatile because cancelCurTask may set it on one thread while Runnables posted to the main
     * thread read it; once it is true, those Runnables return without calling onSucceed or
     * onError.
     */
    private volatile boolean mMbCanceled = false;
    /**
     * Regenerated on every request as the formatted current time, "_" and the user id, so for user
     * 42 it ends in "_42". It is sent as the trackId param and appended to toasts when the
     * isShowTrackId config is "true".
     */
    private String mTrackId = "";
    /**
     * wlqq http task listener
     */
    WlqqTaskListener<T> mWlqqlistener = new WlqqTaskListener<T>() {
        // Dismissing before onSucceed closes the progress dialog even if the subclass callback
        // throws.
        @Override
        final public void onSuccess(T response) {
            dismissDialog();
            onSucceed(response);
        }

        /**
         * wlqq http as async task failure
         * @param status http 错误码状态
         */
        @Override
        final public void onFailure(WlqqTaskResult.Status status, String message) {
            dismissDialog();
            // Converts by passing the Wlqq status's ordinal to TaskResult.Status.get.
            TaskResult.Status httpStatus = TaskResult.Status.get(status.ordinal());
            etcError(httpStatus);
        }

        /**
         * wlqq http as async task error
         * @param code error code
         * @param message error message
         */
        @Override
        public void onError(String code, final String message) {
            dismissDialog();
            // etcError runs before the session check, so subclasses still receive
            // onError(ErrorCode) for session-expiry codes; those codes then return without a
            // toast.
            etcError(ErrorCode.fromCode(code, message));
            if (isSessionExpiredErrorCode(code)) {
                return;
            }
            /** 这里接后台接口所有的失败回调*/
            if (isShowToast()) {
                showHttpToast(message);
            }
        }
    };

    /**
     * wlqq http as sync task callback
     */
    WlqqTaskListener<T> mSyncWlqqlistener = new WlqqTaskListener<T>() {

        // The sync listener only records mResult: it touches no dialog and calls neither onSucceed
        // nor onError, so the caller reads the outcome through getSyncResult once the blocking
        // execute returns.
        @Override
        final public void onSuccess(T response) {
            // The conditional passes the response through unchanged, null included.
            mResult = new TaskResult<T>(TaskResult.Status.OK, (response == null ? null : response));
        }

        @Override
        final public void onFailure(WlqqTaskResult.Status status, String message) {
            TaskResult.Status httpStatus = TaskResult.Status.get(status.ordinal());
            mResult = new TaskResult<T>(httpStatus);
            // The stored message comes from the fixed getFailureMessage table, not from the
            // message argument.
            mResult.setMessage(getFailureMessage(httpStatus));
        }

        @Override
        public void onError(String code, final String message) {
            ErrorCode errorCode = ErrorCode.fromCode(code, message);
            mResult = new TaskResult<T>(TaskResult.Status.ERROR, errorCode);
            mResult.setMessage(message);
            // A sync call can run off the main thread, so the toast is posted through
            // MainThread.runOnMainThread.
            if (isShowToast()) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showHttpToast(message);
                    }
                });
            }
        }
    };

    /**
     * Maps a status to a fixed user-facing message; any status not listed, such as OK or
     * UNKNOWN_ERROR, gets the default text.
     */
    public static String getFailureMessage(TaskResult.Status status) {
        final String message;
        switch (status) {

            case IO_ERROR:
                message = "网络异常，请稍后再试！";
                break;
            case JSON_ERROR:
                message = "出现内部错误，请关注“示例出行服务”公众号咨询处理或稍后再试";
                break;
            case TIMEOUT_ERROR:
                message = "请求服务器超时，请稍后再试";
                break;
            case INTERNAL_ERROR:
                message = "服务器繁忙，请稍后再试";
                break;
            case DNS_ERROR:
                message = "DNS解析错误，请重新登录！";
                break;
            default:
                message = "运行异常，请稍后再试哟 (^_^)";
                break;
        }

        return message;
    }

    /**
     * Both transports use this base host; the MB path concatenates it directly with
     * getRemoteServiceAPIUrl.
     */
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    /**
     * True only for a non-empty code equal to one of the five listed ErrorCode codes; null or ""
     * give false.
     */
    private boolean isSessionExpiredErrorCode(String errorCode) {
        return !TextUtils.isEmpty(errorCode) && (TextUtils.equals(errorCode, ErrorCode.SESSION_EXPIRED.getCode())
                || TextUtils.equals(errorCode, ErrorCode.NOT_AUTHENTICATED.getCode())
                || TextUtils.equals(errorCode, ErrorCode.AP_PERMISSION_SESSION_EXPIRED.getCode())
                || TextUtils.equals(errorCode, ErrorCode.INVALIDATE_SESSION.getCode())
                || TextUtils.equals(errorCode, ErrorCode.SERVER_TOKEN_DECRYPT_FAILURE.getCode()));
    }

    /**
     * The try/catch keeps a display failure from escaping; a null message, for instance, throws in
     * concat on the trackId branch and is only printed.
     */
    private void showHttpToast(String message) {
        try {
            if (ConfigManager.getString("isShowTrackId", "false").equals("true")) {
                if (mActivity != null) {
                    // With an Activity the plugin ToastManager is used; without one it falls back
                    // to a plain Toast on the application context.
                    ToastManager.getInstance().show(mActivity, message.concat("\ntrackId：").concat(mTrackId));
                } else {
                    Toast.makeText(AppContext.getContext(), message.concat("\ntrackId：").concat(mTrackId), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (mActivity != null) {
                    ToastManager.getInstance().show(mActivity, message);
                } else {
                    Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects which host HostManager returns; the value's field is also passed to both Wlqq task
     * constructors.
     */
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.DEFAULT;
    }

    /**
     * Drives parseResult and the Wlqq tasks' result type; with the default Void.class subclasses
     * get no typed payload.
     */
    public Type getResultType() {
        return Void.class;
    }

    /**
     * With the default empty URL the MB path posts to the bare host.
     */
    protected String getRemoteServiceAPIUrl() {
        return "";
    }

    /**
     * Package-private, so only subclasses in this package can call it; a null activity disables
     * the progress dialog and sends toasts to the application context.
     */
    PluginHttpTask(Activity activity) {
        super();
        mActivity = activity;
    }

    /**
     * Takes the MB path when useMbNetWOrk says so; otherwise stamps trackId into the caller's
     * params map, builds an anonymous WlqqTask from the hook values, silences it when toasts are
     * off, shows the dialog and executes.
     */
    public void execute(RequestParams params) {
        if (useMbNetWOrk()) {
            mbExecute(params);
        } else {
            Map<String, Object> param = params.getParams();
            mTrackId = DateFormats.millisFormat.get().format(new Date()).concat("_").concat(HostUserInfo.getUserId());
            // This writes into the map held by RequestParams, so the caller's params keep the
            // trackId afterwards.
            param.put("trackId", mTrackId);
            mTask = new WlqqTask<T>(getHost(), getHostType().value, getRemoteServiceAPIUrl(), param,
                    isEncrypt(), isSecuredAction(), isNewEncrypt(getRemoteServiceAPIUrl()), getDispatchApi(),
                    isNoSessionApi(getRemoteServiceAPIUrl()), isEnabledProxy(), mWlqqlistener, getResultType()) {
                // These overrides identify the plugin with hard-coded id and version values;
                // addCommonParam sends the same values as _ppn_, _pvn_ and _pvc_ on the MB path,
                // so they must change together.
                @Override
                public String getPluginApplicationId() {
                    return "com.solnorix.phantom.plugin.etc";
                }

                @Override
                public boolean isUseCompatibleMode() {
                    // Only the async task enables compatible mode; the sync SyncWlqqTask below
                    // keeps its default.
                    return true;
                }

                @Override
                public int getPluginVersionCode() {
                    return 30604;
                }

                @Override
                public String getPluginVersionName() {
                    return "3.6.4";
                }
            };
            // With toasts off, all three silence flags are set, so the task itself reports nothing
            // either.
            if (!isShowToast()) {
                mTask.setErrorCodeSilent(true);
                mTask.setHttpCodeSilent(true);
                mTask.setSilent(true);
            }
            // Shown just before execute; whichever mWlqqlistener callback fires dismisses it.
            showDialog();
            mTask.execute();
        }
    }

    /**
     * 设置自定义回调,一般命令行执行回调，别直接使用{#mWlqqlister=},
     */
    public void setTaskListener(WlqqTaskListener<T> listener) {
        // Has no effect before execute or after an MB-path execute, because mTask is still null
        // then.
        if (mTask != null) {
            mTask.setTaskListener(listener);
        }
    }

    /**
     * Default false makes the MB header With-Auth "1"; the URL is passed so subclasses can decide
     * per endpoint.
     */
    public boolean isNoSessionApi(String remoteServiceAPIUrl) {
        return false;
    }

    public boolean isEnabledProxy() {
        return false;
    }

    /**
     * Defaults to true for every URL; only the legacy tasks receive this flag.
     */
    public boolean isNewEncrypt(String remoteServiceAPIUrl) {
        return true;
    }

    public boolean isSecuredAction() {
        return false;
    }

    /**
     * Feeds both the legacy tasks and the MB Is-Encrypt header.
     */
    public boolean isEncrypt() {
        return true;
    }

    public String getDispatchApi() {
        return API_URL_PLATFORM_DISPATCH;
    }

    /**
     * Wraps getResultType in TypedResultParser, which only stores the type.
     */
    public JsonType<T> getResultParser() {
        return new TypedResultParser<T>(getResultType());
    }

    /**
     * 结果成功处理
     */
    protected void onSucceed(T response) {

    }

    /**
     * 结果错误处理，这里errorCode的code有两种，一种是全局的错误码，另一种为自定义的错误码，需要区分
     */
    protected void onError() {

    }

    /**
     * 含有自定义错误码ErrorCode的错误处理
     * @param errorCode 错误码
     */
    protected void onError(ErrorCode errorCode) {
        // By default both specific onError overloads fall through to the no-arg onError, so a
        // subclass can override only the one it needs.
        onError();
    }
    /**
     * 处理http错误回调
     *
     * @param status 错误码状态
     */
    protected void onError(TaskResult.Status status) {
        onError();
    }

    /**
     * 取消当前task
     */
    public void cancelCurTask() {
        // Dismisses the dialog first so it does not outlive a cancelled request. The legacy
        // task is cancelled through mTask and the MB call through mCall.
        dismissDialog();
        if (mTask != null) {
            mTask.cancel();
        }
        // Set between the two cancels so that Runnables already queued on the main thread drop
        // their callbacks even if mCall has already completed.
        mMbCanceled = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * Also controls the three silence flags set on the legacy task in execute.
     */
    protected boolean isShowToast() {
        return true;
    }

    protected boolean isShowProgressDialog() {
        return true;
    }

    protected boolean isCancelableForDialog() {
        return true;
    }

    /**
     * Resource lookup is guarded; on any exception the literal fallback text is returned.
     */
    protected String getProgressDialogTitle() {
        try {
            return AppContext.getContext().getString(R.string.msg_wait_tips);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "请稍等...";
    }

    /**
     * Supplies the text placed in the dialog's message view; a failed lookup returns the literal
     * fallback.
     */
    protected String getProgressDialogMessage() {
        try {
            return AppContext.getContext().getString(R.string.msg_loading);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "请求中,请稍等...";
    }

    /**
     * Returns null for a null or finishing activity; otherwise the dialog ignores outside touches,
     * lets back cancel it only when isCancelableForDialog is true, has a transparent window
     * background, and posts its own show to the UI thread.
     */
    protected Dialog createProgressDialog(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            final Dialog dialog = new Dialog(activity, R.style.progress_dialog);
            View view = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog, null);
            // The message view id comes from the widget library's R, not the plugin's R.
            TextView messageTextView = (TextView) view.findViewById(com.xiwei.ymm.widget.R.id.message);
            messageTextView.setText(getProgressDialogMessage());
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(isCancelableForDialog());
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            } catch (Exception e) {
                AppLog.logError(e.toString());
            }
            return dialog;
        } else {
            return null;
        }

    }

    /**
     * When called on the UI thread, runOnUiThread runs the creation at once, so mDialog is already
     * set at the check below; from another thread it may still be null there, and then the dialog
     * shows itself inside createProgressDialog.
     */
    protected void showDialog() {
        if (isShowProgressDialog() && mActivity != null) {
            if (mDialog == null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog = createProgressDialog(mActivity);
                    }
                });

            }

            // Covers a reused dialog that an earlier request dismissed by showing it again.
            if (mDialog != null) {
                if (!mDialog.isShowing()) {
                    try {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.show();
                            }
                        });
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden; exceptions from dismiss
     * are only printed.
     */
    protected void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the result type given by getResultParser and holds nothing else.
     */
    private static class TypedResultParser<T> implements JsonType<T> {
        private final Type type;

        private TypedResultParser(Type type) {
            this.type = type;
        }
    }

    /**
     * Single point where both transports report an ErrorCode to the subclass.
     */
    private void etcError(final ErrorCode errorCode) {
        onError(errorCode);
    }

    /**
     * Single point where both transports report a TaskResult.Status to the subclass.
     */
    private void etcError(TaskResult.Status status) {
        onError(status);
    }

    /**
     * Returns true in two cases: the v2 switch is "true" and the host version meets the threshold,
     * or the API URL ends with an entry from the JSON string-array config
     * etc_plugin_mb_network_api. Any exception gives false and the legacy path.
     */
    private boolean useMbNetWOrk() {
        try {
            String api_version = ConfigManager.getString("etc_plugin_use_mb_network_v2", "false");
            int mHostVersionCode = CommunicationServiceManager.getHostVersionCode();
            // 判断主版本8.2.7.0，并且配置开关打开使用新网络
            if ("true".equals(api_version) && mHostVersionCode >= 8270000) {
                return true;
            }

            String etc_plugin_mb_network_api = ConfigManager.getString("etc_plugin_mb_network_api", "");
            if (!TextUtils.isEmpty(etc_plugin_mb_network_api)) {
                List<String> mbNetworkApiList = new ArrayList<>();
                try {
                    // A parse failure keeps the empty list; a null result is handled by the check
                    // below.
                    mbNetworkApiList = (List<String>) GsonHelper.getInstance().fromJson(etc_plugin_mb_network_api, new TypeToken<List<String>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mbNetworkApiList != null && mbNetworkApiList.size() > 0) {
                    boolean isMbNetApi = false;
                    for (int i = 0; i < mbNetworkApiList.size(); i++) {
                        // Matches by suffix: entry "/a/b.do" matches URL "/v1/a/b.do". An empty
                        // entry matches every URL because endsWith("") is always true.
                        if (this.getRemoteServiceAPIUrl().endsWith(mbNetworkApiList.get(i))) {
                            isMbNetApi = true;
                            break;
                        }

                    }
                    if (isMbNetApi) {
                        return true;
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Blocking counterpart of execute: no dialog and no subclass callbacks, only mResult. The
     * legacy branch sets up trackId the same way.
     */
    public void syncExecute(RequestParams params) {
        if (useMbNetWOrk()) {
            mbSyncExecute(params);
        } else {
            Map<String, Object> param = params.getParams();
            mTrackId = DateFormats.millisFormat.get().format(new Date()).concat("_").concat(HostUserInfo.getUserId());
            param.put("trackId", mTrackId);
            new SyncWlqqTask<T>(getHost(), getHostType().value, getRemoteServiceAPIUrl(), param,
                    isEncrypt(), isSecuredAction(), isNewEncrypt(getRemoteServiceAPIUrl()), getDispatchApi(),
                    isNoSessionApi(getRemoteServiceAPIUrl()), isEnabledProxy(), mSyncWlqqlistener, getResultType()) {
                @Override
                public String getPluginApplicationId() {
                    return "com.solnorix.phantom.plugin.etc";
                }

                @Override
                public int getPluginVersionCode() {
                    return 30604;
                }

                @Override
                public String getPluginVersionName() {
                    return "3.6.4";
                }
            }.execute();
        }
    }

    /**
     * Null before any sync call; async calls leave it unchanged.
     */
    public TaskResult<T> getSyncResult() {
        return mResult;
    }


    /**
     * Clears mMbCanceled first so an earlier cancel does not suppress this request. Success
     * results are parsed on the callback thread, then posted to onSucceed; business failures post
     * etcError and a toast; HTTP and transport failures go through showMbNetFail.
     */
    public void mbExecute(RequestParams params) {
        mMbCanceled = false;
        showDialog();
        final Map<String, Object> param = params.getParams();
        Map<String, String> header = new HashMap<>();
        addCommonHeader(header);
        addCommonParam(param);

        Service service = MBModule.of("etc").network().getService(Service.class);
        mCall = service.doPost(getHost() + getRemoteServiceAPIUrl(), header, param);
        Callback<HcbBizStringResponse> callback = new Callback<HcbBizStringResponse>() {
            @Override
            public void onStart(Call<HcbBizStringResponse> call) {
                showLog("MBNetwork_etc", "onStart");
            }

            @Override
            public void onResponse(Call<HcbBizStringResponse> call, Response<HcbBizStringResponse> response) {
                // Posted before the result handlers, so the dialog closes first whatever the
                // outcome.
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });

                if (response != null && response.isSuccessful()) {
                    showLog("MBNetwork_etc", "response.isSuccessful()");
                    final HcbBizStringResponse data = response.body();
                    if (data != null) {
                        if (data.isSuccess()) {
                            showLog("MBNetwork_etc", "data.isSuccess()");
                            // Parsing runs on the callback thread before posting; only delivery
                            // moves to the main thread.
                            final T result = parseResult(data.getData());
                            MainThread.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The cancel check runs when the Runnable executes, not when
                                    // it was posted, so a cancel in between still suppresses
                                    // delivery.
                                    if (mMbCanceled) {
                                        return;
                                    }
                                    onSucceed(result);
                                }
                            });
                        } else {
                            showLog("MBNetwork_etc_fail", "data.isSuccess() == false");
                            showLog("MBNetwork_etc_fail", "api=" + getRemoteServiceAPIUrl());
                            showLog("MBNetwork_etc_fail", "errCode=" + data.getErrorCode() + "msg=" + data.getErrorMsg());

                            MainThread.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mMbCanceled) {
                                        return;
                                    }
                                    etcError(ErrorCode.fromCode(data.getErrorCode(), data.getErrorMsg()));
                                    if (isShowToast()) {
                                        showHttpToast(data.getErrorMsg());
                                    }
                                }
                            });
                        }
                    } else {
                        showLog("MBNetwork_etc_fail", "data == null");
                        showLog("MBNetwork_etc_fail", "api=" + getRemoteServiceAPIUrl());
                        ErrorInfo errorInfo = ErrorInfo.create(response.getRawResponse(), 1);
                        showMbNetFail(errorInfo);
                    }
                } else {
                    showLog("MBNetwork_etc_fail", "response.isSuccessful() == false");
                    showLog("MBNetwork_etc_fail", "api=" + getRemoteServiceAPIUrl());
                    ErrorInfo errorInfo;
                    if (response != null) {
                        errorInfo = ErrorInfo.create(response.getRawResponse(), 1);
                    } else {
                        errorInfo = ErrorInfo.create(1);
                    }
                    showMbNetFail(errorInfo);
                }

            }

            @Override
            public void onFailure(Call<HcbBizStringResponse> call, Throwable t) {
                showLog("MBNetwork_etc_fail", "onFailure");
                showLog("MBNetwork_etc_fail", "api=" + getRemoteServiceAPIUrl());
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
                ErrorInfo errorInfo;
                if (call != null) {
                    errorInfo = ErrorInfo.create(call.request().getRequest(), t, 2);
                } else {
                    errorInfo = ErrorInfo.create(2);
                }
                showMbNetFail(errorInfo);
            }

            @Override
            public void onComplete(Call<HcbBizStringResponse> call) {
                showLog("MBNetwork_etc", "onComplete");
            }
        };
        try {
            // An exception from enqueue is printed and not rethrown.
            mCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Regenerates mTrackId like the legacy path, then adds the plugin id, version name and version
     * code to the caller's map.
     */
    private void addCommonParam(Map<String, Object> param) {
        mTrackId = DateFormats.millisFormat.get().format(new Date()).concat("_").concat(HostUserInfo.getUserId());
        param.put("trackId", mTrackId);
        param.put("_ppn_", "com.solnorix.phantom.plugin.etc");
        param.put("_pvn_", "3.6.4");
        param.put("_pvc_", 30604);
    }

    /**
     * With-Auth is "0" only when isNoSessionApi is true, and Is-Encrypt mirrors isEncrypt; the
     * HTTPS header is fixed at "1" and the proxy header at "0".
     */
    private void addCommonHeader(Map<String, String> header) {
        header.put("HCB_NET", "1");
        header.put("fr", this.getHost());
        boolean isNoSessionApi = isNoSessionApi(getRemoteServiceAPIUrl());
        header.put("With-Auth", isNoSessionApi ? "0" : "1");
        boolean isEncrypt = isEncrypt();
        header.put("Is-Encrypt", isEncrypt ? "1" : "0");
        header.put("HCB_NET_USE_HTTPS", "1");
        header.put("HCB_NET_PROXY_ENABLE", "0");
    }


    /**
     * Blocks the calling thread on mCall.execute. mResult ends as OK with the parsed value, ERROR
     * with the ErrorCode and server message, or UNKNOWN_ERROR through handleSyncFail or the catch
     * below. It neither shows a dialog nor resets mMbCanceled.
     */
    public void mbSyncExecute(RequestParams params) {
        final Map<String, Object> param = params.getParams();
        Map<String, String> header = new HashMap<>();
        addCommonHeader(header);
        addCommonParam(param);

        Service service = MBModule.of("etc").network().getService(Service.class);
        mCall = service.doPost(getHost() + getRemoteServiceAPIUrl(), header, param);

        try {
            Response<HcbBizStringResponse> response = mCall.execute();
            if (response != null && response.isSuccessful()) {
                showLog("MBNetwork_etc", "response.isSuccessful()");
                final HcbBizStringResponse data = response.body();
                if (data != null) {
                    if (data.isSuccess()) {
                        showLog("MBNetwork_etc", "data.isSuccess()");
                        // An exception thrown by parseResult lands in the catch below as
                        // UNKNOWN_ERROR.
                        final T result = parseResult(data.getData());

                        mResult = new TaskResult<T>(TaskResult.Status.OK, result);

                    } else {
                        showLog("MBNetwork_etc_fail", "data.isSuccess() == false");
                        showLog("MBNetwork_etc_fail", "api=" + getRemoteServiceAPIUrl());
                        showLog("MBNetwork_etc_fail", "errCode=" + data.getErrorCode() + "msg=" + data.getErrorMsg());

                        ErrorCode errorCode = ErrorCode.fromCode(data.getErrorCode(), data.getErrorMsg());
                        mResult = new TaskResult<T>(TaskResult.Status.ERROR, errorCode);
                        mResult.setMessage(data.getErrorMsg());
                        if (isShowToast()) {
                            MainThread.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    showHttpToast(data.getErrorMsg());
                                }
                            });
                        }
                    }
                } else {
                    showLog("MBNetwork_etc_fail", "data == null");
                    showLog("MBNetwork_etc_fail", "api=" + getRemoteServiceAPIUrl());
                    ErrorInfo errorInfo = ErrorInfo.create(response.getRawResponse(), 1);
                    handleSyncFail(errorInfo);
                }
            } else {
                showLog("MBNetwork_etc_fail", "response.isSuccessful() == false");
                showLog("MBNetwork_etc_fail", "api=" + getRemoteServiceAPIUrl());
                ErrorInfo errorInfo;
                if (response != null) {
                    errorInfo = ErrorInfo.create(response.getRawResponse(), 1);
                } else {
                    errorInfo = ErrorInfo.create(1);
                }
                handleSyncFail(errorInfo);
            }
        } catch (Exception e) {
            // Any exception from execute or parsing becomes UNKNOWN_ERROR carrying the exception's
            // message, which may be null.
            mResult = new TaskResult<T>(TaskResult.Status.UNKNOWN_ERROR);
            mResult.setMessage(e.getMessage());
        }
    }

    /**
     * Logs at error level, and only when HttpDebug is enabled.
     */
    private void showLog(String tag, String msg) {
        if (HttpDebug.isEnabled()) {
            Log.e(tag, msg);
        }

    }

    /**
     * Sync failures always get UNKNOWN_ERROR. With code 404 and message "Not Found" the stored
     * message is "Not Found" and the toast reads "Not Found(errCode=404)"; a null errorInfo stores
     * "errorInfo==null" and shows no toast.
     */
    private void handleSyncFail(final ErrorInfo errorInfo) {
        if (errorInfo == null) {
            mResult = new TaskResult<T>(TaskResult.Status.UNKNOWN_ERROR);
            mResult.setMessage("errorInfo==null");
        } else {
            final String errCode = String.valueOf(errorInfo.getErrorCode());
            showLog("MBNetwork_etc_fail", "errCode=" + errCode + "errorType=" + errorInfo.getErrorType() + "msg=" + errorInfo.getMessage());

            mResult = new TaskResult<T>(TaskResult.Status.UNKNOWN_ERROR);
            mResult.setMessage(errorInfo.getMessage());
            if (isShowToast()) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showHttpToast(errorInfo.getMessage() + "(errCode=" + errCode + ")");
                    }
                });
            }
        }
    }

    /**
     * A null errorInfo returns quietly, so the subclass gets no onError then.
     */
    private void showMbNetFail(final ErrorInfo errorInfo) {
        if (errorInfo == null) {
            return;
        }
        int code = errorInfo.getErrorCode();
        final String errCode = String.valueOf(code);
        showLog("MBNetwork_etc_fail", "errCode=" + errCode + "errorType=" + errorInfo.getErrorType() + "msg=" + errorInfo.getMessage());

        // The raw error code goes to Status.get here, whereas mWlqqlistener passes an enum
        // ordinal.
        final TaskResult.Status httpStatus = TaskResult.Status.get(code);
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mMbCanceled) {
                    return;
                }
                etcError(httpStatus);
                if (isShowToast()) {
                    // With an empty message the toast uses the fixed status text: a code that
                    // Status.get maps to TIMEOUT_ERROR yields the timeout text followed by
                    // "(errCode=" and the code.
                    if (TextUtils.isEmpty(errorInfo.getMessage())) {
                        showHttpToast(getFailureMessage(httpStatus) + "(errCode=" + errCode + ")");
                    } else {
                        showHttpToast(errorInfo.getMessage() + "(errCode=" + errCode + ")");
                    }
                }
            }
        });
    }

    /**
     * Subclasses can override this to parse differently; both MB paths call it on the raw data
     * string.
     */
    protected T parseResult(String data) {
        return JsonUtil.fromJson(data, getResultType());
    }


    /**
     * Static and independent of request state: calls the host UserService with argument 2 and
     * reads the reply's "data" field as nested JSON. shieldUid is set only when both parts are
     * non-empty, so "d" and "7" give "d_7"; loginUid is set only from a non-empty ymmUid.
     */
    public static Map<String, String> getAllUid() {
        Map<String, String> params = new HashMap<>();
        try {
            Object result = HostServiceClientUtil.callHostService("UserService", 2, null, null);
            // A non-String result or bad JSON throws into the catch, which returns whatever
            // entries were already added, possibly none.
            JSONObject resultJson = new JSONObject((String) result);
            String data = resultJson.optString("data");
            if (!StringUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                String appDomainId = jsonObject.optString("appDomainId");
                String appUserId = jsonObject.optString("appUserId");
                if (!TextUtils.isEmpty(appUserId) && !TextUtils.isEmpty(appDomainId)) {
                    params.put("shieldUid", appDomainId + "_" + appUserId);
                }
                String ymmUid = jsonObject.optString("ymmUid");
                if (!TextUtils.isEmpty(ymmUid)) {
                    params.put("loginUid", ymmUid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
