/*
 * Adapter for a list of EtcNewConsumeItem rows showing amount, exit time and entry and exit
 * stations, reusing row views through a ViewHolder tag. The exit time shows as "今天" or "昨天" plus a
 * time of day when it falls on the current or previous calendar day. Any other day shows a full
 * slash date-time.
 */
package com.solnorix.etc.module.consume;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.model.entities.EtcNewConsumeItem;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.phantom.plugin.etc.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewConsumeRecordAdapter extends BaseListAdapter<EtcNewConsumeItem> {

    private Context context;

    public NewConsumeRecordAdapter(Context context, List<EtcNewConsumeItem> dataList) {
        super(context, dataList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_consume_record_new, null);
            holder = new NewItemViewHolder();
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_consume_amount);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_consume_time);
            holder.stationView = (TextView) convertView.findViewById(R.id.tv_station_info);
            convertView.setTag(holder);
        } else {
            holder = (NewItemViewHolder) convertView.getTag();
        }

        final EtcNewConsumeItem newConsumeItem = mList.get(position);

        // A null item skips all binding, so a recycled row keeps the previous item's texts.
        if (newConsumeItem != null) {
            String amount = newConsumeItem.amountStr;
            // amountStr takes precedence; the raw amount field is used only when amountStr is null
            // or empty.
            if (TextUtils.isEmpty(amount)) {
                amount = newConsumeItem.amount;
            }
            // A failure while formatting the amount or the time is logged and also skips the time
            // line, but the station line below is still set.
            try {
                String itemAmount = context.getResources().getString(R.string.etc_amount_format, amount);
                holder.amountView.setText(itemAmount);
                holder.timeView.setText(formatTime(newConsumeItem.outTime));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The placeholder tip appears only when both stations are empty; with just one side
            // present the "--" separator still appears.
            if (TextUtils.isEmpty(newConsumeItem.inStation) && TextUtils.isEmpty(newConsumeItem.outStation)) {
                holder.stationView.setText(context.getResources().getString(R.string.etc_no_station_tip));
            } else {
                holder.stationView.setText(newConsumeItem.inStation + "--" + newConsumeItem.outStation);
            }
        }
        return convertView;
    }

    /**
     * time is epoch milliseconds. today and yesterday are moved to 00:00:00 of their day but keep
     * the current millisecond value. Items after today's boundary, future ones included, get "今天",
     * and those strictly between the two boundaries get "昨天". An item exactly at today's boundary
     * matches neither test and falls through to the full date-time.
     */
    private static String formatTime(long time) {
        String resultTime = "";
        Date itemDate = new Date(time);
        Calendar itemDay = Calendar.getInstance();
        itemDay.setTime(itemDate);
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        if (itemDay.after(today)) {
            resultTime = "今天" + DateFormats.timeOnlyFormat.get().format(new Date(time));
        } else if (itemDay.before(today) && itemDay.after(yesterday)) {
            resultTime = "昨天" + DateFormats.timeOnlyFormat.get().format(new Date(time));
        } else {
            resultTime = DateFormats.slashDateTimeFormat.get().format(new Date(time));
        }
        return resultTime;
    }

    static class NewItemViewHolder {
        TextView amountView;                // 金额
        TextView timeView;                  // 时间
        TextView stationView;
    }
}
