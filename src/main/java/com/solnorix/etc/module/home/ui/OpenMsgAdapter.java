/*
 * Shows message strings in a RecyclerView as a list that repeats without end. It reports
 * Integer.MAX_VALUE rows and wraps each adapter position back into the real data with a modulo, so
 * scrolling keeps cycling through the same messages. Every row uses top_msg_item and a single view
 * type. The list passed to the constructor is the data the rows read, and it must hold at least
 * one message.
 */
package com.solnorix.etc.module.home.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class OpenMsgAdapter extends RecyclerView.Adapter<OpenMsgAdapter.AdTestHolder> {
    private final List<String> mData;
    private final Context mContext;

    class AdTestHolder extends RecyclerView.ViewHolder {
        TextView tvItem;

        AdTestHolder(View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tv_message_text);
        }
    }

    public OpenMsgAdapter(Context context, List<String> data) {
        mContext = context;
        mData = data;
    }

    public void setDatas(List<String> datas) {
    }

    @Override
    public int getItemCount() {
        // Reports an effectively endless row count, so the list can keep scrolling past the last
        // real message.
        return Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public AdTestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.top_msg_item, parent, false);
        return new AdTestHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdTestHolder holder, int position) {
        // Folds the endless position into the data range. For example, with 3 messages position 7
        // binds message 7 % 3 = 1; an empty list cannot be folded, because the modulo by zero
        // throws.
        position %= mData.size();//将实际下标与实际数据绑定
        String bean = mData.get(position);
        holder.tvItem.setText(bean);
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so every holder is interchangeable.
        return 0;
    }


}
