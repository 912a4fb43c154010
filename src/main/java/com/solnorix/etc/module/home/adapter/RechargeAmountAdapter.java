/*
 * Shows each recharge option as a grid cell and reports taps to one listener set from outside.
 * Fixed options show the recharge amount with the paid amount below it; the custom-amount option
 * shows a fixed label with an empty tip. Choosing what a tap does is left wholly to the listener.
 */
package com.solnorix.etc.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.home.bean.RechargeAmountBean;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * 储值卡首页的充值金额宫格：每格充值金额与实付金额，自定义金额格显示“其他金额”
 */
public class RechargeAmountAdapter extends BaseListAdapter<RechargeAmountBean> {

    public interface OnAmountClickListener {
        void onAmountClick(RechargeAmountBean amount);
    }

    /**
     * Read at tap time, not at bind time, so a listener set after the cells are bound still
     * receives clicks; while it is null, taps are ignored.
     */
    private OnAmountClickListener mListener;

    public RechargeAmountAdapter(Context context, List<RechargeAmountBean> list) {
        super(context, list);
    }

    public void setOnAmountClickListener(OnAmountClickListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_amount_item, parent, false);
        }
        final RechargeAmountBean amount = getItem(position);
        TextView amountText = convertView.findViewById(R.id.tv_amount);
        TextView tipText = convertView.findViewById(R.id.tv_amount_tip);
        if (amount.input) {
            amountText.setText(R.string.other_amount);
            // Cleared explicitly because a recycled cell may still hold the paid amount of a fixed
            // option.
            tipText.setText("");
        } else {
            amountText.setText(amount.rechargeAmountStr);
            tipText.setText(amount.realAmountStr);
        }
        convertView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (mListener != null) {
                    mListener.onAmountClick(amount);
                }
            }
        });
        return convertView;
    }
}
