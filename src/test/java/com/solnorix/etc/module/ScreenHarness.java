package com.solnorix.etc.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.Session;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.host.HostServices;
import com.solnorix.utils.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/**
 * What the host does for the screen tests: a backend, a logged-in user, the router bound; routes opened through
 * EtcRouter2 and the started activity created; the main looper run until background requests have answered.
 */
public final class ScreenHarness {

    public final Application app = RuntimeEnvironment.getApplication();
    public final Backend backend = Backend.start();

    public ScreenHarness() {
        // no user is left logged in by an earlier test
        EtcPublicFun.getInstance().setSession(null);
        HostServices.setLoggedInUser(null);
        // nor bound cards or an order held from it
        BindCardStore.setBindCards(null);
        BindCardStore.setCurrentCard((BindCardInfo) null);
        BindCardStore.setDefaultCard(null);
        BindCardStore.saveOrderInfo(null);
        AppContext.init(app);
        HostServices.registerDefaults();
        EtcRouter2.bindRouter();
    }

    public ScreenHarness login() {
        Session session = new Session();
        session.token = "tk";
        session.user = new Session.User();
        session.user.userId = "u1001";
        EtcPublicFun.getInstance().setSession(session);
        HostServices.setLoggedInUser("{\"userId\":\"u1001\",\"bindMobile\":\"13800000000\"}");
        return this;
    }

    /** Opens the url as the host does and returns the intent of the screen it starts. */
    public Intent route(String url) {
        EtcRouter2.openUrl(app, url);
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper until background requests have come back (they answer on the main thread). */
    public void settle() {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** Texts of every row the list's adapter builds (rows are not laid out off screen). */
    public static List<String> rowTexts(android.widget.AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        android.widget.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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

    public static Map<String, Object> card(String cardNo, String plate, String owner) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("cardNo", cardNo);
        card.put("plateNumber", plate);
        card.put("cardUserName", owner);
        card.put("supportDeposit", true);
        return card;
    }

    public void close() {
        ActivityStack.getInstance().finishAll();
        backend.stop();
        EtcPublicFun.getInstance().setSession(null);
    }
}
