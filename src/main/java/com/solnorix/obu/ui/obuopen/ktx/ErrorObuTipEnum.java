/*
 * Maps a raw error text to a user-facing tip. Rules from the "etc_obu_err_tip_list" config value,
 * parsed as a JSON list of ErrorObuTipBean, are tried first, then the built-in constants. In each
 * set, the first rule whose sourceErr occurs in the text and whose netNo is empty or equal wins. A
 * match either replaces the text with the tip or appends the tip in parentheses.
 */
package com.solnorix.obu.ui.obuopen.ktx;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etcunite.common.EtcUniteKt;
import com.solnorix.json.GsonHelper;

import java.util.List;

public enum ErrorObuTipEnum {
    ERR_TIP_1("您更换了运政卡，导致该苏通卡卡已经被高速注销，请联系江苏高速客服025-96777核实",
            "系统提醒你:车辆信息不存在", "3201", false, "更换了运政卡导致"),
    ERR_TIP_2("高速系统不稳定，请稍后重试激活即可", "wrtcode 长度不合法", "", false, "高速系统不稳定"),
    ERR_TIP_3("高速系统不稳定，请稍后重试激活即可", "添加OBU发行请求失败", "", false, "高速系统不稳定"),

    ERR_TIP_4("请关注“示例出行助手”公众号咨询处理", "getReleaseData", "", true, "obu发行场景报错"),
    ERR_TIP_5("请关注“示例出行助手”公众号咨询处理", "getActiveData", "", true, "obu激活场景报错"),
    ERR_TIP_6("请退出重新进行激活，点此查看激活操作视频。如仍无法激活，请更换手机尝试。如还是无法激活，请微信关注【示例服务中心】反馈", "ESAM指令执行失败", "", false, "指令报错了");

    /**
     * An empty netNo makes the rule apply to any network number.
     */
    public String userTip, sourceErr, netNo;
    /**
     * When true, the original text is kept and the tip is appended as source(tip).
     */
    public boolean keepSource;
    public String reason;

    ErrorObuTipEnum(String userTip, String sourceErr, String netNo, boolean keepSource, String reason) {
        this.userTip = userTip;
        this.sourceErr = sourceErr;
        this.netNo = netNo;
        this.keepSource = keepSource;
        this.reason = reason;
    }

    public static String getTipBySource(String source, String netNo) {
        try {
            String list = EtcUniteKt.getConfigValue("etc_obu_err_tip_list", "");
            if (!TextUtils.isEmpty(list)) {
                List<ErrorObuTipBean> configList;
                TypeToken<List<ErrorObuTipBean>> listToken = new TypeToken<List<ErrorObuTipBean>>() {
                };
                configList = GsonHelper.getInstance().fromJson(list, listToken.getType());
                if (configList != null && configList.size() > 0) {
                    for (int i = 0; i < configList.size(); i++) {
                        ErrorObuTipBean errorObuTipBean = configList.get(i);
                        // Null entries and entries with an empty sourceErr are skipped, so they
                        // cannot match every text.
                        if (errorObuTipBean != null && !TextUtils.isEmpty(errorObuTipBean.sourceErr)) {
                            // Example: a rule with sourceErr "timeout" and keep "true" turns "read
                            // timeout" into "read timeout(tip)". The length check only
                            // short-circuits before contains.
                            if (source.length() >= errorObuTipBean.sourceErr.length() && source.contains(errorObuTipBean.sourceErr)) {
                                if (TextUtils.isEmpty(errorObuTipBean.netNo) || errorObuTipBean.netNo.equals(netNo)) {
                                    if ("true".equals(errorObuTipBean.keep))
                                        return source + "(" + errorObuTipBean.userTip + ")";
                                    else
                                        return errorObuTipBean.userTip;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading, parsing or matching the config list is printed, and
            // matching continues with the built-in constants.
            e.printStackTrace();
        }
        // Null or empty text is returned unchanged before the built-in rules are tried.
        if (source == null || TextUtils.isEmpty(source)) return source;
        // Constants are checked in declaration order, and text matching no rule is returned as is.
        for (ErrorObuTipEnum e :
                ErrorObuTipEnum.values()) {
            if (source.length() >= e.sourceErr.length() && source.contains(e.sourceErr)) {
                if (TextUtils.isEmpty(e.netNo) || e.netNo.equals(netNo)) {
                    if (e.keepSource) return source + "(" + e.userTip + ")";
                    else return e.userTip;
                }
            }
        }
        return source;
    }


}
