/*
 * Lists invoice titles with name, type description, an optional tax number, a choose icon and an
 * edit icon. The two icons share one click listener each across all rows. The row position stored
 * as each icon's tag tells those listeners which item was tapped. The choose listener keeps at
 * most one item selected and refreshes the list. The edit listener hands the item to the hosting
 * XingyunChooseTitleActivity for editing. getSelectedItem reads the current choice back from the
 * shared list.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.XingyunChooseTitleActivity;
import com.solnorix.etc.module.xingyun.beans.XingyunTaitouItem;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class TaitouTitleAdapter extends BaseListAdapter<XingyunTaitouItem> {
    public TaitouTitleAdapter(Context context, List<XingyunTaitouItem> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final XingyunTaitouItem item = getItem(position);
        TaitouTitleViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_title_list_for_card, null);
            holder = new TaitouTitleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaitouTitleViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new TaitouTitleViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        // A null item leaves the recycled row with its previous content.
        if (item == null) return convertView;

        //标题显示
        holder.titleText.setText(item.name);
        holder.typeText.setText(item.getTypeDesc(mContext));
        // An empty or null tax number hides the line; otherwise it is shown inside the
        // text_tax_no_prefix format.
        if(TextUtils.isEmpty(item.taxNum)) {
            holder.taxNumberText.setVisibility(View.GONE);
        } else {
            holder.taxNumberText.setVisibility(View.VISIBLE);
            holder.taxNumberText.setText(String.format(mContext.getString(R.string.text_tax_no_prefix), item.taxNum));
        }

        //选择状态
        holder.chooseIcon.setSelected(item.isSelected);
        // The icons' tags are rewritten on every bind, so a recycled row's icons point at the
        // position it currently shows.
        holder.chooseIcon.setOnClickListener(selectClickListener);
        holder.editIcon.setOnClickListener(editClickListener);
        holder.chooseIcon.setTag(position);
        holder.editIcon.setTag(position);
        return convertView;
    }

    /**
     * Reads the position back from the tag through its string form and ignores positions outside
     * 0..count-1. It opens editing only when the adapter's context is the
     * XingyunChooseTitleActivity.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = Integer.parseInt(String.valueOf(v.getTag()));
            if(tag > -1 && tag < getCount()) {
                XingyunTaitouItem item = getItem(tag);
                if(mContext instanceof XingyunChooseTitleActivity) {
                    ((XingyunChooseTitleActivity)mContext).openEditTitle(item);
                }
            }
        }
    };

    /**
     * Toggles the tapped item and clears all others, so at most one item is selected, and tapping
     * the selected item leaves none. A tag outside 0..count-1 matches no index and clears every
     * item.
     */
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = Integer.parseInt(String.valueOf(v.getTag()));
            for(int i = 0; i < getCount(); i++) {
                if(i == tag) {
                    mList.get(i).isSelected = !mList.get(i).isSelected;
                } else {
                    mList.get(i).isSelected = false;
                }
            }

            //刷新表格
            notifyDataSetChanged();
        }
    };

    /**
     * Returns the first selected item, or null when nothing is selected, which can happen after
     * the chosen icon is tapped again.
     */
    public XingyunTaitouItem getSelectedItem() {
        for(XingyunTaitouItem item : mList) {
            if(item.isSelected) return item;
        }

        return null;
    }

    /**
     * Holds the row's views so they are looked up once per inflated row.
     */
    class TaitouTitleViewHolder {
        ImageView chooseIcon;
        TextView titleText;
        TextView typeText;
        TextView taxNumberText;
        ImageView editIcon;

        public TaitouTitleViewHolder(View view) {
            chooseIcon = (ImageView) view.findViewById(R.id.iv_choose_item);
            titleText = (TextView) view.findViewById(R.id.tv_title_for_choose);
            typeText = (TextView) view.findViewById(R.id.tv_company_or_personal);
            taxNumberText = (TextView) view.findViewById(R.id.tv_tax_number);
            editIcon = (ImageView) view.findViewById(R.id.iv_edit_title);
        }
    }
}
