/*
 * Robolectric tests that open every route EtcRouter2 names and check where each one lands. Web
 * routes must start the host's web activity with the expected H5 address in its "url" query
 * parameter. Every other route must match its entry in the host's synced route table, and is then
 * built and walked for shown text with no visible area. The second test taps the single visible 返回
 * on three screens and expects each to finish. Both tests use the harness held by
 * ScreenHarness.App, which is closed after each test.
 */
package com.solnorix.etc.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.constanct.WebUrls;
import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.cancelcard.apply.ServiceOrderListActivity;
import com.solnorix.host.HostServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every route EtcRouter2 registers, opened the way the host opens it after the plug-in's
 * Application started: the dispatch filter's three routes land on the host's web page with their
 * H5 address, every other route creates its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenHarness.App.class)
public class EtcRouter2Test {

    @After
    public void tearDown() {
        // The harness is a static field on the application class, so closing it here keeps one
        // test's host from carrying over to the next.
        ScreenHarness.App.host.close();
    }

    @Test
    public void everyRouteLandsOnItsScreenOrWebPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> webPages = new HashMap<>();
        // The expected addresses are built from empty parameter maps, and the "url" parameter
        // below must equal these strings exactly.
        webPages.put("service-order", WebUrls.buildCustomerServiceUrl(new HashMap<String, String>()));
        webPages.put("etc_card_service_plate_input", WebUrls.buildPostSalesUrl(new HashMap<String, String>()));
        webPages.put("etc_service", WebUrls.buildServiceUrl(new HashMap<String, String>()));

        Map<String, String> synced = HostServices.getPluginRoutes();
        // The host table must hold exactly one entry per route name, so a route that is missing or
        // extra fails here before any screen opens.
        assertEquals(EtcRouter2.getRouteNames().size(), synced.size());
        for (String route : EtcRouter2.getRouteNames()) {
            EtcRouter2.openUrl(app, "ymm://etc/" + route);
            // This pops one started intent per route, and a route that starts nothing fails with
            // its own name as the message.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(route, started);
            String target = started.getComponent().getClassName();
            if (webPages.containsKey(route)) {
                assertEquals(route, ScreenHarness.HostWebActivity.class.getName(), target);
                // Uri decodes the query parameter, so the comparison is made against the plain
                // address.
                assertEquals(route, webPages.get(route), Uri.parse(started.getDataString()).getQueryParameter("url"));
            } else {
                // The synced value is the plug-in prefix, a slash and the class name, for example
                // "com.solnorix.phantom.plugin.etc/" followed by the activity class.
                assertEquals(route, "com.solnorix.phantom.plugin.etc/" + target, synced.get(route));
                // The screen is built from the intent the router started, so its extras reach
                // onCreate; setup runs it through create, start and resume.
                Activity screen = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), started)
                        .setup().get();
                ScreenHarness.App.host.settle();
                List<String> offScreen = new ArrayList<>();
                offScreen(screen.getWindow().getDecorView(), offScreen);
                assertTrue(route + " lies off screen: " + offScreen, offScreen.isEmpty());
            }
        }
    }

    /**
     * The invoice home, the card-cancel order list (CancelNavigator opens it) and the debit card bill home show one
     * bar each: one 返回, and a tap on it closes the page.
     */
    @Test
    public void screensShowOneBackThatClosesThem() throws Exception {
        ScreenHarness host = ScreenHarness.App.host;
        List<Intent> pages = new ArrayList<>();
        pages.add(host.route("ymm://etc/xingyun_invoice_home"));
        pages.add(new Intent(host.app, ServiceOrderListActivity.class));
        pages.add(host.route("ymm://etc/etc-debit-card-bill-home"));
        for (Intent page : pages) {
            Activity screen = host.start(page);
            ArrayList<View> backs = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(backs, "返回", View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText also returns views whose text merely contains the word, so only
            // shown views whose text is exactly 返回 are kept.
            backs.removeIf(back -> !back.isShown() || !"返回".contentEquals(((TextView) back).getText()));
            String name = screen.getClass().getSimpleName();
            assertEquals(name, 1, backs.size());
            int[] at = new int[2];
            backs.get(0).getLocationInWindow(at);
            // The tap lands at the button's centre. A button at (24, 60) in the window that is 80
            // wide and 40 high is tapped at (64, 80).
            float x = at[0] + backs.get(0).getWidth() / 2f;
            float y = at[1] + backs.get(0).getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point, 50 ms apart, form a click on the view under that
            // point.
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            host.settle();
            // isFinishing turns true once finish has been called, even before the activity is
            // destroyed.
            assertTrue(name + " stays open", screen.isFinishing());
        }
    }

    /**
     * The shown texts the screen has laid out with no visible area in the window. A view that can scroll holds a page
     * whose texts may lie further down (or on the next tab): it must itself lie on the screen, the texts in it are
     * where the user scrolls to.
     */
    private static void offScreen(View view, List<String> out) {
        // Views that are not VISIBLE are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only a ViewGroup that can scroll in at least one direction counts as a scroller.
        boolean scrolls = view instanceof ViewGroup && (view.canScrollVertically(1) || view.canScrollVertically(-1)
                || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1));
        // getGlobalVisibleRect returns false when no part of the view shows in the window; empty
        // texts are never reported.
        if ((scrolls || view instanceof TextView && ((TextView) view).getText().length() > 0)
                && !view.getGlobalVisibleRect(new Rect())) {
            out.add(scrolls ? view.getClass().getSimpleName() : ((TextView) view).getText().toString());
        }
        // The walk does not go into a scroller, because its children may lie further down the
        // scroll.
        if (view instanceof ViewGroup && !scrolls) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                offScreen(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
