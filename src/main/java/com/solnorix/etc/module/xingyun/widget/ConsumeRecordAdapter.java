/*
 * Binds consumption records to list rows and manages which of them are picked. Each row shows
 * province, amount, entry and exit station and exit time, either in a normal selectable layout or
 * in a grey layout with a lock description for locked records. toggleItem and selectAll change
 * isSelected on unlocked records only. They refresh the list, whose overridden
 * notifyDataSetChanged tells the fragment whether all selectable records are picked, and then
 * updateTotals. updateTotals sends the fragment the fee sum, a second fee sum filtered by
 * isOfflineRecord(), the allowance sum and the selection count.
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
import com.solnorix.etc.module.xingyun.XYConsumeRecordFragment;
import com.solnorix.etc.module.xingyun.beans.XingyunConsumeRecord;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.convert.number.NumberParser;

import java.util.ArrayList;
import java.util.List;

public class ConsumeRecordAdapter extends BaseListAdapter<XingyunConsumeRecord> {
    /**
     * Receives the select-all state and the totals; when null, rows still render and toggle but no
     * callbacks happen.
     */
    private XYConsumeRecordFragment fragment;

    public ConsumeRecordAdapter(Context ctx, XYConsumeRecordFragment fragment, List<XingyunConsumeRecord> data) {
        super(ctx, data);
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //初始化
        XingyunConsumeRecord item = getItem(position);
        ConsumeRecordViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_xy_consume_record, null);
            holder = new ConsumeRecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view without a holder of the right type in its tag gets a new holder
            // stored back on it.
            Object obj = convertView.getTag();
            if(obj != null && obj instanceof ConsumeRecordViewHolder) {
                holder = (ConsumeRecordViewHolder) obj;
            } else {
                holder = new ConsumeRecordViewHolder(convertView);
                convertView.setTag(holder);
            }
        }

        // A null item returns the view as it was last bound.
        if(item == null) return convertView;

        // Both layouts' visibility is set on each bind because a recycled view may carry the
        // opposite state.
        if(!item.isLocked()) {
            //正常显示
            holder.normalContent.setVisibility(View.VISIBLE);
            holder.lockedContent.setVisibility(View.GONE);

            //省份
            holder.provinceText.setText(item.province);
            //消费金额
            long feeLong = NumberParser.parseLong(item.fee, 0);
            // Shown without a currency prefix as fee divided by 100, e.g. "2550" gives 25.5.
            holder.amountText.setText(String.valueOf(feeLong / 100.0f));
            //进入口
            holder.startEntryText.setText(item.enStationName);
            //出口
            holder.endEntryText.setText(item.exStationName);
            //离开时间
            String leaveTime = TextUtils.isEmpty(item.exTime) ? mContext.getString(R.string.string_no_time_records) : item.exTime;
            holder.endTimeText.setText(leaveTime.replace("T", " "));
            //选中状态
            holder.chooseIcon.setSelected(item.isSelected);
        } else {
            //灰色显示模式
            holder.normalContent.setVisibility(View.GONE);
            holder.lockedContent.setVisibility(View.VISIBLE);

            //省份
            holder.lockedProvinceText.setText(item.province);
            //消费金额
            long feeLong = NumberParser.parseLong(item.fee, 0);
            holder.lockedAmountText.setText(String.valueOf(feeLong / 100.0f));
            //进入口
            holder.lockedStartEntryText.setText(item.enStationName);
            //出口
            holder.lockedEndEntryText.setText(item.exStationName);
            //出口时间
            String leaveTime = TextUtils.isEmpty(item.exTime) ? mContext.getString(R.string.string_no_time_records) : item.exTime;
            holder.lockedEndTimeText.setText(leaveTime.replace("T", " "));

            //不可选中
            holder.lockDescText.setText(mContext.getString(R.string.format_invoice_lock, item.lockStr));
        }

        return convertView;
    }

    public void toggleItem(int position) {
        // Ignores out-of-range positions, null items and locked records, so only selectable
        // records flip.
        if(position < 0 || position >= getCount()) return;
        XingyunConsumeRecord item = getItem(position);
        if(item == null || item.isLocked()) return;
        item.isSelected = !item.isSelected;

        //刷新表单
        notifyDataSetChanged();
        updateTotals();
    }

    public ArrayList<XingyunConsumeRecord> getSelectedRecords() {
        synchronized (mList) {
            // Returns null when the adapter is empty; otherwise it returns a new list of selected
            // unlocked records, which may be empty.
            if(getCount() == 0) return null;
            ArrayList<XingyunConsumeRecord> result = new ArrayList<>();
            for(XingyunConsumeRecord item : mList) {
                if(!item.isLocked() && item.isSelected) {
                    result.add(item);
                }
            }
            return result;
        }
    }

    /**
     * Sets every unlocked record to isAll and leaves locked ones alone. Totals are pushed even
     * when the list is empty, but the list refresh and select-all callback run only when items
     * exist.
     */
    public void selectAll(boolean isAll) {
        if(mList != null && mList.size() > 0) {
            for (XingyunConsumeRecord item : mList) {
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
        // Each refresh also recomputes the all-selected state and hands it to the fragment.
        super.notifyDataSetChanged();

        if(fragment != null) {
            boolean selectAll = isAllSelected();
            fragment.refreshSelectAll(selectAll);
        }
    }

    /**
     * True only when at least one unlocked record exists and every unlocked record is selected; a
     * list of only locked records gives false.
     */
    private boolean isAllSelected() {
        synchronized (mList) {
            if (mList == null || mList.size() == 0) return false;
            boolean hasEntity = false;
            for (XingyunConsumeRecord item : mList) {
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
            long[] data = computeTotals();
            // setTotalAmount gets the full fee sum (index 0) together with the sum for records
            // where isOfflineRecord() is false (index 3). The allowance sum goes to setDiscount
            // and the count to setTotalSelected.
            fragment.setTotalAmount(data[0], data[3]);
            fragment.setDiscount(data[1]);
            fragment.setTotalSelected(data[2]);
        }
    }

    /**
     * For selected unlocked records, adds fee and allowance via NumberParser.toLong and counts the
     * records. For example, fee "500" on a record whose isOfflineRecord() is true, plus fee "300"
     * with allowance "50" on one where it is false, gives {800, 50, 2, 300}.
     */
    private long[] computeTotals() {
        long resultFee = 0L;
        long resultDiscount = 0L;
        long totalSelected = 0L;
        long totalOfflineSelected = 0L;

        synchronized (mList) {
            if(mList == null || mList.size() <= 0) return new long[]{resultFee, resultDiscount, totalSelected, totalOfflineSelected};
            //遍历mList获取选中的总金额、补贴和选中的数量
            for(XingyunConsumeRecord item : mList) {
                if(item.isLocked() || !item.isSelected) continue;

                String amountStr = item.fee;
                String discountStr = item.allowance;

                if(!TextUtils.isEmpty(amountStr)) {
                    resultFee += NumberParser.toLong(amountStr);
                    // Only fees of records whose isOfflineRecord() returns false go into
                    // totalOfflineSelected.
                    if(!item.isOfflineRecord()) {
                        totalOfflineSelected += NumberParser.toLong(amountStr);
                    }
                }

                if(!TextUtils.isEmpty(discountStr)) {
                    resultDiscount += NumberParser.toLong(discountStr);
                }
                // Counted even when fee and allowance are both empty.
                totalSelected++;
            }
        }
        return new long[]{resultFee, resultDiscount, totalSelected, totalOfflineSelected};
    }

    /**
     * Caches views for both row variants, normal and grey locked, so getView looks them up once
     * per inflated row.
     */
    class ConsumeRecordViewHolder {
        LinearLayout normalContent;
        TextView provinceText;
        TextView amountText;
        TextView startEntryText;
        TextView endTimeText;
        TextView endEntryText;
        ImageView chooseIcon;

        LinearLayout lockedContent;
        TextView lockedProvinceText;
        TextView lockedAmountText;
        TextView lockedStartEntryText;
        TextView lockedEndTimeText;
        TextView lockedEndEntryText;
        TextView lockDescText;

        public ConsumeRecordViewHolder(View view) {
            //正常状态
            normalContent = (LinearLayout) view.findViewById(R.id.ll_content_normal);
            provinceText = (TextView) view.findViewById(R.id.tv_province);
            amountText = (TextView) view.findViewById(R.id.tv_amount);
            startEntryText = (TextView) view.findViewById(R.id.tv_start_entry);
            endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
            endEntryText = (TextView) view.findViewById(R.id.tv_end_entry);
            chooseIcon = (ImageView) view.findViewById(R.id.iv_choose_item);
            //灰色锁定状态
            lockedContent = (LinearLayout) view.findViewById(R.id.ll_content_gray);
            lockedProvinceText = (TextView) view.findViewById(R.id.tv_province_gray);
            lockedAmountText = (TextView) view.findViewById(R.id.tv_amount_gray);
            lockedStartEntryText = (TextView) view.findViewById(R.id.tv_start_entry_gray);
            lockedEndTimeText = (TextView) view.findViewById(R.id.tv_end_time_gray);
            lockedEndEntryText = (TextView) view.findViewById(R.id.tv_end_entry_gray);
            lockDescText = (TextView) view.findViewById(R.id.tv_lock_desc);
        }
    }
}
