/*
 * Binds each refund record to a list row showing amount, handling time and order number, and
 * reuses row views through a cached holder; the row button passes its record back to the hosting
 * WaitWriteupRecordActivity through showRefundItem.
 */
package com.solnorix.etc.module.writeup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.writeup.bean.ReFundBean;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * 圈存记录列表的适配器
 *
 */

public class WriteupListAdapter extends BaseListAdapter<ReFundBean> {

    protected WriteupListAdapter(Activity activity, ArrayList<ReFundBean> reFundBeanArrayList) {
        super(activity, reFundBeanArrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in the view tag, so the four findViewById lookups run
        // only once per inflated row; passing parent with false takes layout params from the list
        // without attaching the row.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_writeup, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(mList.get(position), holder, position);
        return convertView;
    }

    /**
     * Each label is set only when its source value is present: a non-empty amount or order number,
     * or an addTime above zero, which is read as epoch milliseconds and formatted with the shared
     * secondFormat formatter.
     */
    private void bindItem(final ReFundBean item, ViewHolder holder, final int position) {
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.realAmount)) {
            holder.amountText.setText(mContext.getString(R.string.label_writeup_money, item.realAmount));
        }
        if (item.addTime > 0) {
            holder.timeText.setText(mContext.getString(R.string.label_handle_time, DateFormats.secondFormat.get().format(new Date(item.addTime))));
        }
        if (!TextUtils.isEmpty(item.orderNo)) {
            holder.orderNoText.setText(mContext.getString(R.string.label_record_no, item.orderNo));
        }
        holder.actionButton.setTag(item);
        // A new listener is attached on every bind, so a recycled button refers to the item now
        // shown; a click does nothing unless the adapter's context is a WaitWriteupRecordActivity.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof WaitWriteupRecordActivity) {
                    ((WaitWriteupRecordActivity) mContext).showRefundItem(item);
                }
            }
        });
    }

    static class ViewHolder {
        TextView amountText;
        TextView timeText;
        TextView orderNoText;
        Button actionButton;

        ViewHolder(View itemView) {
            orderNoText = (TextView) itemView.findViewById(R.id.tv_writeup_item_order_no);
            timeText = (TextView) itemView.findViewById(R.id.tv_writeup_item_time);
            amountText = (TextView) itemView.findViewById(R.id.tv_writeup_item_amount);
            actionButton = (Button) itemView.findViewById(R.id.btn_writeup_item_action);
        }
    }
}
