package com.solnorix.etc.channel.bean;

import java.io.Serializable;

/**
 * ETC 保证金 数据
 */
@SuppressWarnings("all")
public class CashPledge implements Serializable {
    /**
     * Every field is text except refundTime, so amount and the time fields must be parsed before
     * arithmetic or comparison.
     */
    public String id; //主键
    public String vanNumber; //车牌号
    public String vanColor; //车牌颜色
    public String etcCard; //卡号
    public String payDeadline; // 保证金支付期限
    public String amount; //金额
    public String businessType; //业务类型
    public String payOrderId; //第三方支付单号
    public String userId; //用户id
    public String extMsg; //额外信息
    public String userType; //用户类型
    public String payTime; //支付时间
    public String failReason; //失败原因
    public String modifyTime; //修改时间
    public String addTime; //添加时间
    public String status; //状态
    public String isDelete; //是否删除
	public String refundOrderId; //退款单号
    public String outerBusinessId; //外部业务ID

    public String walletPartnerId; //钱包平台发布者ID
    public String walletBizType; //钱包业务类型ID
    public String payOrderOperator; //支付操作人
	public String refundOrderOperator; //退款操作人
	public String refundReason;
	/**
	 * Primitive, so 0 when never set, not null.
	 */
	public long refundTime;
}
