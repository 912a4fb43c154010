/*
 * Renders recharge records as rows, each showing the amount, the time, a coloured status label,
 * and the plate and card tip of the currently bound card. The plate and card tip are read once,
 * when the adapter is built, so every row shows the same card. Each row has a detail link that
 * opens EtcOrderDetailActivity with its record. Each row also has an action button that either
 * continues the existing order through EtcHelper.startOrderPayment or saves a new order for the
 * same amount and starts order creation. The new order is kept in BindCardStore, from which
 * RewriteCardActivity reads order info through getOrderInfo.
 */
package com.solnorix.etc.module.charge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.model.entities.ChargeRecord;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.phantom.plugin.etc.R;

import java.util.Date;
import java.util.List;

public class ChargeRecordAdapter extends BaseListAdapter<ChargeRecord> {
    /**
     * Plate number, card number and card tip stay null when no card is bound at construction,
     * which leaves those row fields blank.
     */
    private String plateNumber;
    private String cardNo;
    private String cardTipText;
    /**
     * Used only by the recharge-again path, which hands it to EtcHelper.startCreateOrder, so it
     * should be set before rows can be clicked.
     */
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ChargeRecordAdapter(Context context, List<ChargeRecord> chargeRecordList) {
        super(context, chargeRecordList);
        // 绑定过卡后，支持显示 plate number
        if (BindCardStore.hasBindCard()) {
            this.plateNumber = BindCardStore.getCurrentCard().plateNumber;
            this.cardNo = BindCardStore.getCurrentCard().cardNo;
            String cardSimpleText = mContext.getResources().getString(R.string.order_card_tip_ex);
            // Fills the order_card_tip_ex format with the issuer tip from getCardTip and the last
            // four characters of the card number; for a card number ending in 1234, the second
            // argument is "1234".
            this.cardTipText = String.format(cardSimpleText, getCardTip(cardNo), cardNo.substring(cardNo.length() - 4));
        }
    }

    /**
     * Has no effect: rows render the same whatever value is passed.
     */
    public void setSelectable(boolean selectable) {
        // do nothing
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargeRecordViewHolder holder;

        // A new row is inflated, and its holder stored as the view's tag, only when no reusable
        // view is given; otherwise the earlier holder is taken back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.charge_record_list_item_new, parent, false);
            holder = new ChargeRecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChargeRecordViewHolder) convertView.getTag();
        }

        final ChargeRecord record = mList.get(position);
        final String amount = record.getAmount();
        // When the amount is empty, or the formatter throws NumberFormatException, setting the
        // amount text is skipped.
        if (!TextUtils.isEmpty(amount)) {
            try {
                String totalAmountFormat = EtcHelper.divideFormat2(amount, 1L);
                holder.amountView.setText(mContext.getString(R.string.money, totalAmountFormat));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        holder.plateView.setText(plateNumber);
        holder.cardNoView.setText(cardTipText);
        // The record time is treated as epoch milliseconds when building the Date.
        holder.timeView.setText(DateFormats.dateFormat.get().format(new Date(record.getTime())));


        // 设置状态值
        int status = record.getStatus();
        // Button text, visibility and enabled state are reset on every bind because a recycled row
        // may still carry another status's settings; the branches below change only the label.
        holder.actionButton.setText(mContext.getResources().getString(R.string.recharge_again));
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionButton.setEnabled(true);
        // 充值完成
        if (status == ChargeRecord.OrderState.Charged.ordinal()) {
            holder.statusView.setText(ChargeRecord.OrderState.Charged.getDisplayText());
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.color_AC7));
            // 申请退款
        } else if (status == ChargeRecord.OrderState.ApplyRefund.ordinal()) {
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.color_AC1));
            holder.statusView.setText(ChargeRecord.OrderState.ApplyRefund.getDisplayText());
        } else if (status == ChargeRecord.OrderState.NewOrder.ordinal()) {
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.color_AC1));
            holder.statusView.setText(ChargeRecord.OrderState.NewOrder.getDisplayText());
            // 已支付，写卡
        } else if (status == ChargeRecord.OrderState.Payed.ordinal()) {
            holder.statusView.setText(ChargeRecord.OrderState.Payed.getDisplayText());
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.color_AC3));
            holder.actionButton.setText(mContext.getResources().getString(R.string.write_card));
            // 已支付，写卡中
        } else if (status == ChargeRecord.OrderState.WriteCard.ordinal()) {
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.color_AC3));
            holder.statusView.setText(ChargeRecord.OrderState.WriteCard.getDisplayText());
            holder.actionButton.setText(mContext.getResources().getString(R.string.write_card));
            // 取消订单
        } else if (status == ChargeRecord.OrderState.Cancel.ordinal()) {
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.color_AC7));
            holder.statusView.setText(ChargeRecord.OrderState.Cancel.getDisplayText());
            //充值失败
        } else if (status == ChargeRecord.OrderState.ChargeFailure.ordinal()) {
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.color_AC3));
            holder.statusView.setText(ChargeRecord.OrderState.ChargeFailure.getDisplayText());
            holder.actionButton.setText(mContext.getResources().getString(R.string.rewrite));
            // 退款成功
        } else if (status == ChargeRecord.OrderState.RefundSuccess.ordinal()) {
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.color_AC7));
            holder.statusView.setText(ChargeRecord.OrderState.RefundSuccess.getDisplayText());
            // 退款失败
        } else if (status == ChargeRecord.OrderState.RefundFail.ordinal()) {
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.color_AC7));
            holder.statusView.setText(ChargeRecord.OrderState.RefundFail.getDisplayText());
            holder.actionButton.setText(mContext.getResources().getString(R.string.re_write_card));
        }

        // 查看详情
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EtcOrderDetailActivity.class);
                intent.putExtra("order_info", record);
                mContext.startActivity(intent);
                Analytics.getInstance().trackEvent("etc_data", "label_rc_list_click_detail");
                MbTrackHelper.trackTap("recharge_order", "order_details ");
            }
        });

        // 再次充值
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three statuses continue the existing order, passing its order number,
                // amount, pay method and third-party orders to startOrderPayment; any other status
                // creates a new order instead.
                if (record.status == ChargeRecord.OrderState.Payed.ordinal()
                        || record.status == ChargeRecord.OrderState.WriteCard.ordinal()
                        || record.status == ChargeRecord.OrderState.ChargeFailure.ordinal()) {
                    EtcHelper.startOrderPayment(mContext, record.getOrderNo(), record.getAmount(), record.payMethod, record.thirdOrders);
                } else {
                    MbTrackHelper.trackTap("recharge_order", "recharge_again");
                    Analytics.getInstance().trackEvent("etc_data", "label_rc_list_click_again");
                    // The order info is saved to BindCardStore first, then order creation starts
                    // with the activity given through setActivity.
                    placeRechargeOrder(record.amount, cardNo);
                    EtcHelper.startCreateOrder(activity);
                }
            }
        });

        return convertView;
    }

    /**
     * 生成充值订单，多卡时使用与 cardNo 对应的绑定卡信息
     */
    private void placeRechargeOrder(String amountStr, String cardNo) {
        // Starts from the current card and replaces it with the first bound card whose number
        // equals cardNo; when no cards are bound or none match, the current card's details go into
        // the order. For example, with cards A and B bound, A current and cardNo equal to B's
        // number, the order carries B's number, owner name and plate.
        EtcOrderInfo etcOrderInfo = new EtcOrderInfo();
        etcOrderInfo.amount = amountStr;
        BindCardInfo bindCard = BindCardStore.getCurrentCard();
        List<BindCardInfo> bindCardInfos = BindCardStore.getBindCards();
        if (bindCardInfos != null && bindCardInfos.size() > 0) {
            for (int i = 0; i < bindCardInfos.size(); ++i) {
                BindCardInfo bindCardInfo = bindCardInfos.get(i);
                if (bindCardInfo.cardNo.equals(cardNo)) {
                    bindCard = bindCardInfo;
                    break;
                }
            }
        }
        etcOrderInfo.cardNo = bindCard.cardNo;
        etcOrderInfo.cardOwner = bindCard.cardUserName;
        etcOrderInfo.plateNumber = bindCard.plateNumber;
        BindCardStore.saveOrderInfo(etcOrderInfo);
    }

    private String getCardTip(String text) {
        // Compares the card number's prefix with each channel's network number in a fixed order
        // and returns the first match, so the order matters if one prefix begins another. Both
        // Shandong network numbers give the same tip, and any unmatched prefix gets the
        // unknown-card tip.
        if (text.startsWith(CardHandleClient.EtcChannel.SHAN_XI.getNetNo())) {
            return mContext.getString(R.string.san_qin_card_tip);
        } else if (text.startsWith(CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo())) {
            return mContext.getString(R.string.qian_tong_card_tip);
        } else if (text.startsWith(CardHandleClient.EtcChannel.SHAN_DONG.getNetNo())) {
            return mContext.getString(R.string.lu_tong_card_tip);
        } else if (text.startsWith(CardHandleClient.EtcChannel.GAN_SU.getNetNo())) {
            return mContext.getString(R.string.long_tong_card_tip);
        } else if (text.startsWith(CardHandleClient.EtcChannel.LIAO_NING.getNetNo())) {
            return mContext.getString(R.string.liao_tong_card_tip);
        } else if (text.startsWith(CardHandleClient.EtcChannel.SI_CHUAN.getNetNo())) {
            return mContext.getString(R.string.shu_tong_card_tip);
        } else if (text.startsWith(CardHandleClient.EtcChannel.SHAN_DONG_02.getNetNo())) {
            return mContext.getString(R.string.lu_tong_card_tip);
        } else if (text.startsWith(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo())) {
            return mContext.getString(R.string.yue_tong_card_tip);
        } else if (text.startsWith(CardHandleClient.EtcChannel.GUANG_XI.getNetNo())) {
            return mContext.getString(R.string.guang_xi_card_tip);
        } else if (text.startsWith(CardHandleClient.EtcChannel.JIANG_SU.getNetNo())) {
            // Cards with the Jiangsu prefix are split further by CardHandleClient.isJiangSuCard
            // between two tips.
            if (CardHandleClient.isJiangSuCard(text)) {
                return mContext.getString(R.string.yun_zheng_card_tip);
            }
            return mContext.getString(R.string.su_tong_card_tip);
        } else {
            return mContext.getString(R.string.unknown_card_tip);
        }
    }

    /**
     * Caches a row's child views, found once at inflate time, so recycled rows skip repeated
     * findViewById lookups.
     */
    static class ChargeRecordViewHolder {

        View rootView;
        TextView cardNoView;
        TextView timeView;
        TextView plateView;
        TextView statusView;
        TextView amountView;
        //查看详情
        TextView detailButton;
        //再次充值、写卡
        TextView actionButton;

        ChargeRecordViewHolder(View rootView) {
            this.rootView = rootView;
            this.statusView = (TextView) rootView.findViewById(R.id.tv_order_status);
            this.timeView = (TextView) this.rootView.findViewById(R.id.tv_order_time);
            this.amountView = (TextView) this.rootView.findViewById(R.id.tv_amount);
            this.plateView = (TextView) this.rootView.findViewById(R.id.tv_order_plate);
            this.cardNoView = (TextView) this.rootView.findViewById(R.id.tv_order_card_no);
            this.detailButton = (TextView) this.rootView.findViewById(R.id.tv_see_detail);
            this.actionButton = (TextView) this.rootView.findViewById(R.id.tv_write);
        }
    }
}
