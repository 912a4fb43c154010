/*
 * Shows a list of debit entry icons, each with a label and a remotely loaded image, and opens a
 * route when a row is tapped. Rows are inflated once and reused through a holder kept in the view
 * tag. The item list is inherited from the base adapter and replaced as a whole through
 * refillItems.
 */
package com.solnorix.etc.module.home.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.home.bean.DebitIconBean;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.etc.utils.image.core.ImageOptions;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * debit 入口adapter
 */
public class DebitIconAdapter extends BaseListAdapter<DebitIconBean> {

    /**
     * Placeholder shown while an icon loads, built once per adapter and shared by every row.
     */
    private ImageOptions placeholderIcon;

    public DebitIconAdapter(Context context, List<DebitIconBean> datas) {
        super(context, datas);
        if (null == placeholderIcon) {
            placeholderIcon = ImageLoaderHelper.placeholderOptions(
                    R.drawable.ic_debit_home_default);
        }
    }

    /**
     * A null list is ignored and the current rows stay. An empty list clears every row.
     */
    public void refillItems(List<DebitIconBean> store) {
        if (null == mList || null == store) {
            return;
        }
        mList.clear();
        mList.addAll(store);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DebitIconHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_tab_debit_icon, parent, false);
            viewHolder = new DebitIconHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DebitIconHolder) convertView.getTag();
        }

        // A null item returns the row without rebinding its text, icon or click handler.
        final DebitIconBean bean = mList.get(position);
        if (bean == null) {
            return convertView;
        }
        viewHolder.labelView.setText(bean.name);
        // When the icon URL is empty no load is started, so a reused ImageView keeps whatever it
        // already holds.
        if (!TextUtils.isEmpty(bean.icon)) {
            ImageLoaderHelper.displayWithOptions(bean.icon, viewHolder.iconView, placeholderIcon);
        }

        // The listener is set on every bind, so a reused row always tracks and routes with the
        // bean at its current position.
        convertView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                MbTrackHelper.trackTap("creditcard_home", bean.tag);
                EtcRouter2.openUrlInCurrent(bean.router);
            }
        });
        return convertView;
    }


    /**
     * Caches the two child views so that reused rows skip findViewById.
     */
    public static class DebitIconHolder {
        ImageView iconView;
        TextView labelView;

        DebitIconHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.iv_debit_icon);
            labelView = (TextView) view.findViewById(R.id.tv_debit_text);
        }
    }
}
