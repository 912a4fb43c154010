/*
 * Drives a drill-down list whose rows show text and subtext, while mParams.selectedItems holds one
 * chosen item per level as a path. mHistoryItemsList stacks each level's item list by level index,
 * starting with mParams.items at level 0. A click records the item for the current level, calls
 * itemBinder with the position, level and last-level flag, then calls loadListener.onLoadStart.
 * onLevelBack pops the current level, trims the path and shows the previous list again.
 */
package com.solnorix.wlresources.widget.bottomsheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.wlresources.R;

import java.util.ArrayList;
import java.util.List;

class AdapterMultiLevel<T extends ItemLabels.SubtitledItem> extends RecyclerView.Adapter<AdapterMultiLevel.ViewHolder> {

	final SheetParams<T> mParams;
	final List<List<T>> mHistoryItemsList;
	List<T> mCurrentItems;
	int mCurrentLevel;
	/**
	 * When true, rows hide their arrow, and the flag is also passed to itemBinder and
	 * loadListener.
	 */
	boolean mIsLastLevel;

	public AdapterMultiLevel(final SheetParams<T> mParams) {
		this.mParams = mParams;
		mCurrentItems = mParams.items;
		mCurrentLevel = 0;
		mIsLastLevel = false;
		mHistoryItemsList = new ArrayList<>();
		// The list's index in the history equals its level number.
		mHistoryItemsList.add(mCurrentLevel, mCurrentItems);
	}

	@Override public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.hcb_bottom_sheet_multi_level_item, parent, false);
		return new ViewHolder(view);
	}

	@Override public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.title.setText(mCurrentItems.get(position).getText());
		holder.caption.setText(mCurrentItems.get(position).getSubtext());
		// Set on every bind because recycled holders keep their previous visibility.
		holder.arrow.setVisibility(mIsLastLevel ? View.INVISIBLE : View.VISIBLE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View view) {
				// The path is updated before the callbacks, so they can read the choice just made.
				updateResults(position);
				if (mParams.itemBinder != null) {
					mParams.itemBinder.onItemClick(position, mCurrentLevel, mIsLastLevel, new BottomSheetCallbacks.SelectableItem<T>() {
					});
				}
				if (mParams.loadListener != null) {
					mParams.loadListener.onLoadStart(mIsLastLevel);
				}
			}
		});
	}

	@Override public int getItemCount() {
		return mCurrentItems.size();
	}

	public int getCurrentLevel() {
		return mCurrentLevel;
	}

	public void onLevelBack() {
		mIsLastLevel = false;
		// Only valid above level 0, because the history must still hold the list for the level
		// below.
		mHistoryItemsList.remove(mCurrentLevel);
		--mCurrentLevel;
		// Keeps only the choices from levels below the new level. For example, going back from
		// level 2 with path [a, b, c] leaves [a], because the loop removes entries while the size
		// exceeds 1.
		while (mParams.selectedItems.size() > mCurrentLevel) {
			mParams.selectedItems.remove(mParams.selectedItems.size() - 1);
		}
		mCurrentItems = mHistoryItemsList.get(mCurrentLevel);
		// The whole list is swapped, so every row must rebind.
		notifyDataSetChanged();
	}

	void updateResults(final int position) {
		// Replaces this level's existing choice. At level 1, path [a, b] plus a click on c becomes
		// [a, c], while [a] becomes [a, c]. Only one entry is removed, so the path must hold at
		// most one entry per level.
		if (mParams.selectedItems.size() > mCurrentLevel) {
			mParams.selectedItems.remove(mParams.selectedItems.size() - 1);
		}
		mParams.selectedItems.add(mCurrentItems.get(position));
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		public TextView title;
		public TextView caption;
		public ImageView arrow;

		public ViewHolder(final View view) {
			super(view);
			this.title = view.findViewById(R.id.hcb_bottom_sheet_multi_level_title);
			this.caption = view.findViewById(R.id.hcb_bottom_sheet_multi_level_caption);
			this.arrow = view.findViewById(R.id.hcb_bottom_sheet_multi_level_arrow);
		}
	}
}
