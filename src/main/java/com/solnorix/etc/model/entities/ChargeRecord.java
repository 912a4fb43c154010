/*
 * Charge record row from the server; its int status is meant to be read as an OrderState ordinal.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 充值记录，status 为 {@link OrderState} 的序号
 */
public class ChargeRecord implements Serializable {
    public long id;
    public String orderNo;
    public String amount;
    public String payMethod;
    public int status;
    public long time;
    public List<InsuranceItem> thirdOrders;

    /**
     * The declaration order is the status code mapping, so reordering or inserting constants
     * changes what every stored code means.
     */
    public enum OrderState {
        NewOrder("待支付"), Payed("已支付"), WriteCard("写卡中"), Charged("充值完成"), Cancel("已取消"),
        ChargeFailure("写卡失败"), ApplyRefund("退款中"), RefundSuccess("退款成功"), RefundFail("退款失败");

        private final String displayText;

        OrderState(String displayText) {
            this.displayText = displayText;
        }

        public String getDisplayText() {
            return displayText;
        }

        /** value 为状态序号的字符串，无法识别时返回空串 */
        public static String getTextByValue(String value) {
            for (OrderState state : values()) {
                // For example, "3" matches Charged, the fourth constant; "03" or null match
                // nothing.
                if (String.valueOf(state.ordinal()).equals(value)) {
                    return state.displayText;
                }
            }
            // An unknown value gives an empty string rather than null or an exception.
            return "";
        }
    }

    public long getId() {
        return id;
    }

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
