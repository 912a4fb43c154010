/*
 * Backs an Android list with a list of strings and shows one text row per string. Each row's
 * TextView is kept in a ViewHolder stored in the row's tag, so a recycled row is rebound without
 * looking the view up again. The adapter holds the same list object it was given and never copies
 * it. replaceItems rewrites that list in place, so the caller's list and the adapter's always hold
 * the same contents.
 */
package com.solnorix.etc.module.debitcard.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class BankListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> items;

    BankListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any data exists.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        // With a null list this returns an empty string. Otherwise the position must lie between 0
        // and size minus 1.
        return items == null ? "" : items.get(position);
    }

    public void replaceItems(List<String> items) {
        // Does nothing if either list is null. The new contents are copied into the existing list
        // object, and no change notification is sent here.
        if (this.items != null && items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public long getItemId(int position) {
        // The row id is just the position, so ids move when items are inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View vi = null;
        // A new row is inflated only when no recycled view is offered, and its holder is saved in
        // the tag for later reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            vi = LayoutInflater.from(context).inflate(R.layout.list_bank_item_text, null);
            viewHolder.textView = (TextView) vi.findViewById(R.id.textView);
            vi.setTag(viewHolder);
        } else {
            vi = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String string = items.get(position);
        viewHolder.textView.setText(string);
        // The selector background is set on every bind, for new and recycled rows alike.
        vi.setBackgroundResource(R.drawable.list_selector);
        return vi;
    }

    public static class ViewHolder {
        private TextView textView;
    }
}
