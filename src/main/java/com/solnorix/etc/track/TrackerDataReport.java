/*
 * Sends analytics events under the "etc_data" category through the Analytics singleton, with each
 * method choosing the event label, key and value. A static flag set by startReport and cleared by
 * closeReport gates only reportChargeData; every other method sends unconditionally.
 * reportApplyWrite sends a general event and then, when the OBU read way is active, a second event
 * keyed by the cached device type. Both reportServiceFee overloads tag the event with the first
 * four characters of a card number.
 */
package com.solnorix.etc.track;

import android.text.TextUtils;

import com.storage.cache.CacheStore;
import com.solnorix.analytics.Analytics;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.utils.ReadCardWayHelper;

public class TrackerDataReport {

    /**
     * Shared process-wide and false at class load, so charge events are dropped until startReport
     * runs.
     */
    private static boolean sReport = false;

    public static void startReport() {
        sReport = true;
    }

    public static void closeReport() {
        sReport = false;
    }

    public static boolean canReport() {
        return sReport;
    }

    /**
     * 上报扣费的数据
     * @param key
     */
    public static void reportChargeData(String key) {
        // When the flag is off, the event is silently skipped and nothing is queued for later.
        if (sReport){
            Analytics.getInstance().trackEvent("etc_data"
                    , "etc_charge", key, Integer.valueOf(1));
        }
    }

    /**
     * 点击事件上报
     * @param key
     */
    public static void reportClickedData(String key) {
        // This overload always reports a count of 1, while the two-argument overload passes the
        // caller's value through.
        Analytics.getInstance().trackEvent( "etc_data"
                , "etc_click_event",key,Integer.valueOf(1));
    }
    /**
     * 点击事件上报
     * @param key
     */
    public static void reportClickedData(String key, Object value) {
        Analytics.getInstance().trackEvent( "etc_data"
                , "etc_click_event",key,value);
    }

    /**
     * 首页Tab点击事件上报
     * @param key
     */
    public static void reportTabPageClickedData(String key) {
        Analytics.getInstance().trackEvent( "etc_data"
                , "etc_home_tab_click",key,Integer.valueOf(1));
    }
    /**
     * 页面PV事件上报
     * @param key
     * */
    public static void reportPagePvData(String key, Object pageName) {
        Analytics.getInstance().trackEvent("etc_data"
                ,"etc_pv_page",key, pageName);
    }

    /**
     * ApplyWrite 数据上报
     * @param time
     * */
    public static void reportApplyWrite(String time){
        Analytics.getInstance().trackEvent("etc_data",
                "label_obu_blue_sdk",
                "key_apply_write", time);

        // 按当前OBU设备类型上报相应device的数据
        try {
            // The general event above has already been sent, so an exception from the helper or
            // the cache lookup only loses the device-specific event; it is printed and swallowed.
            if (ReadCardWayHelper.isObuReadWay()){
                String obuDevice = CacheStore.getString("ObuDevice");
                if ("JIN_YI".equals(obuDevice)) {
                    Analytics.getInstance().trackEvent("etc_data",
                            "label_obu_blue_sdk",
                            "key_apply_write_qian_0426", time);
                }else if ("JU_LI".equals(obuDevice) || "JU_LI_AUTO".equals(obuDevice)){
                    Analytics.getInstance().trackEvent("etc_data",
                            "label_obu_blue_sdk",
                            "key_apply_write_san_qin", time);
                }else if ("AI_TE_SI".equals(obuDevice)){
                    Analytics.getInstance().trackEvent("etc_data",
                            "label_obu_blue_sdk",
                            "key_apply_write_yue_0316", time);
                }else if ("WAN_JI".equals(obuDevice)){
                    Analytics.getInstance().trackEvent("etc_data",
                            "label_obu_blue_sdk",
                            "key_apply_write_wan_ji", time);
                } else if("NEW_ENCRYPT_JIN_YI".equals(obuDevice)){
                    Analytics.getInstance().trackEvent("etc_data",
                            "label_obu_blue_sdk",
                            "key_apply_write_jinyi_new_load", time);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * 服务费数据上报
     */
    public static void reportServiceFee(String key,int serviceType){
        // Stays empty when there is no order, the card number is empty, or it is shorter than four
        // characters, and the event is still sent with "".
        String num = "";
        EtcOrderInfo orderInfo = BindCardStore.getOrderInfo();
        if(orderInfo!=null && !TextUtils.isEmpty(orderInfo.cardNo) && orderInfo.cardNo.length()>=4){
            // For example, cardNo "12345678" gives num "1234".
            num = orderInfo.cardNo.substring(0,4);
        }
        // Type 2 uses the key as given, 1 appends "_common" and 0 appends "_notfee"; for key "fee"
        // and type 1 the event label is "fee_common". Any other type sends nothing.
        if(serviceType ==2){
            Analytics.getInstance().trackEvent("etc_data",
                    key, "netNo", num);
        }
        if(serviceType ==1){
            Analytics.getInstance().trackEvent("etc_data",
                    key+"_common", "netNo", num);
        }
        if(serviceType ==0){
            Analytics.getInstance().trackEvent("etc_data",
                    key+"_notfee", "netNo", num);
        }
    }

    /**
     * 服务费数据上报
     */
    public static void reportServiceFee(String key,String cardNo){
        String num = "";
        // The empty branch keeps num as "", so a short or empty card number still sends an event
        // with "".
        if(TextUtils.isEmpty(cardNo) || cardNo.length()<4){
        }else{
            num = cardNo.substring(0,4);
        }
        Analytics.getInstance().trackEvent("etc_data",
                key, "netNo", num);
    }

}
