/*
 * Adapts a list of EtcTrafficRecordBean for a list view: each row shows the record's exit time,
 * entry and exit stations, and amount. getView reuses a recycled row when one is given, inflates a
 * new one otherwise, and then binds the item at that position into it.
 */
package com.solnorix.etc.module.traffic_record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.phantom.plugin.etc.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class TrafficRecordAdapter extends BaseListAdapter<EtcTrafficRecordBean> {

    public TrafficRecordAdapter(Context context, List<EtcTrafficRecordBean> items) {
        super(context, items);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a null convertView causes inflation; a recycled row is rebound as is. With a null
        // root, the layout's own root layout parameters are not applied.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_etc_traffic_record, null);
        }
        bindItemView(mList.get(position), view);
        return view;
    }

    private void bindItemView(EtcTrafficRecordBean record, View itemView) {

        // The four text views are looked up on every bind; no view holder is kept on the row.
        TextView consumeTimeView = (TextView) itemView.findViewById(R.id.consume_time_txt);
        TextView inStationView = (TextView) itemView.findViewById(R.id.inbound_txt);
        TextView outStationView = (TextView) itemView.findViewById(R.id.tv_outbound_txt);
        TextView amountView = (TextView) itemView.findViewById(R.id.consume_amount_txt);

        // The exit time is formatted to minutes with a new SimpleDateFormat created for each row.
        String dateStr = EtcHelper.formatDate(record.getOutTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        consumeTimeView.setText(dateStr);

        inStationView.setText(record.getInStation());
        outStationView.setText(record.getOutStation());

        // The amount is inserted into the invoice-amount resource string as text without any
        // conversion; any unit comes from that string.
        amountView.setText(String.format(mContext.getResources().getString(R.string.text_invoice_amount_yuan),
            String.valueOf(record.getConsumeMoney())));
    }
}
