/*
 * Binds each recharge order that was not yet written to the card into a recycled row showing
 * amount and card number. The "write" button of every row shares one listener, and each button's
 * tag holds its own order, so the listener can tell which order was tapped.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.model.entities.RechargeFailedOrder;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * 充值未圈存订单：金额、卡号和“去写卡”按钮（按钮的 tag 是该订单）
 */
public class HomeOrderAdapter extends BaseListAdapter<RechargeFailedOrder> {
    private View.OnClickListener mWriteListener;

    public HomeOrderAdapter(Context context, List<RechargeFailedOrder> list) {
        super(context, list);
    }

    public void setWriteListener(View.OnClickListener listener) {
        mWriteListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is offered for reuse; a recycled row is rebound in full
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_order, parent, false);
        }
        RechargeFailedOrder order = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_order_amount)).setText(
                mContext.getString(R.string.money, order.depositAmount));
        ((TextView) convertView.findViewById(R.id.tv_order_card)).setText(order.etcCard);
        View write = convertView.findViewById(R.id.tv_order_write);
        // The tag is reset on every bind, so a recycled row never keeps the order it showed
        // before.
        write.setTag(order);
        // Rows bound before setWriteListener is called keep the old listener, possibly null, until
        // they are bound again.
        write.setOnClickListener(mWriteListener);
        return convertView;
    }
}
