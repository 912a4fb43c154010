/*
 * Backs a list of bill summaries grouped by card type. Each row shows the type name (with an icon
 * for three known type codes), a card count and two money amounts. Its four tappable sections each
 * log an analytics event, and three of them open a bill screen. The adapter keeps the caller's
 * list object itself, so addItems and clear change that list. Neither calls notifyDataSetChanged,
 * so the caller must do so for the view to refresh.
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

import com.solnorix.analytics.AnalyticsTracker;
import com.solnorix.etc.module.debitcard.bean.BillCardTypeItem;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class BillCardTypeAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Assigned directly from the constructor argument. getCount, getItem and getView assume it is
     * non-null, while addItems and clear skip their work when it is null.
     */
    private final List<BillCardTypeItem> mCardTypes;

    public BillCardTypeAdapter(Context context, List<BillCardTypeItem> items) {
        mContext = context;
        mCardTypes = items;
    }

    public void addItems(List<BillCardTypeItem> items) {
        if (mCardTypes != null && items != null) {
            mCardTypes.addAll(items);
        }
    }

    public void clear() {
        if (mCardTypes != null) {
            mCardTypes.clear();
        }
    }

    @Override
    public int getCount() {
        return mCardTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added or the list is
        // cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates and looks up child views only when no recycled row is supplied. Otherwise it
        // reuses the holder stored as the row's tag, avoiding repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bill_card_type_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Read before the listeners are attached so each click handler captures this row's item.
        // Listeners are replaced on every bind, so a recycled row never keeps a previous row's
        // handler.
        final BillCardTypeItem info = mCardTypes.get(position);

        //点击进入待还款详情
        viewHolder.waitRepayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent("etc_data", "etc_bill_page_click_dhk");

                Intent intent = new Intent(mContext, BillItemListKtActivity.class);
                // The same list screen is opened from the repaid section with billStatus "1". This
                // extra is the only difference between the two launches.
                intent.putExtra("billStatus", "0");
                BillItemListKtActivity.Companion.startActivity(mContext, intent);
            }
        });

        //出账中不跳转
        viewHolder.waitOutBillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent("etc_data", "etc_bill_page_click_dcz");
            }
        });

        //点击进入已还账单页面
        viewHolder.billRepayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent("etc_data", "etc_bill_page_click_yhk");

                Intent intent = new Intent(mContext, BillItemListKtActivity.class);
                intent.putExtra("billStatus", "1");
                BillItemListKtActivity.Companion.startActivity(mContext, intent);
            }
        });


        // 点击进入账单明细
        viewHolder.billDetailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent("etc_data", "etc_bill_page_click_zdmx");

                Intent intent = new Intent(mContext, BillDetailByDateActivity.class);
                // Putting the whole item in as an extra relies on BillCardTypeItem being
                // Serializable or Parcelable, since only those putExtra overloads accept an
                // object.
                intent.putExtra("billStatus", "1");
                intent.putExtra("cardType", info.cardType);
                intent.putExtra("cardTypeInfo", info);
                mContext.startActivity(intent);
            }
        });

        if (info != null) {
            viewHolder.cardTypeNameView.setText(info.cardName);
            // Only these three type codes set an icon. Any other code skips setCardTypeIcon and
            // leaves whatever drawable the text view already holds.
            if ("zj-credit".equals(info.cardType)) {
                setCardTypeIcon(viewHolder.cardTypeNameView, R.drawable.card_type_zhetong);
            } else if ("cq-credit".equals(info.cardType)) {
                setCardTypeIcon(viewHolder.cardTypeNameView, R.drawable.card_type_tongyu);
            } else if ("qt-credit".equals(info.cardType)) {
                setCardTypeIcon(viewHolder.cardTypeNameView, R.drawable.card_type_qiantong);
            }

            viewHolder.cardNumView.setText(mContext.getResources().getString(R.string.card_num, info.cardCount));
            // Both amounts pass through EtcHelper.divideFormat2 with a divisor of 1L before
            // filling the shared money format string.
            viewHolder.repayAmountView.setText(mContext.getString(R.string.money, EtcHelper.divideFormat2(info.refund, 1L)));
            viewHolder.waitOutBillView.setText(mContext.getString(R.string.money, EtcHelper.divideFormat2(info.waitChargeOff, 1L)));
        }

        return convertView;
    }

    /**
     * Caches the row's child views once at inflation, so later binds of a recycled row only set
     * text and listeners.
     */
    static class ViewHolder {
        View rootView;
        TextView cardTypeNameView;//账户类型名字
        TextView cardNumView;
        TextView repayAmountView;
        LinearLayout waitRepayLayout;
        TextView waitOutBillView;
        LinearLayout waitOutBillLayout;
        LinearLayout billRepayLayout;
        LinearLayout billDetailLayout;

        ViewHolder(View rootView) {
            this.rootView = rootView;
            this.cardTypeNameView = (TextView) rootView.findViewById(R.id.tv_card_type_name);
            this.cardNumView = (TextView) rootView.findViewById(R.id.tv_card_num);
            this.repayAmountView = (TextView) rootView.findViewById(R.id.tv_repay_amount);
            this.waitRepayLayout = (LinearLayout) rootView.findViewById(R.id.ll_wait_repay);
            this.waitOutBillView = (TextView) rootView.findViewById(R.id.tv_wait_out_bill);
            this.waitOutBillLayout = (LinearLayout) rootView.findViewById(R.id.ll_wait_out_bill);
            this.billRepayLayout = (LinearLayout) rootView.findViewById(R.id.ll_bill_repay);
            this.billDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_bill_detail);

        }
    }

    private void setCardTypeIcon(TextView cardTypeNameView, int resId) {
        try {
            Drawable drawable = mContext.getResources().getDrawable(resId);
            // setCompoundDrawables draws using the drawable's own bounds. Without this call the
            // bounds stay empty and the icon would not appear. The minimum width and height are
            // used as the size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            cardTypeNameView.setCompoundDrawables(drawable, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
