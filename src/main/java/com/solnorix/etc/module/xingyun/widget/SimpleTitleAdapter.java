/*
 * Shows title items as rows with a name and a blue or grey choose icon, and keeps a single choice.
 * Tapping a row clears isSelected on every item and sets it on the tapped one, then refreshes the
 * list. getSelectedItem reads the choice back from the shared item list.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.beans.XingyunTaitouItem;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class SimpleTitleAdapter extends BaseListAdapter<XingyunTaitouItem> {
    public SimpleTitleAdapter(Context context, List<XingyunTaitouItem> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SimpleTitleViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple_link_title, null);
            holder = new SimpleTitleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Only a missing tag gets a fresh holder; any other tag is taken to be this holder
            // type.
            holder = (SimpleTitleViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new SimpleTitleViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        //初始化
        XingyunTaitouItem item = getItem(position);
        if(item == null) return convertView;

        //名称
        holder.nameText.setText(item.name);

        //选中状态
        holder.chooseIcon.setImageResource(item.isSelected ? R.drawable.icon_select_blue : R.drawable.icon_select_gray);

        //点击后选中
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //所有的选中都取消
                for(XingyunTaitouItem i : mList) {
                    i.isSelected = false;
                }
                //选中当前行
                mList.get(position).isSelected = true;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Returns the first selected item in list order, or null when none is selected, e.g. before
     * any tap if no item starts selected.
     */
    public XingyunTaitouItem getSelectedItem() {
        for(XingyunTaitouItem item : mList) {
            if(item.isSelected) return item;
        }

        return null;
    }

    class SimpleTitleViewHolder {
        ImageView  chooseIcon;
        TextView nameText;

        public SimpleTitleViewHolder(View view) {
            chooseIcon = (ImageView) view.findViewById(R.id.iv_choose_item);
            nameText = (TextView) view.findViewById(R.id.tv_title_name);
        }
    }
}
