/*
 * Binds a flat list of titled items from the shared SheetParams into RecyclerView rows, with one
 * title per row. Clicking a row replaces mParams.selectedItems with just that item and then calls
 * itemListener, if one is set, with the row's position.
 */
package com.solnorix.wlresources.widget.bottomsheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.wlresources.R;

class Adapter<T extends ItemLabels.Titled> extends RecyclerView.Adapter<Adapter.ViewHolder> {

	final SheetParams<T> mParams;

	public Adapter(SheetParams<T> mParams) {
		this.mParams = mParams;
	}

	@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.hcb_bottom_sheet_item, parent, false);
		return new ViewHolder(view);
	}

	@Override public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Sets the title on every bind because holders are recycled between positions.
		holder.title.setText(mParams.items.get(position).getTitle());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The selection is updated before the listener runs, so a listener reading
				// mParams.selectedItems already sees the clicked item.
				updateResults(position);
				if (mParams.itemListener != null) {
					mParams.itemListener.onItemClick(position);
				}
			}
		});
	}

	@Override public int getItemCount() {
		return mParams.items.size();
	}

	void updateResults(int position) {
		// Clearing first keeps selectedItems at exactly one element after any click.
		mParams.selectedItems.clear();
		mParams.selectedItems.add(mParams.items.get(position));
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		public TextView title;

		public ViewHolder(View view) {
			super(view);
			this.title = view.findViewById(R.id.hcb_bottom_sheet_item_title);
		}
	}
}
