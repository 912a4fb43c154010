/*
 * Lists plate numbers, with the chosen one in dark text and the rest in grey. setSelectedItem
 * stores the choice and rebinds the rows. When nothing is chosen, the no-limit entry is the one
 * shown dark.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class PlateListAdapter extends BaseListAdapter<InvoiceMainCardItem> {

    private InvoiceMainCardItem selectedItem;

    public PlateListAdapter(Context context, List<InvoiceMainCardItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvoiceMainCardItem item = getItem(position);
        PlateViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_plate_list, null);
            viewHolder  = new PlateViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlateViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder  = new PlateViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        }

        if (item == null) {
            return convertView;
        }

        // Plates are matched by plateNumber text, not by object identity. With no selection, only
        // the no-limit row is dark. A selection with an empty plateNumber leaves every row grey.
        // E.g. selecting an item whose plateNumber equals row 2's darkens row 2 and any other row
        // with the same number.
        if (selectedItem == null && mContext.getString(R.string.label_filter_no_limit).equals(item.plateNumber)) {
            viewHolder.plateText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        } else {
            if (selectedItem == null || TextUtils.isEmpty(selectedItem.plateNumber) || !selectedItem.plateNumber.equals(item.plateNumber)) {
                viewHolder.plateText.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            } else {
                viewHolder.plateText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }
        }


        viewHolder.plateText.setText(item.plateNumber);

        return convertView;
    }

    /**
     * Passing null returns to the no-limit highlight; notifyDataSetChanged rebinds the visible
     * rows so the colours change at once.
     */
    public void setSelectedItem(InvoiceMainCardItem selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    /**
     * Holds the plate TextView, looked up once for each inflated row.
     */
    private class PlateViewHolder {
        TextView plateText;

        public PlateViewHolder(View itemView) {
            plateText = (TextView) itemView.findViewById(R.id.tv_plate_no);
        }
    }
}
