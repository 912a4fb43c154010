/*
 * Runs a batch of card commands one after another and packs their replies into a caller-supplied
 * buffer. execute parses commandData into hex command strings and checks the parsed size against
 * dataLength. It then posts each command to ActionScheduler and blocks on a per-command latch
 * until its callback fires, with mode 0x01 sending to the ICC and 0x02 to the ESAM. Replies
 * accumulate in one hex string, which is copied into resultBuffer only when every command's
 * callback reported success.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.command_mode.base.ActionScheduler;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.ActionException;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;

import etc.obu.service.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

public class MultiCardCommandTask extends CardCommand {

    /**
     * Mode 0x01 selects ICC commands and 0x02 ESAM commands; any other value posts a runnable that
     * sends nothing.
     */
    private byte mode;
    private byte[] commandData;
    /**
     * Counts the leading count byte plus every length byte and command byte.
     */
    private int dataLength;
    /**
     * Owned by the caller and filled in place by copyHexToBytes only on the success path.
     */
    private byte[] resultBuffer;
    private boolean useSecure;

    public MultiCardCommandTask(SyncLatch latch, BaseCardService cardService, boolean useSecure, byte mode, byte[] commandData, int dataLength, byte[] resultBuffer, ServiceStatus status) {
        super(latch, cardService, "多条卡片指令", status);
        this.useSecure = useSecure;
        this.mode = mode;
        this.commandData = commandData;
        this.dataLength = dataLength;
        this.resultBuffer = resultBuffer;
    }


    @Override
    public void execute() {
        // commandData：首字节为指令条数，随后每条为 1 字节长度 + 指令内容
        int sumCount = commandData[0];
        StringBuilder sb = new StringBuilder();
        // The output opens with the command count as one hex byte, before any reply.
        sb.append(HexEncoder.byteToHex((byte) sumCount));
        int requestLength;
        List<String> items = new ArrayList<>();
        // Parsing example: commandData 02 | 03 A1 B2 C3 | 02 D4 E5 gives items holding the hex of
        // A1 B2 C3 and of D4 E5, and leaves offset at 8, which dataLength must match.
        int offset = 1;
        for (int idx = 0; idx < sumCount; idx++) {
            requestLength = commandData[offset++];
            String item = HexEncoder.subBytesToHex(commandData, offset, requestLength);
            items.add(item);
            offset += requestLength;
        }

        // The parsed total must equal dataLength exactly. Otherwise the task fails before any
        // command is posted.
        if (offset != dataLength) {
            Logger.error(this, "输入长度与指令内容不合法:");
            finish(ResultCodes.COMMAND_FAILED.first, "输入长度与指令内容不合法");
            return;
        }


        // count is a one-element array so the anonymous callbacks can increment it, while success
        // counts the commands whose latch was awaited.
        int[] count = {0};
        int success = 0;
        for (int idx = 0; idx < sumCount; ++idx) {
            final int index = idx;

            // A fresh latch per command makes the loop wait for each reply before posting the
            // next, so replies are appended to sb in command order.
            final SyncLatch commandLatch = new SyncLatch(1);
            ActionScheduler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mode == 0x01) {
                        if (cardService == null) {
                            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
                            return;
                        }
                        cardService.sendIccCommand("1.1." + index + "卡片指令(" + items.get(index) + ")", items.get(index), new CardCallback() {
                            @Override
                            public void onResult(int code, CardParams params, String msg) {
                                if (code == 0) {
                                    String workData = params.getWorkData();
                                    // Each reply is written as its byte length, then its data, so
                                    // work data "9000" adds length 2 followed by 9000.
                                    sb.append(HexEncoder.intToHex(workData.length() / 2));
                                    sb.append(workData);
                                    count[0]++;
                                }
                                // The latch is also released on failure, so a failed command does
                                // not stall the loop and only leaves count short.
                                commandLatch.countDown();
                            }
                        });
                    } else if (mode == 0x02) {
                        if (cardService == null) {
                            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
                            return;
                        }
                        cardService.sendEsamCommand("1.1." + index + "卡片指令(" + items.get(index) + ")", items.get(index), new CardCallback() {
                            @Override
                            public void onResult(int code, CardParams params, String msg) {
                                if (code == 0) {
                                    String workData = params.getWorkData();
                                    sb.append(HexEncoder.intToHex(workData.length() / 2));
                                    sb.append(workData);
                                    count[0]++;
                                }
                                commandLatch.countDown();
                            }
                        });
                    }
                }
            });

            try {
                commandLatch.await();
            } catch (ActionException e) {
                e.printStackTrace();
            }
            success++;

        }

        // Success requires every awaited command to have incremented count and at least one
        // command to exist. A batch of zero falls through to COMMAND_FAILED.
        if (count[0] == success) {
            if (count[0] > 0) {
                HexEncoder.copyHexToBytes(sb.toString(), resultBuffer);
                status.setServiceCode(0);
                status.setServiceInfo("多条卡片指令成功,应成功数量：" + items.size() + ",实际成功数量：" + count[0]);
                // This path sets the status and releases the shared latch itself rather than
                // calling finish.
                latch.countDown();
                return;
            }
        }

        finish(ResultCodes.COMMAND_FAILED.first, "多条卡片指令集执行失败");
    }


}
