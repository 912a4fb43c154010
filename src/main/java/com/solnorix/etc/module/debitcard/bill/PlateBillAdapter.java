/*
 * Lists per-vehicle bill entries, JzCreditCardCarItem, with plate number, owner and amount, and
 * opens a consume-record screen when a row is tapped. The value of showPeriod, set through
 * setPeriod, decides which screen opens. Only the period screen also receives startTime and
 * endTime, and both screens receive the card type from setCardType. The click handler reads these
 * fields at tap time, not at bind time, so a later setCardType or setPeriod call affects rows
 * already on screen. addItems and clear edit the constructor's list in place, and the caller must
 * notify the list view afterwards.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.debitcard.bean.JzCreditCardCarItem;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class PlateBillAdapter extends BaseAdapter {

    /**
     * False by default, so until setPeriod is called a tap opens BillConsumeRecordActivity without
     * period extras.
     */
    private boolean showPeriod = false;
    private String startTime;
    private String endTime;
    private final Context context;
    private final List<JzCreditCardCarItem> plateBillItems;
    /**
     * Null until setCardType is called, and a null value is still put as the cardType extra.
     */
    private String cardType;

    public PlateBillAdapter(final Context context, final List<JzCreditCardCarItem> plateBillItems) {
        this.context = context;
        this.plateBillItems = plateBillItems;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void addItems(final List<JzCreditCardCarItem> items) {
        if (plateBillItems != null && items != null) {
            plateBillItems.addAll(items);
        }
    }

    public void clear() {
        if (plateBillItems != null) {
            plateBillItems.clear();
        }
    }

    /*package*/
    void setPeriod(final String startTime, final String endTime, final boolean showPeriod) {
        // The times are stored even when showPeriod is false, but only the period branch of the
        // click handler sends them.
        this.startTime = startTime;
        this.endTime = endTime;
        this.showPeriod = showPeriod;
    }

    public int getItemCount() {
        // Count that is safe on a null list: it returns 0 when plateBillItems is null.
        return plateBillItems != null ? plateBillItems.size() : 0;
    }

    @Override
    public int getCount() {
        return plateBillItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return plateBillItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        final PlateBillViewHolder viewHolder;
        // A new row is inflated only without a recycled view, and its holder is kept as the tag
        // for reuse.
        if (convertView == null) {
            view = LayoutInflater.from(context).
                    inflate(R.layout.jz_bill_detail_item, parent, false);

            viewHolder = new PlateBillViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (PlateBillViewHolder) view.getTag();
        }
        // Captured by the click handler so that each tap sends this row's item. The handler is
        // reset on every bind because rows are recycled.
        final JzCreditCardCarItem plateBillItem = plateBillItems.get(position);
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPeriod) {
                    Intent intent = new Intent(context, BillConsumeRecordPeriodActivity.class);
                    // The whole item goes as a Serializable or Parcelable extra, and its
                    // billStatus is also sent as a separate extra.
                    intent.putExtra("plateBillInfo", plateBillItem);
                    intent.putExtra("cardType", cardType);
                    intent.putExtra("billStatus", plateBillItem.billStatus);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, BillConsumeRecordActivity.class);
                    intent.putExtra("plateBillInfo", plateBillItem);
                    intent.putExtra("cardType", cardType);
                    intent.putExtra("billStatus", plateBillItem.billStatus);
                    context.startActivity(intent);
                }
            }
        });

        if (plateBillItem != null) {
            String plateNo = plateBillItem.carNumber;
            // A missing plate or owner is replaced by wait_data before it goes into the format
            // string, so the formatted line still appears.
            if (TextUtils.isEmpty(plateNo)) {
                plateNo = context.getString(R.string.wait_data);
            }
            viewHolder.plateNoText.setText(context.getResources().getString(R.string.plate_no_format,
                    plateNo));

            String owner = plateBillItem.userName;
            if (TextUtils.isEmpty(owner)) {
                owner = context.getString(R.string.wait_data);
            }
            viewHolder.ownerText.setText(context.getResources().getString(R.string.card_owner_format,
                    owner));

            // amount is placed into the money format as it is, with no conversion here.
            viewHolder.amountText.setText(context.getResources().getString(R.string.money, plateBillItem.amount));
        }
        return view;
    }

    /**
     * Inner holder that caches the row's four views, which are looked up once when the row is
     * inflated.
     */
    class PlateBillViewHolder {

        View itemView;
        TextView plateNoText;
        TextView ownerText;
        TextView amountText;
        LinearLayout contentLayout;

        PlateBillViewHolder(final View itemView) {
            this.itemView = itemView;
            plateNoText =
                    (TextView) itemView.findViewById(R.id.tv_plate_no);
            ownerText = (TextView) itemView.findViewById(R.id.tv_owner);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
        }
    }


}
