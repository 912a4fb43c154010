/*
 * Binds FilterBean rows for the filter popup list and finds a row by its type. Each row is
 * inflated once and reused through a ViewHolder kept in the view's tag. Binding sets the title and
 * switches font and color by whether the row's CheckedTextView is checked at bind time, which is
 * why the bar refreshes the adapter after showing.
 */
package com.solnorix.etc.widget.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

class FilterAdapter extends BaseListAdapter<FilterBean> {

    public FilterAdapter(Context context, List<FilterBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled views already carry a ViewHolder in their tag; new ones are inflated without
        // attaching, since the list adds them itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_filter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        showUI(mList.get(position), holder);
        return convertView;
    }

    private void showUI(FilterBean item, ViewHolder holder) {
        if (item == null) {
            return;
        }
        holder.mTitle.setText(item.title);
        // Style follows the checked state the view holds when bound, so a selection change shows
        // only after a rebind such as notifyDataSetChanged.
        if (holder.mTitle.isChecked()) {
            holder.mTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.hcb_neutral_1));
        } else {
            holder.mTitle.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.hcb_neutral_4));
        }
    }

    /**
     * Linear scan returning the first row whose type matches, or -1 when none does or the list is
     * null; in the bar's list, type 0 gives 2.
     */
    public int getCurrentPos(int type) {
        int position = -1;
        if (mList == null) {
            return position;
        }
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            FilterBean item = mList.get(i);
            if (item.type == type) {
                return i;
            }
        }
        return position;
    }

    static class ViewHolder {
        // 选项条目
        CheckedTextView mTitle;

        ViewHolder(View rootView) {
            mTitle = rootView.findViewById(R.id.text_item_filter);
        }
    }

}
