/*
 * Keeps the state of the cancellation flow in preferences. A lazily created, process-wide
 * singleton opens a PreferenceHelper store on the application context, and typed getters and
 * setters read and write it under fixed keys. Every private accessor goes through ensureStorage,
 * so a missing store is reopened before use. Each int getter supplies its own default: service
 * mode 1, reason and source -1, risk status 0. String and boolean reads rely on the store's own
 * defaults. The guide flag is kept per user by appending the host user ID to its key.
 */
package com.solnorix.etc.module.cancelcard.helper;

import android.text.TextUtils;

import com.solnorix.etc.common.HostUserInfo;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.io.PreferenceHelper;

/**
 * 销户流程需要的缓存
 */
public class CancelCardPrefs {

    /**
     * volatile makes the fully constructed instance visible to other threads under the
     * double-checked locking in getInstance.
     */
    private static volatile CancelCardPrefs instance;
    private PreferenceHelper.PrefsWrapper storage;

    private CancelCardPrefs() {
        storage = PreferenceHelper.open(AppContext.getContext());
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CancelCardPrefs getInstance() {
        if (instance == null) {
            synchronized (CancelCardPrefs.class) {
                if (instance == null) {
                    instance = new CancelCardPrefs();
                }
            }
        }
        return instance;
    }

    private void putString(String key, String value) {
        ensureStorage();
        storage.putString(key, value);
    }

    private String getString(String key) {
        ensureStorage();
        return storage.getString(key);
    }

    private void putInt(String key, int value) {
        ensureStorage();
        storage.putInt(key, value);
    }

    private int getInt(String key, int defaultValue) {
        ensureStorage();
        return storage.getInt(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        ensureStorage();
        storage.putBoolean(key, value);
    }

    private boolean getBoolean(String key) {
        ensureStorage();
        return storage.getBoolean(key);
    }

    /**
     * Reopens the store if the field is null; each private put and get calls this first.
     */
    private void ensureStorage() {
        if (storage == null) {
            storage = PreferenceHelper.open(AppContext.getContext());
        }
    }

    /**
     * 保存申请贷款用户状态
     */
    public void setLoanUserType(String userType) {
        putString("loan_user_type", userType);
    }

    public String getLoanUserType() {
        return getString("loan_user_type");
    }

    public void setRiskStatus(int riskStatus) {
        putInt("risk_status", riskStatus);
    }

    public int getRiskStatus() {
        return getInt("risk_status", 0);
    }

    public void setToCreditCard(boolean value) {
        putBoolean("to_credit_card", value);
    }

    public boolean isToCreditCard() {
        return getBoolean("to_credit_card");
    }

    /**
     * Resets the three loan values to an empty string, 0 and false rather than removing their
     * keys.
     */
    public void clearLoanState() {
        setLoanUserType("");
        setRiskStatus(0);
        setToCreditCard(false);
    }

    /**
     * 保存换卡申请的信息
     */
    public void setChangeCardInfo(String phoneNo, String cardType) {
        putString("change_card_phone", phoneNo);
        putString("new_card_type", cardType);
    }

    public String getChangeCardPhone() {
        return getString("change_card_phone");
    }

    public String getNewCardType() {
        return getString("new_card_type");
    }

    /**
     * 保存收件人信息
     */
    public void setReceiverInfo(String receiverName, String receiverRegion, String receiverAddress) {
        putString("receiver_name", receiverName);
        putString("receiver_region", receiverRegion);
        putString("receiver_address", receiverAddress);
    }

    public String getReceiverName() {
        return getString("receiver_name");
    }

    public String getReceiverRegion() {
        return getString("receiver_region");
    }

    public String getReceiverAddress() {
        return getString("receiver_address");
    }

    /**
     * 保存服务模式
     */
    public void setServiceMode(int serviceMode) {
        putInt("service_mode", serviceMode);
    }

    /**
     * 获取服务模式
     */
    public int getServiceMode() {
        // 默认1
        return getInt("service_mode", 1);
    }

    /**
     * 保存注销原因
     */
    public void setReasonInfo(int reasonId, String reasonDesc) {
        putInt("reason_id", reasonId);
        putString("reason_desc", reasonDesc);
    }

    /**
     * Overwrites only the description and leaves the stored reason ID as it was.
     */
    public void setReasonDesc(String reasonDesc) {
        putString("reason_desc", reasonDesc);
    }

    public int getReasonId() {
        // Returns -1 when no reason ID has been stored.
        return getInt("reason_id", -1);
    }

    public String getReasonDesc() {
        return getString("reason_desc");
    }

    /**
     * 保存开卡流程信息
     */
    public void setOpenCardProcessPhone(String phone) {
        putString("open_card_process_phone", phone);
    }

    public String getOpenCardProcessPhone() {
        return getString("open_card_process_phone");
    }

    /**
     * 保存来源信息
     */
    public void setFromModel(int fromModel) {
        putInt("from_model", fromModel);
    }

    public int getFromModel() {
        return getInt("from_model", -1);
    }

    /**
     * 保存是否有费用信息
     */
    public void setHaveFee(boolean haveFee) {
        putBoolean("is_have_fee", haveFee);
    }

    public boolean isHaveFee() {
        return getBoolean("is_have_fee");
    }

    /**
     * 保存设备标识
     */
    public void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    public String getDeviceId() {
        return getString("device_id");
    }

    /**
     * 针对每个用户记录首次进入注销流程已经展示过引导页
     */
    public void markGuideShown() {
        // Without a user ID nothing is stored.
        String userIdFor = HostUserInfo.getUserId();
        if (TextUtils.isEmpty(userIdFor)) {
            return;
        }
        putBoolean("already_shown_guide_" + userIdFor, true);
    }

    public boolean isGuideShown() {
        // An empty user ID counts as already shown. Otherwise each user has a separate key made of
        // already_shown_guide_ followed by the ID.
        String userIdFor = HostUserInfo.getUserId();
        if (TextUtils.isEmpty(userIdFor)) {
            return true;
        }
        return getBoolean("already_shown_guide_" + userIdFor);
    }

    /**
     * 保存警告提示展示时间
     */
    public void setWarningTipTime(String time) {
        putString("show_warning_tip_time", time);
    }

    public String getWarningTipTime() {
        return getString("show_warning_tip_time");
    }

    /**
     * 保存缓存
     */
    public void putStringSafely(String key, String value) {
        // Any exception from the store is printed and swallowed, so a failed write raises nothing
        // to the caller.
        try {
            putString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存
     */
    public String getStringSafely(String key) {
        // Returns an empty string when the read throws; otherwise returns whatever the store gives
        // back.
        try {
            return getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
