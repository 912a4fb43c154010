/*
 * Shows the cards that can be picked for cancellation, one row per CancelCardInfo in the list
 * given to the constructor, each row built from cancel_select_card_item. A CardViewHolder is
 * stored as the row's tag. getView fills each row through the private helpers cardTitle,
 * cardNoText and displayName. The OBU line and the bill-day tip appear only when the item reports
 * them. The list is kept as passed, so later changes to it show once the adapter is refreshed.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.widget.EtcChannelEnum;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
import java.util.List;

public class CancelCardAdapter extends BaseAdapter {

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private final Context context;
    private final List<CancelCardInfo> cardList;

    /**
     * The list is stored as given, not copied; getCount calls size() on it, so it must not be
     * null.
     */
    public CancelCardAdapter(Context context, List<CancelCardInfo> cardList) {
        this.context = context;
        this.cardList = cardList;
    }

    @Deprecated
    public boolean hasLoanDeptCard() {
        if (cardList != null) {
            for (int i = 0; i < cardList.size(); i++) {
                if (StringUtils.isNotBlank(cardList.get(i).loanDeptStr)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;
        // A new row is inflated and its holder kept as the tag, so a recycled row reuses the
        // holder and skips the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cancel_select_card_item, parent, false);
            holder = new CardViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }
        // Positions past the end of the list leave the row unbound.
        if (position < cardList.size()) {
            CancelCardInfo info = cardList.get(position);
            // A null entry returns the row without binding any of its fields.
            if (info == null) {
                return convertView;
            }
            holder.cardTypeView.setText(cardTitle(info));
            // The icon is looked up from the first four characters of the card number.
            holder.channelIcon.setImageResource(EtcChannelEnum.getListIconByNetNo(info.cardNo.substring(0, 4)));
            holder.cardNameView.setText(displayName(info.cardName));
            holder.cardNoView.setText(cardNoText(info));
            // Visibility is set on every bind, not only when showing, because a recycled row may
            // still show the OBU line of a card bound earlier; the tips line below works the same
            // way.
            holder.obuNoView.setVisibility(info.isObu() ? View.VISIBLE : View.GONE);
            if (info.isObu()) {
                holder.obuNoView.setText(context.getString(R.string.label_obu_no, CommonUtils.maskIdCard(info.deviceId)));
            }
            holder.tipsLayout.setVisibility(info.isBillDesc() ? View.VISIBLE : View.GONE);
            if (info.isBillDesc()) {
                holder.tipsView.setText(info.billDayDesc);
            }
        }

        return convertView;
    }

    /**
     * Type twenty-three cards use billDayString when it is non-empty, or else a fixed label. Type
     * twenty-two cards get one of two fixed labels, chosen by
     * CancelCardHelper.isModeOne(info.type). Any other card type gets a fixed unknown label.
     */
    private String cardTitle(CancelCardInfo info) {
        if (ServiceModeChecker.isTypeTwentyThree(info.cardType)) {
            return StringUtils.isNotEmpty(info.billDayString) ? info.billDayString : "记账卡";
        } else if (ServiceModeChecker.isTypeTwentyTwo(info.cardType)) {
            return CancelCardHelper.isModeOne(info.type) ? "个人卡" : "企业卡";
        } else {
            return "未知";
        }

    }


    /**
     * The card number is always masked; for OBU cards the masked number is also placed into the
     * etc_card_no string.
     */
    private String cardNoText(CancelCardInfo info) {
        String cardNo = CommonUtils.maskIdCard(info.cardNo);
        return info.isObu() ? context.getString(R.string.etc_card_no, cardNo) : cardNo;
    }

    /**
     * A null or empty name falls back to the unknown_card_tip string.
     */
    private String displayName(String cardName) {
        return TextUtils.isEmpty(cardName) ? context.getString(R.string.unknown_card_tip) : cardName;
    }

    /**
     * Caches the child views of one inflated row, found once when the row is created.
     */
    static class CardViewHolder {

        View rootView;

        ImageView channelIcon;
        TextView cardNameView;
        TextView cardTypeView;
        TextView cardNoView;
        LinearLayout infoLayout;
        TextView obuNoView;
        LinearLayout tipsLayout;
        TextView tipsView;

        CardViewHolder(View convertView) {
            rootView = convertView;

            channelIcon = rootView.findViewById(R.id.image_channel_icon);
            cardNameView = rootView.findViewById(R.id.tv_card_name);
            cardTypeView = rootView.findViewById(R.id.tv_card_type);
            cardNoView = rootView.findViewById(R.id.tv_card_no);
            infoLayout = rootView.findViewById(R.id.ll_info);
            obuNoView = rootView.findViewById(R.id.tv_obu_no);
            tipsLayout = rootView.findViewById(R.id.ll_card_tips);
            tipsView = rootView.findViewById(R.id.tv_card_tips);
        }

    }
}
