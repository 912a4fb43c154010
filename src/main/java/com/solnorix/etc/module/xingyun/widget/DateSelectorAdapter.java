/*
 * Shows month entries in a RecyclerView and keeps one of them highlighted. The isSelected flags in
 * the list are shared state: the constructor, binding, taps and setSelect all read or flip them.
 * mLastSelectedPosition records which index is currently on, so the old row can be cleared and
 * redrawn when another is chosen. setSelect also scrolls the chosen entry to the top of the list.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.etc.module.xingyun.beans.DateKeyValue;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;

import java.util.List;

public class DateSelectorAdapter extends RecyclerView.Adapter<DateSelectorAdapter.ViewHolder> {

	private List<DateKeyValue> mDateKeyValues;
	private RecyclerView mRecyclerView;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Stays 0 when no entry is flagged, so the first row is treated as the previous selection.
	 */
	private int mLastSelectedPosition;

	public DateSelectorAdapter(List<DateKeyValue> dateKeyValues, RecyclerView recyclerView) {
		this.mDateKeyValues = dateKeyValues;
		this.mRecyclerView = recyclerView;
		if (dateKeyValues != null) {
			for (int i = 0; i < dateKeyValues.size(); i++) {
				DateKeyValue dateKeyValue = dateKeyValues.get(i);
				// Only the first flagged entry is recorded; any later flags are left as they are.
				if (dateKeyValue != null && dateKeyValue.isSelected) {
					mLastSelectedPosition = i;
					break;
				}
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_date_selector, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final DateKeyValue item = mDateKeyValues.get(position);
		holder.mTvMonth.setText(item.value);
		if (item.isSelected) {
			// The selected position is found in the constructor and refreshed while binding.
			mLastSelectedPosition = position;
			holder.mTvMonth.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_AC1));
		} else {
			holder.mTvMonth.setTextColor(AppContext.getContext().getResources().getColor(R.color.ac7));
		}
		// The listener is read at bind time, so a listener set after a row is bound only takes
		// effect once that row is bound again.
		if (mOnItemClickListener != null) {
			holder.mTvMonth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener hears every tap, including a tap on the row already selected;
					// the flag swap below runs only for a new row.
					mOnItemClickListener.onItemClick(position);
					if (mLastSelectedPosition == position) {
						return;
					}
					item.isSelected = true;
					// Clears the old row's flag and redraws it along with the tapped row, so only
					// the tapped row keeps the highlight.
					if (mLastSelectedPosition >= 0 && mLastSelectedPosition < getItemCount()) {
						mDateKeyValues.get(mLastSelectedPosition).isSelected = false;
						notifyItemChanged(mLastSelectedPosition);
					}
					notifyItemChanged(position);
					mLastSelectedPosition = position;
				}
			});
		}
	}

	public void setSelect(String dateQueryValue) {
		if (TextUtils.isEmpty(dateQueryValue)) {
			return;
		}
		for (int i = 0; i < mDateKeyValues.size(); i++) {
			DateKeyValue dateKeyValue = mDateKeyValues.get(i);
			// A null entry ends the search, so a matching entry after it is never reached.
			if (dateKeyValue == null) {
				return;
			}
			if (dateQueryValue.equals(dateKeyValue.key)) {
				dateKeyValue.isSelected = true;
				notifyItemChanged(i);
				if (mLastSelectedPosition != i && mLastSelectedPosition >= 0
						&& mLastSelectedPosition < getItemCount()) {
					mDateKeyValues.get(mLastSelectedPosition).isSelected = false;
					notifyItemChanged(mLastSelectedPosition);
				}
				// Expects the RecyclerView to use a LinearLayoutManager; offset 0 puts the match
				// at the top edge.
				LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView
						.getLayoutManager();
				layoutManager.scrollToPositionWithOffset(i, 0);
				return;
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public int getItemCount() {
		return mDateKeyValues.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		TextView mTvMonth;

		public ViewHolder(View itemView) {
			super(itemView);
			mTvMonth = (TextView) itemView.findViewById(R.id.tv_month);
		}
	}

	public interface OnItemClickListener {

		void onItemClick(int position);
	}
}
