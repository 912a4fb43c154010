/*
 * Grid adapter that shows one label per array entry and reuses cell views through a ViewHolder
 * stored as the view's tag. setData replaces the whole array and tells the grid to redraw.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;

public class ChoosePlateNumberAdapter extends BaseAdapter {
    private final Context mContext;
    private final boolean mEnableDelete;
    private String[] mData;

    public ChoosePlateNumberAdapter(Context context, String[] data, boolean enableDelete) {
        mContext = context;
        mData = data;
        mEnableDelete = enableDelete;
    }

    public void setData(String[] data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives an empty grid, so getView is never asked for a cell.
        return mData == null ? 0 : mData.length;
    }

    @Override
    public Object getItem(int position) {
        return (null == mData) ? "" : mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_plate_number_item, parent, false);
            holder.textView = convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String data = mData[position];
        // Background precedence works as follows. When delete is enabled, the last cell always
        // gets the backspace drawable, whatever its text. Empty strings get plain white so they
        // read as blank cells, and every other cell gets the normal key background. Example: with
        // a 40-entry array and delete on, position 39 is the backspace key.
        if (mEnableDelete && position == mData.length - 1) {
            convertView.setBackgroundResource(R.drawable.btn_backspace);
        } else if (StringUtils.isEmpty(data)) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundResource(R.drawable.choose_plate_number_item_bg);
        }

        holder.textView.setText(data);
        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
