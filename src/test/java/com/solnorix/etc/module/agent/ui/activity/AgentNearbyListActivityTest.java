/*
 * Tests the nearby-agents page when it is opened with a list of agents that the caller already
 * holds. Each test launches the page from a plain Robolectric activity and hands the recorded
 * intent to the harness. It then builds rows straight from the list adapter and clicks their
 * contact or navigation areas. The navigation checks register a route handler that turns the route
 * request into a view intent, so the test can read the started intent's data. The device location
 * lives on the shared EtcPublicFun singleton and is cleared after every test.
 */
package com.solnorix.etc.module.agent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorvonix.lib.xavier.XRouterTree;
import com.solnorix.etc.model.entities.NearbyProxyBean;
import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.LocationInfo;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Nearby agents, opened with the agents the apply page found: call one, navigate to one. */
@RunWith(RobolectricTestRunner.class)
public class AgentNearbyListActivityTest {

    /**
     * Each test instance gets its own harness, already logged in, and closes it in tearDown.
     */
    private final ScreenHarness host = new ScreenHarness().login();

    @After
    public void tearDown() {
        // EtcPublicFun is reached through getInstance, so a location set by one test would still
        // be there for the next one unless it is reset here.
        EtcPublicFun.getInstance().setLocation(null);
        host.close();
    }

    /**
     * Builds an agent whose address fills both sonAddress and detailAddress, at the given point
     * and distance. Every agent gets the same two services.
     */
    private static NearbyProxyBean agent(String name, String phone, String address, double lat, double lng, double distance) {
        NearbyProxyBean bean = new NearbyProxyBean();
        bean.sonName = name;
        bean.sonPhone = phone;
        bean.sonAddress = address;
        bean.detailAddress = address;
        bean.sonAddressLat = lat;
        bean.sonAddressLng = lng;
        bean.distance = distance;
        // The List.of result is copied into an ArrayList, so the bean holds a list that can be
        // changed.
        bean.servicesList = new ArrayList<>(List.of("办卡", "激活"));
        return bean;
    }

    @Test
    public void agentsAreListedCalledAndNavigatedTo() throws Exception {
        List<NearbyProxyBean> agents = new ArrayList<>();
        agents.add(agent("成都东服务点", "02888886666", "成都市成华区", 30.63, 104.14, 850));
        // This agent's phone number is empty, which is the case the contact click must ignore.
        agents.add(agent("绵阳服务点", "", "绵阳市涪城区", 31.46, 104.68, 2300));
        // the caller is a page (the apply page's agent card)
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The caller is a bare activity, so Robolectric records the started intent instead of
        // running it, and the test starts that intent through the harness.
        AgentNearbyListActivity.startActivity(caller, agents, "pv_apply");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity screen = host.start(intent);

        ListView list = screen.findViewById(R.id.lv_data);
        // A null convertView makes the adapter inflate a new row, with its click listeners bound,
        // on each call.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertTrue(ScreenHarness.texts(first).contains("成都东服务点"));
        assertTrue(ScreenHarness.texts(second).contains("绵阳服务点"));

        // the agent without a phone number cannot be called
        second.findViewById(R.id.rl_nearby_proxy_contact).performClick();
        // The empty-phone row starts no activity at all, not even a dial screen with an empty
        // number.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        first.findViewById(R.id.rl_nearby_proxy_contact).performClick();
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02888886666", dial.getDataString());

        // navigation: the host's map route to the agent (the host answers its own activity routes)
        XRouterTree.getBranch("wlqq://").addSubRouter("activity",
                (request, response) -> response.setIntent(new Intent(Intent.ACTION_VIEW, request.uri)));
        // With the handler registered, the navigation click ends in an ACTION_VIEW intent whose
        // data is the route URI the page built. That URI carries the agent's name and position.
        first.findViewById(R.id.rl_nearby_proxy_navigation).performClick();
        host.settle();
        Intent map = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(map);
        // Only the prefix 30.6 of the latitude is checked. The agent's point is converted, so the
        // exact digits after 30.63 are not asserted.
        assertTrue(String.valueOf(map.getData()), String.valueOf(map.getData()).contains("truck_navigation_amap")
                && String.valueOf(map.getData()).contains("eName=成都市成华区&eLat=30.6"));
    }

    @Test
    public void navigationStartsFromTheDevicePositionAsTheHostGaveIt() throws Exception {
        LocationInfo here = new LocationInfo();
        here.lat = 30.65;
        here.lon = 104.1;
        here.formattedAddress = "成都市锦江区";
        EtcPublicFun.getInstance().setLocation(here);
        // an agent with no address type: its point is taken as BD09 and converted, the device's is not
        List<NearbyProxyBean> agents = new ArrayList<>(List.of(agent("成都东服务点", "", "成都市成华区", 30.63, 104.14, 850)));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AgentNearbyListActivity.startActivity(caller, agents, "pv_apply");
        Activity screen = host.start(shadowOf(caller).getNextStartedActivity());
        // The route handler is registered after the page has started but before the click. Only
        // the click's route lookup needs it.
        XRouterTree.getBranch("wlqq://").addSubRouter("activity",
                (request, response) -> response.setIntent(new Intent(Intent.ACTION_VIEW, request.uri)));
        ListView list = screen.findViewById(R.id.lv_data);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_nearby_proxy_navigation).performClick();
        host.settle();
        String map = String.valueOf(shadowOf(host.app).getNextStartedActivity().getData());
        // The start point keeps the host's values exactly, 30.65 and 104.1, while the agent's end
        // point goes through the conversion.
        assertTrue(map, map.contains("sName=成都市锦江区&sLat=30.65&sLon=104.1&"));
    }
}
