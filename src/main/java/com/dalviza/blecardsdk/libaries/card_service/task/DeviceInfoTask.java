/*
 * Reads device information from the card service and reports the serial and contract id as
 * a_deviceSN=...&a_deviceContractid=.... Both values arrive as hex in the callback params and are
 * decoded to text, and an absent key is reported with a fixed not-present text instead of failing.
 * A missing service gives NO_CARD_SERVICE, a nonzero code gives COMMAND_FAILED, and any exception
 * while decoding gives PARSE_FAILED with its message appended.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;

import etc.obu.service.ServiceStatus;

public class DeviceInfoTask extends CardCommand {

    public DeviceInfoTask(SyncLatch latch, BaseCardService cardService, ServiceStatus status) {
        super(latch, cardService, "获取设备信息", status);
    }

    @Override
    public void execute() {
        queryDeviceInfo();
    }

    private void queryDeviceInfo() {
        if (cardService == null) {
            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
            return;
        }
        cardService.getDeviceInfo("获取设备信息", new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                if (code == 0) {
                    Logger.debug(this, "获取设备信息 成功");
                    try {
                        // The casts expect the params values to be strings. A value of another
                        // type throws ClassCastException and ends in the PARSE_FAILED branch.
                        final String deviceSN = (String) params.get("JL_KEY_DEVICE_INFO_SN");
                        final String deviceContractid = (String) params.get("JL_KEY_DEVICE_INFO_CONTRACTID");
                        // Both fields start with the same not-present text, so a reply lacking
                        // either key still finishes with code 0.
                        String contractIdHex = "没有此字段";
                        String deviceHexSN;
                        if (deviceSN == null) {
                            deviceHexSN = "没有此字段";
                        } else {
                            deviceHexSN = HexEncoder.hexToAscii(deviceSN);
                        }
                        String content;
                        if (deviceContractid != null) {
                            contractIdHex = HexEncoder.hexToAscii(deviceContractid);
                        }
                        content = "a_deviceSN=" + deviceHexSN + "&a_deviceContractid=" + contractIdHex;
                        Logger.info(DeviceInfoTask.this, "获取设备信息成功：deviceSN = " + deviceHexSN
                                + "\ndeviceContractid = ：" + contractIdHex);
                        finish(0, content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The PARSE_FAILED text and the exception message are joined directly,
                        // with no separator.
                        finish(ResultCodes.PARSE_FAILED.first, ResultCodes.PARSE_FAILED.second + e.getMessage());
                    }
                } else {
                    finish(ResultCodes.COMMAND_FAILED.first, msg);
                }
            }
        });
    }
}
