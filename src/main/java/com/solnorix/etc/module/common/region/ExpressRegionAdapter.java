/*
 * Shows ExpressRegion items as text rows in an Android grid or list, inflating
 * R.layout.region_text and reusing each row's TextView through a ViewHolder stored in the view
 * tag. setRegions replaces the shown items, and getView picks each row's background from the
 * region's name and from selectedId.
 */
package com.solnorix.etc.module.common.region;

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

/**
 * 特殊的行政区划，仅速运中用
 */
public class ExpressRegionAdapter extends BaseAdapter {

    private Context context;
    private List<ExpressRegion> regions;
    /**
     * Set to -1 in the constructor, which getView reads as no selection.
     */
    private long selectedId;

    public ExpressRegionAdapter(Context context, List<ExpressRegion> regions) {
        this.context = context;
        this.regions = regions;
        selectedId = -1;
    }

    /**
     * Empties the constructor's list and refills it with the given items, then redraws; the
     * argument list is only read, and a null constructor list makes this a no-op.
     */
    public void setRegions(List<ExpressRegion> regions) {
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
        // With no list, returns a placeholder Region with id -1.
        if (regions == null) {
            Region d = new Region();
            d.id = -1L;
            return d;
        }
        return regions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, not the region's own id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflate only when no recycled view is given; the ViewHolder in the tag saves the
        // findViewById lookup on reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.region_text, viewGroup, false);
            holder.textView = (TextView) view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ExpressRegion d = regions.get(i);
        String name = d.getName();
        holder.textView.setText(name);

        if (TextUtils.isEmpty(name)) {
            view.setBackgroundResource(R.drawable.item_border);
        } else {
            view.setBackgroundResource(R.drawable.list_selector);
        }

        // Selected border only when selectedId is not -1 and matches this region's id; every other
        // row gets list_selector.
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
