/*
 * Binds each coupon entry to a row showing its title, content and tip, reusing recycled rows
 * through a holder kept in the view's tag so each row's three views are looked up only once.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.widget.EtcBusinessGuideBean;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * 优惠券弹窗列表适配器
 *
 */
public class CouponAdapter extends BaseListAdapter<EtcBusinessGuideBean.CouponListBean> {

    public CouponAdapter(Context context, List<EtcBusinessGuideBean.CouponListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        if (convertView == null) {
            // Inflating against parent without attaching lets the row keep the layout params
            // declared on its XML root, while the list view itself adds the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_coupon, parent, false);
            holder = new CouponViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
            // A recycled row may carry no holder in its tag, so one is built and stored before
            // binding.
            if (holder == null) {
                holder = new CouponViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        EtcBusinessGuideBean.CouponListBean item = getItem(position);
        // A null item leaves the row unbound, so a recycled row still shows the texts it had
        // before.
        if (item == null) {
            return convertView;
        }
        holder.titleView.setText(item.title);
        holder.contentView.setText(item.content);
        holder.descView.setText(item.tip);
        return convertView;
    }

    private static class CouponViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView descView;

        public CouponViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_coupon_title);
            contentView = (TextView) view.findViewById(R.id.tv_coupon_content);
            descView = (TextView) view.findViewById(R.id.tv_coupon_desc);
        }
    }
}
