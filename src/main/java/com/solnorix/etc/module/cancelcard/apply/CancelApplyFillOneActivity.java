/*
 * First form step of the ordinary cancellation flow, where the user chooses a service type. The
 * card info and holding status arrive in the Intent, and setupView asks for the type list, which
 * may be filtered and is shown together with the first item's tip in the notice bar. On next,
 * either a registration query runs first or the chosen item goes straight into the shared submit
 * info, and some choices also need a positive card balance. When the balance is not positive, a
 * re-read prompt launches a card read, and onResume then compares the cached card's number and
 * balance. A zero balance opens the no-balance panel, whose confirm button fills the submit info
 * and moves on anyway.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.storage.cache.CacheStore;
import com.elvelin.gz.hcb.UserCard;
import com.synevik.util.SimpleUtils;
import com.solnorix.etc.http.ResultCallback;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelTypeItem;
import com.solnorix.etc.module.cancelcard.bean.LongTongCardInfo;
import com.solnorix.etc.module.cancelcard.helper.CancelCardDialogs;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.cancelcard.helper.CancelFlagChecker;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.module.cancelcard.task.QueryCardInfoTask;
import com.solnorix.etc.module.cancelcard.task.QueryServiceTypeListTask;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.CardInfoWrapper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.widget.NotRepeatRefreshListView;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.wlresources.widget.dialog.HcbDialog;
import com.solnorix.wlresources.widget.noticebar.HcbNoticeBar;
import com.solnorix.wlresources.widget.step.HcbStepIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 普通注销模式，填写信息 第一步： 选择服务类型
 */
public class CancelApplyFillOneActivity extends BaseActivity {

    /** 请重新读取卡提示弹窗 */
    private FrameLayout readTipLayout;
    /** 卡内无余额提示弹窗 */
    private FrameLayout balanceTipLayout;
    /** 提示栏 */
    private HcbNoticeBar noticeBar;
    /** 错误提示弹窗 */
    private HcbDialog dialog;
    /** 服务类型列表 适配器 */
    private CancelTypeAdapter typeAdapter;
    /** 持卡状态 */
    private int holdingCardStatus;
    /** ETC卡信息，各界面共有数据 */
    private CancelCardInfo cancelCardInfo;
    /** 正在读取服务类型列表 */
    private QueryServiceTypeListTask typeListTask;
    /** 检查卡网络请求 */
    private QueryCardInfoTask cardTask;
    /** 正在等待读卡余额 */
    private boolean awaitingCardRead = false;

    @Override
    protected void analyseTransData(Intent intent) {
        if (intent != null) {
            cancelCardInfo = (CancelCardInfo) intent.getSerializableExtra("cancel_card_query_info");
            // A missing extra gives -2, which requestTypeList treats as "do not send hasCard".
            holdingCardStatus = intent.getIntExtra("holding_card_status", -2);
        }
    }

    // -------------------------------- UI部分 --------------------------------

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_cancel_apply_fill_one;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.cancel_apply_fill;
    }

    @Override
    protected void setupView() {
        super.setupView();
        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());
        // 注销步骤
        HcbStepIndicator stepIndicator = (HcbStepIndicator) findViewById(R.id.step_indicator_cancel);
        stepIndicator.setSteps(getResources().getStringArray(R.array.step_cancel));
        // The step indicator is shown only when prefs say the cancellation has a fee.
        stepIndicator.setVisibility(CancelCardPrefs.getInstance().isHaveFee() ? View.VISIBLE : View.GONE);

        readTipLayout = (FrameLayout) findViewById(R.id.fl_read_tip);
        balanceTipLayout = (FrameLayout) findViewById(R.id.fl_balance_tip);
        // 提示栏
        noticeBar = (HcbNoticeBar) findViewById(R.id.notice_bar_cancel);
        // 服务类型列表
        NotRepeatRefreshListView typeListView = (NotRepeatRefreshListView) findViewById(R.id.lv_type_list);
        // The adapter starts empty and is filled when the type list request succeeds.
        typeAdapter = new CancelTypeAdapter(this, new ArrayList<CancelTypeItem>());
        typeListView.setAdapter(typeAdapter);

        // Without card info no request is sent, the list stays empty, and next only shows the
        // select-type toast.
        if (cancelCardInfo != null) {
            requestTypeList(cancelCardInfo.cardNo, cancelCardInfo.motorCard, holdingCardStatus);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        findViewById(R.id.btn_next).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // 下一步
                onNextClick();
            }
        });

        // 取消重新读卡提示
        findViewById(com.lorvonix.lib.advert.view.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readTipLayout.setVisibility(View.GONE);
            }
        });

        // 重新读卡
        findViewById(R.id.btn_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readTipLayout.setVisibility(View.GONE);

                // 立即触发读卡
                awaitingCardRead = true;
                Intent intent = EtcHelper.buildObuIntentWithChoice(mActivity, 0, mIsSupportNFC);
                // The read Intent is tagged with the "cancel_active" action.
                intent.setAction("cancel_active");
                startActivity(intent);
            }
        });

        // 取消卡无余额反馈弹窗
        findViewById(R.id.btn_b_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                balanceTipLayout.setVisibility(View.GONE);

                // Cancelling the no-balance panel leaves this screen through the title-bar back
                // action.
                barLeftClick();
            }
        });

        // 确定卡无余额反馈弹窗
        findViewById(R.id.btn_b_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                balanceTipLayout.setVisibility(View.GONE);

                if (typeAdapter != null) {
                    // The selection is refreshed before it is read, and selectedItem is used
                    // without a null check.
                    typeAdapter.refreshSelection();
                    CancelTypeItem selectedItem = typeAdapter.getSelectedItem();
                    CancelSubmitInfo submitInfo = SubmitInfoHolder.getSubmitInfo();
                    if (submitInfo != null) {
                        submitInfo.hasCard = selectedItem.hasCard;
                        submitInfo.serviceType = selectedItem.serviceType;
                        // Every choice is marked as having a balance except service type -1. For
                        // example, serviceType -1 gives haveOverage 0, and any other value gives
                        // 1.
                        submitInfo.haveOverage = 1;
                        submitInfo.etcCardBalance = selectedItem.etcCardBalance;
                        // 服务类型为 -1 时标记为无余额
                        if (submitInfo.serviceType == -1) {
                            submitInfo.haveOverage = 0;
                        }
                        submitInfo.fee = selectedItem.fee;
                    }

                    // Unlike submitSelectedType, this path goes on without checking the balance,
                    // because the user has confirmed the card is empty.
                    gotoNextStep();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新读卡后，判断是否拿到卡余额，决定是否继续流程
        if (awaitingCardRead) {
            CancelSubmitInfo submitInfo = SubmitInfoHolder.getSubmitInfo();
            boolean balanceRead = false;
            if (submitInfo != null) {
                // The card read is taken from the cache. A missing card or a failed parse ends in
                // the catch, leaves balanceRead false and shows the read-balance toast.
                UserCard card = (UserCard) CacheStore.get("UserCard");
                try {
                    CardInfoWrapper info = new CardInfoWrapper(card.getF0015());
                    // The card number is built from the hex form of the net number followed by the
                    // card number. If it differs from the one being cancelled, the read does not
                    // count.
                    String cardNo = (SimpleUtils.bytes2hex(info.getNetNo()) + info.getCardNo()).trim();
                    if (submitInfo.cardNo.equals(cardNo)) {
                        int mitemNum = card.getBalance();
                        // 表示卡无余额
                        if (mitemNum == 0) {
                            balanceTipLayout.setVisibility(View.VISIBLE);
                            awaitingCardRead = false;
                            return;
                        }
                        // The raw balance is divided by 100 before it is stored as the card
                        // balance, for example 1234 becomes 12.34.
                        submitInfo.etcCardBalance = EtcHelper.divideFormat2(String.valueOf(mitemNum), 100L);
                        balanceRead = true;
                        gotoNextStep();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!balanceRead) {
                showToast(R.string.cancel_read_balance);
            }
            awaitingCardRead = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // do nothing
    }

    /**
     * 查询注销服务类型列表
     *
     * @param cardNo    卡号
     * @param vehicleNo 车牌号
     * @param hasCard   持卡状态
     */
    private void requestTypeList(String cardNo, String vehicleNo, int hasCard) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cardNo", cardNo);
        // The service mode from prefs is sent as the type.
        map.put("type", CancelCardPrefs.getInstance().getServiceMode());
        map.put("vanNumber", vehicleNo);
        // 持卡状态为 0、1、2 时才传
        if (hasCard == 1 || hasCard == 0 || hasCard == 2) {
            map.put("hasCard", hasCard);
        }
        // 服务模式为 2 时，传是否关联了信用卡
        if (CancelCardPrefs.getInstance().getServiceMode() == 2) {
            // The credit-card flag is sent only in service mode 2.
            map.put("toCreditCard", CancelCardPrefs.getInstance().isToCreditCard());
        }

        typeListTask = new QueryServiceTypeListTask(mActivity) {
            @Override
            protected void onSucceed(List<CancelTypeItem> typeList) {
                super.onSucceed(typeList);
                // A null result is treated as an empty list, so the adapter is still cleared.
                if (typeList == null) {
                    typeList = new ArrayList<>();
                }
                if (typeAdapter != null) {
                    // 移除服务类型为 1 的选项
                    if (CancelFlagChecker.isFilterEnabled() && !CollectionUtils.isEmpty(typeList)) {
                        Iterator<CancelTypeItem> iterator = typeList.iterator();
                        while (iterator.hasNext()) {
                            CancelTypeItem item = iterator.next();
                            if (item != null && 1 == item.serviceType) {
                                iterator.remove();
                            }
                        }
                    }
                    // The notice bar follows the first item remaining after filtering. If the list
                    // ends up empty, the bar keeps whatever state it had before.
                    if (!CollectionUtils.isEmpty(typeList)) {
                        CancelTypeItem typeItem = typeList.get(0);
                        if (typeItem != null && StringUtils.isNotEmpty(typeItem.tip)) {
                            noticeBar.setMessage(typeItem.tip);
                            noticeBar.setVisibility(View.VISIBLE);
                        } else {
                            noticeBar.setVisibility(View.GONE);
                        }
                    }
                    typeAdapter.setItems(typeList);
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }
        };
        typeListTask.execute(new RequestParams(map));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the error dialog along with the pending requests.
        dialog = null;
        if (cardTask != null) {
            cardTask.cancelCurTask();
            cardTask = null;
        }
        if (typeListTask != null) {
            typeListTask.cancelCurTask();
            typeListTask = null;
        }
    }

    // -------------------------------- Action部分 --------------------------------

    /**
     * 选择流程分岔路口
     */
    private void gotoNextStep() {
        // The branch taken depends only on whether the card type passes isTypeTwentyThree, and a
        // missing card counts as false.
        CancelNavigator.openNextStep(mActivity, cancelCardInfo != null
                && ServiceModeChecker.isTypeTwentyThree(cancelCardInfo.cardType));
    }

    /**
     * 提交
     *
     * @param selectedItem 用户选择的服务类型项
     */
    private void submitSelectedType(CancelTypeItem selectedItem) {
        CancelSubmitInfo submitInfo = SubmitInfoHolder.getSubmitInfo();
        if (submitInfo != null) {
            submitInfo.hasCard = selectedItem.hasCard;
            submitInfo.serviceType = selectedItem.serviceType;
            submitInfo.haveOverage = 1;
            submitInfo.etcCardBalance = selectedItem.etcCardBalance;
            // 服务类型为 -1 时标记为无余额
            if (submitInfo.serviceType == -1) {
                submitInfo.haveOverage = 0;
            }
            submitInfo.fee = selectedItem.fee;
        }
        // For the combinations that isCardAndFirstHand accepts, the stored balance must be
        // positive. It is converted to cents, so "0.00" becomes 0 and "12.34" becomes 1234, and a
        // value that cannot be converted stays 0 and shows the re-read prompt.
        if (CancelCardDialogs.isCardAndFirstHand(selectedItem.hasCard, selectedItem.serviceType)) {
            int money = 0;
            try {
                money = EtcHelper.multiplyToInt(submitInfo.etcCardBalance, "100");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (money > 0) {
                gotoNextStep();
            } else {
                readTipLayout.setVisibility(View.VISIBLE);
            }
        } else {
            gotoNextStep();
        }
    }

    /**
     * 点击下一步
     */
    private void onNextClick() {
        MbTrackHelper.trackTap(getPageAlias(), "etc_cancel_card4_next");

        // Clears any earlier re-read wait so a later onResume does not run the balance check by
        // mistake.
        awaitingCardRead = false;
        if (typeAdapter != null) {
            final CancelTypeItem selectedItem = typeAdapter.getSelectedItem();
            // 空值检查
            if (selectedItem == null) {
                showToast(R.string.cancel_select_type);
                return;
            }
            if (cancelCardInfo == null) {
                showToast(R.string.toast_lost_info);
                return;
            }

            // Cards that pass isCancelableCard go through the registration query before their type
            // is submitted.
            if (CancelCardHelper.isCancelableCard(cancelCardInfo.cardNo, cancelCardInfo.cardType)) {
                /* 长通卡 调登记信息接口 */
                loadLongTongCard(selectedItem);
            } else {
                // 具体操作
                submitSelectedType(selectedItem);
            }
        }
    }

    /**
     * 长通卡 调登记信息接口 具体操作
     */
    private void loadLongTongCard(final CancelTypeItem selectedItem) {
        cardTask = CancelCardHelper.queryLongTongCard(this, cancelCardInfo, new ResultCallback<LongTongCardInfo>() {
            @Override
            public void onSuccess(LongTongCardInfo data) {
                // The returned data is not used; success simply continues with the item chosen at
                // click time.
                submitSelectedType(selectedItem);
            }

            @Override
            public void onFailure(ErrorCode errorCode) {
                // A failure without an error code is ignored silently.
                if (errorCode == null) {
                    return;
                }
                // Only this exact code opens the blocking dialog; every other error is shown as a
                // toast with its message.
                if (errorCode.getCode().equals("20010102")) {
                    // 特定错误码 显示弹窗提示
                    showCardErrorDialog(errorCode);
                } else {
                    // 其他错误 显示错误原因
                    showToast(errorCode.getMessage());
                }
            }
        });
    }

    /**
     * 显示错误弹窗
     */
    private void showCardErrorDialog(ErrorCode errorCode) {
        dialog = new HcbDialog();
        // The dialog cannot be dismissed by back or an outside tap, only by its OK button, which
        // has no handler of its own.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.title_cancel_card)
                .setMessage(errorCode.getMessage())
                .setNeutralButton(R.string.ok, null)
                .show(mActivity);
    }

    @Override
    public String getPageAlias() {
        // The same alias names this page in the tracking calls made by setupView and onNextClick.
        return "etc_cancel_card4";
    }
}
