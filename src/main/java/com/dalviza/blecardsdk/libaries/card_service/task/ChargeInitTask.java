/*
 * Drives a chain of asynchronous card commands: reset the card, select directory 1001, verify the
 * PIN, then send the initialise command built from the key index, key version, card type and key
 * data. Each step starts the next one only from inside the previous command's success callback, so
 * the order is fixed. A failure at any step ends the chain through finish, with CARD_ERROR for a
 * transport failure and DATA_ERROR for a refused response. On success the response fields are
 * packed into a query-style string, written to the shared status, and the latch is released.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import android.util.Log;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.apdu.CommandBuilder;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.util.CardUtils;

import etc.obu.service.ServiceStatus;

public class ChargeInitTask extends CardCommand {

    /**
     * tradeNo is used only after the last step, as an input to the MAC computation.
     */
    private String tradeNo;
    /**
     * The part of cardNo after its first four characters becomes both a_cid and the card id fed to
     * the MAC, so cardNo must be longer than four characters.
     */
    private String cardNo;
    /**
     * cardType goes into the init command, is sent in decimal as a_pt, and is passed to HexEncoder
     * with width 8 as the MAC credit input.
     */
    private int cardType;
    private String keyData;
    /**
     * pin is hex text, and half its length is the byte count sent ahead of it; for example, a
     * 12-character PIN gives a count of 6.
     */
    private String pin;
    private String keyIndex;
    private String keyVersion;

    public ChargeInitTask(SyncLatch latch, BaseCardService bluetoothService, String tradeNo, String cardNo, int cardType, String keyData, String pin,
                          String keyIndex, String keyVersion, ServiceStatus status) {
        super(latch, bluetoothService, "充值获取MAC1", status);
        this.tradeNo = tradeNo;
        this.cardNo = cardNo;
        this.cardType = cardType;
        this.keyData = keyData;
        this.pin = pin;
        this.keyIndex = keyIndex;
        this.keyVersion = keyVersion;
    }

    @Override
    public void execute() {
        // execute only starts the chain and returns before any command completes; results arrive
        // later in the callbacks.
        resetCard();
    }

    private void resetCard() {
        // Each step re-checks cardService because it runs from a callback, not from execute; a
        // null service ends the task with NOT_INITIALIZED instead of throwing.
        if (cardService == null) {
            finish(ResultCodes.NOT_INITIALIZED.first,
                    ResultCodes.NOT_INITIALIZED.second);
            return;
        }

        // The reset sends no command data, and a zero code is its only success test; unlike the
        // later steps, its work data is not checked with isSuccess.
        cardService.send("1.1 卡复位",
                new CardCallback() {
                    @Override
                    public void onResult(int code, CardParams result, String message) {
                        if (code == 0x0) {
                            Logger.info(this, "卡复位 onSuccess");
                            /**
                             * 卡复位成功后 选择1001目录，进行验PIN码操作 才可以
                             *  1.验证PIN码
                             */
                            selectAppDir();
                        } else {
                            finish(ResultCodes.CARD_ERROR.first, message);
                        }
                    }
                });
    }

    private void selectAppDir() {
        if (cardService == null) {
            finish(ResultCodes.NOT_INITIALIZED.first,
                    ResultCodes.NOT_INITIALIZED.second);
            return;
        }

        cardService.send("1.2 选1001目录",
                CommandBuilder.build("1001"),
                new CardCallback() {
                    @Override
                    public void onResult(int code, CardParams result, String message) {
                        if (code == 0x0) {
                            // A code of 0 only means the exchange completed; isSuccess then judges
                            // the card's status in the work data, so a delivered but refused
                            // command maps to DATA_ERROR.
                            if (isSuccess(result.getWorkData())) {
                                Logger.info(this, "选1001目录 成功");
                                verifyPin();
                            } else {
                                finish(ResultCodes.DATA_ERROR.first, message);
                            }
                        } else {
                            finish(ResultCodes.CARD_ERROR.first, message);
                        }
                    }
                });
    }

    private void verifyPin() {
        if (cardService == null) {
            finish(ResultCodes.NOT_INITIALIZED.first,
                    ResultCodes.NOT_INITIALIZED.second);
            return;
        }

        String lenHex = CardUtils.toHexPadded(pin.length() / 2, 2);
        // The verify command is the fixed header, then the two-digit byte count, then the PIN hex,
        // concatenated in that order.
        cardService.send("1.3 验PIN码",
                "00200000" + lenHex + pin,
                new CardCallback() {
                    @Override
                    public void onResult(int code, CardParams result, String message) {
                        if (code == 0x0) {
                            if (isSuccess(result.getWorkData())) {
                                Logger.info(this, "验PIN码 成功");
                                // The init command is sent only after the PIN check passes,
                                // because it is started from this success branch.
                                initLoad();
                            } else {
                                finish(ResultCodes.DATA_ERROR.first, message);
                            }
                        } else {
                            finish(ResultCodes.CARD_ERROR.first, message);
                        }
                    }
                });
    }

    /**
     * 1.4
     * 圈存初始化
     **/
    private void initLoad() {
        if (cardService == null) {
            finish(ResultCodes.NOT_INITIALIZED.first,
                    ResultCodes.NOT_INITIALIZED.second);
            return;
        }

        cardService.send("1.4 圈存初始化",
                        CommandBuilder.build(keyIndex, keyVersion, cardType, keyData),
                        new CardCallback() {
                            @Override
                            public void onResult(int code, CardParams result, String message) {
                                if (code == 0x0) {
                                    if (isSuccess(result.getWorkData())) {
                                        Logger.info(this, "圈存初始化 成功");
                                        Logger.debug(ChargeInitTask.this, "圈存初始化\n圈存初始化终极数据：" + result.getWorkData());

                                        String data = result.getWorkData();
                                        StringBuffer params = new StringBuffer();
                                        // The success code is written first; the message and info
                                        // follow once the whole parameter string is built.
                                        status.setServiceCode(0);

                                        // The slices read this response layout: characters 0-8 are
                                        // the balance in hex, 8-12 the online sequence number,
                                        // 16-24 the random number and 24-32 MAC1, with 12-16
                                        // unused; these appends slice unconditionally, so workData
                                        // is expected to hold at least 32 characters.
                                        params.append("a_cid=" + cardNo.substring(4));
                                        params.append("&a_pt=" + cardType);
                                        //获取随机数
                                        params.append("&a_rnd=" + data.substring(16, 24));
                                        // aCbb stays 0 if the first eight characters are not hex
                                        // or exceed Integer.MAX_VALUE; for example, 000003E8 gives
                                        // 1000, while 80000000 throws and leaves 0. The balance is
                                        // then sent in decimal.
                                        int aCbb = 0;
                                        try {
                                            aCbb = Integer.parseInt(data.substring(0, 8), 16);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        //获取贴膜卡当前余额
                                        params.append("&a_cbb=" + aCbb);
                                        //获取MAC1
                                        params.append("&a_m1=" + data.substring(24, 32));
                                        //联机交易序列号
                                        params.append("&a_on=" + data.substring(8, 12));

                                        //获取MAC1
                                        String mac1 = data.length() >= 32 ? data.substring(24, 32) : "";
                                        // IccCardId repeats the a_cid value, and IccCredit is
                                        // cardType formatted at width 8; together with tradeNo and
                                        // mac1 they are the four inputs to CardUtils.computeMac.
                                        String IccCardId = cardNo.substring(4);
                                        String IccCredit = HexEncoder.toHex(cardType, 8);
                                        String a_MAC = "";
                                        // The a_MAC pair is appended only when the response
                                        // yielded a MAC1, so an empty mac1 produces a string
                                        // without that key.
                                        if(!mac1.isEmpty()){
                                            Log.e("OBUManger","--tradeNo = " + tradeNo + "IccMac1 ="+mac1 + "IccCardId="+IccCardId + "IccCredit="+IccCredit);
                                            a_MAC = CardUtils.computeMac(tradeNo,mac1,IccCardId,IccCredit);
                                            params.append("&a_MAC=" + a_MAC);
                                        }

                                        // Message and info receive the same string, shaped like
                                        // a_cid=...&a_pt=...&a_rnd=...&a_cbb=1000&a_m1=...&a_on=...&a_MAC=...
                                        status.setMessage(params.toString());
                                        status.setServiceInfo(params.toString());
                                        // The success path releases the latch directly instead of
                                        // calling finish, so the status set above is what the
                                        // waiter reads; every failure branch goes through finish.
                                        latch.countDown();
                                    } else {
                                        finish(ResultCodes.DATA_ERROR.first, message);
                                    }
                                } else {
                                    finish(ResultCodes.CARD_ERROR.first, message);
                                }
                            }
                        }
        );
    }
}
