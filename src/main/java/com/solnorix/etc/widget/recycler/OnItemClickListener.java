/*
 * Receives the tapped row view, its bound item and its adapter position.
 */
package com.solnorix.etc.widget.recycler;

import android.view.View;

public interface OnItemClickListener<T extends BaseRecyclerItem> {
    void onItemClick(View view, T data, int pos);
}
