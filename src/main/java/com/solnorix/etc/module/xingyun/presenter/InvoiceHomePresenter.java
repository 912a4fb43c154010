/*
 * Drives the invoice home screen. loadData fetches the invoice switch, the ticket id, the notice
 * and the guide, and subscribes to three shared callback caches whose events reload the shortcut
 * cards. navigate and linkTitle gate user actions through checkPreconditions, which parks an
 * intent while the ticket-id query runs. The ready flag and pendingIntent form that handshake:
 * loadTicketId clears ready and the stored id, and a response, an error or a 30-second timeout
 * sets ready again. Only a response or an error replays the parked intent. detachView cancels the
 * timeout and unsubscribes.
 */
package com.solnorix.etc.module.xingyun.presenter;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.storage.cache.CacheStore;
import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.home.ui.activity.InvoiceHomeActivity;
import com.solnorix.etc.module.xingyun.XingyunCardNavigator;
import com.solnorix.etc.module.xingyun.TicketIdStore;
import com.solnorix.etc.module.xingyun.api.DriverInvoiceGuideTask;
import com.solnorix.etc.module.xingyun.api.GetCardListTask;
import com.solnorix.etc.module.xingyun.api.GetDriverInvoiceNoticeTask;
import com.solnorix.etc.module.xingyun.api.GetInvoiceSwitchTask;
import com.solnorix.etc.module.xingyun.api.QueryUserAuthTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.module.xingyun.beans.InvoiceSwitchBean;
import com.solnorix.etc.module.xingyun.beans.MakeInvoiceGuideBean;
import com.solnorix.etc.module.xingyun.events.CardBindCache;
import com.solnorix.etc.module.xingyun.events.InvoiceRefreshCache;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.etc.module.xingyun.events.TicketIdCache;
import com.solnorix.etc.module.xingyun.view.MakeInvoiceView;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.json.GsonHelper;
import com.solnorix.utils.callback.SimpleCallback;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceHomePresenter extends BasePresenter<MakeInvoiceView> {
    /**
     * Intent held while the ticket id loads; the ticket response or error handler replays it
     * through navigate and then clears it.
     */
    private Intent pendingIntent;
    /**
     * Created lazily on the thread calling loadTicketId, so the timeout runnable runs on that
     * thread's Looper.
     */
    private Handler timeoutHandler;
    /**
     * False only between loadTicketId starting a query and its response, error or 30-second
     * timeout.
     */
    private boolean ready;
    /**
     * The three listeners are kept in fields so detachView can remove the same instances that
     * loadData registered.
     */
    private SimpleCallback invoiceListener;
    private SimpleCallback shortcutListener;
    private SimpleCallback<String> ticketListener;

    public InvoiceHomePresenter(MakeInvoiceView view) {
        super(view);
    }

    /**
     * The intent is started only when every check passes; otherwise the check itself has already
     * redirected, shown a message or parked the intent.
     */
    public void navigate(Intent intent) {
        MakeInvoiceView view = getView();
        if (view == null) return;
        if (checkPreconditions(intent)) {
            view.getAct().startActivity(intent);
        }
    }

    /**
     * Checks run in a fixed order: login, user authentication, switch, readiness, then ticket id.
     * Readiness must precede the ticket check, because loadTicketId clears the stored id, and
     * checking it mid-load would wrongly open the auth screen.
     */
    private boolean checkPreconditions(Intent intent) {
        MakeInvoiceView view = getView();
        if (view == null) return false;
        //去登录
        if (!LoginUtils.checkLoginWithRedirect(view.getAct() instanceof InvoiceHomeActivity ? "exampleapp://etc/invoice-home" : "sampleapp://activity/xingyun_invoice_home?_module_=etc")) {
            return false;
        }
        //判断认证
        if (!LoginUtils.checkUserAuth(view.getAct())) {
            return false;
        }
        //判断开关
        String switchJson = CacheStore.get("key_invoice_switch");
        if (!TextUtils.isEmpty(switchJson)) {
            InvoiceSwitchBean switchStatus = GsonHelper.getInstance().fromJson(switchJson, InvoiceSwitchBean.class);
            if (switchStatus != null && !switchStatus.isOpen()) {
                view.showMessage(switchStatus.message);
                return false;
            }
        }
        //ticketId未初始化
        if (!ready) {
            // With a null intent, as linkTitle passes, nothing is parked, so that card action is
            // dropped rather than replayed.
            pendingIntent = intent;
            view.showLoading();
            return false;
        }
        //ticketId检查
        if (!TicketIdStore.ensureAuthorized(view.getAct())) {
            return false;
        }
        return true;
    }

    public void linkTitle(InvoiceMainCardItem item) {
        MakeInvoiceView view = getView();
        if (view == null) return;
        // Passes null because opening the card needs no intent; the card navigation runs only when
        // all checks pass now.
        if (checkPreconditions(null)) {
            XingyunCardNavigator.openCard(view.getAct(), item);
        }
    }

    private void loadSwitch() {
        HashMap<String, Object> switchParams = new HashMap<>();
        // Runs without an activity; its only effect is caching the switch bean for
        // checkPreconditions.
        new GetInvoiceSwitchTask(null) {
            @Override
            protected void onSucceed(InvoiceSwitchBean o) {
                handleSwitch(o);
            }

            protected void handleSwitch(InvoiceSwitchBean bean) {
                super.onSucceed(bean);
                if (bean != null) {
                    CacheStore.put("key_invoice_switch", GsonHelper.getInstance().toJson(bean));
                }
            }
        }.execute(new RequestParams(switchParams));
    }

    public void loadData() {
        // Marks ready first, so navigation is not blocked when loadTicketId returns early without
        // a session; with a session, loadTicketId immediately resets it to false.
        ready = true;
        loadSwitch();
        loadTicketId();
        loadNotice();
        loadGuide();
        invoiceListener = new SimpleCallback() {
            @Override
            public void onResult(Object result) {
                loadShortcutCards();
            }
        };
        ticketListener = new SimpleCallback<String>() {
            @Override
            public void onResult(String ticketId) {
                // Empty ids are ignored, so clearing the ticket does not trigger a card reload.
                if (!TextUtils.isEmpty(ticketId)) {
                    loadShortcutCards();
                }
            }
        };
        shortcutListener = new SimpleCallback() {
            @Override
            public void onResult(Object result) {
                loadShortcutCards();
            }
        };
        // Registration is paired with the removals in detachView.
        ShortcutCache.getInstance().addCallback(shortcutListener);
        TicketIdCache.getInstance().addCallback(ticketListener);
        InvoiceRefreshCache.getInstance().addCallback(invoiceListener);
    }

    /**
     * Only drops the parked intent so a later ticket response or error does not replay it;
     * in-flight tasks keep running.
     */
    public void cancelRequests() {
        pendingIntent = null;
    }

    public void loadTicketId() {
        final MakeInvoiceView view = getView();
        if (view == null) return;
        // Without a session, no query runs and ready keeps its current value.
        if (!EtcPublicFun.getInstance().hasSession()) {
            view.showLogoutState();
            return;
        }
        ready = false;
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // After 30000 ms the loading UI is hidden and ready restored, but the parked intent is not
        // replayed; it stays until a response, an error or cancelRequests.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.hideLoading();
                ready = true;
            }
        }, 30 * 1000);
        // Wipes the id in memory and preferences, so until the response arrives getTicketId yields
        // empty. ready=false keeps checkPreconditions from reaching ensureAuthorized meanwhile.
        TicketIdStore.clearTicketId(view.getAct());
        QueryUserAuthTask userAuthTask = new QueryUserAuthTask(view.getAct()) {

            @Override
            protected void onSucceed(String o) {
                handleTicketResponse(o);
            }

            protected void handleTicketResponse(String response) {
                super.onSucceed(response);
                // Cancels the pending timeout so it cannot hide loading or flip ready after this
                // handler has run.
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
                // Readiness is restored before the replay so navigate passes the readiness
                // check instead of parking the intent again.
                ready = true;
                view.hideLoading();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String ticketId = object.optString("ticketId");
                        // optString returns an empty string when "ticketId" is missing, so an
                        // empty id is saved, and the replay below then ends at ensureAuthorized
                        // opening the auth screen.
                        TicketIdStore.saveTicketId(mActivity, ticketId);
                        if (pendingIntent != null) {
                            navigate(pendingIntent);
                            // Cleared after navigate returns; ready is already true, so navigate
                            // will not park the same intent again.
                            pendingIntent = null;
                        }
                        // Reloads the cards now that a ticket id is stored; the TicketIdCache
                        // listener is not triggered by this path.
                        loadShortcutCards();
                    } catch (JSONException e) {
                        view.showLoadTicketIdFailState();
                        e.printStackTrace();
                    }
                } else {
                    view.showLoadTicketIdFailState();
                }
            }

            @Override
            protected void onError() {
                super.onError();
                // An error also restores readiness and replays the parked intent. Since the id was
                // cleared before the request, the replay normally ends at ensureAuthorized opening
                // the auth screen.
                ready = true;
                view.showLoadTicketIdFailState();
                view.hideLoading();
                if (pendingIntent != null) {
                    navigate(pendingIntent);
                    pendingIntent = null;
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        userAuthTask.execute(new RequestParams(params));
    }

    public void loadGuide() {
        final MakeInvoiceView view = getView();
        if (view == null) return;
        // Cache first: the stored guide is shown at once, then the network result overwrites both
        // the cache and the view.
        String guideJson = CacheStore.get("key_invoice_home_guide");
        if (!TextUtils.isEmpty(guideJson)) {
            List<MakeInvoiceGuideBean> list = GsonHelper.getInstance().fromJson(guideJson, new TypeToken<List<MakeInvoiceGuideBean>>() {
            }.getType());
            // Guards the cached path; a cached "null" or empty list shows nothing.
            if (!CollectionUtils.isEmpty(list)) {
                view.showMakeInvoiceGuide(list);
            }
        }
        HashMap<String, Object> guideParams = new HashMap<>();
        new DriverInvoiceGuideTask(view.getAct()) {
            @Override
            protected void onSucceed(List<MakeInvoiceGuideBean> o) {
                handleGuideList(o);
            }

            protected void handleGuideList(List<MakeInvoiceGuideBean> list) {
                super.onSucceed(list);
                CacheStore.put("key_invoice_home_guide", GsonHelper.getInstance().toJson(list));
                view.showMakeInvoiceGuide(list);
            }
        }.execute(new RequestParams(guideParams));
    }

    public void loadNotice() {
        final MakeInvoiceView view = getView();
        if (view == null) return;
        HashMap<String, Object> params = new HashMap<>();
        new GetDriverInvoiceNoticeTask(view.getAct()) {
            @Override
            protected void onSucceed(String o) {
                handleNotice(o);
            }

            protected void handleNotice(String url) {
                super.onSucceed(url);
                // The returned string is handed to the view as the notice source.
                view.showNoticeBoard(url);
            }

            @Override
            protected void onError() {
                super.onError();
                // On error the view still receives a call, with an empty string, so the notice
                // area is updated either way.
                view.showNoticeBoard("");
            }
        }.execute(new RequestParams(params));
    }

    public void loadShortcutCards() {
        final MakeInvoiceView view = getView();
        if (view == null) return;
        HashMap<String, Object> cardParams = new HashMap<>();
        GetCardListTask getCardListTask = new GetCardListTask(view.getAct()) {
            @Override
            protected void onSucceed(ArrayList<InvoiceMainCardItem> o) {
                handleCardList(o);
            }

            protected void handleCardList(ArrayList<InvoiceMainCardItem> list) {
                super.onSucceed(list);
                view.showShortCutBar(list);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        };
        // The ticket id is read when the request is built, so a reload triggered before the ticket
        // query finishes sends an empty id.
        cardParams.put("ticketId", TicketIdStore.getTicketId(view.getAct()));
        getCardListTask.execute(new RequestParams(cardParams));
    }

    @Override
    public void detachView() {
        // Stops the readiness timeout and unsubscribes all three listeners; callbacks of tasks
        // already running still hold the captured view.
        super.detachView();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        ShortcutCache.getInstance().removeCallback(shortcutListener);
        TicketIdCache.getInstance().removeCallback(ticketListener);
        InvoiceRefreshCache.getInstance().removeCallback(invoiceListener);
    }
}
