/*
 * Renders cached card transaction records as list rows. Each HcbFile0018 becomes an amount in
 * yuan, a combined date-time string and a terminal number. The mode passed at construction picks
 * the caption pair shown beside the amount and the time. Rows are recycled through a ViewHolder
 * stored as the view's tag, and two StringBuffer fields are reused by every getView call to build
 * the date-time text.
 */
package com.solnorix.etc.module.consume;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.phantom.plugin.etc.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 消费记录适配器
 */
public class ConsumeRecordAdapter  extends BaseListAdapter<HcbFile0018> {
    private Context context;
    /**
     * Shared by all rows: getView empties and refills both buffers on each call, so they only ever
     * hold the text of the last row built.
     */
    private StringBuffer dateText;
    private StringBuffer timeText;
    private String mode;

    public ConsumeRecordAdapter(Context context, List<HcbFile0018> list,String mode) {
        super(context, list);
        this.context = context;
        this.mode = mode;
        dateText = new StringBuffer();
        timeText = new StringBuffer();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_consume_record,null);
            viewHolder = new ViewHolder();
            viewHolder.amountView = (TextView) view.findViewById(R.id.tv_consume_amount);
            viewHolder.timeView = (TextView) view.findViewById(R.id.tv_consume_time);
            viewHolder.deviceView = (TextView) view.findViewById(R.id.tv_device_number);
            viewHolder.amountTipView = (TextView) view.findViewById(R.id.tv_consume_amount_tip);
            viewHolder.timeTipView = (TextView) view.findViewById(R.id.tv_consume_time_tip);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Only "ConsumeRecord" and "ChargeRecord" set the captions; any other mode leaves whatever
        // caption text the inflated or recycled row already has.
        if (mode.equals("ConsumeRecord")) {
            viewHolder.amountTipView.setText(context.getString(R.string.consume_amount));
            viewHolder.timeTipView.setText(context.getString(R.string.consume_time));
        }else if (mode.equals("ChargeRecord")) {
            viewHolder.amountTipView.setText(context.getString(R.string.charge_amount_tip));
            viewHolder.timeTipView.setText(context.getString(R.string.charge_time));
        }
        String date = "";
        String time = "";
        HcbFile0018 record = mList.get(position);
        DecimalFormat df = new DecimalFormat("#0.00");
        // The amount is in cents; for example 1250 gives 12.5, which formats as "12.50".
        String amount = String.valueOf(df.format(record.amount / 100.0f));
        viewHolder.amountView.setText(context.getResources().getString
                (R.string.text_invoice_amount_yuan,amount));
        date = record.transactionDate;
        time = record.transactionTime;
        // Clearing is needed because the buffers are fields; without it each row would append to
        // the previous row's text.
        if(dateText.length() > 0) {
            dateText.delete(0,dateText.length());
        }
        if(timeText.length() > 0){
            timeText.delete(0,timeText.length());
        }
        dateText.append(date);
        timeText.append(time);
        // Expects yyyyMMdd and HHmmss digit strings. Inserting at the higher index first keeps the
        // lower index pointing at the original position, so eight digits become yyyy-MM-dd. A date
        // shorter than 6 characters or a time shorter than 4 makes insert throw.
        dateText.insert(6,"-");
        dateText.insert(4,"-");
        timeText.insert(4,":");
        timeText.insert(2,":");
        dateText.append("  ").append(timeText);
        viewHolder.timeView.setText(dateText);
        viewHolder.deviceView.setText(record.terminalNumber);
        return view;
    }

    static class ViewHolder {
        TextView amountView;                // 金额
        TextView timeView;                  // 时间
        TextView deviceView;                // 设备编号
        TextView amountTipView;             // 金额提示文字
        TextView timeTipView;               // 时间提示文字
    }


}
