/*
 * Opens the invoice home once logged out and once logged in, against a harness backend seeded with
 * a notice, two guide entries, a ticket and two cards. The logged-out pass checks that no card
 * data shows and that the invoice entry starts no xingyun page. After host.login() the same route
 * shows the notice, the guide titles each prefixed with "# ", one pager page per card, and the
 * history entry starts InvoiceHistoryActivity. The simulated clock is moved a day ahead before
 * each tap so the page does not drop it.
 */
package com.solnorix.etc.module.home.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.xingyun.InvoiceHistoryActivity;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The invoice home as the plug-in opens it (ymm://etc/invoice-home): notice, guide, the user's invoice cards. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceHomeActivityTest {

    /**
     * Not logged in at first; the test calls login() itself halfway through.
     */
    private final ScreenHarness host = new ScreenHarness();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * One invoice card record; the bind and user-type flags are strings, as the backend store
     * keeps them.
     */
    private static Map<String, Object> card(String cardNo, String plate) {
        Map<String, Object> card = new HashMap<>();
        card.put("cardNo", cardNo);
        card.put("cardName", "ETC");
        card.put("plateNumber", plate);
        card.put("userType", "1");
        card.put("isBind", "1");
        card.put("titleName", "个人");
        return card;
    }

    @Test
    public void invoiceHomeShowsTheNoticeGuideAndCardsOfALoggedInUser() throws Exception {
        host.backend.store().put("invoice.notice", "发票每月5日后可开");
        List<Map<String, Object>> guide = new ArrayList<>();
        Map<String, Object> g1 = new HashMap<>();
        g1.put("title", "如何开票");
        // Only the first guide entry has a routerUrl; the second has just a title, and both titles
        // are still expected on screen.
        g1.put("routerUrl", "ymm://etc/etc_webview?url=https%3A%2F%2Fhelp.invalid%2Finvoice");
        guide.add(g1);
        Map<String, Object> g2 = new HashMap<>();
        g2.put("title", "发票抬头");
        guide.add(g2);
        host.backend.store().put("invoice.guide", guide);
        // A ticket is stored, so in the first pass the invoice pages are kept away only because
        // the user is logged out.
        host.backend.store().put("invoice.ticket", "TK1");
        List<Map<String, Object>> cards = new ArrayList<>();
        cards.add(card("5101230000000001", "川A12345"));
        cards.add(card("6101230000000002", "陕B54321"));
        host.backend.store().put("invoice.cards", cards);

        // logged out: the page asks for nothing of the user's
        Activity loggedOut = host.start(host.route("ymm://etc/invoice-home"));
        assertEquals(InvoiceHomeActivity.class, loggedOut.getClass());
        List<String> outTexts = ScreenHarness.texts(loggedOut.getWindow().getDecorView());
        assertTrue(outTexts.toString(), !outTexts.toString().contains("川A12345"));
        // asking for an invoice while logged out leads to the login, not to the invoice pages
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        loggedOut.findViewById(R.id.ll_kaipiao).performClick();
        // Every start caused by the tap is drained; an intent with no component passes, while an
        // explicit one must be outside the xingyun package.
        for (Intent next = shadowOf(loggedOut).getNextStartedActivity(); next != null; next = shadowOf(loggedOut).getNextStartedActivity()) {
            assertTrue(String.valueOf(next), next.getComponent() == null
                    || !next.getComponent().getClassName().startsWith("com.solnorix.etc.module.xingyun"));
        }

        host.login();
        Activity home = host.start(host.route("ymm://etc/invoice-home"));
        // Waits for the backend's answers so that the notice, guide and cards are on screen before
        // the texts are read.
        host.settle();
        List<String> texts = ScreenHarness.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.toString().contains("发票每月5日后可开"));
        assertTrue(texts.toString(), texts.contains("# 如何开票") && texts.contains("# 发票抬头"));
        // the user's cards, one page each
        ViewPager pager = home.findViewById(R.id.vp_shortcut);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Two cards give two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // instantiateItem builds page 1 straight from the adapter, giving the second card's view
        // without swiping.
        List<String> second = ScreenHarness.texts((View) pager.getAdapter().instantiateItem(pager, 1));
        assertTrue(second.toString(), second.toString().contains("陕B54321"));

        // the page drops a tap too soon after the last one (the clock of an earlier test may be ahead)
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        home.findViewById(R.id.ll_invoice_history).performClick();
        Intent history = shadowOf(home).getNextStartedActivity();
        assertNotNull(history);
        assertEquals(InvoiceHistoryActivity.class.getName(), history.getComponent().getClassName());
    }
}
