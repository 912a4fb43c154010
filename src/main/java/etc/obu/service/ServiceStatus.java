/*
 * Holds the outcome of a device service call as a numeric code and a description text, plus a
 * separate status flag, a message and an arbitrary result object, and writes it to the log. A
 * fresh instance starts as a failure, with code 1 and a timeout-or-disconnected text, so an
 * instance nobody updates still reads as a failed result with a text. The constructors, tipWait
 * and setMessage then overwrite the code or the text. callBackFinish lets a waiter test whether
 * the code and text have been filled in, and copyProperty pushes the code, text and message into
 * another instance.
 */
package etc.obu.service;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.ActionException;

import java.io.Serializable;

/**
 * 服务状态及其数据
 */
public class ServiceStatus implements Serializable {

    //枚举
    public static final int CODE_SUCCESS=0;
    public static final int CODE_FAIL=-1;
    public static final String MSG_SUCCESS="成功";
    public static final String MSG_FAIL="失败";

    private static final String TAG = "ServiceStatus";

    /**
     * Defaults to 1, which is neither CODE_SUCCESS, CODE_FAIL nor -2, so an untouched instance
     * counts as finished for callBackFinish and logs as an error in print.
     */
    private int serviceCode =1;

    private String serviceInfo ="未知错误11：指令超时或者设备已经断开连接";
    /**
     * Kept apart from serviceCode: no constructor, copyProperty or print touches it, so it stays
     * CODE_FAIL until setStatus is called.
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
    /**
     * Takes the code and description from the exception; a null exception makes getCode throw
     * NullPointerException.
     */
    public ServiceStatus(ActionException exception) {
        this.serviceCode =exception.getCode();
        this.serviceInfo = exception.getDescription();
    }

    /**
     * Maps true to CODE_SUCCESS (0) with 成功, and false to CODE_FAIL (-1) with 失败.
     */
    public ServiceStatus(boolean success){
        if (success){
            this.serviceCode =CODE_SUCCESS;
            this.serviceInfo =MSG_SUCCESS;
        }else{
            this.serviceCode =CODE_FAIL;
            this.serviceInfo =MSG_FAIL;
        }
    }
    /**
     * Uses the SDK's wait pair from ResultCodes: the pair's first value, unboxed, becomes the code
     * and its second value becomes the text.
     */
    public void tipWait(){
        this.serviceCode = ResultCodes.tipWait.first.intValue();
        this.serviceInfo = ResultCodes.tipWait.second;
    }

    /**
     * Copies from this instance into the argument, not the other way round; status and
     * serviceObject are not copied, so the target keeps its own values for those.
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
        // Example: a fresh instance with code 1 and the default text returns true; after
        // setServiceCode(-2) it returns false, and after setServiceInfo(null) it also returns
        // false.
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
     * This builds serviceInfo, not message: the text becomes the code, a colon, then the matched
     * description, e.g. "6A82" gives "6A82:文件未找到". Matching is exact and case-sensitive, so "6a82"
     * gets the default text. The message field is left unchanged. A null code first sets
     * serviceInfo to "null:", and then the switch throws NullPointerException.
     */
    public void setMessage(String code) {
        this.serviceInfo = code+":";
        switch (code) {
            case "6281":
                this.serviceInfo += "回送的数据可能错误";
                break;
            case "6283":
                this.serviceInfo += "选择文件无效，文件或密钥校验校验错误";
                break;
            case "6400":
                this.serviceInfo += "状态标志未改变";
                break;
            case "6581":
                this.serviceInfo += "写EEPROM不成功";
                break;
            case "6700":
                this.serviceInfo += "错误的长度";
                break;
            case "6900":
                this.serviceInfo += "CLA与线路保护要求不匹配";
                break;
            case "6901":
                this.serviceInfo += "无效的状态";
                break;
            case "6981":
                this.serviceInfo += "命令与文件结构不相容";
                break;
            case "6982":
                this.serviceInfo += "不满足安全状态";
                break;
            case "6983":
                this.serviceInfo += "密钥被锁死";
                break;
            case "6985":
                this.serviceInfo += "使用条件不满足";
                break;
            case "6987":
                this.serviceInfo += "无安全报文";
                break;
            case "6988":
                this.serviceInfo += "安全报文数据项不正确";
                break;
            case "6A80":
                this.serviceInfo += "数据域参数错误";
                break;
            case "6A81":
                this.serviceInfo += "功能不支持或卡中无MF或卡已锁定";
                break;
            case "6A82":
                this.serviceInfo += "文件未找到";
                break;
            case "6A83":
                this.serviceInfo += "记录未找到";
                break;
            case "6A84":
                this.serviceInfo += "文件无足够空间";
                break;
            case "6A86":
                this.serviceInfo += "参数P1P2错误";
                break;
            case "6B00":
                this.serviceInfo += "在达到Le/Lc字节之前文件结束，偏移量错误";
                break;
            case "6Cxx":
                this.serviceInfo += "Le错误";
                break;
            case "6E00":
                this.serviceInfo += "无效的CLA";
                break;
            case "6F00":
                this.serviceInfo += "数据无效";
                break;
            case "9302":
                this.serviceInfo += "MAC错误";
                break;
            case "9303":
                this.serviceInfo += "应用已被锁定";
                break;
            case "9401":
                this.serviceInfo += "金额不足";
                break;
            case "9403":
                this.serviceInfo += "密钥未找到";
                break;
            case "9406":
                this.serviceInfo += "所需的MAC不可用";
                break;
            case "0A01":
                this.serviceInfo += "通讯失败";
                break;
            case "1000":
                this.serviceInfo += "连接超时";
                break;
            case "1001":
                this.serviceInfo += "响应报文不全";
                break;
            default:
                this.serviceInfo += "未知错误22：指令超时或者设备已经断开连接";
                break;
        }
    }
    /**
     * Picks the log level by code alone: only CODE_SUCCESS logs as info, and any other code,
     * including the default 1, logs as error.
     */
    public void print(){
        if (this.serviceCode==CODE_SUCCESS){
            Logger.info(this, "service status[code = " + this.serviceCode + ", info = " + this.serviceInfo +" message = "+message+"]");
        }else{
            Logger.error(this, "service status[code = " + this.serviceCode + ", info = " + this.serviceInfo +" message = "+message+"]");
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
