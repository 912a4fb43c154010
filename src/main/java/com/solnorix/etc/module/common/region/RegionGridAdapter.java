/*
 * Supplies a grid or list with one text cell per ExpressRegion, built from a layout inflated for
 * each new cell view and reused through a ViewHolder tag. setRegions refills the held list in
 * place and asks the view to redraw, while getView picks each cell's background by comparing the
 * region's id to selectedId.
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

public class RegionGridAdapter extends BaseAdapter {

    /**
     * -1 marks that no region is selected; getView draws the selected border only when this
     * differs from -1 and matches a region's id.
     */
    private long selectedId;
    private List<ExpressRegion> regions;
    private Context context;

    public RegionGridAdapter(Context context, List<ExpressRegion> regions) {
        this.context = context;
        this.regions = regions;
        selectedId = -1;
    }

    /**
     * Does nothing while the held list is null, because it refills that list rather than replacing
     * the reference.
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
    public Object getItem(int position) {
        if (regions == null) {
            Region region = new Region();
            region.id = -1;
            return region;
        }
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a region's id shifts whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view gets its TextView looked up once and stored in its tag; recycled views read
        // it back, avoiding a findViewById per bind.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.region_text, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExpressRegion region = regions.get(position);
        String name = region.getName();
        holder.nameView.setText(name);
        if (TextUtils.isEmpty(name)) {
            convertView.setBackgroundResource(R.drawable.item_border);
        } else {
            convertView.setBackgroundResource(R.drawable.list_selector);
        }
        // For example, with selectedId 7 only the region whose getId() is 7 gets the selected
        // border, and all others get the list selector.
        if ((selectedId != -1) && (region.getId() == selectedId)) {
            convertView.setBackgroundResource(R.drawable.item_border_selected);
        } else {
            convertView.setBackgroundResource(R.drawable.list_selector);
        }

        return convertView;
    }

    public static class ViewHolder {
        private TextView nameView;
    }
}
