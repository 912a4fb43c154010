/*
 * A self-sizing panel that fetches service sites for the current region and shows the three
 * nearest. loadNearestSites remembers the activity and queries by the location's region code. On
 * success it hides the loading view, sorts the sites through the adapter and appends the first
 * three. On error it shows the loading view, and tapping it repeats the query. onMeasure lets the
 * inner list expand fully when the panel wraps its content.
 */
package com.solnorix.etc.module.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.ServiceSiteQueryTask;
import com.solnorix.etc.model.entities.EtcServiceSite;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.LocationInfo;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceSiteListView extends LinearLayout {
    private ListView listView;

    private Context context;
    /**
     * Set by loadNearestSites and reused by the retry tap; it stays null until the first load.
     */
    private Activity activity;

    private LinearLayout loadingView;

    ServiceSiteAdapter adapter;

    public ServiceSiteListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Appends rather than replaces, so each successful load adds more rows.
     */
    public void updateSites(List<EtcServiceSite> sites) {
        if (adapter != null) {
            adapter.appendSites(sites);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = heightMeasureSpec;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height == LayoutParams.WRAP_CONTENT){
            /*wrap_content 时以 AT_MOST 模式和足够大的高度（2的29次方-1）测量，使列表全部展开。*/
            newHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, newHeight);
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Clears any earlier children before inflating the list layout.
        removeAllViews();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View inMobView = inflater.inflate(R.layout.etc_apply_list_view, this, false);
        if (inMobView != null) {
            addView(inMobView, params);
            //网点列表
            listView = (ListView) findViewById(R.id.lv_list);
            //loading
            loadingView = (LinearLayout) findViewById(R.id.ll_loading);
            loadingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadNearestSites(activity);
                }
            });

            if (adapter == null) {
                adapter = new ServiceSiteAdapter(context, new ArrayList<EtcServiceSite>());
                listView.setAdapter(adapter);
            }
        }
    }

    public void loadNearestSites(Activity parentActivity) {
        activity = parentActivity;
        LocationInfo location = EtcPublicFun.getInstance().getLocation();
        HashMap<String, Object> params = new HashMap<>();
        params.put("regionId", location.code);
        new ServiceSiteQueryTask(parentActivity) {

            @Override
            protected void onSucceed(Object obj) {
                // Casts the result to a site list. handleSites calls the base onSucceed before it
                // updates the UI.
                handleSites((List<EtcServiceSite>) obj);
            }

            protected void handleSites(List<EtcServiceSite> sites) {
                super.onSucceed(sites);
                loadingView.setVisibility(GONE);
                showNearestSites(sites);
            }

            @Override
            protected void onError() {
                super.onError();
                loadingView.setVisibility(VISIBLE);
            }

        }.execute(new RequestParams(params));
    }

    /**
     * A null or empty result leaves the list unchanged. Example: five sites are sorted ascending
     * and the first three are kept; subList is a view over the sorted list.
     */
    private void showNearestSites(List<EtcServiceSite> sites) {
        if (sites != null && sites.size() > 0) {
            List<EtcServiceSite> nearestSites = adapter.sortByDistance(sites);
            if (nearestSites != null && nearestSites.size() > 3) {
                nearestSites = nearestSites.subList(0, 3);
            }
            updateSites(nearestSites);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
