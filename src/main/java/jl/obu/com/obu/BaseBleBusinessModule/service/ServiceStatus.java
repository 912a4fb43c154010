/*
 * Holds the outcome of a BLE business call as returned by BleBusinessService: a numeric code and
 * text, a separate status flag, a message and a generic result object, plus an optional string map
 * and list for returned data. A fresh instance reads as DIS_CONNECT with a timeout-or-disconnected
 * text, which is what a waiting caller gets back if the background work never writes to it. The
 * constructors, tipWait and the setters overwrite the code and text. setMessage fills message from
 * a card status code, and print logs the code, text and message together.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;

/**
 * 服务状态及其数据
 */
public class ServiceStatus implements Serializable {

    //枚举
    public static final int CODE_SUCCESS=0;
    public static final int CODE_FAIL=-1;
    public static final String MSG_SUCCESS="成功";
    public static final String MSG_FAIL="失败";
    /**
     * Default code for a fresh instance. It differs from CODE_SUCCESS, CODE_FAIL and -2, so
     * callBackFinish returns true and print treats it as non-success.
     */
    public static final int DIS_CONNECT=1;

    private static final String TAG = "ServiceStatus";
    /**
     * Optional key/value result data, null until setMapData is called.
     */
    private Map<String, String> mapData;
    private int serviceCode =DIS_CONNECT;
    private String serviceInfo ="未知错误：指令超时或者设备已经断开连接";
    /**
     * Raw, untyped list of result data, null until setList is called.
     */
    private ArrayList List;
    /**
     * Separate from serviceCode: the constructors, copyProperty and print leave it at CODE_FAIL
     * until setStatus is called.
     */
    private int status =CODE_FAIL;

    private String message;
    private Object serviceObject;

    public ServiceStatus() {
    }

    public ServiceStatus(int serviceCode, String serviceInfo) {
        this.serviceCode = serviceCode;
        this.serviceInfo = serviceInfo;
    }

    public ServiceStatus(boolean success){
        if (success){
            this.serviceCode =CODE_SUCCESS;
            this.serviceInfo =MSG_SUCCESS;
        }else{
            this.serviceCode =CODE_FAIL;
            this.serviceInfo =MSG_FAIL;
        }
    }

    public ArrayList getList() {
        return List;
    }

    public void setList(ArrayList list) {
        List = list;
    }

    public Map<String, String> getMapData() {
        return mapData;
    }

    public void setMapData(Map<String, String> mapData) {
        this.mapData = mapData;
    }

    /**
     * Uses -1, the same value as CODE_FAIL, so a busy rejection can only be told apart from a
     * failure by its text.
     */
    public void tipWait(){
        this.serviceCode = -1;
        this.serviceInfo = "请等待当前正在执行的业务完成";
    }

    /**
     * Copies from this instance into the argument; status, serviceObject, mapData and the list are
     * not copied.
     */
    public void copyProperty(ServiceStatus status) {
        status.setServiceCode(this.serviceCode);
        status.setServiceInfo(this.serviceInfo);
        status.message = this.message;
    }

    /**
     * 回调已结束：状态码不为 -2 且有描述信息
     */
    public boolean callBackFinish(){
        // Example: a fresh instance with code 1 returns true; setServiceCode(-2) or
        // setServiceInfo(null) makes it return false.
        return this.serviceCode != -2 && this.serviceInfo != null;
    }



    public int getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds message and leaves serviceInfo as it is: the code, a colon, then the matched
     * description, e.g. "9401" gives "9401:金额不足". Unmatched or lowercase codes get the default
     * text. A null code sets message to "null:", and then the switch throws NullPointerException.
     */
    public void setMessage(String code) {
        this.message = code+":";
        switch (code) {
            case "6281":
                this.message += "回送的数据可能错误";
                break;
            case "6283":
                this.message += "选择文件无效，文件或密钥校验校验错误";
                break;
            case "6400":
                this.message += "状态标志未改变";
                break;
            case "6581":
                this.message += "写EEPROM不成功";
                break;
            case "6700":
                this.message += "错误的长度";
                break;
            case "6900":
                this.message += "CLA与线路保护要求不匹配";
                break;
            case "6901":
                this.message += "无效的状态";
                break;
            case "6981":
                this.message += "命令与文件结构不相容";
                break;
            case "6982":
                this.message += "不满足安全状态";
                break;
            case "6983":
                this.message += "密钥被锁死";
                break;
            case "6985":
                this.message += "使用条件不满足";
                break;
            case "6987":
                this.message += "无安全报文";
                break;
            case "6988":
                this.message += "安全报文数据项不正确";
                break;
            case "6A80":
                this.message += "数据域参数错误";
                break;
            case "6A81":
                this.message += "功能不支持或卡中无MF或卡已锁定";
                break;
            case "6A82":
                this.message += "文件未找到";
                break;
            case "6A83":
                this.message += "记录未找到";
                break;
            case "6A84":
                this.message += "文件无足够空间";
                break;
            case "6A86":
                this.message += "参数P1P2错误";
                break;
            case "6B00":
                this.message += "在达到Le/Lc字节之前文件结束，偏移量错误";
                break;
            case "6Cxx":
                this.message += "Le错误";
                break;
            case "6E00":
                this.message += "无效的CLA";
                break;
            case "6F00":
                this.message += "数据无效";
                break;
            case "9302":
                this.message += "MAC错误";
                break;
            case "9303":
                this.message += "应用已被锁定";
                break;
            case "9401":
                this.message += "金额不足";
                break;
            case "9403":
                this.message += "密钥未找到";
                break;
            case "9406":
                this.message += "所需的MAC不可用";
                break;
            case "0A01":
                this.message += "通讯失败";
                break;
            case "1000":
                this.message += "连接超时";
                break;
            case "1001":
                this.message += "响应报文不全";
                break;
            default:
                this.message += "未知错误：指令超时或者设备已经断开连接";
                break;
        }
    }
    /**
     * Both branches log the same text through CzLog.log, so the log does not separate success from
     * failure by level.
     */
    public void print(){
        if (this.serviceCode==CODE_SUCCESS){
            CzLog.log("service status[code = " + this.serviceCode + ", info = " + this.serviceInfo +" message = "+message+"]");
        }else{
            CzLog.log("service status[code = " + this.serviceCode + ", info = " + this.serviceInfo +" message = "+message+"]");
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getServiceObject() {
        return serviceObject;
    }

    public void setServiceObject(Object serviceObject) {
        this.serviceObject = serviceObject;
    }


}
