/*
 * Checks that VipManager.requestVipInfo reads the seeded sa.vip record, and that it announces the
 * change through the VipChangeNotifier singleton. A counting listener is added before the request,
 * and the test waits until it has fired. It then checks for exactly one announcement and that
 * isVip() is true. The listener is removed in finally, because the notifier singleton outlives the
 * test.
 */
package com.solnorix.etc.module.vip;

import static org.junit.Assert.assertEquals;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.utils.WeakObservable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VipManagerTest {

    private final ScreenHarness host = new ScreenHarness().login();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void aReceivedVipInfoIsCachedAndAnnouncedOnTheChangeNotifier() {
        Map<String, Object> vip = new HashMap<>();
        // With status 0 in the record, isVip() is asserted true below.
        vip.put("status", 0);
        host.backend.store().put("sa.vip", vip);
        AtomicInteger changes = new AtomicInteger();
        WeakObservable.UpdateListener<Object> listener = message -> changes.incrementAndGet();
        VipChangeNotifier.getInstance().addListener(listener);
        try {
            VipManager.getInstance().requestVipInfo();
            host.await(() -> changes.get() > 0);
            // Exactly one change is announced for one request.
            assertEquals(1, changes.get());
            assertEquals(true, VipManager.getInstance().isVip());
        } finally {
            VipChangeNotifier.getInstance().removeListener(listener);
        }
    }
}
