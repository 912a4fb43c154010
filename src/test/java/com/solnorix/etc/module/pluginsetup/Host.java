package com.solnorix.etc.module.pluginsetup;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lorvonix.biz.configcenter.impl.PrefConfigService;
import com.lorvonix.biz.configcenter.service.MBConfigService;
import com.lorvonix.lib.componentcore.ApiManager;
import com.lorvonix.lib.xavier.XRouterTree;
import com.solnorix.devicesim.JuliObu;
import com.solnorix.devicesim.SimCard;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.Session;
import com.solnorix.host.HostServices;
import com.solnorix.phantom.communication.CommunicationServiceManager;
import com.solnorix.phantom.communication.PhantomUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/**
 * The host's part of starting the plug-in: its services, a logged-in user, its web page route,
 * the backend stand-in with one bound card and an OBU in reach. Then the host loads the plug-in's
 * Application.
 */
public final class Host {

    /** The host's web container: the page its route wlqq://activity/common_web opens. */
    public static class HostWebActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WebView webView = new WebView(this);
            setContentView(webView);
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    /** The host application: sets up its side, then starts the plug-in as its Application does. */
    public static class App extends EtcApplication {
        @Override
        public void onCreate() {
            setUp(this);
            super.onCreate();
        }
    }

    public static final String CARD_NO = "32011901230000012345";
    public static final String PLATE = "苏A12345";

    static Backend backend;

    private Host() {
    }

    /** The backend stand-in goes down with the test, and the host's user logs out. */
    public static void stop() {
        backend.stop();
        EtcPublicFun.getInstance().setSession(null);
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.PRO);
        HostServices.setLoggedInUser(null);
    }

    static void setUp(Application app) {
        PhantomUtils.setHostContext(app);
        CommunicationServiceManager.setHostInfo("com.xiwei.logistics", 8200000);
        HostServices.registerDefaults();
        HostServices.setLoggedInUser("{\"userId\":\"10001\",\"bindMobile\":\"13800000000\"}");
        ApiManager.registerImpl(MBConfigService.class, new PrefConfigService());

        Session session = new Session();
        session.id = 10001;
        session.token = "host-session";
        session.user = new Session.User();
        session.user.userId = "10001";
        session.user.bindMobile = "13800000000";
        EtcPublicFun.getInstance().setSession(session);
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.TEST);

        XRouterTree.getBranch("wlqq://").addSubRouter("activity", (request, response) -> {
            if ("/common_web".equals(request.uri.getPath())) {
                Intent web = new Intent(Intent.ACTION_VIEW, request.uri)
                        .setComponent(new ComponentName(app, HostWebActivity.class))
                        .putExtra("url", request.uri.getQueryParameter("url"));
                response.setIntent(web);
            }
        });

        backend = Backend.start();
        Map<String, Object> card = new HashMap<>();
        card.put("cardNo", CARD_NO);
        card.put("plateNumber", PLATE);
        card.put("cardUserName", "张三");
        card.put("supportDeposit", true);
        List<Object> cards = new ArrayList<>();
        cards.add(card);
        backend.store().put("sa.cards", cards);
        backend.store().put("sa.defaultCard", CARD_NO);
        backend.store().put("sa.amounts", new ArrayList<Object>(Arrays.asList(50, 100, 200, 500, 1000, 2000)));
        backend.store().put("sa.styleConfig", new HashMap<String, Object>());
        Map<String, Object> cardType = new HashMap<>();
        cardType.put("defaultCardType", "CREDIT_CARD");
        cardType.put("haveOrder", true);
        backend.store().put("sa.defaultCardType", cardType);
        Map<String, Object> creditStatus = new HashMap<>();
        creditStatus.put("status", "1");
        creditStatus.put("resignFlag", "false");
        backend.store().put("sa.creditStatus", creditStatus);

        new JuliObu("JL-QILU-01", "00:11:22:33:55:01", new SimCard(), JuliObu.Profile.QILU, true).startAdvertising();
    }
}
