/*
 * Gives a TagFlowLayout its item count, items and one view per item. A subclass supplies getView,
 * and the base class holds the data list.
 */
package com.solnorix.etc.widget.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout.
 */
public abstract class TagAdapter<T> {
    private final List<T> mData;

    public TagAdapter(List<T> data) {
        // A null list becomes an empty one. Otherwise the caller's list is used directly, so later
        // changes to it change the count.
        mData = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
