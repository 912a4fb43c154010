/*
 * Checks LoginUtils.checkUserAuth and LoginHelper.isAuthorized against a service registered in
 * CommunicationServiceManager under UserAuthStatusCheckerService. The host set with setHostInfo
 * decides the route. On the logistics package the check passes without asking any service. On
 * other hosts the result is whatever that service's checkAuthStatus call returns, and a missing
 * service counts as a refusal.
 */
package com.solnorix.etc.utils;

import android.content.Context;

import com.solnorix.phantom.communication.CommunicationServiceManager;
import com.solnorix.phantom.communication.IService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user authorisation check (invoice entry): asked of the host's service on every host but the logistics app. */
@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

    @After
    public void tearDown() {
        // The registry and host info are static, so both are cleared after each test and one
        // test's host never reaches the next.
        CommunicationServiceManager.registerService("UserAuthStatusCheckerService", null);
        CommunicationServiceManager.setHostInfo(null, 0);
    }

    private static void hostAnswers(boolean authorised) {
        CommunicationServiceManager.registerService("UserAuthStatusCheckerService", new IService() {
            @Override
            public Object call(String method, Object... args) {
                // Answers true only to checkAuthStatus with a Context first argument when
                // authorised is set; any other method or argument gets false.
                return "checkAuthStatus".equals(method) && args[0] instanceof Context && authorised;
            }

            @Override
            public int getServiceVersion() {
                return 1;
            }
        });
    }

    @Test
    public void boxHostAsksTheHostServiceAndRefusesWithoutIt() {
        Context context = RuntimeEnvironment.getApplication();
        CommunicationServiceManager.setHostInfo("com.example.box", 1);
        // No service is registered yet, so both checks refuse.
        assertFalse(LoginUtils.checkUserAuth(context));
        assertFalse(LoginHelper.isAuthorized(context));
        hostAnswers(false);
        assertFalse(LoginUtils.checkUserAuth(context));
        hostAnswers(true);
        assertTrue(LoginUtils.checkUserAuth(context));
        assertTrue(LoginHelper.isAuthorized(context));
    }

    @Test
    public void logisticsHostNeedsNoCheck() {
        CommunicationServiceManager.setHostInfo("com.xiwei.logistics", 8200000);
        assertTrue(LoginUtils.checkUserAuth(RuntimeEnvironment.getApplication()));
    }
}
