/*
 * Shows a list of notices in a RecyclerView, one item_notice row per NoticeBean with its content
 * in a single TextView. The adapter uses the list it was given and never changes it; it has no
 * method that notifies the RecyclerView of changes. There is a single view type, so every row is
 * inflated and bound the same way.
 */
package com.solnorix.etc.module.home.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.etc.module.home.bean.NoticeBean;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeHolder> {
    private final List<NoticeBean> mData;
    private final Context mContext;

    class NoticeHolder extends RecyclerView.ViewHolder {
        TextView tvItem;

        NoticeHolder(View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tvContent);
        }
    }

    public NoticeAdapter(Context context, List<NoticeBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemCount() {
        // The row count follows the size of the supplied list, so an empty list shows no rows.
        return mData.size();
    }

    @NonNull
    @Override
    public NoticeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_notice, parent, false);
        return new NoticeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeHolder holder, int position) {
        NoticeBean bean = mData.get(position);
        holder.tvItem.setText(bean.content);
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so every holder can be reused for any row.
        return 0;
    }


}
