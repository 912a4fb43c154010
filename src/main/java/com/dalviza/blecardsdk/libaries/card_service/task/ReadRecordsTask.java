/*
 * Reads up to recordCount records of file 0018 into a caller-owned list, after the same reset,
 * select 1001 and PIN-verify chain that ChargeInitTask uses. After verification the list is
 * cleared, then filled either one record per command or four per command, depending on
 * SDKConfig.lastErrorCode. Each step starts the next from its success callback. Every path ends in
 * the overridden finish, which rewrites the shared status and decides whether to release the
 * latch; records parsed before a failure stay in the list.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.apdu.CommandBuilder;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardTransactionRecord;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.sdk_config.SDKConfig;
import com.util.CardUtils;

import etc.obu.service.ServiceStatus;

import java.util.List;

public class ReadRecordsTask extends CardCommand {
    /**
     * pin is hex text, sent after a byte count equal to half its length.
     */
    private final String pin;
    /**
     * recordCount is both the stop index for one-by-one reading and the size that finish compares
     * the list against.
     */
    private final int recordCount;
    /**
     * records is filled in place and read by finish; it is cleared only after the PIN passes, so a
     * failure before then leaves its earlier contents.
     */
    private final List<CardTransactionRecord> records;


    public ReadRecordsTask(SyncLatch latch, BaseCardService cardService, String pin, int recordCount, List<CardTransactionRecord> list, ServiceStatus status) {
        super(latch, cardService, "读终端交易记录文件成功", status);
        this.pin = pin;
        // The count is capped at 50, so a request for 80 reads at most 50 records.
        this.recordCount = recordCount > 50 ? 50 : recordCount;
        this.records = list;
    }

    @Override
    public void execute() {
        // execute only starts the chain; every later step runs from a callback.
        resetCard();
    }

    private void resetCard() {
        // Each step re-checks cardService because it runs from a callback; a null service ends the
        // task with NOT_INITIALIZED.
        if (cardService == null) {
            finish(ResultCodes.NOT_INITIALIZED.first,
                    ResultCodes.NOT_INITIALIZED.second);
            return;
        }

        cardService.send("1.1 卡复位",
                new CardCallback() {
                    @Override
                    public void onResult(int code, CardParams result, String message) {
                        if (code == 0x0) {
                            Logger.info(this, "卡复位 成功");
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
        cardService.send("1.3 验PIN码",
                "00200000" + lenHex + pin,
                new CardCallback() {
                    @Override
                    public void onResult(int code, CardParams result, String message) {
                        if (code == 0x0) {
                            if (isSuccess(result.getWorkData())) {
                                if (records != null) {
                                    // The list is emptied here, after the PIN passes, so entries
                                    // from an earlier use of the list don't count toward
                                    // recordCount in finish.
                                    records.clear();
                                }

                                Logger.info(this, "验PIN码 成功");
                                // config values 4 and 5 read the records in batches, others one by one
                                if (SDKConfig.lastErrorCode == 4 || SDKConfig.lastErrorCode == 5) {
                                    readRecordsBatch(recordCount);
                                } else {
                                    readRecord(1);
                                }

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
     * Reads the record at index from file 0018 with a length argument of 23, then recurses from
     * its own callback, so reads run strictly in sequence. For example, recordCount 3 reads 1, 2
     * and 3, then finishes with code 0. A failed read stops at that index and keeps the records
     * already added.
     */
    private void readRecord(int index) {
        if (cardService == null) {
            finish(ResultCodes.NOT_INITIALIZED.first,
                    ResultCodes.NOT_INITIALIZED.second);
            return;
        }

        cardService.send("1.4." + index + "  读0018文件",
                        CommandBuilder.build("0018", index, 23),

                        new CardCallback() {
                            @Override
                            public void onResult(int code, CardParams result, String message) {
                                if (code == 0x0) {
                                    if (isSuccess(result.getWorkData())) {
                                        Logger.info(this, "1.4." + index + "  读0018文件 成功");
                                        // Each successful response becomes one
                                        // CardTransactionRecord, parsed from the full work data.
                                        CardTransactionRecord item = new CardTransactionRecord(result.getWorkData());
                                        records.add(item);

                                        if (index + 1 <= recordCount) {
                                            readRecord(index + 1);
                                        } else {
                                            finish(code, "读" + index + "条0018文件成功 " + message);
                                        }
                                    } else {
                                        Logger.error(this, "1.4." + index + "  读0018文件 失败");
                                        finish(ResultCodes.DATA_ERROR.first, message);
                                    }
                                } else {
                                    Logger.error(this, "1.4." + index + "  读0018文件 失败");
                                    finish(ResultCodes.CARD_ERROR.first, message);
                                }
                            }
                        });
    }

    /**
     * currentCount is how many records remain, and reduceCount = recordCount - currentCount is how
     * many were already requested, so the next batch starts at reduceCount + 1. For recordCount
     * 10: call(10) reads 1-4, call(6) reads 5-8, and call(2) has nextCount -2, so it reads 9-10
     * and finishes. For recordCount 8: call(8) reads 1-4, call(4) reads 5-8, and call(0) reaches
     * the last branch.
     */
    private void readRecordsBatch(int currentCount) {
        if (cardService == null) {
            finish(ResultCodes.NOT_INITIALIZED.first,
                    ResultCodes.NOT_INITIALIZED.second);
            return;
        }

        int reduceCount = recordCount - currentCount;

        Logger.warn("当前数字条数 = " + reduceCount);

        int nextCount = currentCount - 4;
        if (nextCount >= 0) {
            // Four read commands go out in one send, and the callback gets their replies as TLV
            // entries from getWorkDataTlv.
            String[] cmds = new String[4];
            cmds[0] = CommandBuilder.build("0018", reduceCount + 1, 23);
            cmds[1] = CommandBuilder.build("0018", reduceCount + 2, 23);
            cmds[2] = CommandBuilder.build("0018", reduceCount + 3, 23);
            cmds[3] = CommandBuilder.build("0018", reduceCount + 4, 23);
            Logger.warn("-------->>正在读取第" + (reduceCount + 1) + "到" + (reduceCount + 4) + "条交易记录");
            cardService.send("1.4.  读0018文件",
                            cmds,
                            new CardCallback() {
                                @Override
                                public void onResult(int code, CardParams result, String message) {
                                    Logger.verbose(this, "结果返回-------------------");
                                    if (code == 0x0) {
                                        // Each returned TLV entry ending in 9000 becomes a record.
                                        // As in the one-by-one path, the first that does not (6A83:
                                        // the card holds no more) ends the read.
                                        for (String data : result.getWorkDataTlv()) {
                                            if (!isSuccess(data)) {
                                                finish(ResultCodes.DATA_ERROR.first, message);
                                                return;
                                            }
                                            CardTransactionRecord item = new CardTransactionRecord(data);
                                            records.add(item);
                                            Logger.verbose(this, "------------>>>  读0018文件 返回" + data);
                                        }
                                        Logger.verbose(this, "------------>>>  读0018文件 返回getWorkData" + result.getWorkData());
                                        // Recursing from inside the callback keeps batches
                                        // sequential; the next call sees four fewer records
                                        // remaining.
                                        readRecordsBatch(nextCount);
                                    } else {
                                        Logger.warn("-------->>正在读取第" + (reduceCount + 1) + "到" + (reduceCount + 4) + "条交易记录 失败");
                                        finish(ResultCodes.CARD_ERROR.first, message);
                                    }
                                }
                            });
        } else if (nextCount < 0 && currentCount > 0) {
            // Fewer than four remain, and singleCount equals currentCount; one command per
            // remaining record is sent, so 2 remaining after 8 gives reads 9 and 10.
            int singleCount = recordCount - reduceCount;
            String[] cmds = new String[singleCount];
            for (int i = 0; i < singleCount; i++) {
                cmds[i] = CommandBuilder.build("0018", reduceCount + 1 + i, 23);
            }
            Logger.warn("-------->>正在读取第" + (reduceCount + 1) + "到" + (reduceCount + singleCount) + "条交易记录");
            cardService.send("1.4.  读0018文件",
                            cmds,
                            new CardCallback() {
                                @Override
                                public void onResult(int code, CardParams result, String message) {
                                    Logger.verbose(this, "结果返回-------------------");
                                    if (code == 0x0) {
                                        for (String data : result.getWorkDataTlv()) {
                                            if (!isSuccess(data)) {
                                                finish(ResultCodes.DATA_ERROR.first, message);
                                                return;
                                            }
                                            CardTransactionRecord item = new CardTransactionRecord(data);
                                            records.add(item);
                                            Logger.verbose(this, "------------>>>  读0018文件 返回" + data);
                                        }
                                        // This tail batch ends the read with code 0 once its
                                        // entries are added.
                                        finish(code, "读" + reduceCount + "条0018文件成功 " + message);

                                    } else {
                                        Logger.warn("-------->>正在读取第" + (reduceCount + 1) + "到" + (reduceCount + singleCount) + "条交易记录  失败");
                                        finish(ResultCodes.CARD_ERROR.first, message);
                                    }
                                }
                            });

        } else {
            // This branch is reached when currentCount is 0, that is, when recordCount was a
            // multiple of four or was 0 to begin with.
            finish(0, "已经全部读完");
        }
    }


    /**
     * Replaces the base finish without calling it. The status first gets the passed code and
     * message, but any parsed record overrides them with code 0 and the success text, so a read
     * that stopped early with at least one record still reports success. The latch is counted down
     * only when code is -1 or the list size equals recordCount; in every other case it is left as
     * is.
     */
    @Override
    protected void finish(int code, String message) {
        status.setServiceCode(code);
        status.setServiceInfo(message);
        if (records.size() > 0) {
            status.setServiceCode(0);
            status.setServiceInfo("读联网收费复合消费过程文件成功");
        }

        if (-1 == code) {
            latch.countDown();
            if (records.size() > 0) {
                Logger.info(this, "读联网收费复合消费过程文件成功");
            }


        } else if (records.size() == recordCount) {
            latch.countDown();
            if (records.size() > 0) {
                Logger.info(this, "读联网收费复合消费过程文件成功");
            }
        }
    }
}
