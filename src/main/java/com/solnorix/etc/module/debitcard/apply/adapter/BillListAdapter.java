/*
 * Binds a list of PrepaidBillBean to item_prepaid_bill rows that show each bill's title and
 * amount. The adapter keeps the list it was given rather than a copy, so the caller's changes to
 * that list show after notifyDataSetChanged.
 */
package com.solnorix.etc.module.debitcard.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnorix.etc.module.debitcard.bean.PrepaidBillBean;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * 预付费首页的近期账单：每行标题与金额（点击由列表处理）
 */
public class BillListAdapter extends BaseAdapter {
    private final Context context;
    private final List<PrepaidBillBean> bills;

    public BillListAdapter(Context context, List<PrepaidBillBean> bills) {
        this.context = context;
        this.bills = bills;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return bills == null ? 0 : bills.size();
    }

    @Override
    public PrepaidBillBean getItem(int position) {
        // No bounds or null check. The list view asks only for positions below getCount, which is
        // zero for a null list.
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is. A new row is inflated with the parent for its layout
        // params but is not attached to it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_prepaid_bill, parent, false);
        }
        PrepaidBillBean bill = getItem(position);
        ((TextView) view.findViewById(R.id.tv_prepaid_bill_title)).setText(bill.title);
        ((TextView) view.findViewById(R.id.tv_prepaid_bill_amount)).setText(bill.amount);
        return view;
    }
}
