/*
 * Shows a list of Region items as text rows in an Android list or grid, inflating
 * R.layout.region_text and reusing row views through a ViewHolder kept in each view's tag. Callers
 * swap the displayed items with setRegions, and getView colours each row by comparing the region's
 * id with selectedId.
 */
package com.solnorix.etc.module.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnorix.host.region.Region;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class RegionAdapter extends BaseAdapter {

    private Context context;
    private List<Region> regions;
    /**
     * Starts at -1, which getView reads as no selection, so no row gets the selected border.
     */
    private long selectedId;

    public RegionAdapter(Context context, List<Region> regions) {
        this.context = context;
        this.regions = regions;
        selectedId = -1;
    }

    /**
     * Copies the new items into the list given to the constructor and refreshes the view; the
     * caller's list itself is not kept, and nothing happens if the constructor got null.
     */
    public void setRegions(List<Region> regions) {
        if (this.regions != null) {
            this.regions.clear();
            this.regions.addAll(regions);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return regions == null ? 0 : regions.size();
    }

    @Override
    public Object getItem(int i) {
        // With no list, returns a placeholder Region whose id is -1 instead of indexing.
        if (regions == null) {
            Region d = new Region();
            d.id = -1L;
            return d;
        }
        return regions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, not the region's id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row, so one is inflated and its TextView is cached in the
        // tag for later reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.region_text, viewGroup, false);
            holder.textView = (TextView) view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Region d = regions.get(i);
        String name = d.getName();
        holder.textView.setText(name);

        if (TextUtils.isEmpty(name)) {
            view.setBackgroundResource(R.drawable.item_border);
        } else {
            view.setBackgroundResource(R.drawable.list_selector);
        }

        // A row gets item_border_selected only when selectedId is not -1 and equals the region's
        // id; otherwise it gets list_selector.
        if (selectedId != -1 && d.getId() == selectedId) {
            view.setBackgroundResource(R.drawable.item_border_selected);
        } else {
            view.setBackgroundResource(R.drawable.list_selector);
        }

        return view;
    }

    public static class ViewHolder {
        private TextView textView;
    }
}
