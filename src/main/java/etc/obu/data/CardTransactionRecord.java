package etc.obu.data;

/**
 * 一条交易明细（0018 记录）：联机序号、透支限额、交易类型、终端编号、日期、时间为十六进制，交易金额为十进制（分）
 */
public class CardTransactionRecord {
    private String onlineSn;
    private String overdrawLimit;
    private String transAmount;
    private String transType;
    private String terminalNo;
    private String transDate;
    private String transTime;

    /**
     * record: 23 字节记录的十六进制
     */
    public CardTransactionRecord(String record) {
        onlineSn = record.substring(0, 4);
        overdrawLimit = record.substring(4, 10);
        transAmount = String.valueOf(Long.parseLong(record.substring(10, 18), 16));
        transType = record.substring(18, 20);
        terminalNo = record.substring(20, 32);
        transDate = record.substring(32, 40);
        transTime = record.substring(40, 46);
    }

    public String getOnlineSn() {
        return onlineSn;
    }

    public String getOverdrawLimit() {
        return overdrawLimit;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public String getTransType() {
        return transType;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }
}
