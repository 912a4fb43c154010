package com.solnorix.etc.module.opencard.bean;

import com.solnorix.etc.module.cancelcard.bean.ButtonInfoBean;
import com.solnorix.etc.module.cancelcard.bean.CardTypeProvider;

import java.io.Serializable;
import java.util.List;

public class DebitCardOrder implements CardTypeProvider, Serializable {

    public static final int PAY_NOT = 1;//未支付
    public static final int PAY_SUCCESS = 2;//支付成功
    public static final int PAY_FAIL = 3;//支付失败
    public static final int PAY_REFUND_SUCCESS = 4;//退款成功
    public static final int PAY_REFUND_FAIL = 5;//退款失败

    /**
     * Authorization values start at 0 while pay values start at 1, so a payStatus of 0 matches no
     * constant.
     */
    public static final int AUTHORIZE_NOT = 0;//待授权
    public static final int AUTHORIZE_SUCCESS = 1;//授权成功
    public static final int AUTHORIZE_FAIL = 2;//授权失败

    /**
     * otherProvince is a bit field. 1 is platform card and 2 is other province, so 3 sets both;
     * test it with a mask, not with ==.
     */
    public static final int CARD_NOT = 0;//未寄送
    public static final int CARD_PLATFORM = 1;//平台卡
    public static final int CARD_OTHER_PROVINCE = 2;//外省卡件

    public static final int STATUS_APPLYING = 1;//申请中
    public static final int STATUS_PENDING_REVIEW = 2;//待复审
    public static final int STATUS_REVIEW_FAIL = 3;//复审失败
    public static final int STATUS_REVIEW_PASS = 4;//复审通过
    public static final int STATUS_SENT_CARD = 5;//已寄卡
    public static final int STATUS_CONFIRM_RECEIPT = 6;//确认收货
    public static final int STATUS_SWITCH_CARD_SUCCESS = 7;//换卡成功

    public int id;
    public String orderId;//申请记录Id
    public String openOrderId;//订单Id
    public String amount;//金额
    public int type;//工单的类型
    public String typeDes;//工单的类型描述
    public String tradeNo;//订单号
    public String sourceId;//源Id（工单ID）
    public int orderStatus;//开卡订单状态
    public String orderStatusDesc;//开卡订单状态描述
    public String subStatusDesc;//开卡订单状态描述（最新，只有换卡的时候用）
    public int payStatus;//开卡订单支付状态
    public int authorizationStatus;//授权状态
    public String addTime;//创建时间
    public String bankName;//银行名称（开户行名称）
    public String bankCardNo;//银行卡号
    public int otherProvince;//外省卡标识 位运算 1:平台卡 ，2：外省卡
    public String cancelCardNo;//解绑卡号
    public String vanNumber;//车牌号
    /**
     * Note this scale is 1-based (1 blue). OpenCardInfo.color uses 0 for blue.
     */
    public int vanPlateColor;//车牌颜色（1--蓝色 2--黄色 3--黑色）
    public String phone;//手机号
    public String description;//描述
    public String subDescription;//描述
    public String cancelCardTypeStr;//换卡时后台返给的描述 无需我们组装
    public List<ButtonInfoBean> buttonInfoList;//弹窗按钮内容

    @Override
    public int getCardType() {
        return 1;
    }


}
