/*
 * Fills list rows from JzCreditCardBillDetailItem records, and each row shows a time, an amount,
 * and entry and exit station names. getView inflates or recycles a row through a
 * ConsumeRecordViewHolder kept in the view tag. It then formats the item's fields, putting the
 * wait_data string wherever a value is missing or cannot be parsed. addItems and clear change the
 * constructor's list in place, so the caller shares that list and must notify the list view
 * afterwards.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.debitcard.bean.JzCreditCardBillDetailItem;
import com.solnorix.etc.module.debitcard.utiltool.DateFormats;
import com.solnorix.phantom.plugin.etc.R;

import java.util.Date;
import java.util.List;

class ConsumeRecordAdapter extends BaseAdapter {

    private final Context context;
    private final List<JzCreditCardBillDetailItem> consumeItems;

    public ConsumeRecordAdapter(final Context context, final List<JzCreditCardBillDetailItem> consumeItems) {
        this.context = context;
        this.consumeItems = consumeItems;
    }

    /**
     * Appends in place and does nothing when either list is null. The caller must refresh the list
     * view afterwards.
     */
    public void addItems(final List<JzCreditCardBillDetailItem> items) {
        if (consumeItems != null && items != null) {
            consumeItems.addAll(items);
        }
    }

    public void clear() {
        if (consumeItems != null) {
            consumeItems.clear();
        }
    }

    /**
     * Count that is safe on a null list: it returns 0 when consumeItems is null.
     */
    public int getItemCount() {
        return consumeItems != null ? consumeItems.size() : 0;
    }

    @Override
    public int getCount() {
        return consumeItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return consumeItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position, so it does not follow an item across addItems or clear.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        final ConsumeRecordViewHolder viewHolder;
        // Inflates a row only when no recycled view is offered, and stores the holder as the tag
        // so that reused rows skip the view lookups.
        if (convertView == null) {
            view = LayoutInflater.from(context).
                    inflate(R.layout.jz_bill_consume_record_item, parent, false);

            viewHolder = new ConsumeRecordViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ConsumeRecordViewHolder) view.getTag();
        }
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        JzCreditCardBillDetailItem consumeDetailInfo = consumeItems.get(position);
        if (consumeDetailInfo != null) {
            // wait_data is the default, and it stays in place when the parse below fails.
            String consumeTime = context.getString(R.string.wait_data);
            try {
                // showDate is parsed as epoch milliseconds. Long.parseLong throws
                // NumberFormatException on null or non-numeric text such as "abc", and the catch
                // then leaves the wait_data fallback in place.
                consumeTime = DateFormats.dotDateTimeFormat.format(new Date(Long.parseLong(consumeDetailInfo.showDate)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.consumeTimeText.setText(consumeTime);

            // documentAmount is inserted into the money format resource as it is, with no
            // conversion here.
            String amount = context.getResources().getString(R.string.money, consumeDetailInfo.documentAmount);
            viewHolder.amountText.setText(amount);

            // TextUtils.isEmpty counts both null and "" as missing, so either one shows wait_data.
            // The exit station below follows the same rule.
            if (TextUtils.isEmpty(consumeDetailInfo.enterStation)) {
                viewHolder.inStationText.setText(context.getString(R.string.wait_data));
            } else {
                viewHolder.inStationText.setText(consumeDetailInfo.enterStation);
            }
            if (TextUtils.isEmpty(consumeDetailInfo.exitStation)) {
                viewHolder.outStationText.setText(context.getString(R.string.wait_data));
            } else {
                viewHolder.outStationText.setText(consumeDetailInfo.exitStation);
            }
        }
        return view;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the adapter. It caches the
     * row's views, which are found once at inflation.
     */
    class ConsumeRecordViewHolder {

        View itemView;
        TextView consumeTimeText;
        TextView amountText;
        TextView inStationText;
        TextView outStationText;
        LinearLayout contentLayout;

        ConsumeRecordViewHolder(final View itemView) {
            this.itemView = itemView;
            consumeTimeText = (TextView) itemView.findViewById(R.id.tv_consume_time);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            inStationText = (TextView) itemView.findViewById(R.id.tv_in_station);
            outStationText = (TextView) itemView.findViewById(R.id.tv_out_station);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
        }
    }
}
