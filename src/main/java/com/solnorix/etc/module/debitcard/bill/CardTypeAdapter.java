/*
 * Binds bill card-type summaries to list rows, one row per BillCardTypeItem, showing a name, an
 * icon, a card count and two money amounts. getView inflates or recycles a row, caches its child
 * views in a CardTypeViewHolder stored as the view tag, and attaches four click handlers. Each
 * handler logs an analytics event, and three of them also open a bill list or a bill detail
 * screen. The list given to the constructor is the list the adapter reads, and addItems and clear
 * change it in place, so the caller and the adapter share it. No method here notifies the list
 * view, so the caller must do that after any change.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.module.debitcard.bean.BillCardTypeItem;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class CardTypeAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Backing list, held as given; getCount, getItem and getView all index straight into it.
     */
    private final List<BillCardTypeItem> cardTypeItems;

    public CardTypeAdapter(final Context context, final List<BillCardTypeItem> cardTypeItems) {
        this.context = context;
        this.cardTypeItems = cardTypeItems;
    }

    /**
     * Appends in place and does nothing if either list is null. No notifyDataSetChanged call is
     * made here, so rows only refresh once the caller makes one.
     */
    public void addItems(final List<BillCardTypeItem> items) {
        if (cardTypeItems != null && items != null) {
            cardTypeItems.addAll(items);
        }
    }

    public void clear() {
        if (cardTypeItems != null) {
            cardTypeItems.clear();
        }
    }

    @Override
    public int getCount() {
        return cardTypeItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return cardTypeItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the row position, so ids are not stable across addItems or clear.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        final CardTypeViewHolder viewHolder;
        // A null convertView means no recycled row is available. A new row is inflated with
        // attachToRoot false, leaving the list to add it, and its holder is saved as the tag so
        // that later reuse skips findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(context).
                inflate(R.layout.bill_card_type_list_item, parent, false);

            viewHolder = new CardTypeViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (CardTypeViewHolder) view.getTag();
        }
        final BillCardTypeItem cardTypeItem = cardTypeItems.get(position);

        // Listeners are set on every bind, not only at inflation, because a recycled row must act
        // on its current item.
        viewHolder.waitRepayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().trackEvent("etc_data", "etc_bill_page_click_dhk");
                Intent intent = new Intent(context, BillItemListKtActivity.class);
                // This tile sends billStatus "0", while the repay and detail tiles below send "1".
                intent.putExtra("billStatus", "0");
                BillItemListKtActivity.Companion.startActivity(context, intent);
            }
        });
        viewHolder.waitOutBillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().trackEvent("etc_data", "etc_bill_page_click_dcz");
            }
        });
        viewHolder.billRepayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().trackEvent("etc_data", "etc_bill_page_click_yhk");
                Intent intent = new Intent(context, BillItemListKtActivity.class);
                intent.putExtra("billStatus", "1");
                BillItemListKtActivity.Companion.startActivity(context, intent);
            }
        });

        // This handler captures cardTypeItem for this position, so each tap opens the detail
        // screen for that row's card type.
        viewHolder.billDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("etc_data", "etc_bill_page_click_zdmx");
                Intent intent = new Intent(context, BillDetailByDateActivity.class);
                intent.putExtra("billStatus", "1");
                intent.putExtra("cardType", cardTypeItem.cardType);
                // The whole item travels as an extra, which Intent.putExtra only accepts for a
                // Serializable or Parcelable type.
                intent.putExtra("cardTypeInfo", cardTypeItem);
                context.startActivity(intent);
            }
        });

        if (cardTypeItem != null) {
            viewHolder.cardTypeName.setText(cardTypeItem.cardName);


            // Only these three card type strings set a left icon. Any other value sets none in
            // this branch.
            if ("zj-credit".equals(cardTypeItem.cardType)) {
                setLeftDrawable(viewHolder.cardTypeName, R.drawable.card_type_zhetong);
            } else  if ("cq-credit".equals(cardTypeItem.cardType)) {
                setLeftDrawable(viewHolder.cardTypeName, R.drawable.card_type_tongyu);
            } else  if ("qt-credit".equals(cardTypeItem.cardType)) {
                setLeftDrawable(viewHolder.cardTypeName, R.drawable.card_type_qiantong);
            }

            viewHolder.cardNum.setText(context.getResources().getString(R.string.card_num,
                    cardTypeItem.cardCount));
            viewHolder.repayAmount.setText(context.getString(R.string.money,
                    EtcHelper.divideFormat2(cardTypeItem.refund, 1L)));
            viewHolder.waitOutBillText.setText(context.getString(R.string.money,
                    EtcHelper.divideFormat2(cardTypeItem.waitChargeOff, 1L)));
        }
        return view;
    }

    private  void setLeftDrawable(TextView tv, int drawableId) {
        try {
            Drawable drawable = context.getResources().getDrawable(drawableId);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its minimum size first. Without this step the icon would keep zero bounds and not
            // show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(drawable, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's child views, which are looked up once at inflation. The class is static, so
     * it holds no reference to the adapter.
     */
    static class CardTypeViewHolder {

        View itemView;
        TextView cardTypeName;
        TextView cardNum;
        TextView repayAmount;
        LinearLayout waitRepayLayout;
        TextView waitOutBillText;
        LinearLayout waitOutBillLayout;
        LinearLayout billRepayLayout;
        LinearLayout billDetailLayout;

        CardTypeViewHolder(final View itemView) {
            this.itemView = itemView;
            cardTypeName =
                    (TextView) itemView.findViewById(R.id.tv_card_type_name);
            cardNum = (TextView) itemView.findViewById(R.id.tv_card_num);
            repayAmount = (TextView) itemView.findViewById(R.id.tv_repay_amount);
            waitRepayLayout = (LinearLayout) itemView.findViewById(R.id.ll_wait_repay);
            waitOutBillText = (TextView) itemView.findViewById(R.id.tv_wait_out_bill);
            waitOutBillLayout = (LinearLayout) itemView.findViewById(R.id.ll_wait_out_bill);
            billRepayLayout = (LinearLayout) itemView.findViewById(R.id.ll_bill_repay);
            billDetailLayout = (LinearLayout) itemView.findViewById(R.id.ll_bill_detail);
        }
    }

}
