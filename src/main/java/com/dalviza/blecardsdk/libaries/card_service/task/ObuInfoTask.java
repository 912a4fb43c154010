/*
 * Queries OBU information from the card service and parses the reply's work data into an
 * ObuInfoSDQL, which is passed to finish. The first hex pair gives the length of the version
 * field. The rest is split into fields of that length, followed by fields of 1, 16, 1, 4, 1 and 1.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.bean.ObuInfoSDQL;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;

import etc.obu.service.ServiceStatus;

/**
 * 获取OBU信息
 */
public class ObuInfoTask extends CardCommand {

    public ObuInfoTask(SyncLatch latch, BaseCardService cardService, ServiceStatus status) {
        super(latch, cardService, "获取OBU信息", status);
    }

    @Override
    public void execute() {
        if (cardService == null) {
            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
            return;
        }
        cardService.getObuInfo("获取设备信息", new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                // Any nonzero code is reported as COMMAND_FAILED with the service's message; only
                // a successful reply's work data is parsed.
                if (code != 0) {
                    finish(ResultCodes.COMMAND_FAILED.first, msg);
                    return;
                }
                ObuInfoSDQL obuInfoSDQL = new ObuInfoSDQL();

                String[] keyValues = HexEncoder.splitByLengths(params.getWorkData(), 1);
                // Example: a reply starting 02 yields a version of length 2, then one unstored
                // field, the 16-long serial, another unstored field, the 4-long OBU id, the
                // battery level and the activation state.
                keyValues = HexEncoder.splitByLengths(params.getWorkData().substring(2), HexEncoder.hexToInt(keyValues[0]), 1, 16, 1, 4, 1, 1);

                obuInfoSDQL.setVer(keyValues[0]);
                obuInfoSDQL.setBatlev(HexEncoder.hexToInt(keyValues[5]));
                obuInfoSDQL.setObuid(keyValues[4]);
                obuInfoSDQL.setObusn(keyValues[2]);
                obuInfoSDQL.setNewactstate(keyValues[6]);
                // The three-argument finish carries the parsed object along with code 0 and the
                // service message.
                finish(code, msg, obuInfoSDQL);
            }
        });
    }
}
