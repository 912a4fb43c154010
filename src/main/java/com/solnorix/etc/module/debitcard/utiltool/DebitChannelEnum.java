/*
 * Lists the debit card channels, each with a channel code, display name, a flag for whether a car
 * can be added, and a network number. Static lookups scan values() by channel code or by network
 * number and return a fallback on a miss. The URL helpers build agreement and page links in one of
 * two ways: from a configured base URL plus session parameters, or from a base chosen by the
 * current server environment.
 */
package com.solnorix.etc.module.debitcard.utiltool;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.Session;
import com.solnorix.etc.utils.CommonUtils;

import java.util.HashMap;

public enum DebitChannelEnum {

    /**
     * The network number here is empty, so getNameByNetNo("") returns this entry's name rather
     * than DEFAULT_NAME.
     */
    TONG_YU ("0","重庆记账卡", true, ""),
    ZHE_TONG ("2","浙江浙通卡", true, "3301"),
    QIAN_TONG("3", "黔通记账卡", false, "5201"),
    /**
     * From here on the channel code and the network number are equal, so both kinds of lookup
     * accept the same code.
     */
    GUANG_DONG ("4401","粤通记账卡", false, "4401"),
    GUANG_XI ("4501","八桂行记账卡", false, "4501"),
    SHAN_DONG ("3701","鲁通记账卡", false, "3701"),
    SU_TONG ("3201","苏通记账卡", false, "3201"),
    SAN_QIN ("6101","三秦记账卡", false, "6101");

    private static final String DEFAULT_NAME = "记账卡";

    public static final String PROTOCOL_URL_PRO = "https://s.logistics.example/etcPrActivity2x/dist/#/billingCard/serviceProtocol";
    public static final String PROTOCOL_URL_QA = "https://qastatic.logistics.example/etcPrActivity2x/#/billingCard/serviceProtocol";
    public static final String PROTOCOL_URL_DEV = "https://devstatic.logistics.example/etcPrActivity2x/#/billingCard/serviceProtocol";

    public static final String TYPE_USE = "gs";
    public static final String TYPE_SERVICE = "hcb";

    private String mChannel;
    private String mName;
    private boolean mCanAddCar;
    private String mNetNum;

    DebitChannelEnum(String serverInt, String name, boolean canAddCar, String netNum) {
        this.mChannel = serverInt;
        this.mName = name;
        this.mCanAddCar = canAddCar;
        this.mNetNum = netNum;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getName() {
        return mName;
    }

    public String getNetNum() {
        return mNetNum;
    }

    /**
     * An unknown or null channel returns a placeholder label rather than null, so a miss cannot be
     * detected with a null check.
     */
    public static String getNameByChannel(String param) {
        for (DebitChannelEnum e : values()) {
            if (e.mChannel.equals(param)) {
                return e.mName;
            }
        }

        return "未知";
    }

    /**
     * Unlike the other lookups, this one returns null on a miss, and callers must check for it.
     */
    public static DebitChannelEnum formatChannel(String channel) {
        for (DebitChannelEnum e : values()) {
            if (e.mChannel.equals(channel)) {
                return e;
            }
        }

        return null;
    }

    /**
     * The channel parameter is added only for a known channel, and it carries the network number,
     * not the channel code. contractPreview, the session token and the session id are always
     * added. The base URL is read from the config key etc_debit_zt_agreement_url, which defaults
     * to empty.
     */
    public static String getAgreementUrlByChannel(String channel, String contractPreview) {
        HashMap<String, String> paramsMap = new HashMap<>();

        DebitChannelEnum debitChannel = DebitChannelEnum.formatChannel(channel);
        if (debitChannel != null) {
            paramsMap.put("channel", debitChannel.getNetNum());
        }
        paramsMap.put("contractPreview", contractPreview);
        Session session = EtcPublicFun.getInstance().getSession();
        paramsMap.put("st", session.token);
        paramsMap.put("sid", String.valueOf(session.id));
        return CommonUtils.appendQueryParams(ConfigManager.getString("etc_debit_zt_agreement_url", ""), paramsMap);
    }

    /**
     * An unknown channel cannot add a car. Only TONG_YU and ZHE_TONG have the flag set.
     */
    public static boolean canAddCar(String channel) {
        for (DebitChannelEnum e : values()) {
            if (e.mChannel.equals(channel)) {
                return e.mCanAddCar;
            }
        }

        return false;
    }

    public static String getNameByNetNo(String netNo) {
        for (DebitChannelEnum e : values()) {
            if (e.mNetNum.equals(netNo)) {
                return e.mName;
            }
        }

        return DEFAULT_NAME;
    }

    /**
     * An unknown channel gets the same placeholder text that getNameByChannel returns, not a
     * network number.
     */
    public static String getNetNoByChannel(String channel) {
        for (DebitChannelEnum e : values()) {
            if (e.mChannel.equals(channel)) {
                return e.mNetNum;
            }
        }

        return "未知";
    }

    /**
     * The channel is sent as the type parameter, next to the plate number. DEV and TEST each get
     * their own base, and any other environment uses the production base.
     */
    public static String getAgreementUrlByChannelEx(String plateNo, String channel) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("plateNumber", plateNo);
        paramsMap.put("type", channel);

        String url;
        switch (EtcPublicFun.getInstance().getServerEnv()) {
            case DEV:
                url = DebitChannelEnum.PROTOCOL_URL_DEV;
                break;
            case TEST:
                url = DebitChannelEnum.PROTOCOL_URL_QA;
                break;
            default:
                url = DebitChannelEnum.PROTOCOL_URL_PRO;
                break;
        }

        return CommonUtils.appendQueryParams(url, paramsMap);
    }

    /**
     * DEV and TEST share one base here, unlike the other environment switches.
     */
    public static String getSafeProtocol() {
        String url;
        switch (EtcPublicFun.getInstance().getServerEnv()) {
            case DEV:
            case TEST:
                url = "https://devstatic.logistics.example/etcActivity/agreementHcb/etcProtectPersonSwitchInfo.html";
                break;
            default:
                url = "https://s.logistics.example/etcActivity/agreementHcb/etcProtectPersonSwitchInfo.html";
                break;
        }

        return url;
    }

    /**
     * Three bases: one for DEV, one for TEST, and one for every other environment.
     */
    public static String getMoneyManagerUrl() {
        String url;
        switch (EtcPublicFun.getInstance().getServerEnv()) {
            case DEV:
                url = "https://devstatic.logistics.example/etcExtension/#/securityDepositMana/home";
                break;
            case TEST:
                url = "https://qastatic.logistics.example/etcExtension/#/securityDepositMana/home";
                break;
            default:
                url = "https://s.logistics.example/etcExtension/dist/#/securityDepositMana/home";
                break;
        }

        return url;
    }

}
