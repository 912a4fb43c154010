/*
 * Base row holder that stores the item, position and list size the adapter passes through
 * transferData, then renders them through dataToUI. initView runs from the constructor, before any
 * data is set. addItemClickListener installs one click handler on the row that reads the stored
 * fields at tap time, so it reports the most recently bound item.
 */
package com.solnorix.etc.widget.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerViewHolder<T extends BaseRecyclerItem> extends RecyclerView.ViewHolder {

    protected T mData;

    protected int mPos;

    protected int mListCount;

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);

        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void dataToUI(T item);

    protected void transferData(T item, int pos, int listCount) {
        mData = item;
        mPos = pos;
        mListCount = listCount;

        dataToUI(mData);
    }

    // -------------------------- 交互 Start -----------------------------
    private OnItemClickListener<T> mOnItemClickListener;
    protected void addItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only taps whose stored position is below the stored count are reported.
                if(mPos<mListCount) {
                    mOnItemClickListener.onItemClick(view, mData, mPos);
                }
            }
        });
    }
    // -------------------------- 交互 End -----------------------------
}
