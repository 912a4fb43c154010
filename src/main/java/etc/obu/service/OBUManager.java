/*
 * Wraps one CardServiceImpl instance in a facade for BLE device connection and card operations.
 * Almost every public method writes a debug line with its own name and SDKConfig.versionText, then
 * passes its arguments unchanged to a single delegate call and returns that call's result. No
 * checks, retries or conversions happen here, so results and errors come straight from the
 * delegate. All calls share the delegate created in the constructor, so connection state, timeout
 * and listener settings from one call carry over to the others. isConnected is the one method that
 * combines two delegate calls.
 */
package etc.obu.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardConsumeRecord;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardInformation;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardOwner;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardTransactionRecord;
import com.dalviza.blecardsdk.libaries.card_service.command.CardServiceImpl;
import com.dalviza.blecardsdk.libaries.sdk_config.SDKConfig;

import java.util.List;

public class OBUManager {

    /**
     * Returns the same delegate the facade uses, so any calls made on it directly act on the same
     * connection and settings as calls made through this class.
     */
    public CardServiceImpl getjuLiBleSDK() {
        return juLiBleSDK;
    }

    /**
     * Final and set once in the constructor, so each OBUManager keeps exactly one delegate for its
     * whole lifetime.
     */
    private final CardServiceImpl juLiBleSDK;
    private static final String TAG = "OBUManager";


    public OBUManager(Context context) {
        // The Context goes only to the delegate; this class keeps no reference to it.
        juLiBleSDK = new CardServiceImpl(context);
        Logger.d(this, "接口名：OBUManager-->" + SDKConfig.versionText);
    }


    /**
     * 函数功能：通过根据蓝牙设备信息连接BLE设备
     *
     * @param bluetoothDevice 待连接的BLE设备信息
     * @return 连接动作执行状态
     */
    public ServiceStatus connectDevice(final BluetoothDevice bluetoothDevice) {
        Logger.d(this, "接口名：connectDevice(final BluetoothDevice bluetoothDevice)" + SDKConfig.versionText);
        return juLiBleSDK.connectDevice(bluetoothDevice);
    }


    /**
     * 函数功能：通过根据蓝牙名称/地址连接BLE设备
     *
     * @param devName       待连接的BLE设备的名称
     * @param iDevMACString 待连接的BLE设备的Mac地址
     * @return 连接动作执行状态
     */
    public ServiceStatus connectDevice(String devName, String iDevMACString) {
        Logger.d(this, "接口名：connectDevice(String name, String address)-->" + SDKConfig.versionText);
        // The name and MAC address are logged exactly as passed, including null, before the
        // delegate sees them.
        Logger.d(this, "参数：name = " + devName + "," +
                "address = " + iDevMACString);
        // The overloads map to different delegate methods: this one to connectByAddress, the
        // BluetoothDevice one to connectDevice, and the no-argument one to connectAndDetectType.
        return juLiBleSDK.connectByAddress(devName, iDevMACString);
    }


    public ServiceStatus disconnectDevice() {
        Logger.d(this, "接口名：disconnectDevice()-->" + SDKConfig.versionText);
        return juLiBleSDK.disconnect();
    }


    /**
     * 函数功能：设置超时时间
     *
     * @param timeOutSecond 设置超时的时间
     */
    public void setTimeOutSecond(int timeOutSecond) {
        Logger.d(this, "接口名：setTimeOutSecond(int timeOutSecond)-->" + SDKConfig.versionText);
        Logger.d(this, "参数：timeOutSecond = " + timeOutSecond);
        // The timeout is forwarded without a range check, so zero or negative values reach the
        // delegate as they are.
        juLiBleSDK.setBleTimeout(timeOutSecond);
    }


    /**
     * 函数功能：读取卡片相关信息
     *
     * @param cardinfo 保存读取到的卡片信息
     * @return 获取数据执行状态
     */
    public ServiceStatus getCardInformation(CardInformation cardinfo) {
        Logger.d(this, "接口名：getCardInformation(CardInformation cardinfo)-->" + SDKConfig.versionText);
        // The caller's CardInformation object is passed by reference, and the Javadoc treats it as
        // the place that receives the card data. Callers should read it only after checking the
        // returned status.
        return juLiBleSDK.executeCardRequest(cardinfo);
    }


    /**
     * 函数功能：圈存初始化，获取MAC1
     *
     * @param tradeNo    交易号
     * @param cardId     卡号
     * @param credit     圈存金额
     * @param terminalNo 终端编号
     * @param pinCode    密码
     * @param procType   交易类型
     * @param keyIndex   密钥索引
     * @return 执行状态
     */
    public ServiceStatus loadCreditGetMac1(String tradeNo, String cardId, int credit, String terminalNo, String pinCode, String procType, String keyIndex) {
        Logger.d(this, "接口名：loadCreditGetMac1(String tradeNo, String cardId, int credit, String            terminalNo, String pinCode, String procType, String keyIndex)-->" + SDKConfig.versionText);
        // The PIN is written as a fixed "***" so its value never reaches the log. All the other
        // load parameters are printed as given.
        Logger.d(this, "参数：tradeNo = " + tradeNo + "," +
                "cardId = " + cardId + "," +
                "credit = " + credit + "," +
                "terminalNo= " + terminalNo + "," +
                "pinCode = ***" + "," +
                "procType = " + procType + "," +
                "keyIndex = " + keyIndex);
        // The Javadoc pairs this step (obtaining MAC1) with loadCreditWriteCard, which takes MAC2.
        // Neither method here tracks or enforces the order between them.
        return juLiBleSDK.verifyPinAndExecute(tradeNo, cardId, credit, terminalNo, pinCode, procType, keyIndex);

    }


    /**
     * 函数功能：圈存写卡
     *
     * @param mac2 MAC2
     * @return 写命令执行状态
     */
    public ServiceStatus loadCreditWriteCard(String mac2) {
        Logger.d(this, "接口名：loadCreditWriteCard(String mac2)-->" + SDKConfig.versionText);
        return juLiBleSDK.queryCard(mac2);
    }


    /**
     * 函数功能：读取卡片交易记录
     *
     * @param pin             密码
     * @param cnt             读取的最大交易数量
     * @param cardRecordList2 交易记录列表
     * @return 读取动作执行状态
     */
    public ServiceStatus readCardTransactionRecord(String pin, int cnt, List<CardTransactionRecord> cardRecordList2) {
        Logger.d(this, "接口名：readCardTransactionRecord(pinCode, maxNumber, cardRecordList)-->" + SDKConfig.versionText);
        // As in the load call, the PIN is masked and only the requested maximum record count is
        // logged.
        Logger.d(this, "pinCode = ***" + ", maxNumber = " + cnt);
        // The list is handed over by reference, so the delegate fills the caller's own list. cnt
        // is forwarded without any bounds check.
        return juLiBleSDK.submitTransactions(pin, cnt, cardRecordList2);
    }


    /**
     * 函数功能：读取卡片消费记录
     *
     * @param cnt             读取的最大记录数量
     * @param cardRecordList2 消费记录列表
     * @return 读取动作执行状态
     */
    public ServiceStatus readCardConsumeRecord(int cnt, List<CardConsumeRecord> cardRecordList2) {
        Logger.d(this, "接口名：readCardConsumeRecord(int maxNumber, final List<CardConsumeRecord>            cardRecordList)-->" + SDKConfig.versionText);
        return juLiBleSDK.submitConsumeRecords(cnt, cardRecordList2);
    }


    /**
     * 函数功能：读取持卡人信息
     *
     * @param pin   密码
     * @param owner 保存持卡人信息
     * @return 读取动作执行状态
     */
    public ServiceStatus readCardOwnerRecord(String pin, final CardOwner owner) {
        Logger.d(this, "接口名：readCardOwnerRecord(String pinCode, final CardOwner owner)-->" + SDKConfig.versionText);
        // Unlike the other PIN-taking methods, this one logs no parameters at all.
        return juLiBleSDK.executeOperation(pin, owner);
    }


    /**
     * 函数功能：发送卡片指令
     *
     * @param commandData 命令数据
     * @return 命令执行返回数据
     */
    public String cardCommand(String commandData) {
        Logger.d(this, "接口名：cardCommand(String command)-->" + SDKConfig.versionText);
        Logger.d(this, "参数：command = " + commandData);
        // Returns a String instead of a ServiceStatus, so any failure shows up only in whatever
        // text the delegate sends back.
        return juLiBleSDK.queryCommandInfo(commandData);
    }


    /**
     * 函数功能：透传指令，并且获取返回的数据
     *
     * @param encode     是否编码
     * @param cmd        命令字
     * @param reqData    发送的命令数据
     * @param reqDataLen 发送命令数据长度
     * @param resData    指令操作返回数据
     * @return 指令操作执行状态
     */
    public ServiceStatus transCommand(boolean encode, byte cmd, byte[] reqData, int reqDataLen, byte[] resData) {
        Logger.d(this, "接口名：transCommand(boolean encode, byte cmd, byte[] reqData, int reqDataLen,                                      byte[] resData)-->" + SDKConfig.versionText);
        // Only the encode flag and the declared length are logged, never the request bytes. The
        // resData array goes to the delegate as the same object the caller holds.
        Logger.d(this, "参数：encode = " + encode + "," +
                "reqDataLen = " + reqDataLen);
        return juLiBleSDK.sendApdu(encode, cmd, reqData, reqDataLen, resData);
    }


    /**
     * 函数功能：获取序列号
     *
     * @return 相关信息数据
     */
    public ServiceStatus getSerialNumber() {
        Logger.d(this, "接口名：getSerialNumber()-->" + SDKConfig.versionText);
        return juLiBleSDK.queryDeviceStatus();
    }


    /**
     * 函数功能：卡片复位
     *
     * @return 复位动作执行状态
     */
    public ServiceStatus cardReset() {
        Logger.d(this, "接口名：cardReset()-->" + SDKConfig.versionText);
        return juLiBleSDK.resetCard();
    }


    /**
     * 函数功能：连接BLE设备
     *
     * @return 连接执行状态
     */
    public ServiceStatus connectDevice() {
        Logger.d(this, "接口名：connectDevice()-->" + SDKConfig.versionText);
        return juLiBleSDK.connectAndDetectType();
    }


    /**
     * 函数功能：检测蓝牙状况
     *
     * @return 蓝牙设备是否连接上，true：连接上，false：未连接
     */
    public boolean isConnected() {
        Logger.d(this, "接口名：isConnected()-->" + SDKConfig.versionText);
        // Checks the delegate's local connection flag first. If it is false, the method returns at
        // once and no status poll is made.
        if (!juLiBleSDK.isConnected()) {
            return false;
        }
        // Counts the device as connected only when pollStatus reports a service code of exactly 0.
        // Any other code gives false, even while the local flag is true.
        return getDeviceConnectState().getServiceCode() == 0;
    }


    /**
     * This method, along with esamTransCommand, setOnBleConnectedChanged, seTrans,
     * getDeviceConnectState and test, forwards its arguments without writing a log line.
     */
    public ServiceStatus esamReset() {
        return juLiBleSDK.checkDeviceType();
    }


    public ServiceStatus esamTransCommand(String instruction) {
        return juLiBleSDK.sendInstruction(instruction);
    }


    public void setOnBleConnectedChanged(OnBleConnectedChanged onBleConnectedChanged) {
        // The listener is stored by the delegate, so setting it again goes through the delegate's
        // handling of a second listener.
        juLiBleSDK.setConnectListener(onBleConnectedChanged);
    }


    public ServiceStatus initAuthDev(String plainText, String cipherText) {
        // Both the plain and cipher strings are written to the log in full.
        Logger.d(this, "(齐鲁新设备专用)接口名：initAuthDev()-->明文 = " + plainText + "密文 = " + cipherText + SDKConfig.versionText);
        return juLiBleSDK.encryptText(plainText, cipherText);
    }


    public ServiceStatus getObuInfoSDQL() {
        Logger.d(this, "(齐鲁新设备专用)接口名：getObuInfoSDQL()-->" + SDKConfig.versionText);
        return juLiBleSDK.readDeviceInfo();
    }

    public ServiceStatus lightAct(int ledOperate, int ledNumber) {
        Logger.d(this, "(齐鲁新设备专用)接口名：lightAct()-->type = " + ledOperate + " lightNum = " + ledNumber + SDKConfig.versionText);
        return juLiBleSDK.setParameter(ledOperate, ledNumber);
    }

    public ServiceStatus getActState() {
        Logger.d(this, "(齐鲁新设备专用)接口名：getActState()-->" + SDKConfig.versionText);
        return juLiBleSDK.resetDevice();
    }

    public ServiceStatus upNewPipe(int upstate) {
        Logger.d(this, "(齐鲁新设备专用)接口名：upNewPipe()-->state = " + upstate + SDKConfig.versionText);
        return juLiBleSDK.updateFirmware(upstate);
    }

    public ServiceStatus seTrans(String deviceSN) {
        return juLiBleSDK.writeData(deviceSN);
    }

    public ServiceStatus getDeviceSN() {
        Logger.d(this, "接口名：getDeviceSN()-->" + SDKConfig.versionText);
        return juLiBleSDK.readSecurityInfo();
    }

    public ServiceStatus checkAuthData(String deviceSN, String authdata) {
        Logger.d(this, "接口名：checkAuthData(String deviceSN, String authdata)-->" + SDKConfig.versionText);
        Logger.d(this, "参数：deviceSN = " + deviceSN + "," +
                "authdata = " + authdata);
        // The serial and auth strings are logged in full before being forwarded.
        return juLiBleSDK.payTransaction(deviceSN, authdata);
    }

    public ServiceStatus intAuthDevData(String deviceSN, String authdata, String requestData) {
        Logger.d(this, "接口名：intAuthDevData(String deviceSN, String authdata, String requestData)-->" + SDKConfig.versionText);
        return juLiBleSDK.initTransaction(deviceSN, authdata, requestData);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d(this, "接口名：onRequestPermissionsResult(int requestCode, String[] permissions, int[]            grantResults)-->" + SDKConfig.versionText);
        // The permission arrays are forwarded as received, so the host component must pass its own
        // permission callback through this method for the delegate to see the results.
        juLiBleSDK.configureBle(requestCode, permissions, grantResults);
    }

    public ServiceStatus initializeCommand() {
        Logger.d(this, "initializeCommand()-->" + SDKConfig.versionText);
        return juLiBleSDK.readLog();
    }

    public ServiceStatus getDeviceConnectState() {
        // isConnected also calls this method, so polling here is the second step of that
        // connection check.
        return juLiBleSDK.pollStatus();
    }

    public void test() {
        juLiBleSDK.runSelfTest();
    }

}
