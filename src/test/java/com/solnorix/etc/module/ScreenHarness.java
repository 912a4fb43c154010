/*
 * Sets up the host side for Robolectric screen tests of the plug-in and puts it back afterwards.
 * The constructor clears static state left in the plug-in, the host services and the caches, then
 * binds the host context and router; login gives the plug-in and the host services the same
 * session, and close undoes it. Screens are reached through route, start or next, which turn a
 * started intent into a created activity. Then settle or await run the main looper, with short
 * sleeps between passes, until backend answers are delivered. The App subclass builds a harness
 * before the plug-in's own startup, fills the backend store with one bound card and makes a
 * simulated OBU advertise.
 */
package com.solnorix.etc.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvonix.biz.configcenter.impl.PrefConfigService;
import com.lorvonix.biz.configcenter.service.MBConfigService;
import com.lorvonix.lib.componentcore.ApiManager;
import com.lorvonix.lib.xavier.XRouterTree;
import com.solnorix.common.wiget.FlatButton;
import com.solnorix.devicesim.JuliObu;
import com.solnorix.devicesim.SimCard;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.pluginsetup.EtcApplication;
import com.solnorix.etc.module.xingyun.TicketIdStore;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.Session;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.host.HostServices;
import com.solnorix.phantom.communication.CommunicationServiceManager;
import com.solnorix.phantom.communication.PhantomUtils;
import com.solnorix.utils.AppContext;
import com.storage.cache.CacheStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import stand.HttpPost;

/**
 * What the host does for the tests: its services, the backend stand-in, the router bound; a user logged in when the
 * test logs in; routes opened through EtcRouter2 and the started activity created; the main looper run until
 * background requests have answered. Each harness starts logged out, without held cards, orders or static state an
 * earlier test left behind.
 */
public final class ScreenHarness {

    /**
     * This is the logged-in user's bound mobile. Tests also use it as the key suffix under which
     * the backend stores the SMS code it sent.
     */
    public static final String MOBILE = "13800000000";

    /** How long a step may take on a cold, loaded machine. */
    private static final long CEILING_MS = 30_000;

    /** The host's web container: the page its route wlqq://activity/common_web opens. */
    public static class HostWebActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WebView webView = new WebView(this);
            setContentView(webView);
            // Loads the page named by the route's url query parameter, which the App's router puts
            // into this extra.
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    /**
     * The host application: the host sets up its side (a logged-in user, its web page route, the backend with one
     * bound card, an OBU in reach), then starts the plug-in as its Application does.
     */
    public static class App extends EtcApplication {
        /**
         * Set during onCreate, so code running under this Application can reach the harness it
         * built. It stays null until then.
         */
        public static ScreenHarness host;

        @Override
        public void onCreate() {
            // The harness is built and logged in first, because its constructor resets the
            // session, router and statics that the registrations below then fill.
            host = new ScreenHarness(this).login();
            ApiManager.registerImpl(MBConfigService.class, new PrefConfigService());
            EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.TEST);
            XRouterTree.getBranch("wlqq://").addSubRouter("activity", (request, response) -> {
                if ("/common_web".equals(request.uri.getPath())) {
                    response.setIntent(new Intent(Intent.ACTION_VIEW, request.uri)
                            .setComponent(new ComponentName(this, HostWebActivity.class))
                            .putExtra("url", request.uri.getQueryParameter("url")));
                }
            });
            // This is the single card the backend lists as bound. It is also named as the default
            // card below, so screens opened under this Application find a card already present.
            Map<String, Object> bound = card("32011901230000012345", "苏A12345", "张三");
            // the vehicle the server keeps with the card, as the card detail shows it
            bound.put("vanPlateColor", "1");
            bound.put("motorType", "1");
            bound.put("brand", "解放");
            bound.put("load", "18000");
            host.backend.store().put("sa.cards", new ArrayList<Object>(Arrays.asList(bound)));
            host.backend.store().put("sa.defaultCard", "32011901230000012345");
            // The remaining keys hold the backend's answers for amounts, style config, default
            // card type and credit status.
            host.backend.store().put("sa.amounts", new ArrayList<Object>(Arrays.asList(50, 100, 200, 500, 1000, 2000)));
            host.backend.store().put("sa.styleConfig", new HashMap<String, Object>());
            Map<String, Object> cardType = new HashMap<>();
            cardType.put("defaultCardType", "CREDIT_CARD");
            cardType.put("haveOrder", true);
            host.backend.store().put("sa.defaultCardType", cardType);
            Map<String, Object> creditStatus = new HashMap<>();
            creditStatus.put("status", "1");
            creditStatus.put("resignFlag", "false");
            host.backend.store().put("sa.creditStatus", creditStatus);
            // The simulated OBU starts advertising before the plug-in starts, so a scan from its
            // screens can find it.
            new JuliObu("JL-QILU-01", "00:11:22:33:55:01", new SimCard(), JuliObu.Profile.QILU, true).startAdvertising();
            // The plug-in's own startup runs last, once the host services, config, router and
            // backend data are in place.
            super.onCreate();
        }
    }

    public final Application app;
    /**
     * Each harness starts its own backend, and only close stops it, so every harness needs a
     * matching close.
     */
    public final Backend backend = Backend.start();

    /**
     * Tests use this constructor with Robolectric's application; App passes itself to the private
     * one instead.
     */
    public ScreenHarness() {
        this(RuntimeEnvironment.getApplication());
    }

    private ScreenHarness(Application app) {
        this.app = app;
        // no user is left logged in by an earlier test
        EtcPublicFun.getInstance().setSession(null);
        // The server environment goes back to PRO, which undoes App's switch to TEST and matches
        // what close leaves.
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.PRO);
        HostServices.setLoggedInUser(null);
        // nor bound cards or an order held from it
        BindCardStore.setBindCards(null);
        BindCardStore.setCurrentCard((BindCardInfo) null);
        BindCardStore.setDefaultCard(null);
        BindCardStore.saveOrderInfo(null);
        // statics that outlive a test while the system clock and preferences start again with each one: the
        // double-tap guards' last tap, the invoice ticket, the card-cancel flow's origin (the order list marks it as
        // it opens), the chosen reader, the host's online settings and installable plug-ins, the host's activity
        // routes (a route of no answer is one not found)
        forgetLastTap();
        ReflectionHelpers.setStaticField(TicketIdStore.class, "ticketId", "");
        CancelNavigator.setFlowFlags(false, false);
        CacheStore.remove("ObuDevice");
        CacheStore.remove("readCardWay");
        ((Map<?, ?>) ReflectionHelpers.getStaticField(HostServices.class, "ONLINE_CONFIG")).clear();
        ((Collection<?>) ReflectionHelpers.getStaticField(HostServices.class, "INSTALLABLE")).clear();
        XRouterTree.getBranch("wlqq://").addSubRouter("activity", (request, response) -> {
        });
        // pages of earlier tests are finished but never destroyed, so they would still hear the plug-in's messages
        ((List<?>) ReflectionHelpers.getField(UIMessageCenter.getInstance(), "mListeners")).clear();
        // the host is the logistics app (a box host would ask its user-auth service)
        CommunicationServiceManager.setHostInfo("com.xiwei.logistics", 8200000);
        // Statics are cleared first, and only then are the host context, app context, default host
        // services and router bound, so those defaults are not wiped again before the test runs.
        PhantomUtils.setHostContext(app);
        AppContext.init(app);
        HostServices.registerDefaults();
        EtcRouter2.bindRouter();
    }

    /**
     * Puts the same user id and mobile into the plug-in's session and into the host's logged-in
     * user JSON, so both sides agree. It returns this so that it can be chained after
     * construction.
     */
    public ScreenHarness login() {
        Session session = new Session();
        session.id = 10001;
        session.token = "host-session";
        session.user = new Session.User();
        session.user.userId = "10001";
        session.user.bindMobile = MOBILE;
        EtcPublicFun.getInstance().setSession(session);
        // The JSON is built by hand; MOBILE holds only digits, so nothing needs escaping.
        HostServices.setLoggedInUser("{\"userId\":\"10001\",\"bindMobile\":\"" + MOBILE + "\"}");
        return this;
    }

    /** Opens the url as the host does and returns the intent of the screen it starts. */
    public Intent route(String url) {
        // openUrl starts the screen from the application, so the intent is taken from the
        // application's shadow. The result is null when the route started nothing.
        EtcRouter2.openUrl(app, url);
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The activity class is looked up by the intent's component name, so the intent must carry
        // a component. setup runs create, start and resume, and settle then lets the screen's
        // first requests answer.
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        settle();
        return activity;
    }

    /**
     * Creates the activity the next start asked for, from the given one's started intent. Starts of
     * outside apps (camera, crop: no component) are passed over.
     */
    public <T extends Activity> T next(Activity from, Class<T> expected) {
        // Started intents are taken off the caller's queue, and those without a component are
        // dropped until one with a component, or none, is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        // Fails when nothing was started, or when the started class is not the expected one; the
        // message names the component that was started instead.
        assertTrue("nothing started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        // Unlike start, this does not settle, so callers wait for the new screen's requests
        // themselves.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Runs the main looper until background requests have come back (they answer on the main thread): the host's
     * stand-ins have handed back all they were asked for and nothing is due on the looper.
     */
    public void settle() {
        // The loop runs at least once. It ends only when no HttpPost request is pending and the
        // looper has nothing due, and the assertion fails the test once the ceiling has passed.
        long deadline = System.currentTimeMillis() + CEILING_MS;
        do {
            assertTrue("requests still running", System.currentTimeMillis() < deadline);
            idle();
        } while (HttpPost.PENDING.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds (backend answers arrive on worker threads). */
    public void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + CEILING_MS;
        // The condition is checked before each pass, so a condition that is already true returns
        // without idling. After the deadline it is evaluated once more for the assertion.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /**
     * The double-tap guards drop a tap that comes soon after the last one they let through (by the wall clock or
     * the system clock): they forget it, the shared ones and the given controls' own, so the test's next tap
     * counts as a new one, as a user's after a pause.
     */
    public static void forgetLastTap(View... controls) {
        // Half of Long.MIN_VALUE lies far before any clock reading but still leaves headroom: a
        // reading minus it stays within long range, whereas subtracting Long.MIN_VALUE itself
        // would overflow.
        ReflectionHelpers.setStaticField(FlatButton.class, "lastClickTime", Long.MIN_VALUE / 2);
        ReflectionHelpers.setStaticField(EtcHelper.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(WalletPayHelper.class, "lastClickTime", 0L);
        // Only a PreventOverFastClickListener keeps its own last tap, and other listeners are left
        // alone. Called with no controls, this resets only the shared guards.
        for (View control : controls) {
            View.OnClickListener listener = shadowOf(control).getOnClickListener();
            if (listener instanceof PreventOverFastClickListener) {
                ReflectionHelpers.setField(listener, "mLastClickTime", 0L);
            }
        }
    }

    private static void idle() {
        // Runs what is due on the main looper, then sleeps briefly so that worker threads can post
        // their answers before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Gathers the visible, non-empty texts in depth-first order from root, as collect finds them.
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** Texts of every row the list's adapter builds (rows are not laid out off screen). */
    public static List<String> rowTexts(android.widget.AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        android.widget.Adapter adapter = list.getAdapter();
        // A null adapter gives an empty list. Each row is built fresh with no recycled view and
        // the list as its parent, so rows outside the laid-out area are included too.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with all its children, so text inside a
        // hidden or gone group is never gathered.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels never appear in the result.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The card keeps its keys in insertion order, and every card made here is marked
     * supportDeposit true.
     */
    public static Map<String, Object> card(String cardNo, String plate, String owner) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("cardNo", cardNo);
        card.put("plateNumber", plate);
        card.put("cardUserName", owner);
        card.put("supportDeposit", true);
        return card;
    }

    /** The test's pages close, the backend goes down and the user logs out, so later tests start afresh. */
    public void close() {
        // Pages are finished before the backend stops. Then the session and the host user are
        // cleared and the environment is set back to PRO, the same logged-out state the
        // constructor starts from.
        ActivityStack.getInstance().finishAll();
        backend.stop();
        EtcPublicFun.getInstance().setSession(null);
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.PRO);
        HostServices.setLoggedInUser(null);
    }
}
