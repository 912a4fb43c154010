/*
 * Binds each card to a row with a channel icon, plate number, card name with masked number, and
 * either its invoice title or a prompt to link one. The icon is chosen from the first four
 * characters of the card number. When titleName is empty, the row shows a tip and a link that
 * opens the card through XingyunCardNavigator.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.XingyunCardNavigator;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.widget.EtcChannelEnum;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class InvoiceCardAdapter extends BaseListAdapter<InvoiceMainCardItem> {

    public InvoiceCardAdapter(Context context, List<InvoiceMainCardItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InvoiceMainCardItem item = getItem(position);
        CardViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_card_manager, null);
            holder = new CardViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new CardViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        if (item == null) {
            return convertView;
        }
        // 显示图标
        if (!TextUtils.isEmpty(item.cardNo) && item.cardNo.length() >= 4) {
            holder.etcIconView.setImageResource(EtcChannelEnum.getListIconByNetNo(item.cardNo.substring(0, 4)));
        }
        // 显示车牌号
        holder.plateNumberView.setText(item.plateNumber);
        // 显示卡名和卡号
        holder.cardNumberView.setText(item.cardName + " " + CommonUtils.maskIdCard(item.cardNo));

        // Both branches set the visibility of all three views, so a recycled row switches fully
        // between showing the title and showing the link prompt.
        if (TextUtils.isEmpty(item.titleName)) {
            holder.invoiceTipView.setVisibility(View.VISIBLE);
            holder.linkTitleView.setVisibility(View.VISIBLE);
            holder.invoiceTitleView.setVisibility(View.GONE);
            // A new listener is bound on each pass so it captures this row's item; the cast
            // requires the adapter to be built with an Activity context, or a click throws
            // ClassCastException.
            holder.linkTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XingyunCardNavigator.openCard((Activity) mContext, item);
                }
            });
        } else {
            holder.invoiceTipView.setVisibility(View.GONE);
            holder.linkTitleView.setVisibility(View.GONE);
            holder.invoiceTitleView.setVisibility(View.VISIBLE);
            // The title is inserted into the format_title_name string resource as its argument.
            holder.invoiceTitleView.setText(mContext.getString(R.string.format_title_name, item.titleName));
        }
        return convertView;
    }

    /**
     * Holder looked up once per inflated row and kept in the view's tag.
     */
    public class CardViewHolder {
        TextView plateNumberView;
        TextView cardNumberView;
        TextView invoiceTitleView;
        ImageView etcIconView;
        TextView linkTitleView;
        TextView invoiceTipView;

        public CardViewHolder(View convertView) {
            plateNumberView = (TextView) convertView.findViewById(R.id.tv_plate_no);
            cardNumberView = (TextView) convertView.findViewById(R.id.tv_card_number);
            invoiceTitleView = (TextView) convertView.findViewById(R.id.tv_invoice_title);
            etcIconView = (ImageView) convertView.findViewById(R.id.iv_etc_icon);
            linkTitleView = (TextView) convertView.findViewById(R.id.tv_link_title);
            invoiceTipView = (TextView) convertView.findViewById(R.id.tv_invoice_tip);
        }
    }
}
