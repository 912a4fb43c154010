/*
 * Every method declares Exception, so callers handle reader, card and status-word failures through
 * one throws clause.
 */
package com.elvelin.gz.hcb;

import java.util.Map;

/**
 * 读卡器：打开设备、上电（复位）卡片、交换 APDU、下电、关闭设备。
 * apdu 返回去掉状态字的响应数据，状态字不为 9000 时抛出 ApduException。
 */
public interface CardReaderDevice {
    void OpenDevice(Map<String, Object> params) throws Exception;

    byte[] OpenCard() throws Exception;

    void CloseDevice() throws Exception;

    void CloseCard() throws Exception;

    byte[] apdu(byte[] command) throws Exception;

    /**
     * Text overload of apdu, for commands given as a hex string.
     */
    byte[] apdu(String command) throws Exception;
}
