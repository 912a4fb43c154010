/*
 * Binds charge records to list rows and keeps track of which ones are picked. Each row shows
 * either a normal layout with a choose icon or a grey layout with a lock description, depending on
 * whether the record is locked. toggleItem and selectAll change the isSelected flag on unlocked
 * records only. They then refresh the list, and the overridden notifyDataSetChanged reports the
 * all-selected state to the fragment. Finally updateTotals pushes the summed fee and the selection
 * count to the fragment. The inherited mList holds the selection state that getSelectedRecords
 * reads back.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.XYChargeRecordFragment;
import com.solnorix.etc.module.xingyun.beans.XingyunChargeRecord;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.convert.number.NumberParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ChargeRecordAdapter extends BaseListAdapter<XingyunChargeRecord> {
    /**
     * Receives the select-all state and the totals; when null the adapter still renders and
     * toggles but reports nothing.
     */
    private XYChargeRecordFragment fragment;

    public ChargeRecordAdapter(Context ctx, XYChargeRecordFragment fragment, List<XingyunChargeRecord> data) {
        super(ctx, data);
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //初始化
        XingyunChargeRecord item = getItem(position);
        ChargeRecordViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_xy_charge_record, null);
            holder = new ChargeRecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view whose tag is missing or of another type gets a fresh holder written
            // back, so later rebinds find it.
            Object obj = convertView.getTag();
            if(obj != null && obj instanceof ChargeRecordViewHolder) {
                holder = (ChargeRecordViewHolder) obj;
            } else {
                holder = new ChargeRecordViewHolder(convertView);
                convertView.setTag(holder);
            }
        }

        // A null item leaves the recycled row showing whatever it was last bound to.
        if(item == null) return convertView;

        // Both visibilities are set on every bind because a recycled view may still be in the
        // other state, so exactly one layout shows per row.
        if(!item.isLocked()) {
            //正常显示
            holder.normalContent.setVisibility(View.VISIBLE);
            holder.lockedContent.setVisibility(View.GONE);

            //选中状态
            holder.chooseIcon.setSelected(item.isSelected);

            //正常显示金额和时间
            long feeLong = NumberParser.parseLong(item.fee, 0);
            // fee is an integer string divided by 100 for display, e.g. "1234" gives 12.34 and
            // "100" gives 1.0, then placed into the short currency format.
            String feeStr = String.format(mContext.getString(R.string.text_rmb_prefix_short), String.valueOf(feeLong / 100.0f));
            holder.amountText.setText(feeStr);
            // Turns the "T" separator between the date and time parts into a space.
            holder.timeText.setText(item.time.replace("T", " "));
        } else {
            //灰色底显示
            holder.normalContent.setVisibility(View.GONE);
            holder.lockedContent.setVisibility(View.VISIBLE);

            //金额
            long feeLong = NumberParser.parseLong(item.fee, 0);
            String feeStr = String.format(mContext.getString(R.string.text_rmb_prefix_short), String.valueOf(feeLong / 100.0f));
            holder.lockedAmountText.setText(feeStr);
            holder.lockedTimeText.setText(item.time.replace("T", " "));
            // lockStr is passed as the argument of the format_invoice_lock string resource.
            holder.lockDescText.setText(mContext.getString(R.string.format_invoice_lock, item.lockStr));
        }

        return convertView;
    }

    public void toggleItem(int position) {
        // Out-of-range positions and locked records are ignored, so a locked record's selection
        // never changes here.
        if(position < 0 || position >= getCount()) return;
        XingyunChargeRecord item = getItem(position);
        if(item == null || item.isLocked()) return;
        item.isSelected = !item.isSelected;

        //刷新表单
        notifyDataSetChanged();
        updateTotals();
    }

    public ArrayList<XingyunChargeRecord> getSelectedRecords() {
        // Returns null rather than an empty list when the adapter has no items; otherwise it
        // returns a new list of the selected unlocked records in list order, which may be empty.
        synchronized (mList) {
            if(getCount() == 0) return null;
            ArrayList<XingyunChargeRecord> result = new ArrayList<>();
            for(XingyunChargeRecord item : mList) {
                if(!item.isLocked() && item.isSelected) {
                    result.add(item);
                }
            }
            return result;
        }
    }

    /**
     * Sets every unlocked record to isAll and leaves locked ones unchanged. Totals are recomputed
     * even for an empty list, which sends a zero amount and count, but the select-all refresh runs
     * only when there are items.
     */
    public void selectAll(boolean isAll) {
        if(mList != null && mList.size() > 0) {
            for (XingyunChargeRecord item : mList) {
                if (!item.isLocked()) {
                    item.isSelected = isAll;
                }
            }
            notifyDataSetChanged();
        }
        updateTotals();
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh, including ones triggered from outside after the data changes, also
        // recomputes whether all selectable records are picked and passes that to the fragment.
        super.notifyDataSetChanged();

        if(fragment != null) {
            boolean selectAll = isAllSelected();
            fragment.refreshSelectAll(selectAll);
        }
    }

    /**
     * True only when at least one unlocked record exists and all unlocked ones are selected:
     * [locked, selected] gives true, while a list of only locked records gives false.
     */
    private boolean isAllSelected() {
        synchronized (mList) {
            if (mList == null || mList.size() == 0) return false;
            boolean hasEntity = false;
            for (XingyunChargeRecord item : mList) {
                if (!item.isLocked()) {
                    hasEntity = true;
                    if(!item.isSelected) return false;
                }
            }
            return hasEntity;
        }
    }

    private void updateTotals() {
        if(fragment != null) {
            // Index 0 is the summed fee and index 1 is the number of selected records.
            long[] data = computeTotals();
            fragment.setTotalAmount(data[0]);
            fragment.setTotalSelected(data[1]);
        }
    }

    /**
     * Sums the fee strings of selected unlocked records with BigDecimal and counts them. For
     * example, fees "150" and "250" give {400, 2}. longValue drops any fraction of the final sum,
     * and a non-numeric fee makes the BigDecimal constructor throw NumberFormatException.
     */
    private long[] computeTotals() {
        BigDecimal result = BigDecimal.ZERO;
        long totalSelected = 0L;

        synchronized (mList) {
            if(mList == null || mList.size() <= 0) return new long[]{result.longValue(), totalSelected};
            //遍历mList获取选中的总金额和选中的数量
            for(XingyunChargeRecord item : mList) {
                if(item.isLocked() || !item.isSelected) continue;
                String amountStr = item.fee;

                if(!TextUtils.isEmpty(amountStr)) {
                    result = result.add(new BigDecimal(amountStr));
                }
                // Counted even when the fee is empty, so the count can exceed the number of
                // records that added to the sum.
                totalSelected++;
            }
        }
        return new long[]{result.longValue(), totalSelected};
    }

    /**
     * Caches the views of both row variants, normal and grey locked, so rebinding skips
     * findViewById.
     */
    class ChargeRecordViewHolder {
        LinearLayout normalContent;
        TextView amountText;
        TextView timeText;
        ImageView chooseIcon;

        LinearLayout lockedContent;
        TextView lockedAmountText;
        TextView lockedTimeText;
        TextView lockDescText;

        public ChargeRecordViewHolder(View view) {
            //正常模式
            normalContent = (LinearLayout) view.findViewById(R.id.ll_content_normal);
            amountText = (TextView) view.findViewById(R.id.tv_amount);
            timeText = (TextView) view.findViewById(R.id.tv_charge_time);
            chooseIcon = (ImageView) view.findViewById(R.id.iv_choose_item);
            //灰块模式
            lockedContent = (LinearLayout) view.findViewById(R.id.ll_content_gray);
            lockedAmountText = (TextView) view.findViewById(R.id.tv_amount_gray);
            lockedTimeText = (TextView) view.findViewById(R.id.tv_charge_time_gray);
            lockDescText = (TextView) view.findViewById(R.id.tv_lock_desc);
        }
    }
}
