/*
 * Fills the suggestion list under the title input with one company name per TitleThinkBean. Rows
 * are recycled through a holder stored in the view tag; if a recycled view has no holder, one is
 * built and attached.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.beans.TitleThinkBean;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class TitleThinkAdapter extends BaseListAdapter<TitleThinkBean> {
    public TitleThinkAdapter(Context context, List<TitleThinkBean> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TitleThinkBean item = getItem(position);
        TitleThinkViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_title_think, null);
            holder = new TitleThinkViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TitleThinkViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new TitleThinkViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        // A null item returns the row unbound, so a recycled view keeps the name it showed before.
        if (item == null) {
            return convertView;
        }

        holder.titleNameText.setText(item.companyName);

        return convertView;
    }

    /**
     * Holds the single name view so it is found only once per inflated row.
     */
    private static class TitleThinkViewHolder {
        TextView titleNameText;

        public TitleThinkViewHolder(View view) {
            titleNameText = (TextView) view.findViewById(R.id.tv_title_name);
        }
    }
}
