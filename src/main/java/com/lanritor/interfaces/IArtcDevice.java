/*
 * Every operation returns an int code and delivers its actual output through the list, array or
 * bean passed in, so the caller supplies that holder.
 */
package com.lanritor.interfaces;

import com.lannovio.android_gvbledevicesdk.manage.bean.CardConsumeRecord;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardOwner;
import com.lannovio.android_gvbledevicesdk.manage.bean.CreditForLoadResult;
import com.lanritor.bean.CardTransactionRecord;

import java.util.List;

/**
 * 已连接设备的卡片操作，返回 0 为成功
 */
public interface IArtcDevice {
    int readCardTransactionRecord(String AId, int timesOfTop, List<CardTransactionRecord> cardTransactionRecord);

    /**
     * The fast variant has the same parameters as readCardTransactionRecord, so callers can swap
     * one for the other.
     */
    int fastReadCardTransactionRecord(String AId, int timesOfTop, List<CardTransactionRecord> cardTransactionRecord);

    /**
     * This overload fills a byte array instead of a list of parsed records.
     */
    int fastReadCardTransactionRecord(String AId, int timesOfTop, byte[] cardTransactionRecord);

    int readCardConsumeRecord(int timesOfTop, List<CardConsumeRecord> cardConsumeRecord);

    int readCardOwnerRecord(String AId, CardOwner cardOwner);

    int cardCommand(String AId, byte[] outData);

    int transCommand(boolean reRecvDataFlag, byte deviceSn, byte[] inData, int dataLen, byte[] recvData);

    int getCardInformation(CardInformation cardInfo);

    int loadCreditGetMac1(int rechargeMoney, String terminalID, String terminalNumber, String transTime, String CardNum, CreditForLoadResult result);

    /**
     * Takes its input as a JSON string and reports into the same CreditForLoadResult type as
     * loadCreditGetMac1.
     */
    int loadCreditWriteCard(String json, CreditForLoadResult result);
}
