/*
 * Pairs a view-type integer with an optional payload; the one-argument constructor leaves mItem
 * null.
 */
package com.solnorix.etc.widget.recycler;

public class BaseRecyclerItem<T> {

    public T mItem;
    public int mType;

    public BaseRecyclerItem(int type) {
        mType = type;
    }

    public BaseRecyclerItem(int type, T item) {
        mType = type;
        mItem = item;
    }
}
