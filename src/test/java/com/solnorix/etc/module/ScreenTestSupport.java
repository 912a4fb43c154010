package com.solnorix.etc.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.Session;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.host.HostServices;
import com.solnorix.phantom.communication.PhantomUtils;
import com.solnorix.utils.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** The host's side for the screen tests: a logged-in user, the backend stand-in, main-thread waits. */
public final class ScreenTestSupport {

    public static final String MOBILE = "13800000000";

    private ScreenTestSupport() {
    }

    public static Backend startHost() {
        Application app = RuntimeEnvironment.getApplication();
        PhantomUtils.setHostContext(app);
        AppContext.init(app);
        HostServices.registerDefaults();
        HostServices.setLoggedInUser("{\"userId\":\"10001\",\"bindMobile\":\"" + MOBILE + "\"}");
        Session session = new Session();
        session.id = 10001;
        session.token = "host-session";
        session.user = new Session.User();
        session.user.userId = "10001";
        session.user.bindMobile = MOBILE;
        EtcPublicFun.getInstance().setSession(session);
        // the plug-in's start binds its routes
        EtcRouter2.bindRouter();
        return Backend.start();
    }

    /** The test's pages close, the user logs out and the backend goes down, so the next test starts afresh. */
    public static void stopHost(Backend backend) {
        ActivityStack.getInstance().finishAll();
        EtcPublicFun.getInstance().setSession(null);
        backend.stop();
        // the login is static state: later test classes start logged out
        HostServices.setLoggedInUser(null);
        EtcPublicFun.getInstance().setSession(null);
    }

    /** Runs the main looper until the condition holds (backend answers arrive on worker threads). */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /** Lets pending answers arrive when there is nothing specific to wait for. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Creates the activity the next start asked for, from the given one's started intent. Starts of
     * outside apps (camera, crop: no component) are passed over.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertTrue("nothing started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
