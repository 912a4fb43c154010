/*
 * Shows service sites with name, phone, distance and a dial action, and computes and sorts their
 * distances from the current location. The adapter keeps the list it was given, and appendSites
 * adds to that same list. sortByDistance writes a rounded distance into each site before sorting,
 * and getView prints that stored value. The dial action stores its row position in its tag and
 * looks the site up again on click.
 */
package com.solnorix.etc.module.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnorix.etc.model.entities.EtcServiceSite;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.LocationInfo;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceSiteAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private List<EtcServiceSite> sites;

    public ServiceSiteAdapter(Context context, List<EtcServiceSite> sites) {
        this.context = context;
        this.sites = sites;
    }

    /**
     * A null argument or a null backing list is ignored. Appended sites are neither deduplicated
     * nor re-sorted, and the caller must call notifyDataSetChanged.
     */
    public void appendSites(List<EtcServiceSite> appendSites) {
        if (sites == null || appendSites == null) {
            return;
        }
        sites.addAll(appendSites);
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public Object getItem(int position) {
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.etc_apply_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_address_name);
            holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone_num);
            holder.contactText = (TextView) convertView.findViewById(R.id.tv_contact);
            holder.bottomLine = convertView.findViewById(R.id.ll_bottom_line);
            holder.centerLine = convertView.findViewById(R.id.view_center_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //赋值
        if (position < sites.size()) {
            EtcServiceSite site = sites.get(position);
            if (site != null) {
                holder.nameText.setText(site.name);
                holder.phoneText.setText(site.tel);
                String distanceTip = String.format(context.getString(R.string.etc_distance_tip), String.valueOf(site.distance));
                holder.distanceText.setText(distanceTip);

                // Sites without a phone hide the divider and the dial action with INVISIBLE, which
                // keeps their layout space.
                if (StringUtils.isNotEmpty(site.tel)) {
                    holder.centerLine.setVisibility(View.VISIBLE);
                    holder.contactText.setVisibility(View.VISIBLE);
                    // The position is kept on the view and parsed back on click. A parse or lookup
                    // failure, such as an index no longer in range, is caught and printed.
                    holder.contactText.setTag(Integer.valueOf(position));
                    holder.contactText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                int index = Integer.parseInt(view.getTag().toString());
                                EtcServiceSite site = (EtcServiceSite) sites.get(index);
                                if (StringUtils.isNotEmpty(site.tel)) {
                                    dialPhone(site.tel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    holder.centerLine.setVisibility(View.INVISIBLE);
                    holder.contactText.setVisibility(View.INVISIBLE);
                }

                // Only the last row hides its bottom divider. Setting both branches also resets
                // recycled rows.
                if (position == sites.size() - 1) {
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing a call. A failure
     * to start it, such as no dialer being installed, is swallowed.
     */
    private void dialPhone(String phoneNum) {
        String phone = "tel:" + phoneNum;
        Uri callUri = Uri.parse(phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, callUri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Mutates and sorts the given list in place and returns that same list. Each raw distance is
     * divided by 1000 and rounded to two decimals. Example: 1234.6 becomes 1.2346, round(123.46)
     * gives 123, so the stored value is 1.23.
     */
    public List<EtcServiceSite> sortByDistance(List<EtcServiceSite> sites) {
        if (sites != null && sites.size() > 0) {
            LocationInfo location = EtcPublicFun.getInstance().getLocation();
            for (int i = 0; i < sites.size(); i++) {
                EtcServiceSite site = (EtcServiceSite) sites.get(i);
                if (site != null) {
                    // A failure for one site, including a null location, is printed, and that site
                    // keeps its previous distance.
                    try {
                        double distance = CommonUtils.calculateDistance(location.lon, location.lat, site.longitude, site.latitude);
                        double temp = distance / 1000;
                        long tempLong = Math.round(temp * 100);
                        site.distance = (float) tempLong / 100;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Sorts ascending by distance. Collections.sort is stable, so sites with equal
            // distances keep their input order.
            Collections.sort(sites, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByDistance((EtcServiceSite) o1, (EtcServiceSite) o2);
                }

                public int compareByDistance(EtcServiceSite site1, EtcServiceSite site2) {
                    return Float.compare(site1.distance, site2.distance);
                }
            });
        }

        return sites;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    static class ViewHolder {
        TextView nameText;
        TextView distanceText;
        TextView phoneText;
        TextView contactText;
        View bottomLine;
        View centerLine;
    }
}
