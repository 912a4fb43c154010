/*
 * Lets the user pick a reason for cancelling or changing an ETC card, then routes on to the next
 * step of that flow. Setup reads the service mode from CancelCardPrefs and the card info from the
 * intent. It then starts the retain-config query (mode one only), the notice query and the
 * reason-list query. Clicking a row records the chosen reason and that row's input field. The OK
 * button validates the choice, persists the reason and device id, and then branches by mode. Mode
 * one may run a chain of retain dialogs before the cancel screen, while modes three and 909 show
 * the reason's own popup before the result page.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HttpCallback;
import com.solnorix.etc.http.ResponseCallback;
import com.solnorix.etc.http.task.ConfigValueTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.CommonReason;
import com.solnorix.etc.module.cancelcard.bean.RetainBean;
import com.solnorix.etc.module.cancelcard.bean.RetainConfigBean;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.cancelcard.helper.CancelFlagChecker;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.module.cancelcard.helper.ViewBinder;
import com.solnorix.etc.module.cancelcard.task.QueryCancelReasonTask;
import com.solnorix.etc.module.cancelcard.task.QueryObuFeeDescTask;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.EtcTrackHelper;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.wlresources.widget.noticebar.HcbNoticeBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NeedServiceReasonChoiceActivity extends BaseActivity {

    private HcbNoticeBar noticeBar;
    private ListView reasonList;
    private Button okButton;
    private ReasonAdapter reasonAdapter;
    /**
     * Set by a row click; submitReason, goCancelCard and finishCancel all refuse to proceed while
     * it is null.
     */
    private CommonReason selectedReason;
    /**
     * The input field found in the most recently clicked row; it is only read for reasons whose id
     * passes isCode199.
     */
    private EditText reasonInput;
    private QueryObuFeeDescTask queryTask;
    private QueryCancelReasonTask reasonTask;
    private ConfigValueTask retainTask;
    private Dialog retainDialog;
    private Dialog popDialog;
    private Dialog secondDialog;
    /**
     * Service mode from CancelCardPrefs; it picks the title and is passed to the adapter, the
     * reason query and isCancelAllowed.
     */
    private int cancelType;
    private CancelCardInfo cardInfo;
    /**
     * Retain dialog configs parsed from a config value. This stays null until that query succeeds,
     * and the query is only made in mode one.
     */
    private List<RetainConfigBean> retainConfigs;

    @Override
    protected void analyseTransData(Intent intent) {
        /** 业务类型*/
        cancelType = CancelCardPrefs.getInstance().getServiceMode();

        // The card info is read from the activity's own intent; without it the screen finishes,
        // and loadNotice and loadReasons return early on the null card.
        Intent passIntent = getIntent();
        if (passIntent != null) {
            cardInfo = (CancelCardInfo) passIntent.getSerializableExtra("cancel_card_query_info");
        }
        if (cardInfo == null) {
            finish();
        }
    }

    @Override
    protected void setupView() {
        super.setupView();

        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());

        setTitleByType(cancelType);

        noticeBar = findViewById(R.id.notice_bar_reason);
        okButton = findViewById(R.id.btn_reason_ok);

        // This query runs alongside the notice and reason queries. If it has not returned when the
        // user submits, showRetainDialog treats the list as empty and goes straight to
        // cancellation.
        loadRetainConfig();
        initReasonList();
        loadNotice();

        loadReasons(cancelType);
        CancelFlagChecker.check(mActivity);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        okButton.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                submitReason(cancelType);
            }
        });

        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Captures both the reason and that row's input field, so submitReason later reads
                // free text from the clicked row.
                selectedReason = (CommonReason) reasonAdapter.getItem(position);
                reasonInput = view.findViewById(R.id.et_reason_input);

                // Invalidates the adapter's data so the list rebuilds its rows after the selection
                // changes.
                reasonAdapter.notifyDataSetInvalidated();
            }
        });
    }

    private void initReasonList() {
        reasonList = findViewById(R.id.lv_reason_list);

        reasonAdapter = new ReasonAdapter(mActivity,
                new ArrayList<CommonReason>(),
                cancelType);
        reasonList.setAdapter(reasonAdapter);
    }

    /**
     * Type 1 uses the cancel-reason title; every other value uses the change-reason title.
     */
    private void setTitleByType(int type) {
        switch (type) {
            case 1:
                setTitleText(getString(R.string.title_cancel_choice_reason));
                break;
            default:
                setTitle(getString(R.string.title_change_choice_reason));
                break;

        }
    }

    /**
     * 公告文案获取
     */
    private void loadNotice() {
        if (cardInfo == null) {

            return;
        }

        // Queries with the card number, motorCard and device id. The notice bar is shown only when
        // the returned message is not blank.
        queryTask = CancelCardHelper.queryCancelStatus(this,
                cardInfo.cardNo,
                cardInfo.motorCard,
                cardInfo.deviceId,
                new ResponseCallback() {
                    @Override
                    public void onSucceed(Object o) {
                        showNotice((String) o);
                    }

                    private void showNotice(String message) {
                        if (StringUtils.isNotBlank(message)) {
                            noticeBar.setVisibility(View.VISIBLE);
                            noticeBar.setMessage(message);
                        }
                    }
                });
    }

    private void loadRetainConfig() {
        // Only mode one queries etc.cancel.card.retain; an empty response or a failure leaves
        // retainConfigs unchanged.
        if (ServiceModeChecker.isModeOne()) {
            retainTask = CancelCardHelper.queryConfigValue(mActivity,
                    "etc.cancel.card.retain",
                    new HttpCallback<String>() {
                        @Override
                        public void onSucceed(String data) {
                            if (StringUtils.isNotEmpty(data)) {
                                retainConfigs = (List<RetainConfigBean>) GsonHelper.getInstance()
                                        .fromJson(data,
                                                new TypeToken<List<RetainConfigBean>>() {
                                                }.getType());
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        }
    }


    private void loadReasons(int cancelType) {
        if (cardInfo == null) {
            return;
        }
        // 909通道的注销原因与3类保持一致
        int serverType = ServiceModeChecker.isMode909() ? 3 : cancelType;
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", serverType);
        // The "vanNumber" parameter is filled from motorCard.
        params.put("vanNumber", cardInfo.motorCard);
        params.put("cardNo", cardInfo.cardNo);
        if (ServiceModeChecker.isModeThree()) {
            params.put("deviceId", cardInfo.deviceId);
        }

        // onSucceed routes through onReasonsLoaded, which keeps the base task's success handling
        // via super.onSucceed before filling the adapter.
        reasonTask = new QueryCancelReasonTask(mActivity) {
            @Override
            protected void onSucceed(List<CommonReason> result) {
                onReasonsLoaded(result);
            }

            protected void onReasonsLoaded(List<CommonReason> reasons) {
                super.onSucceed(reasons);
                setReasons(reasons);
            }
        };

        reasonTask.execute(new RequestParams(params));
    }


    private void submitReason(int cancelType) {
        if (selectedReason == null) {
            // With no selection, the toast uses the change wording in service mode two and the
            // cancel wording otherwise.
            showToast(ServiceModeChecker.isServiceModeTwo() ?
                    R.string.toast_please_choice_change_reason :
                    R.string.toast_please_choice_cancel_reason);
            return;
        }

        int reasonId = selectedReason.getId();
        String des;

        // Reasons passing isCode199 take the row's typed text as their description; all others use
        // the reason name.
        if (CancelCardHelper.isCode199(reasonId)) {
            des = reasonInput.getText().toString();
        } else {
            des = selectedReason.getName();
        }

        if (CancelCardHelper.isCode199(reasonId)
                && reasonInput != null
                && TextUtils.isEmpty(des)) {
            //并不是所有的原因都需要原因输入
            showToast(ServiceModeChecker.isServiceModeTwo() ?
                    R.string.toast_please_input_change_reason :
                    R.string.toast_please_input_cancel_reason);
            return;
        }

        // Typed text must be at least 10 characters, so "moved away" (10) passes and "sold car"
        // (8) is rejected.
        if (CancelCardHelper.isCode199(reasonId)
                && reasonInput != null
                && des.length() < 10) {

            showToast(R.string.toast_input_reason_not_enough_length);
            return;
        }

        // The description is stored on the reason and persisted to CancelCardPrefs, together with
        // the device id, before any dialog or navigation.
        selectedReason.setReasonDes(des);

        CancelCardPrefs.getInstance().setDeviceId(cardInfo.deviceId);

        saveReason(reasonId, des);

        // Mode one goes through the retain flow and modes three and 909 through the reason's
        // popup; any other mode stops after saving.
        if (ServiceModeChecker.isModeOne()) {
            dispatchAfterSubmit(cancelType, reasonId);

        } else if (ServiceModeChecker.isModeThree() || ServiceModeChecker.isMode909()) {
            showPopup(selectedReason);
        }
    }

    private void dispatchAfterSubmit(int cancelType, int reasonId) {

        // Retain dialogs are offered only when isCancelAllowed accepts this type and reason.
        if (CancelCardHelper.isCancelAllowed(cancelType, reasonId)) {
            showRetainDialog();
        } else {
            //不存在挽留、弹窗、二次弹窗
            goCancelCard();
        }
    }

    private void showRetainDialog() {
        // A null or empty list skips retaining; this includes the case where the config query has
        // not yet returned.
        if (CollectionUtils.isEmpty(retainConfigs)) {
            goCancelCard();
        } else {
            // Only the first config is shown here; later ones are reached through
            // showNextRetainDialog.
            retainDialog = CancelCardHelper.showRetainDialog(this,
                    retainConfigs.get(0),
                    new ViewBinder<RetainConfigBean>() {
                        @Override
                        public void bind(View dialogView, RetainConfigBean retainConfig) {
                            switch (dialogView.getId()) {
                                case R.id.btn_dialog_go_on:
                                    EtcTrackHelper.track("label_logout_card_continue1");
                                    // The chain moves on only when uri2 is empty, and it passes
                                    // the last list index as the point where the chain stops.
                                    if (openRetainUri(retainConfig.uri2)) {
                                        showNextRetainDialog(retainConfig, retainConfigs.size() - 1);
                                    }
                                    break;
                                case R.id.btn_dialog_other_action:
                                    EtcTrackHelper.track("label_logout_card_exit");
                                    // The cancel flow continues only when uri1 is empty; otherwise
                                    // uri1 is opened instead.
                                    if (openRetainUri(retainConfig.uri1)) {
                                        CancelNavigator.continueCancelFlow();
                                    }
                                    break;
                                case R.id.iv_dialog_close:
                                    // Closing only records the tracking event.
                                    EtcTrackHelper.track("label_logout_card_cancel1");
                                    break;
                                default:

                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Stops at the config whose index field equals index, which is the last list position;
     * otherwise it shows retainConfigs.get(index field + 1), so each bean's index field must match
     * its list position. With three configs, index is 2. From item 0 the next dialog shows item 1,
     * continuing there shows item 2, and continuing on item 2 opens uri2 or, when uri2 is empty,
     * goes to cancellation. With a single config, the first continue goes straight to
     * cancellation.
     */
    private void showNextRetainDialog(RetainConfigBean retainConfig, final int index) {
        if (retainConfig.index == index) {
            // 当前为最后一个，终止弹窗
            goCancelCard();
            return;
        }

        // Copied into a final local so the anonymous binder can read it.
        final int current = index;
        RetainConfigBean nextConfig = retainConfigs.get(retainConfig.index + 1);
        CancelCardHelper.showRetainDialog(this, nextConfig, new ViewBinder<RetainConfigBean>() {
            @Override
            public void bind(View dialogView, RetainConfigBean nextConfig) {

                switch (dialogView.getId()) {
                    case R.id.btn_dialog_go_on:
                        if (nextConfig.index == current) {
                            // 当前为最后一个，点击继续注销直接进入注销界面
                            if (openRetainUri(nextConfig.uri2)) {
                                goCancelCard();
                            }
                        } else {
                            showNextRetainDialog(nextConfig, current);
                        }
                        break;
                    case R.id.btn_dialog_other_action:
                        if (openRetainUri(nextConfig.uri1)) {
                            CancelNavigator.continueCancelFlow();
                        }
                        break;
                    default:
                }

            }
        });
    }

    /**
     * Returns true only for an empty uri, meaning nothing was opened and the caller proceeds. A
     * non-empty uri is opened through EtcRouter2 and false is returned, so the caller's next step
     * is skipped; a routing failure shows a toast.
     */
    private boolean openRetainUri(String uri) {
        if (StringUtils.isNotEmpty(uri)) {
            EtcRouter2.openUrlWithCallback(mActivity, uri, new EtcRouter2.ResultCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    showToast(R.string.toast_cancel_retain_fail);
                }
            });
            return false;
        }

        return true;
    }

    private void showPopup(CommonReason reason) {
        // A missing reason, or one without a popup title or content, goes straight to the result
        // page.
        if (reason == null) {
            finishCancel();
            return;
        }

        if (StringUtils.isEmpty(reason.popWinTitle)
                || StringUtils.isEmpty(reason.popWinContent)) {
            finishCancel();
            return;
        }

        // 对数据源做一个包装,用于弹窗
        RetainBean retainBean = new RetainBean();
        retainBean.title = reason.popWinTitle;
        retainBean.tips = reason.popWinContent;
        retainBean.buttonTxt = reason.popWinButtonName;
        retainBean.url = reason.popWinUrl;
        retainBean.type = reason.popWinType;

        // Continue goes to the result page; the other action opens the popup URL and exits the
        // cancel flow.
        popDialog = CancelCardHelper.showDebitRetainDialog(this, retainBean, new ViewBinder<RetainBean>() {
            @Override
            public void bind(View dialogView, RetainBean data) {
                switch (dialogView.getId()) {
                    case R.id.btn_dialog_go_on:
                        finishCancel();
                        break;
                    case R.id.btn_dialog_other_action:
                        EtcRouter2.openUrlInCurrent(data.url);
                        CancelNavigator.exitCancelFlow();
                        break;
                    default:
                }
            }
        });
    }

    private void goCancelCard() {
        // Both navigation helpers re-check the selection, so neither proceeds without a chosen
        // reason.
        if (checkReasonSelected()) {
            CancelNavigator.navigateToCancel(mActivity, cardInfo);
        }
    }


    private void finishCancel() {
        if (checkReasonSelected()) {
            CancelNavigator.navigateToResult(mActivity, true);
        }
    }


    private boolean checkReasonSelected() {
        //原因选中判断
        if (selectedReason == null) {
            showToast(R.string.toast_please_choice_cancel_reason);
            return false;
        } else {

            return true;
        }
    }

    private void saveReason(int reasonId, String reasonDesc) {

        CancelCardPrefs.getInstance().setReasonInfo(reasonId, reasonDesc);
    }


    private void setReasons(List<CommonReason> reasons) {
        if (reasonAdapter != null) {
            // A null or empty result becomes an empty list, so the adapter is never handed null.
            reasonAdapter.setItems(CollectionUtils.isEmpty(reasons) ?
                    new ArrayList<CommonReason>() : reasons);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (reasonAdapter != null) {
            reasonAdapter = null;
        }

        // Cancels the notice and reason queries and dismisses the dialogs held in retainDialog and
        // secondDialog.
        if (queryTask != null) {
            queryTask.cancelCurTask();
            queryTask = null;
        }

        if (reasonTask != null) {
            reasonTask.cancelCurTask();
            reasonTask = null;
        }

        if (retainDialog != null) {
            retainDialog.dismiss();
            retainDialog = null;
        }

        if (secondDialog != null) {
            secondDialog.dismiss();
            secondDialog = null;
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_need_service_reason_choice;
    }


    @Override
    protected int getTitleResourceId() {
        return R.string.title_change_choice_reason;
    }

    @Override
    public String getPageAlias() {
        return "aftersale_choice_reason";
    }
}
