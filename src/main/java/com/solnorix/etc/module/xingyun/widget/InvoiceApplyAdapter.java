/*
 * Binds each invoice application to a selectable row showing plate, issue status, amount, issue
 * date and invoice count, with a check icon driven by the item's isSelected flag. The amount is
 * shown divided by 100.0, so 1550 appears as "15.5" inside the label format. setAllSelected writes
 * that flag on every item and redraws.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyItem;
import com.solnorix.etc.module.xingyun.beans.RealApplyStatus;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.convert.number.NumberParser;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InvoiceApplyAdapter extends BaseListAdapter<InvoiceApplyItem> {
    /**
     * One formatter per adapter turns the millisecond addTime into a yyyy-MM-dd date in the
     * device's default time zone and locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public InvoiceApplyAdapter(Context context, List<InvoiceApplyItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InvoiceApplyItem item = getItem(position);
        InvoiceApplyViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_invoice_choose, null);
            holder = new InvoiceApplyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InvoiceApplyViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new InvoiceApplyViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        if (item == null) {
            return convertView;
        }
        // 显示发票张数
        int invoiceCount = NumberParser.parseInt(item.invoiceNum, 0);
        // parseInt is given 0 as its default, so a missing, unparsable, zero or negative count
        // shows the no-data label; "3" shows the count format with "3".
        if (invoiceCount <= 0) {
            holder.sumCountView.setText(R.string.label_no_data);
        } else {
            holder.sumCountView.setText(mContext.getString(R.string.format_invoice_sum_count, String.valueOf(invoiceCount)));
        }

        // 车牌
        holder.plateNumberView.setText(item.vanNumber);

        // 开票状态
        RealApplyStatus status = null;
        // A null status code skips the lookup, and a code that fromCode maps to null also leaves
        // the status text empty.
        if (item.realApplyStatus != null) {
            status = RealApplyStatus.fromCode(item.realApplyStatus);
        }
        holder.issueStatusView.setText(status == null ? "" : status.getDesc());

        // 开票金额
        holder.invoiceAmountView.setText(String.format(mContext.getString(R.string.label_writeup_money), String.valueOf(item.getInvoiceAmount() / 100.0)));

        // 开票时间
        long time = 0;
        // addTime is parsed as milliseconds; a null or non-numeric value such as "abc" throws,
        // leaves time at 0, and the date text is blanked.
        try {
            time = Long.parseLong(item.addTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.invoiceTimeView.setText(time > 0 ? dateFormat.format(new Date(time)) : "");

        // Both branches set an image, so a recycled row always matches the current item's flag.
        holder.chooseStateView.setImageResource(item.isSelected
                ? R.drawable.list_card_select : R.drawable.list_card_normal);

        return convertView;
    }

    public void setAllSelected(boolean selected) {
        // An empty or null list returns without a redraw; otherwise the flag is written on the
        // item objects themselves, so anything else holding those items sees the change too.
        if (CollectionUtils.isEmpty(mList)) {
            return;
        }
        for (InvoiceApplyItem item : mList) {
            item.isSelected = selected;
        }
        this.notifyDataSetChanged();
    }

    private class InvoiceApplyViewHolder {
        TextView plateNumberView;
        TextView issueStatusView;
        TextView invoiceAmountView;
        TextView invoiceTimeView;
        TextView sumCountView;
        ImageView chooseStateView;

        public InvoiceApplyViewHolder(View convertView) {
            plateNumberView = (TextView) convertView.findViewById(R.id.tv_plate_number);
            issueStatusView = (TextView) convertView.findViewById(R.id.tv_issue_status);
            invoiceAmountView = (TextView) convertView.findViewById(R.id.tv_invoice_amount);
            invoiceTimeView = (TextView) convertView.findViewById(R.id.tv_invoice_time);
            sumCountView = (TextView) convertView.findViewById(R.id.tv_sum_count);
            chooseStateView = (ImageView) convertView.findViewById(R.id.iv_choose_state);
        }
    }
}
