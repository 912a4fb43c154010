/*
 * Shows invoice type names as text cells and highlights every cell equal to the type given to
 * setSelectedType; the adapter holds that choice itself, not the items.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * 筛选发票-类型选择-适配器
 *
 */
public class FilterTypeAdapter extends BaseListAdapter<String> {

    /**
     * Compared with equals against each item, so duplicate names are all highlighted and null
     * highlights nothing.
     */
    private String selectedType;

    public FilterTypeAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = getItem(position);
        FilterTypeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_invoice_filter_type, null);
            holder = new FilterTypeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FilterTypeViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new FilterTypeViewHolder(convertView);
                convertView.setTag(holder);
            }
        }

        if (item == null) {
            return convertView;
        }
        holder.typeView.setText(item);
        // For items ["All","Toll"] with selectedType "Toll", only the second cell gets the mc4
        // color and the dark background.
        boolean isSelected = item.equals(selectedType);
        if (isSelected) {
            holder.typeView.setTextColor(mContext.getResources().getColor(R.color.mc4));
            holder.typeView.setBackgroundResource(R.drawable.shape_bg_333333_4dp);
        } else {
            holder.typeView.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            holder.typeView.setBackgroundResource(R.drawable.shape_bg_f5f5f5_4dp);
        }
        return convertView;
    }

    public void setSelectedType(String type) {
        // Storing the type and refreshing at once redraws every visible cell, so callers need no
        // separate notify.
        this.selectedType = type;
        this.notifyDataSetChanged();
    }

    private class FilterTypeViewHolder {
        TextView typeView;

        public FilterTypeViewHolder(View convertView) {
            typeView = (TextView) convertView.findViewById(R.id.tv_type);
        }
    }
}
