/*
 * Renders each time-range choice as a single text cell and styles it as selected or not from the
 * bean's isSelected flag, which FilterTimePopupWindow toggles before asking for a refresh.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.beans.InvoiceFilterTimeBean;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * 筛选发票-时间选择-适配器
 * 
 */
public class FilterTimeAdapter extends BaseListAdapter<InvoiceFilterTimeBean> {

    public FilterTimeAdapter(Context context, List<InvoiceFilterTimeBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvoiceFilterTimeBean bean = getItem(position);
        FilterTimeViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout params declared on the cell's XML root are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_invoice_filter_time, null);
            holder = new FilterTimeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FilterTimeViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new FilterTimeViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        // A null bean returns the cell without touching its text or colors.
        if (bean == null) {
            return convertView;
        }
        holder.timeView.setText(bean.value);
        // Selected cells get the mc4 text color on the dark rounded background, others the grey
        // text on the light one; both branches set both values, so a recycled cell never keeps the
        // other state's look.
        if (bean.isSelected) {
            holder.timeView.setTextColor(mContext.getResources().getColor(R.color.mc4));
            holder.timeView.setBackgroundResource(R.drawable.shape_bg_333333_4dp);
        } else {
            holder.timeView.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            holder.timeView.setBackgroundResource(R.drawable.shape_bg_f5f5f5_4dp);
        }
        return convertView;
    }

    private class FilterTimeViewHolder {
        TextView timeView; // 时间

        public FilterTimeViewHolder(View view) {
            timeView = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
