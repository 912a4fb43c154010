/*
 * Wraps a Bluetooth OBU device and the IC card in it behind one facade whose calls return a
 * ResultInfo with a code, data and message. One static ServiceControl, built by initialize and
 * shared by every GVObuSDK instance, does the device work. Most calls check that service, delegate
 * to it, and translate its int status: 0 is success, negative values are SDK codes looked up in
 * NomalErrorCode, and positive values are device statuses usually shown in bracketed hex. Replies
 * come back in one-element String arrays or bean objects that the caller supplies and the service
 * fills. The COS and transparent channels go to static BleApi functions, and GVProcols builds the
 * 0x84 frames for authentication and certificate update before sendData sends them.
 */
package com.lannovio.android_gvbledevicesdk.manage.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.lannovio.android_gvbledevicesdk.manage.bean.CardConsumeRecord;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardOwner;
import com.lannovio.android_gvbledevicesdk.manage.bean.ConnectStatus;
import com.lannovio.android_gvbledevicesdk.manage.bean.CreditForLoadResult;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInitResult;
import com.lannovio.android_gvbledevicesdk.manage.bean.FunctionStatus;
import com.lannovio.android_gvbledevicesdk.manage.bean.ResultInfo;
import com.lannovio.android_gvbledevicesdk.manage.callback.BleConnectCallback;
import com.lannovio.android_gvbledevicesdk.manage.errorcode.NomalErrorCode;
import com.lannovio.android_gvbledevicesdk.manage.manager.BleApi;
import com.lannovio.android_gvbledevicesdk.manage.manager.GVProcols;
import com.lannovio.android_gvbledevicesdk.manage.service.ServiceControl;
import com.lannovio.android_gvbledevicesdk.manage.utils.BluetoothUtils;
import com.lannovio.android_gvbledevicesdk.manage.utils.NomalUtils;
import com.lannovio.android_gvbledevicesdk.manage.utils.XData;

import java.util.List;

/**
 * Only serviceControl is static. Each instance has its own resultInfo, and most methods write into
 * it in place, so the object one call returns is changed by the next call on the same instance
 * unless that call assigns a new ResultInfo first. Callers should read the values they need before
 * calling again.
 */
public class GVObuSDK {
    /**
     * TAG:GVObuSDK
     */
    private final String TAG = "GVObuSDK";
    /**
     * 服务控制对象
     */
    private static ServiceControl serviceControl;
    /**
     * 结果对象
     */
    private ResultInfo resultInfo = new ResultInfo();
    /**
     * 连接回调
     */
    private BleConnectCallback bleConnectCallback = null;
    /**
     * 功能状态信息
     */
    private FunctionStatus functionStatus = null;
    /**
     * Returns the shared static service, which is null until initialize has run on some instance.
     */
    public ServiceControl getServiceControl() {
        return serviceControl;
    }
    /***********************************************************************************************
     *                                                                                             *
     *                                第一部分：系统初始化接口
     *                                                                                             *
     **********************************************************************************************/
    /**
     * Function:初始化
     * Notice:SDK初始化成功后，方能调用其他功能接口
     *
     * @param context
     */
    public void initialize(Context context){

        // This order matters: the service is built and initialized before the log directory is
        // created. Every other call checks serviceControl and returns -11 until this has run.
        // The instance it replaces stops receiving broadcasts.
        if (serviceControl != null) {
            serviceControl.unregisterBleReceiver();
        }
        serviceControl = new ServiceControl(context);
        serviceControl.initialize();
        NomalUtils.creatLogDir();
    }
    /***********************************************************************************************
     *                                                                                             *
     *                                第二部分：连接相关接口
     *                                                                                             *
     **********************************************************************************************/
    /***********************************************************************************************
     *                          蓝牙(Bluetooth)连接相关接口
     ***********************************************************************************************/
    /**
     * Function:通过手机蓝牙连接OBU
     * Notice:SDK初始化成功后，方能调用底层连接接口
     *
     * @param mac 设备蓝牙MAC地址
     * @return
     */
    public ResultInfo connect(String mac) {
        // Assigning a fresh object here means a ResultInfo returned by an earlier call is not
        // changed by this connect.
        resultInfo = new ResultInfo();

        // The MAC format is checked before the service, so a malformed address gives code -10 even
        // when initialize has never run.
        if (!BluetoothUtils.judgeMac(mac)) {
            resultInfo.setCode(-10);
            resultInfo.setMessage(NomalErrorCode.getErrorString(-10));
            return resultInfo;
        }

        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // ServiceControl.connect reports only a boolean, so every failure becomes -1001
            // whatever its cause, and data "00" is set only on success.
            boolean cnnResult = serviceControl.connect(mac);
            if (cnnResult) {
                resultInfo.setCode(0);
                resultInfo.setData("00");
                resultInfo.setMessage("设备连接成功");
            } else {
                resultInfo.setCode(-1001);
                resultInfo.setMessage(NomalErrorCode.getErrorString(-1001));
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            // A thrown exception is also reported as -1001, but with data "ERROR" and the
            // exception text as the message instead of the table text.
            return setResult(-1001, "ERROR", e.getMessage());
        }
        return resultInfo;
    }

    /**
     * Function:通过手机蓝牙连接OBU
     * Notice:SDK初始化成功后，方能调用底层连接接口
     *
     * @return
     */
    public ResultInfo connect() {
        // No address is passed or checked here; ServiceControl.connect() decides which device to
        // connect to.
        resultInfo = new ResultInfo();

        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            boolean cnnResult = serviceControl.connect();
            if (cnnResult) {
                resultInfo.setCode(0);
                resultInfo.setData("00");
                resultInfo.setMessage("设备连接成功");
            } else {
                resultInfo.setCode(-1001);
                resultInfo.setMessage(NomalErrorCode.getErrorString(-1001));
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return setResult(-1001, "ERROR", e.getMessage());
        }
        return resultInfo;
    }

    /**
     * Gives null both before initialize and when the service throws, so null alone does not tell
     * the caller which case happened.
     */
    public BluetoothDevice getConnectDevice(){
        BluetoothDevice ret = null;
        try {
            if (serviceControl != null) {
                ret = serviceControl.getConnectDevice();
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return ret;

    }
    /**
     * Function:设备身份认证
     *
     * @param a_irs 随机数
     * @param a_c 认证数据
     */
    public ResultInfo intAuthDev(String a_irs, String a_c) {

        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // The service status becomes the code directly. This method does not set data, so the
            // shared result keeps whatever data an earlier call left in it.
            int ret = serviceControl.intAuthDev(a_irs,a_c);

            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setMessage("设备认证成功！");
            } else {
                resultInfo.setMessage("设备认证失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e){
            // Exceptions map to -1010 with empty data; writeKey and openLog use the same code.
            return setResult(-1010, "", e.getMessage());
        }
        return resultInfo;
    }
    /**
     * Function:替换密钥
     *
     * @param newsKey 新密钥
     */
    public ResultInfo writeKey(String newsKey)
    {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // Status handling matches intAuthDev: 0 gives the success text, and any other value
            // gives the failure text plus the table entry for that code.
            int ret = serviceControl.writeKey(newsKey);

            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setMessage("密钥替换成功！");
            } else {
                resultInfo.setMessage("密钥替换失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e){
            return setResult(-1010, "", e.getMessage());
        }
        return resultInfo;
    }

    /**
     * Function:开关串口日志
     *
     * @param flag 日志开关标志
     */
    public ResultInfo openLog(byte flag) {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // The flag byte goes to the service unchanged; its meaning is defined there.
            int ret = serviceControl.openLog(flag);

            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setMessage("串口日志开关执行成功！");
            } else {
                resultInfo.setMessage("串口日志开关执行失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e){
            return setResult(-1010, "", e.getMessage());
        }
        return resultInfo;
    }

    /**
     * Function:获取当前通信模块与设备是否已连接
     *
     * @return true:表示已连接；false:表示未连接
     */
    public boolean isConnected() {
        try {
            if (serviceControl != null) {
                // Only CONNECT_ALREADY counts as connected; any other status, including one that
                // is still connecting, gives false, and so does an exception.
                return serviceControl.getConnectStatus() == ConnectStatus.CONNECT_ALREADY;
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }

    /**
     * Function:获取当前连接状态(包括正在连接等更多状态)
     *
     * @see ConnectStatus 连接状态
     */
    public ConnectStatus getConnectStatus() {
        ConnectStatus status = null;
        try {
            if (serviceControl != null) {
                status = serviceControl.getConnectStatus();
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        ConnectStatus.toName(status);
        // Returns null when initialize has not run or the service threw, so callers must handle a
        // null status.
        return status;
    }

    /**
     * Function:断开当前设备连接
     * Notice:该方法用于主动断开设备连接
     *
     * @return ResultInfo
     */
    public ResultInfo disConnect() {
        // Unlike most calls here, this uses serviceControl without a null check, so initialize
        // must have run first. The local disconnect runs before close. The returned object is new,
        // and this method sets none of its fields, so it does not report whether the disconnect
        // worked.
        resultInfo = new ResultInfo();
        serviceControl.disconnect();
        serviceControl.close();
        return resultInfo;
    }

    /***********************************************************************************************
     *                                                                                             *
     *                                第三部分：设备相关接口
     *                                                                                             *
     **********************************************************************************************/

    /***********************************************************************************************
     *                                  设备系统相关接口
     ***********************************************************************************************/
    /**
     * Function: 对OBU系统进行初始化
     * @param deviceInit //设备初始化参数
     * @return ResultInfo
     */
    public ResultInfo deviceInitialize(DeviceInitResult deviceInit)
    {
        try {
            // A null parameter is rejected with -201 before the service is checked, so it takes
            // priority over the uninitialized case.
            if (deviceInit == null){
                return setResult(-201, "NULL");
            }
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }
            int ret = serviceControl.deviceInitialize(deviceInit);
            if (ret == 0) {
                resultInfo.setCode(ret);
                resultInfo.setData("");
                resultInfo.setMessage("设备初始化成功！");
            } else{
                {
                    {
                        resultInfo.setCode(ret);
                        // The failure message is prefixed with the code: positive device statuses
                        // appear in hex from bigIntToHexString and negative SDK codes in decimal.
                        // For example, ret -5 gives "[-5]-设备初始化失败：" followed by the table text for
                        // -5. Data is "ERROR" in both cases.
                        if (ret > 0)
                        {
                            String retStr = "[" + NomalUtils.bigIntToHexString(ret) + "]-设备初始化失败：";
                            resultInfo.setData("ERROR");
                            resultInfo.setMessage(retStr + NomalErrorCode.getErrorString(ret));
                        } else {
                            String retStr = "["+ ret + "]-设备初始化失败：";
                            resultInfo.setData("ERROR");
                            resultInfo.setMessage(retStr + NomalErrorCode.getErrorString(ret));
                        }
                    }
                }
            }
        }
        catch(Exception e){
            // Exceptions give -1001 with data "ERROR" and the exception text as the message.
            return setResult(-1001, "ERROR", e.getMessage());
        }
        return resultInfo;
    }
    /***********************************************************************************************
     *                                        01 设备相关接口
     ***********************************************************************************************/
    /**
     * Function:获取设备ID
     *
     * @param resp 设备ID
     * @return ResultInfo
     */
    public ResultInfo getDeviceID(String resp[]) {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // resp must be non-null with at least one element, because the service writes a hex
            // reply into resp[0] and both the failure and exception paths read it back.
            int ret = serviceControl.getDeviceSn(resp);

            resultInfo.setCode(ret);
            if (ret == 0) {
                // On success the hex reply is turned into bytes, and those bytes into text with
                // the platform default charset. For example, "3132" becomes the bytes 0x31 0x32
                // and then the text "12". On failure, data keeps the raw resp[0].
                byte[] bSn = NomalUtils.hexStringToBytes(resp[0]);
                String sn = new String(bSn);

                resultInfo.setData(sn);
                resultInfo.setMessage("获取设备表面号成功！");
            } else {
                resultInfo.setData(resp[0]);
                resultInfo.setMessage("获取设备表面号失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e)
        {
           // Exceptions give -1002 with the raw resp[0] as data.
           return setResult(-1002, resp[0], e.getMessage());
        }

        return resultInfo;
    }
    /**
     * Function: 写设备ID
     * @param sn  设备ID
     */
    public ResultInfo writeDeviceID(String sn)
    {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // sn goes to the device with no format check here; on an exception it is echoed back
            // as data with code -1002.
            int ret = serviceControl.writeDeviceSn(sn);
            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setMessage("写设备表面号成功！");
            } else {
                resultInfo.setMessage("写设备表面号失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch(Exception e){
           return setResult(-1002, sn, e.getMessage());
        }
        return resultInfo;
    }
    /**
     * Function: 获取设备版本号
     * @param resp 设备版本数据
     * @return ResultInfo
     */
    public ResultInfo getDeviceVersion(String resp[]) {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // Uses the same decoding as getDeviceID: on success the hex in resp[0] becomes text in
            // the default charset. Exceptions use -1003.
            int ret = serviceControl.getDeviceVersion(resp);

            resultInfo.setCode(ret);
            if (ret == 0) {
                byte[] bver = NomalUtils.hexStringToBytes(resp[0]);
                String ver = new String(bver);

                resultInfo.setData(ver);
                resultInfo.setMessage("获取设备版本号成功！");
            } else {
                resultInfo.setData(resp[0]);
                resultInfo.setMessage("获取设备版本号失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch(Exception e){
            return setResult(-1003, resp[0], e.getMessage());
        }
        return resultInfo;
    }
    /**
     * Function:获取设备电池电量
     *
     * @param phone 设备电量
     * @return ResultInfo
     */
    public ResultInfo getDeviceBattery(String phone[]) {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // Unlike the ID and version getters, the battery reply in phone[0] is returned as it
            // is, with no hex-to-text step. phone must have at least one element.
            int ret = serviceControl.getBattery(phone);
            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setData(phone[0]);
                resultInfo.setMessage("获取设备电池电量成功！");
            } else {
                resultInfo.setData(phone[0]);
                resultInfo.setMessage("获取设备电池电量失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e){
            return setResult(-1004, phone[0], e.getMessage());
        }
        return resultInfo;
    }

    /***********************************************************************************************
     *                                        02 蓝牙管理相关接口
     ***********************************************************************************************/
    /**
     * Function:断开设备蓝牙连接
     */
    public ResultInfo disConnectDevice() {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // The device is first asked to drop its own Bluetooth link, and its status becomes the
            // code.
            int ret = serviceControl.DisconnectDeviceBle();
            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setMessage("断开设备蓝牙连接成功！");
            } else {
                resultInfo.setMessage("断开设备蓝牙连接失败: " + NomalErrorCode.getErrorString(ret));
            }

            // The local disconnect runs whatever that status was. It is skipped only when the
            // device call throws, in which case -1005 is returned.
            serviceControl.disconnect();
        }
        catch(Exception e){
            return setResult(-1005, "", e.getMessage());
        }
        return resultInfo;
    }


    /***********************************************************************************************
     *                                        03 设备管理相关接口
     ***********************************************************************************************/

    /**
     * Function: 复位OBU
     */
    public ResultInfo resetDevice() {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // Only the status comes back. Data is not set, so data from an earlier call stays in
            // the shared result; exceptions give -1006.
            int ret = serviceControl.resetDevice();
            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setMessage("设备复位成功！");
            } else {
                resultInfo.setMessage("设备复位失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e){
            return setResult(-1006, "", e.getMessage());
        }
        return resultInfo;
    }

    /***********************************************************************************************
     *                                        04 蓝牙设备相关接口
     ***********************************************************************************************/

    /**
     * Function: 获取当前连接设备的蓝牙MAC地址
     * @return resultInfo
     */
    public ResultInfo getDeviceBleMac(String resp[]) {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // resp[0] is returned unchanged on both success and failure. Exceptions give -1007,
            // which writeDeviceBleMac also uses.
            int ret = serviceControl.getDeviceMac(resp);

            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setData(resp[0]);
                resultInfo.setMessage("获取设备蓝牙MAC成功！");
            } else {
                resultInfo.setData(resp[0]);
                resultInfo.setMessage("获取设备蓝牙MAC失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e){
            return setResult(-1007, resp[0], e.getMessage());
        }
        return resultInfo;
    }

    /**
     * Function:写设备蓝牙本机MAC
     *
     * @return resultInfo
     */
    public ResultInfo writeDeviceBleMac(String mac) {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // Unlike connect(mac), this address is not checked with BluetoothUtils.judgeMac before
            // it goes to the device.
            int ret = serviceControl.writeDeviceMac(mac);

            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setMessage("写设备蓝牙MAC成功！");
            } else {
                resultInfo.setMessage("写设备蓝牙MAC失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e){
            return setResult(-1007, mac, e.getMessage());
        }
        return resultInfo;
    }

    /**
     * Function: 设置设备蓝牙激活时间
     *
     * @param timeType 时间类型
     * @param time 激活时间，time[0]同时作为返回数据
     * @return resultInfo
     */
    public ResultInfo setDeviceActiveTime(int timeType, int time[])
    {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }
            // time is both input and output. The service may overwrite time[0], and that value,
            // written as a decimal string (30 becomes "30"), is the data on success and failure
            // alike.
            int ret = serviceControl.setDeviceActiveTime(timeType, time);

            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setData(time[0] + "");
                resultInfo.setMessage("设置设备蓝牙激活时间成功！");
            } else {
                resultInfo.setData(time[0] + "");
                resultInfo.setMessage("设置设备蓝牙激活时间失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e){
            return setResult(-1008, time[0] + "", e.getMessage());
        }
        return resultInfo;
    }
    /***********************************************************************************************
     *                                        05 设备信息相关接口
     ***********************************************************************************************/
    /**
     * Function:获取设备信息
     * @param resp 设备信息
     * @return ResultInfo
     */
    public ResultInfo getDeviceInfo(String resp[]) {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // On failure, data is cleared to "" instead of carrying resp[0], unlike the other
            // getters here; exceptions still put resp[0] in data with -1009.
            int ret = serviceControl.getDeviceInfo(resp);
            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setData(resp[0]);
                resultInfo.setMessage("获取设备信息成功！");
            } else {
                resultInfo.setData("");
                resultInfo.setMessage("获取设备信息失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e){
            return setResult(-1009, resp[0], e.getMessage());
        }
        return resultInfo;
    }

    /***********************************************************************************************
     *                                                                                             *
     *                                第四部分：COS通信相关接口
     *                                                                                             *
     **********************************************************************************************/


    /**
     * Function:COS发送通道指令
     *
     * @param commType 通道类型
     * @param cosType  指令类型
     * @param commands 指令列表，可包含多条指令
     * @param length   指令长度
     * @param resp     返回数据，其中包含所有应答指令
     */
    public ResultInfo cosChannel(int commType, int cosType, String[] commands, int length, String[] resp) {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // The commands go through the static BleApi.doCosCommand, not the service object; the
            // null check only makes sure initialize has run. Replies stay in resp, and the result
            // data is "".
            int ret = BleApi.doCosCommand(commType,cosType,commands,length,resp);
            if(ret != 0){
                // A non-zero status uses the two-argument setResult, so the message is the table
                // text without the hex prefix that the three-argument form adds for positive
                // codes.
                return setResult(ret, "");
            }

            resultInfo.setCode(ret);
            resultInfo.setData("");
            resultInfo.setMessage("COS发送指令成功！");
        }
        catch (Exception e){
            return setResult(-1101, "COS发送指令失败！", e.getMessage());
        }

        return resultInfo;
    }
    /**
     * Function:获取IC卡COS通道指令记录
     * @param cosType 记录类型
     * @param records 指令记录
     * @return ResultInfo
     */
    public ResultInfo getCPUCosRecords(int cosType, String[] records){
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // records[0] holds the reply and is returned as data on both success and failure.
            // Exceptions reuse -1101 with the COS failure text.
            int ret = serviceControl.getCardRecord(cosType,records);
            resultInfo.setCode(ret);
            if (ret == 0) {
                resultInfo.setData(records[0]);
                resultInfo.setMessage("获取IC卡COS通道指令记录成功！");
            } else {
                resultInfo.setData(records[0]);
                resultInfo.setMessage("获取IC卡COS通道指令记录失败: " + NomalErrorCode.getErrorString(ret));
            }
        }
        catch (Exception e){
            return setResult(-1101, "COS发送指令失败！", e.getMessage());
        }
        return resultInfo;
    }
    /**
     * Function: 设备认证步骤1
     * @param phRand  客户端生成的随机值
     * @param resp 返回数据
     */
    public ResultInfo setDeviceAuthCert_1(String phRand,String resp[]) {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }
            // Step index 0 selects the first authentication frame. Indices 1 to 4 are used by
            // setDeviceAuthCert_2 and the three updateDeviceAuthCert steps, so each index ties a
            // method to its frame.
            String commands = GVProcols.get0x84Frames(0,phRand);//组包
            // sendData sends the frame and writes the device reply into resp[0]. The reply is
            // returned as data even on failure, where the message is the table text only.
            int ret = serviceControl.sendData(commands,resp);
            resultInfo.setCode(ret);
            if(ret == 0){
                resultInfo.setData(resp[0]);
                resultInfo.setMessage("设备认证步骤1成功！");
            }else{
                resultInfo.setData(resp[0]);
                resultInfo.setMessage(NomalErrorCode.getErrorString(ret));
            }
        } catch (Exception e){
            return setResult(-1101, "COS发送指令失败！", e.getMessage());
        }
        return resultInfo;
    }
    /**
     * Function: 设备认证步骤2
     * 各参数按顺序拼接后组包发送
     */
    public ResultInfo setDeviceAuthCert_2(String password, String irs,String sigRC,String sc,String prand,String paysn,String paysnsign) {
        // The seven fields are joined with no separators in the listed order, so the argument
        // order is the payload layout. A null field becomes the text "null" in the payload.
        String Commands = password + irs + sigRC + sc + prand + paysn + paysnsign;
        Commands = GVProcols.get0x84Frames(1,Commands);//组包
        String response[] = new String[1];

        // This step and the three certificate update steps have no null check and no try block, so
        // initialize must have run, and any exception reaches the caller.
        int ret = serviceControl.sendData(Commands,response);
        resultInfo.setCode(ret);
        if (ret == 0){
            resultInfo.setData(response[0]);
            resultInfo.setMessage("设备认证步骤2成功！");
        }else{
            resultInfo.setData(response[0]);
            resultInfo.setMessage(NomalErrorCode.getErrorString(ret));
        }
        return resultInfo;
    }
    /**
     * Function: 更新终端证书步骤1（初始化）
     */
    public ResultInfo updateDeviceAuthCert_1() {
        String commands = "";//组包
        // The step 2 frame carries no payload, so null is passed as its data.
        commands = GVProcols.get0x84Frames(2,null);
        String response[] = new String[1];
        int ret = serviceControl.sendData(commands,response);
        resultInfo.setCode(ret);
        if (ret == 0){
            resultInfo.setData(response[0]);
            resultInfo.setMessage("更新终端证书步骤1（初始化）成功！");
        }else{
            resultInfo.setData(response[0]);
            resultInfo.setMessage(NomalErrorCode.getErrorString(ret));
        }
        return resultInfo;
    }
    /**
     * Function: 更新终端证书步骤2（获取终端公钥）
     * @param resp 终端公钥数据
     */
    public ResultInfo updateDeviceAuthCert_2(String[] resp) {
        String commands = "";//组包
        commands = GVProcols.get0x84Frames(3,null);
        // resp is the caller's array, so after return the public key is in resp[0] as well as in
        // the result data.
        int ret = serviceControl.sendData(commands,resp);
        resultInfo.setCode(ret);
        if (ret == 0){
            resultInfo.setData(resp[0]);
            resultInfo.setMessage("更新终端证书步骤2（获取终端公钥）成功！");
        }else{
            resultInfo.setData(resp[0]);
            resultInfo.setMessage(NomalErrorCode.getErrorString(ret));
        }
        return resultInfo;
    }
    /**
     * Function: 更新终端证书步骤3（更新证书）
     * @param resp 更新的终端证书数据
     */
    public ResultInfo updateDeviceAuthCert_3(String resp) {
        String commands = "";//组包
        // The certificate data passed in as resp is the payload of step 4. The device reply goes
        // into a local array and comes back only as the result data.
        commands = GVProcols.get0x84Frames(4,resp);
        String response[] = new String[1];
        int ret = serviceControl.sendData(commands,response);
        resultInfo.setCode(ret);
        if (ret == 0){
            resultInfo.setData(response[0]);
            resultInfo.setMessage("更新终端证书步骤3（更新证书）成功！");
        }else{
            resultInfo.setData(response[0]);
            resultInfo.setMessage(NomalErrorCode.getErrorString(ret));
        }
        return resultInfo;
    }
    /**
     * Function:透传通道指令
     *
     * @param commType 通道类型
     * @param cosType  指令类型
     * @param commands 指令数据
     * @param resp     返回数据
     */
    public ResultInfo transChannel(int commType, int cosType, String commands, String[] resp) {
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }

            // Like cosChannel, this goes through BleApi, but on success the data is resp[0], the
            // device reply.
            int ret = BleApi.doTransCommand(commType,cosType,commands,resp);
            if(ret != 0){
                return setResult(ret, "");
            }

            resultInfo.setCode(ret);
            resultInfo.setData(resp[0]);
            resultInfo.setMessage("透传成功！");
        }
        catch (Exception e){
            return setResult(-1101, "透传失败！", e.getMessage());
        }

        return resultInfo;
    }

    /***********************************************************************************************
     *                                                                                             *
     *                               第十部分：IC卡功能相关接口
     *                                                                                             *
     **********************************************************************************************/
    /**
     * Function: 获取卡片的相关信息
     * @param cardInfo
     */
    public ResultInfo getCardInformation(CardInformation cardInfo){
        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }
            // The service builds this ResultInfo. Storing it in the shared field means later calls
            // on this instance write into that same object.
            resultInfo = serviceControl.getCardInformation(cardInfo);
            return resultInfo;

        } catch (Exception e){
            return setResult(-1301, "获取IC卡片信息失败！", e.getMessage());
        }
    }

    /**
     * Function: 获取车主信息
     *
     * @param resp 车主信息
     */
    public ResultInfo getCardOwnerInfo(CardOwner resp) {

        try {
            if(serviceControl != null)
            {
                // A null service and an exception both give -1 with "连接失败" rather than the -11
                // result, and the existing data is left in place.
                resultInfo = serviceControl.getCardOwerInfo(resp);
            }
            else
            {
                resultInfo.setCode(-1);
                resultInfo.setMessage("连接失败");
            }
        } catch (Exception e){
            resultInfo.setCode(-1);
            resultInfo.setMessage("连接失败");
        }

        return resultInfo;
    }
    /**
     * Function: 获取OBU基本信息
     * return 设备信息，服务未初始化时为null
     */
    public DeviceInformation getDeviceInformation()
    {
        // Returns null when initialize has not run, rather than an error result.
        if (serviceControl == null)
        {
            return null;
        }
        return serviceControl.getDeviceInformation();
    }
    /**
     * Function: FormDataMac2 产生mac2数据
     * @param card_sn
     * @param htime
     * @param tac
     * @param credit_sn
     * @param credit_mark
     * @param money
     * @param credit_mode
     * @param mcheckdata
     * @return
     */
    public String FormDataMac2(String card_sn,String htime,String tac,String credit_sn,String credit_mark,String money,String credit_mode,String mcheckdata)
    {
        // The key comes from the card number through BleApi.genCreditKey; the caller does not
        // supply it.
        String key = BleApi.genCreditKey(card_sn);
        // money and credit_sn arrive as text. Each is parsed by XData.str_to_int and turned into
        // bytes, and the first four bytes are written as hex. There is no service check or try
        // block here, so parse errors reach the caller.
        String moneytrue = NomalUtils.binToHex(NomalUtils.bigIntToBytes(XData.str_to_int(money)), 0, 4);
        String credtsn = NomalUtils.binToHex(NomalUtils.bigIntToBytes(XData.str_to_int(credit_sn)), 0, 4);
        // The converted credit_sn is passed before credit_mark, and the converted money after it,
        // so the order here differs from this method's own parameter list.
        String cardmac2 = BleApi.FormDataMac2(card_sn,key,htime,tac,credtsn,credit_mark,moneytrue,credit_mode,mcheckdata);
        return cardmac2;
    }
    /**
     * Function: loadCreditGetMac1――获取mac1
     * @param card_sn 卡号
     * @param cardtype 卡类型
     * @param province_code 发卡省公司编号
     * @param operator_code 运营商编号
     * @param version_value 密钥版本号
     * @param key_flag 密钥索引号
     * @return
     */
    public ResultInfo loadCreditGetMac1(String card_sn,int cardtype,String province_code,String operator_code,String version_value,String key_flag)
    {
        // A local result is used for success and failure, but the uninitialized case returns the
        // shared field from getServiceControlNullResult.
        ResultInfo ret = new ResultInfo();
        CreditForLoadResult loadResult = new CreditForLoadResult();

        try {
            if (serviceControl == null) {
                return getServiceControlNullResult();
            }
            // card_sn is not passed to the service; it is used only to build the returned text.
            int result = serviceControl.loadCreditGetMac1(cardtype,province_code,operator_code,version_value,key_flag,loadResult);
            // On failure, the code is set with an empty message and no data.
            if(result != 0){
                ret.setCode(result);
                ret.setMessage("");
            }
            else {
                // The balance from creditGetOldMoney arrives as hex. It is turned into bytes, read
                // as a four-byte int, and goes into a_cbb as decimal.
                int newmoney = NomalUtils.bigBytesToInt(NomalUtils.hexToBin(loadResult.creditGetOldMoney()), 4);

                // Data has the form "a_cid=…&a_pt=…&a_rnd=…&a_cbb=…&a_m1=…&a_on=…", with no
                // encoding of the values. No message is set on success.
                String newdata = "a_cid=";
                // A 16-character card number is used whole; any other length drops the first four
                // characters. A 20-character number therefore leaves 16, and a number shorter than
                // four characters throws and is reported as -1.
                if (card_sn.length() == 16)
                    newdata += card_sn;
                else
                    newdata += card_sn.substring(4);
                newdata += "&a_pt=" + cardtype;
                newdata += "&a_rnd=" + loadResult.creditGetRand();
                newdata += "&a_cbb=" + newmoney;
                newdata += "&a_m1=" + loadResult.creditGetMac1();
                newdata += "&a_on=" + loadResult.creditGetPaySerial();

                ret.setCode(result);
                ret.setData(newdata);
            }
        }catch (Exception e)
        {
            ret.setCode(-1);
            ret.setMessage(e.getMessage());
        }
        return ret;
    }

    /**
     * Function:loadCreditWriteCard 写卡充值
     * @param mac2 MAC2值
     * @return
     */
    public ResultInfo loadCreditWriteCard(String mac2,String real_tradesn[])
    {
        ResultInfo ret = new ResultInfo();
        CreditForLoadResult creditForLoadResult = new CreditForLoadResult();
        try {
            // A null or empty MAC2 returns -1 with empty data before the card is written.
            if ((mac2 == null) || (mac2.length() == 0)){
                ret.setCode(-1);
                ret.setData("");
                return ret;
            }

            // The write fills creditForLoadResult, whose TAC is read both here and in the
            // exception handler.
            int result = serviceControl.loadCreditWriteCard(mac2,creditForLoadResult);
            if (result != 0){
                // Failure uses the two-argument setResult, which writes into and returns the
                // shared field rather than the local ret.
                ret = setResult(result,"ERROR");
                return ret;
            }
            ret.setCode(0);
            // The TAC goes into real_tradesn[0], which must have at least one element, and into
            // the data.
            real_tradesn[0] = creditForLoadResult.creditGetTac();
            ret.setData(creditForLoadResult.creditGetTac());
            return ret;
        }catch (Exception e)
        {
            // An exception is printed and reported as code -1 with the exception text, unless the
            // write already gave a TAC: then the card is credited and the code stays 0.
            e.printStackTrace();
            if (creditForLoadResult.creditGetTac() == null) {
                ret.setCode(-1);
                ret.setMessage(e.getMessage());
            }
        }
        return ret;
    }
    /**
     * Function: 读取消费记录
     * @param records 信息
     * @return
     */
    public ResultInfo readCardConsumeRecord(int number,List<CardConsumeRecord> records){
        ResultInfo ret = new ResultInfo();

        try {
            if (serviceControl == null) {
                ret.setCode(-1);
                ret.setMessage("serviceControl == null");
                return ret;
            }

            // The service fills the caller's list, and number is passed unchanged. Data is "" in
            // every outcome, so the records can only be read from the list.
            int result = serviceControl.readCardConsumeRecords(number, records);
            if (result == 0) {
                ret.setCode(result);
                ret.setMessage("读取IC卡消费记录成功！");
                ret.setData("");
            } else {
                ret.setCode(result);
                ret.setMessage("读取IC卡消费记录失败！");
                ret.setData("");
            }
        } catch (Exception e) {
            // Any exception, including one from the list or the service, is reported as -1 with
            // its text.
            ret.setCode(-1);
            ret.setMessage(e.getMessage());
        }
        return ret;
    }

    /**
     * Function: 消费
     * @param purchaseMoney 消费金额
     * @return
     */
    public ResultInfo Purchase(int purchaseMoney)
    {
        ResultInfo ret = new ResultInfo();

        try {
            if (serviceControl == null) {
                ret.setCode(-1);
                ret.setMessage("serviceControl == null");
                return ret;
            }

            // The same fixed terminal number is passed on every purchase and every recharge.
            String terminalMachineNo = "112233445566";
            int result = serviceControl.purchase(purchaseMoney,terminalMachineNo);
            if(result == 0)
            {
                ret.setCode(result);
                ret.setMessage("IC卡消费成功！");
                // The amount is in cents and shown with two decimals. For example, 1234 becomes
                // "消费金额: 12.34" and 5 becomes "消费金额: 0.05". The amount is shown on failure too.
                ret.setData(String.format("消费金额: %d.%02d", purchaseMoney/ 100,purchaseMoney % 100));
            }
            else {
                ret.setCode(result);
                String retStr = "";
                // As in deviceInitialize, a positive device status is shown in hex and any other
                // code in decimal, before the table text.
                if(result > 0) {
                    retStr = "[" + NomalUtils.bigIntToHexString(result) + "]-IC卡消费失败：";
                }else{
                    retStr = "[" + result + "]-IC卡消费失败：";
                }
                ret.setMessage(retStr + NomalErrorCode.getErrorString(result));
                ret.setData(String.format("消费金额: %d.%02d", purchaseMoney/ 100,purchaseMoney % 100));
            }
        }catch (Exception e)
        {
            ret.setCode(-1);
            ret.setMessage(e.getMessage());
        }
        return ret;
    }

    /**
     * Function: 圈存
     * @return
     */
    public ResultInfo Recharge(int rechargeMoney)
    {
        ResultInfo ret = new ResultInfo();

        try {
            if (serviceControl == null) {
                ret.setCode(-1);
                ret.setMessage("serviceControl == null");
                return ret;
            }

            String terminalMachineNo = "112233445566";
            // On failure the message is generic, with no code or table text, and the data is
            // "ERROR".
            int result = serviceControl.recharge(rechargeMoney,terminalMachineNo);
            if(result == 0)
            {
                ret.setCode(result);
                ret.setMessage("IC卡圈存成功！");
                ret.setData("");
            }
            else {
                ret.setCode(result);
                ret.setMessage("IC卡圈存失败！");
                ret.setData("ERROR");
            }
        }catch (Exception e)
        {
            ret.setCode(-1);
            ret.setMessage(e.getMessage());
        }
        return ret;
    }



    /***********************************************************************************************
     *                                                                                             *
     *                                     内部调用接口
     *                                                                                             *
     **********************************************************************************************/
    private ResultInfo getServiceControlNullResult() {
        // -11 is negative, so setResult adds no hex prefix and the message is the table text; data
        // is "NULL".
        resultInfo = setResult(-11,"NULL", NomalErrorCode.getErrorString(-11));
        return resultInfo;
    }
    /**
     * Writes into the current shared field and returns it, even for callers that built their own
     * ResultInfo. Only a positive code gains the "[" + hex + "]-" prefix; -1001, for example,
     * keeps msg as given.
     */
    private ResultInfo setResult(int code, String data, String msg)
    {
        resultInfo.setCode(code);
        resultInfo.setData(data);
        if (code > 0)
        {
            msg = "[" + NomalUtils.bigIntToHexString(code) + "]-" + msg;
        }
        resultInfo.setMessage(msg);
        return  resultInfo;
    }
    /**
     * The message always comes from the error table, and positive codes get no hex prefix, unlike
     * the three-argument form.
     */
    private ResultInfo setResult(int code, String data)
    {
        resultInfo.setCode(code);
        resultInfo.setData(data);
        resultInfo.setMessage(NomalErrorCode.getErrorString(code));
        return  resultInfo;
    }

    /************************************************************************************************
     *
     *                                    配置使用的相关接口
     *
     ************************************************************************************************/
    public void setBleConnectCallback(BleConnectCallback bleConnectCallback) {
        // Registers the callback on the static service, so initialize must have run first. The
        // callback is tied to the ServiceControl that initialize built most recently.
        serviceControl.setBleConnectCallback(bleConnectCallback);
    }
}
