/*
 * Picks the source of the terminal id and the network node id. When config key
 * etc_device_no_get_from_server reads "true" in any letter case, both come from
 * DeviceInfoRepository. Otherwise the terminal id comes from the ETC channel, looked up either by
 * channel object or by card number, and the node id is a fixed default. Each getter logs the value
 * it returns, and the constructor throws, so the class is only used through its static methods.
 */
package com.solnorix.etc.card;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.model.DeviceInfoRepository;
import com.solnorix.utils.AppLog;

/**
 * 网络节点及设备id获取方式
 *
 */

public final class TerminalIdHelper {

    private static final String TAG = TerminalIdHelper.class.getSimpleName();

    private TerminalIdHelper() {
        // Throwing instead of an empty body also blocks creation through reflection.
        throw new AssertionError("Don't instance!");
    }

    /**
     * 是否使用从接口中解析得到的网络节点及区域
     */
    public static boolean isDeviceNoFromServer() {
        String value = ConfigManager.getString("etc_device_no_get_from_server", "false");
        // A missing key falls back to "false"; any text other than "true", ignoring case, selects
        // the local source.
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 获取终端设备号
     *
     * @param etcChannel ETCChannel
     * @return 终端设备号
     */
    public static String getTerminalId(CardHandleClient.EtcChannel etcChannel) {
        String terminalId;
        if (isDeviceNoFromServer()) {
            terminalId = DeviceInfoRepository.getInstance().gettNo();
        } else {
            terminalId = etcChannel.getTerminalId();
        }
        // The log reads etcChannel in both branches, so the channel must be non-null even when the
        // id comes from the server.
        AppLog.log(TAG, "terminalId:" + terminalId + "\nnetNo:" + etcChannel.getNetNo() + "\netcChannelName:" + etcChannel.getName());
        return terminalId;
    }


    /**
     * 获取终端设备号
     *
     * @param cardNo String
     * @return 终端设备号
     */
    public static String getTerminalIdByCardNo(String cardNo) {
        String terminalId;
        if (isDeviceNoFromServer()) {
            terminalId = DeviceInfoRepository.getInstance().gettNo();
        } else {
            // Static lookup that maps a card number to its channel's terminal id.
            terminalId = CardHandleClient.EtcChannel.getTerminalIdByCardNo(cardNo);
        }
        AppLog.log(TAG, "terminalId:" + terminalId + "\ncardNo:" + cardNo);
        return terminalId;
    }

    /**
     * 获取网络节点id
     */
    public static String getNetNodeId() {
        String netNodeId;
        if (isDeviceNoFromServer()) {
            netNodeId = DeviceInfoRepository.getInstance().getnNo();
        } else {
            //默认网络节点编号
            netNodeId = "02510000";
        }
        AppLog.log(TAG, "netNodeId:" + netNodeId);
        return netNodeId;
    }
}
