/*
 * Generic RecyclerView adapter over a list of typed items, where each item's mType becomes its
 * view type. Subclasses map a view type to a layout id and a holder. onCreateViewHolder inflates
 * that layout, and onBindViewHolder hands the item, its position and the list size to the holder,
 * then attaches the shared click listener. Only updateData notifies the RecyclerView of a change;
 * the add and clear methods leave notification to the caller.
 */
package com.solnorix.etc.widget.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T extends BaseRecyclerItem> extends RecyclerView.Adapter<BaseRecyclerViewHolder<T>> {

    protected Context mContext;
    protected List<T> mDataList;

    /**
     * Reached only through the public constructor, which always supplies a new list, so mDataList
     * starts non-null.
     */
    private BaseRecyclerAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public BaseRecyclerAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    @Override
    public int getItemCount() {
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataList != null && !mDataList.isEmpty()) {
            return mDataList.get(position).mType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public BaseRecyclerViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {

        if (mDataList == null || mDataList.size() <= 0) return null;

        BaseRecyclerViewHolder<T> viewHolder = null;
        int layoutId = genOneselfLayoutId(viewType);
        // An empty list or a layout id of 0 yields no holder, and onBindViewHolder skips a null
        // holder.
        if (layoutId != 0) {
            View rootView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            viewHolder = createOneselfHolder(viewType, rootView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder<T> holder, int position) {

        if (mDataList != null && mDataList.size() > 0 && holder != null) {
            holder.transferData(mDataList.get(position), position, mDataList.size());
        }

        // The listener is reattached on every bind because holders are recycled, so a listener set
        // later reaches a row only when that row is next bound.
        if (mDataList != null && mDataList.size() > 0 && mOnItemClickListener != null && holder != null) {
            holder.addItemClickListener(mOnItemClickListener);
        }

    }

    public abstract int genOneselfLayoutId(int viewType);

    public abstract BaseRecyclerViewHolder<T> createOneselfHolder(int viewType, View rootView);

    /**
     * Turns a raw list into typed items for the given view type; addDataAll(List, int) relies on
     * it.
     */
    public abstract List<T> genList4Type(List list, int viewType);

    public List<T> getDataList() {
        return mDataList;
    }

    // -------------------------- 交互 Start -----------------------------
    private OnItemClickListener<T> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void addSomeItem(T t, int position) {
        if (mDataList == null) return;
        // Position may equal the size, which appends: with three items, 0 to 3 are accepted, while
        // 4 or -1 are ignored.
        if (position > mDataList.size()) return;
        if (position < 0) return;

        mDataList.add(position, t);
    }

    public void addDataAll(List list, int viewType) {
        if (mDataList == null) return;

        List<T> dataList = genList4Type(list, viewType);
        addDataAll(dataList);
    }

    public void addDataAll(List<T> dataList) {
        if (mDataList == null) return;

        mDataList.addAll(dataList);
    }

    public void clearData() {
        if (mDataList == null) return;

        mDataList.clear();
    }

    public void updateData(int position, T t) {
        if (mDataList == null) return;
        if (position >= mDataList.size() || position < 0) return;

        mDataList.set(position, t);
        notifyItemChanged(position);
    }
    // -------------------------- 交互 End -----------------------------

}
