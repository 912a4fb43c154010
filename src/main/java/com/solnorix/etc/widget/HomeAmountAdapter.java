/*
 * List adapter for recharge amount options with single selection. Selection is tracked by amount
 * value, not by position. Clicking a row stores its item and amount, redraws the list so matching
 * rows get the filled style, then notifies the listener set by setAmountClickListener.
 * cancelSelect clears the highlight, setMount preselects an amount without redrawing, and
 * getAmount and getSelectItemInfo read the choice back.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.model.entities.RechargeCoupons;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class HomeAmountAdapter extends BaseListAdapter<RechargeCoupons> {
    /**
     * 0 stands for no selection. Every row whose rechargeAmount equals this value is drawn as
     * selected, so options with duplicate amounts highlight together.
     */
    private long mSelectAmount = 0;
    /**
     * cancelSelect does not clear this, so it can still return the last clicked item after the
     * highlight is removed.
     */
    private RechargeCoupons mSelectItem;
    private View.OnClickListener mListener;

    public HomeAmountAdapter(Context context, List<RechargeCoupons> list) {
        super(context, list);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row stores its child views in a ViewHolder tag so later binds
        // skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_amount_item, parent, false);
            holder = new ViewHolder();
            holder.mTvAmount = convertView.findViewById(R.id.tv_amount);
            holder.mTvLeftTopLabel = convertView.findViewById(R.id.tv_left_top_label);
            holder.mTvAmountTip = convertView.findViewById(R.id.tv_amount_tip);
            holder.mContentLayout = convertView.findViewById(R.id.content_layout);
            holder.mRightTopLabel = convertView.findViewById(R.id.lv_right_top_label);
            holder.mTvBottomLabel = convertView.findViewById(R.id.tv_bottom_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeCoupons info = mList.get(position);
        // A new listener is set on each bind, so a recycled row always selects the item now at
        // this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    HomeAmountAdapter.this.mSelectItem = info;
                    mSelectAmount = info.rechargeAmount;
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onClick(v);
                    }
                }
            }
        });

        // Each label is set visible or gone on every bind, because a recycled row may still show
        // the previous item's state.
        if(TextUtils.isEmpty(info.showMsg)) {
            holder.mTvLeftTopLabel.setVisibility(View.GONE);
        }else {
            holder.mTvLeftTopLabel.setVisibility(View.VISIBLE);
            holder.mTvLeftTopLabel.setText(info.showMsg);
        }

        if(TextUtils.isEmpty(info.topRight)) {
            holder.mRightTopLabel.setVisibility(View.GONE);
        }else {
            holder.mRightTopLabel.setVisibility(View.VISIBLE);
            holder.mRightTopLabel.setTextContent(info.topRight);
        }

        if(TextUtils.isEmpty(info.bottom)) {
            holder.mTvBottomLabel.setVisibility(View.GONE);
        }else {
            holder.mTvBottomLabel.setVisibility(View.VISIBLE);
            holder.mTvBottomLabel.setText(info.bottom);
        }

        if(TextUtils.isEmpty(info.middle)) {
            holder.mTvAmountTip.setVisibility(View.GONE);
        }else {
            holder.mTvAmountTip.setVisibility(View.VISIBLE);
            holder.mTvAmountTip.setText(info.middle);
        }

        // With mSelectAmount 100, the row whose rechargeAmount is 100 gets white text on the green
        // fill, and every other row gets amount colours on the framed background.
        if (info.rechargeAmount == mSelectAmount) {
            holder.mTvAmount.setTextColor(mContext.getResources().getColor(com.xiwei.ymm.widget.R.color.white));
            holder.mTvAmountTip.setTextColor(mContext.getResources().getColor(com.xiwei.ymm.widget.R.color.white));
            holder.mContentLayout.setBackgroundResource(R.drawable.amount_green_bg);
        } else {
            holder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.color_amount));
            holder.mTvAmountTip.setTextColor(mContext.getResources().getColor(R.color.color_amount_tip));
            holder.mContentLayout.setBackgroundResource(R.drawable.amount_green_frame);
        }

        // An input option shows the other-amount caption and hides every label, overriding the
        // visibility set above, so this block must stay last.
        if (info.input) {
            holder.mTvAmount.setText(mContext.getString(R.string.other_amount));
            holder.mTvAmountTip.setVisibility(View.GONE);
            holder.mRightTopLabel.setVisibility(View.GONE);
            holder.mTvLeftTopLabel.setVisibility(View.GONE);
            holder.mTvBottomLabel.setVisibility(View.GONE);
        } else {
            // Non-input rows show the number followed by the R.string.yuan text; for example, 50
            // is shown as "50" plus that string.
            holder.mTvAmount.setText(String.valueOf(info.rechargeAmount) + mContext.getString(R.string.yuan));
        }
        return convertView;
    }

    public void setAmountClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public void cancelSelect() {
        mSelectAmount = 0;
        notifyDataSetChanged();
    }

    /**
     * Only stores the value, so the list keeps its old highlight until the caller refreshes it.
     * The int widens into the long field.
     */
    public void setMount(int amount) {
        mSelectAmount = amount;
    }

    public RechargeCoupons getSelectItemInfo() {
        return mSelectItem;
    }

    public long getAmount() {
        return mSelectAmount;
    }

    /**
     * Holds a row's child views and is stored as that row's tag.
     */
    static class ViewHolder {
        TextView      mTvAmount;
        TextView      mTvLeftTopLabel;
        LabelView     mRightTopLabel;
        TextView      mTvBottomLabel;
        TextView      mTvAmountTip;

        View          mContentLayout;
    }
}
