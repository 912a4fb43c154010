/*
 * Shows titled items, each with a check icon, and lets the user toggle any number of them. A
 * boolean array indexed like mParams.items holds the checked state. After each toggle,
 * updateResults rebuilds mParams.selectedItems from that array, the row is redrawn, and
 * checkListener receives the new state. When SheetParams supplies checkedItems, that array is used
 * directly, so toggles also change the caller's array.
 */
package com.solnorix.wlresources.widget.bottomsheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.wlresources.R;

class AdapterMultiChoice<T extends ItemLabels.Titled> extends RecyclerView.Adapter<AdapterMultiChoice.ViewHolder> {

    final SheetParams<T> mParams;
    /**
     * Needs one entry per item, because binding and updateResults both index it by item position.
     */
    boolean[] mCheckedPositions;

    public AdapterMultiChoice(final SheetParams<T> mParams) {
        this.mParams = mParams;
        if (mParams.checkedItems != null) {
            // The reference is shared rather than copied, so every toggle writes into
            // mParams.checkedItems.
            mCheckedPositions = mParams.checkedItems;
            // Pre-checked items are placed into selectedItems at construction, so the selection is
            // correct before any click.
            updateResults();
        } else {
            // With no supplied state, every item starts unchecked because Java fills new boolean
            // arrays with false.
            mCheckedPositions = new boolean[this.mParams.items.size()];
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hcb_bottom_sheet_choice_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.title.setText(mParams.items.get(position).getTitle());
        if (mCheckedPositions[position]) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            // Both branches are needed because a recycled holder may still show a check from
            // another row. INVISIBLE keeps the icon's space, so the row layout does not shift.
            holder.checkedIcon.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Flips the state. For example, [true, false, true] clicked at 1 becomes [true,
                // true, true].
                mCheckedPositions[position] = !mCheckedPositions[position];
                updateResults();
                // Only this row rebinds, which shows or hides its icon to match the new state.
                notifyItemChanged(position);
                if (mParams.checkListener != null) {
                    // Passes the state after the toggle, so true means the item has just been
                    // checked.
                    mParams.checkListener.onItemClick(position, mCheckedPositions[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mParams.items.size();
    }

    private void updateResults() {
        mParams.selectedItems.clear();
        // Rebuilds in ascending index order, not in click order. For example, checks at 2 and then
        // 0 yield items 0 and 2.
        for (int i = 0; i < mCheckedPositions.length; ++i) {
            if (mCheckedPositions[i]) {
                mParams.selectedItems.add(mParams.items.get(i));
            }
        }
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
