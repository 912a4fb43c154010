package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 充值记录
 */
public class ChargeRecord implements Serializable {
    /**
     * Order states; status holds the ordinal.
     */
    public enum OrderState {
        NewOrder("待支付"), Payed("已支付"), WriteCard("写卡中"), Charged("充值成功"), ChargeFailure("充值失败"),
        Cancel("已取消"), ApplyRefund("退款中"), RefundSuccess("退款成功"), RefundFail("退款失败");

        private final String displayText;

        OrderState(String displayText) {
            this.displayText = displayText;
        }

        public String getDisplayText() {
            return displayText;
        }
    }

    public String orderNo;
    public String amount;
    public String payMethod;
    public int status;
    /** Order time, millis. */
    public long time;
    public List<InsuranceItem> thirdOrders;

    public String getOrderNo() {
        return orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }
}
