/*
 * Shows the nearby agents handed over by the caller and connects row taps to route planning.
 * startActivity packs the list into the intent. setupView reads the list back and builds the
 * adapter with this screen's presenter. That presenter calls openRoutePlanning here, which opens
 * the built link through the router.
 */
package com.solnorix.etc.module.agent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import com.solnorix.etc.model.entities.NearbyProxyBean;
import com.solnorix.etc.module.agent.adapter.NearbyProxyAdapter;
import com.solnorix.etc.module.agent.presenter.AgentNearbyPresenter;
import com.solnorix.etc.module.agent.ui.view.NearbyProxyView;
import com.solnorix.etc.mvp.BaseMvpActivity;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近代理人列表
 */
public class AgentNearbyListActivity extends BaseMvpActivity implements NearbyProxyView {

    private ArrayList<NearbyProxyBean> proxyList;

    private ListView listView;

    private NearbyProxyAdapter adapter;

    /**
     * Opens the list with the agents the caller already holds; referPageAlias names the page it
     * was opened from.
     */
    public static void startActivity(Context context, List<NearbyProxyBean> proxies, String referPageAlias) {
        Intent intent = new Intent(context, AgentNearbyListActivity.class);
        // Copied into an ArrayList so it can travel as a Serializable extra; analyseTransData
        // reads it back under the same key.
        intent.putExtra("nearby_agent_list", new ArrayList<>(proxies));
        MbTrackHelper.referPVSpm(intent, referPageAlias);
        context.startActivity(intent);
    }

    @Override
    protected AgentNearbyPresenter createPresenter() {
        return new AgentNearbyPresenter(this);
    }

    @Override
    protected void setupView() {
        super.setupView();
        // Has to run before the adapter is built, because the adapter is given proxyList.
        analyseTransData();
        listView = (ListView) findViewById(R.id.lv_data);
        // The cast holds because createPresenter returns an AgentNearbyPresenter.
        adapter = new NearbyProxyAdapter(this, proxyList, (AgentNearbyPresenter) getPresenter());
        listView.setAdapter(adapter);
    }

    @Override
    protected void analyseTransData() {
        Intent intent = getIntent();
        if (intent != null) {
            proxyList = (ArrayList<NearbyProxyBean>) intent.getSerializableExtra("nearby_agent_list");
        }
    }

    @Override
    public void openRoutePlanning(String uri) {
        // An empty link is ignored.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        EtcRouter2.openUrlInCurrent(uri);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_nearby_agent_list;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.label_nearby_employee;
    }

    @Override
    public String getPageAlias() {
        // The same page name the adapter uses for its tap events.
        return "pv_etc_proxy_list";
    }
}
