/*
 * Runs HttpTask subclasses against the in-process Backend: ConfigValueTask for server settings,
 * and a bare HttpTask for business errors. Every callback writes into the shared outcome
 * reference. awaitOutcome polls that reference while idling the main looper, so callbacks posted
 * there run. Some tests switch the MB network path on through HostServices,
 * CommunicationServiceManager and EtcPublicFun. tearDown switches each one back, so later tests
 * take the default path.
 */
package com.solnorix.etc.http.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.host.HostServices;
import com.solnorix.phantom.communication.CommunicationServiceManager;
import com.solnorix.utils.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.BackendError;
import stand.HttpPost;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private Backend backend;
    /**
     * Each test gets a new instance, so outcome starts null. Tests that run a second task clear it
     * by hand.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    @Before
    public void setUp() {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
        HostServices.putOnlineConfig("etc_plugin_use_mb_network_v2", "false");
        CommunicationServiceManager.setHostInfo(null, 0);
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.PRO);
    }

    /** A server setting by key, the way ConfigValueTask's callers ask for one. */
    private ConfigValueTask<String> settingTask() {
        // onSucceed prefixes "ok:" so a success string stands apart in outcome. The two onError
        // overloads store either the ErrorCode of a server error answer or the Status of a failed
        // request, and tests tell these apart by type.
        return new ConfigValueTask<String>(null) {
            @Override
            protected void onSucceed(String response) {
                outcome.set("ok:" + response);
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                outcome.set(errorCode);
            }

            @Override
            protected void onError(TaskResult.Status status) {
                outcome.set(status);
            }

            @Override
            protected boolean isShowToast() {
                // With no toast, the callback is the only record of the result.
                return false;
            }
        };
    }

    private static RequestParams key(String key) {
        Map<String, Object> params = new HashMap<>();
        // A null key leaves the parameter out, and the server then answers PARAM_ERROR, as the
        // error tests expect.
        if (key != null) {
            params.put("key", key);
        }
        return new RequestParams(params);
    }

    private Object awaitOutcome() throws InterruptedException {
        // Polls for up to 30 s with 10 ms sleeps, idling the main looper each round so posted
        // callbacks run. If nothing arrives, assertNotNull fails with "no callback".
        long end = System.currentTimeMillis() + 30000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", outcome.get());
        return outcome.get();
    }

    @Test
    public void settingTaskGetsTheValueTheServerHolds() throws Exception {
        backend.store().put("param:etc.plugin.upgrade", "{\"minV\":30000}");
        settingTask().execute(key("etc.plugin.upgrade"));
        assertEquals("ok:{\"minV\":30000}", awaitOutcome());
    }

    @Test
    public void errorAnswerReachesOnErrorWithItsCodeAndMessage() throws Exception {
        settingTask().execute(key(null));
        ErrorCode code = (ErrorCode) awaitOutcome();
        assertEquals("PARAM_ERROR", code.getCode());
        assertEquals("key不能为空", code.getMessage());
    }

    @Test
    public void unreachableServerIsAnIoErrorStatus() throws Exception {
        // With the Backend stopped before execute, the request cannot reach a server.
        backend.stop();
        settingTask().execute(key("etc.plugin.upgrade"));
        assertEquals(TaskResult.Status.IO_ERROR, awaitOutcome());
    }

    @Test
    public void mbNetworkSwitchSendsThroughTheMbPath() throws Exception {
        // All three switches are set: the online config flag, the host info and the TEST
        // environment. The MBNetwork_etc log tag then shows the MB path was taken.
        HostServices.putOnlineConfig("etc_plugin_use_mb_network_v2", "true");
        CommunicationServiceManager.setHostInfo("host", 8270000);
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.TEST);
        backend.store().put("param:withdraw.wait.time.person.day", "3");
        settingTask().execute(key("withdraw.wait.time.person.day"));
        assertEquals("ok:3", awaitOutcome());
        assertFalse(ShadowLog.getLogsForTag("MBNetwork_etc").isEmpty());

        // outcome is cleared so that the second task's result is awaited rather than the first
        // one's.
        outcome.set(null);
        settingTask().execute(key(null));
        assertEquals("PARAM_ERROR", ((ErrorCode) awaitOutcome()).getCode());
    }

    @Test
    public void cancelledMbTaskHandsNoAnswerOn() throws Exception {
        HostServices.putOnlineConfig("etc_plugin_use_mb_network_v2", "true");
        CommunicationServiceManager.setHostInfo("host", 8270000);
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.TEST);
        backend.store().put("param:withdraw.wait.time.person.day", "3");
        ConfigValueTask<String> task = settingTask();
        task.execute(key("withdraw.wait.time.person.day"));
        // as a screen's onDestroy cancels its task
        task.cancelCurTask();
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 s for HttpPost.PENDING to drop to zero. It then idles the main looper
        // once, so any callback that was posted would run before the null check.
        while (HttpPost.PENDING.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(outcome.get());
    }

    @Test
    public void syncExecuteLeavesTheResultForTheCaller() {
        backend.store().put("param:ln.deposit.device.no", "T001");
        ConfigValueTask<String> task = settingTask();
        // syncExecute leaves its result on the task, and the next syncExecute replaces it.
        task.syncExecute(key("ln.deposit.device.no"));
        assertEquals(TaskResult.Status.OK, task.getSyncResult().getStatus());
        assertEquals("T001", task.getSyncResult().getContent());

        task.syncExecute(key(null));
        assertEquals(TaskResult.Status.ERROR, task.getSyncResult().getStatus());
        assertEquals("PARAM_ERROR", task.getSyncResult().getException().getCode());
    }

    @Test
    public void sessionErrorsReachOnErrorWithoutAToastOtherErrorsShowOne() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The handler throws a BackendError whose code and message come from the code parameter;
        // for example, code 20010049 gives "msg of 20010049".
        backend.handle("/test/business-error", (params, store) -> {
            throw new BackendError(String.valueOf(params.get("code")), "msg of " + params.get("code"));
        });
        HttpTask<Void> task = new HttpTask<Void>(null) {
            @Override
            protected String getRemoteServiceAPIUrl() {
                return "/test/business-error";
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                outcome.set(errorCode);
            }
        };
        Map<String, Object> params = new HashMap<>();
        // SESSION_EXPIRED must reach onError with no toast. The other code below must show a toast
        // with the server's message.
        params.put("code", ErrorCode.SESSION_EXPIRED.getCode());
        task.execute(new RequestParams(params));
        assertEquals(ErrorCode.SESSION_EXPIRED.getCode(), ((ErrorCode) awaitOutcome()).getCode());
        assertNull(ShadowToast.getLatestToast());

        outcome.set(null);
        // The same task and the same params map are reused; only the code changes.
        params.put("code", "20010049");
        task.execute(new RequestParams(params));
        awaitOutcome();
        assertEquals("msg of 20010049", ShadowToast.getTextOfLatestToast());
    }
}
