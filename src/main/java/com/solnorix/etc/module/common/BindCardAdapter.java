/*
 * Renders each bound card as a list row and opens that card's detail screen on tap. Rows are
 * recycled through a view holder kept in the view tag. The first position is treated as the
 * default card. Cards that cannot be recharged get a gray background and a replacement type label.
 */
package com.solnorix.etc.module.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.widget.EtcChannelEnum;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class BindCardAdapter extends BaseListAdapter<BindCardInfo> {

    public BindCardAdapter(Context context, List<BindCardInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardItemViewHolder holder;
        // Inflate and look up children only for a fresh row. Recycled rows reuse the holder from
        // their tag, so every field below is set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.etc_bind_card_item, parent, false);
            holder = new CardItemViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_etc_icon);
            holder.plateNoView = (TextView) convertView.findViewById(R.id.tv_plate_no);
            holder.chooseTagView = (TextView) convertView.findViewById(R.id.tv_choose);
            holder.cardTypeView = (TextView) convertView.findViewById(R.id.tv_card_type_name);
            holder.cardNoView = (TextView) convertView.findViewById(R.id.tv_etc_no);
            convertView.setTag(holder);
        } else {
            holder = (CardItemViewHolder) convertView.getTag();
        }

        //赋值
        final BindCardInfo card = mList.get(position);
        // A null entry skips all binding and returns the row as it was inflated or recycled.
        if (card == null) {
            return convertView;
        }
        holder.iconView.setImageResource(EtcChannelEnum.getListIconByCardNo(card.cardNo));
        holder.plateNoView.setText(card.plateNumber);
        holder.cardTypeView.setText(CommonUtils.getCardTip(card.cardNo, mContext));
        holder.cardNoView.setText(CommonUtils.formatWithSpaces(CommonUtils.maskFirstAndLast4(card.cardNo)));

        //是否展示默认标签
        final boolean isDefault = position == 0;
        holder.chooseTagView.setVisibility(isDefault ? View.VISIBLE : View.GONE);

        //是否支持充值，颜色
        if (card.supportDeposit) {
            convertView.setBackgroundResource(R.drawable.shape_gradient_blue_coners6);
        } else {
            // 设置类型为不可充值
            holder.cardTypeView.setText(R.string.label_etc_can_not_recharge);
            convertView.setBackgroundResource(R.drawable.shape_gradient_gray_coners6);
        }

        //点卡片去详情
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EtcBindCardDetailActivity.start(mContext, card, isDefault);
            }
        });
        return convertView;
    }

    private static class CardItemViewHolder {
        ImageView iconView;
        TextView plateNoView;
        TextView chooseTagView;
        TextView cardTypeView;
        TextView cardNoView;
    }
}
