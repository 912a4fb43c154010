/*
 * Shows titled items with a check icon and keeps at most one checked, at mCheckedPosition,
 * starting from mParams.checkedIndex. A click moves the check, rewrites mParams.selectedItems to
 * the single chosen item, redraws the old and new rows, and then tells itemSelectListener the
 * position.
 */
package com.solnorix.wlresources.widget.bottomsheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.wlresources.R;

class AdapterSingleChoice<T extends ItemLabels.Titled> extends RecyclerView.Adapter<AdapterSingleChoice.ViewHolder> {

	final SheetParams<T> mParams;
	/**
	 * A value outside the item range, such as -1, means no row shows the icon.
	 */
	int mCheckedPosition;

	public AdapterSingleChoice(final SheetParams<T> params) {
		this.mParams = params;
		mCheckedPosition = mParams.checkedIndex;
		// Seeds selectedItems from the initial index. An out-of-range index leaves selectedItems
		// as it was.
		updateResults();
	}

	@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.hcb_bottom_sheet_choice_item, parent, false);
		return new ViewHolder(view);
	}

	@Override public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.title.setText(mParams.items.get(position).getTitle());
		// Set on every bind so a recycled holder drops a stale check.
		holder.checkedIcon.setVisibility(mCheckedPosition == position ? View.VISIBLE : View.INVISIBLE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The old position is saved before being overwritten so its row can be redrawn
				// without the icon. Checked 2 and clicked 5 rebinds rows 2 and 5.
				final int fCheckedPosition = mCheckedPosition;
				mCheckedPosition = position;
				updateResults();
				notifyItemChanged(fCheckedPosition);
				notifyItemChanged(mCheckedPosition);
				if (mParams.itemSelectListener != null) {
					// Runs after the selection and redraw requests, so the listener sees the new
					// selectedItems.
					mParams.itemSelectListener.onItemClick(position);
				}
			}
		});
	}

	@Override public int getItemCount() {
		return mParams.items.size();
	}

	private void updateResults() {
		// Out-of-range positions return early and leave the existing selection untouched rather
		// than clearing it.
		if (mCheckedPosition < 0 || mCheckedPosition >= mParams.items.size()) {
			return;
		}
		mParams.selectedItems.clear();
		mParams.selectedItems.add(mParams.items.get(mCheckedPosition));
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		public TextView title;
		public ImageView checkedIcon;

		public ViewHolder(final View view) {
			super(view);
			this.title = view.findViewById(R.id.hcb_bottom_sheet_choice_title);
			this.checkedIcon = view.findViewById(R.id.hcb_bottom_sheet_choice_icon);
		}
	}
}
