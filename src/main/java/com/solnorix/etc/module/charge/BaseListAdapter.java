/*
 * Serves list rows from a caller-supplied list and wraps common list edits so that each successful
 * change calls notifyDataSetChanged and the attached view redraws. A null list reads as empty: the
 * count is 0 and getItem returns null. Every edit method except setItems does nothing while the
 * list is null.
 */
package com.solnorix.etc.module.charge;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类，增加了基本的便捷操作
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * The adapter holds the caller's list itself, so edits made here change that list, and edits
     * made elsewhere show only after a notify.
     */
    protected List<T> mList;

    public BaseListAdapter(Context context, List<T> list) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when items are inserted or removed before
        // it.
        return position;
    }

    public void addItem(T entity) {
        if (entity != null && mList != null) {
            mList.add(entity);
            notifyDataSetChanged();
        }
    }

    public void addItems(List<T> newList) {
        // An empty batch skips the notify because nothing changed.
        if (newList != null && mList != null && !newList.isEmpty()) {
            mList.addAll(newList);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<T> newList) {
        // Replaces the held reference rather than copying it; passing null makes the adapter read
        // as empty.
        this.mList = newList;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return mList;
    }

    public void addItems(int position, List<T> newList) {
        if (newList != null && mList != null) {
            mList.addAll(position, newList);
            notifyDataSetChanged();
        }
    }

    public void addItem(int pos, T entity) {
        if (entity != null && mList != null) {
            mList.add(pos, entity);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the held list and refills it from newList, keeping the same list object; a null
     * newList leaves the contents unchanged.
     */
    public void update(List<T> newList) {
        if (newList != null && mList != null) {
            mList.clear();
            mList.addAll(newList);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (mList == null) {
            return;
        }
        mList.clear();
        notifyDataSetChanged();
    }

    public void removeItem(T entity) {
        if (entity != null && mList != null) {
            mList.remove(entity);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int pos) {
        // Out-of-range positions are ignored instead of throwing.
        if (mList != null && pos >= 0 && pos < mList.size()) {
            mList.remove(pos);
            notifyDataSetChanged();
        }
    }
}
