/*
 * Fills the order-center grid from a list of menu items, each giving its icon and title as
 * resource IDs and handling its own tap. The adapter does not decide where a tap goes; it only
 * hands the click to the item, together with the Activity it was built with.
 */
package com.solnorix.etc.module.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * 我的ETC页订单中心宫格
 */
public class OrderCenterAdapter extends BaseListAdapter<HomeMenuItem> {

    public OrderCenterAdapter(Context context, List<HomeMenuItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_tab_debit_icon, parent, false);
        }
        final HomeMenuItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_debit_icon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.tv_debit_text)).setText(item.getTitleRes());
        // Replaced on each bind, so a recycled cell calls the item now at its position.
        convertView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // Items need an Activity; when the adapter was built with any other Context, a tap
                // does nothing.
                if (mContext instanceof Activity) {
                    item.onItemClick((Activity) mContext);
                }
            }
        });
        return convertView;
    }
}
