// Stand-in for the host app's WlqqTask (host network library). It POSTs the params as JSON to
// host + path and reads the server's envelope {"success", "data", "errorCode", "errorMsg"}: data is
// parsed into the result type and handed to the listener on the main thread; an error envelope
// goes to onError, a transport or parse failure to onFailure. Encryption, signing, session and
// proxy flags are only forwarded as headers.
package com.solnorix.host.client.http.wlqq;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stand.HttpPost;

public class WlqqTask<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();

    private final String host;
    private final String hostType;
    private final String path;
    private final Map<String, Object> params;
    private final boolean encrypt;
    private final boolean securedAction;
    private final boolean newEncrypt;
    private final String dispatchApi;
    private final boolean noSessionApi;
    private final boolean enabledProxy;
    private final Type resultType;
    private volatile WlqqTaskListener<T> listener;
    private volatile boolean cancelled;
    private boolean silent;
    private boolean errorCodeSilent;
    private boolean httpCodeSilent;

    public WlqqTask(String host, String hostType, String path, Map<String, Object> params, boolean isEncrypt,
                    boolean isSecuredAction, boolean isNewEncrypt, String dispatchApi, boolean isNoSessionApi,
                    boolean isEnabledProxy, WlqqTaskListener<T> listener, Type resultType) {
        this.host = host;
        this.hostType = hostType;
        this.path = path;
        this.params = params;
        this.encrypt = isEncrypt;
        this.securedAction = isSecuredAction;
        this.newEncrypt = isNewEncrypt;
        this.dispatchApi = dispatchApi;
        this.noSessionApi = isNoSessionApi;
        this.enabledProxy = isEnabledProxy;
        this.listener = listener;
        this.resultType = resultType;
    }

    public String getPluginApplicationId() {
        return "";
    }

    public boolean isUseCompatibleMode() {
        return false;
    }

    public int getPluginVersionCode() {
        return 0;
    }

    public String getPluginVersionName() {
        return "";
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setErrorCodeSilent(boolean silent) {
        this.errorCodeSilent = silent;
    }

    public void setHttpCodeSilent(boolean silent) {
        this.httpCodeSilent = silent;
    }

    public void setTaskListener(WlqqTaskListener<T> listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs the request on a worker thread; the listener is called on the main thread. */
    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        HttpPost.PENDING.incrementAndGet();
        EXECUTOR.execute(() -> {
            final Runnable outcome = run();
            main.post(() -> {
                if (!cancelled) {
                    outcome.run();
                }
            });
            HttpPost.PENDING.decrementAndGet();
        });
    }

    /** Performs the exchange and returns the listener call to make. */
    protected Runnable run() {
        final WlqqTaskListener<T> l = listener;
        try {
            HttpPost.Reply reply = HttpPost.post(host + path, headers(), params == null ? new HashMap<>() : params);
            if (reply.code != 200) {
                return () -> l.onFailure(WlqqTaskResult.Status.INTERNAL_ERROR, "HTTP " + reply.code);
            }
            JsonObject envelope = JsonParser.parseString(reply.body).getAsJsonObject();
            if (!envelope.has("success") || !envelope.get("success").getAsBoolean()) {
                final String code = text(envelope.get("errorCode"));
                final String msg = text(envelope.get("errorMsg"));
                return () -> l.onError(code, msg);
            }
            final T data = parse(envelope.get("data"), resultType);
            return () -> l.onSuccess(data);
        } catch (SocketTimeoutException e) {
            return () -> l.onFailure(WlqqTaskResult.Status.TIMEOUT_ERROR, e.getMessage());
        } catch (UnknownHostException e) {
            return () -> l.onFailure(WlqqTaskResult.Status.DNS_ERROR, e.getMessage());
        } catch (IOException e) {
            return () -> l.onFailure(WlqqTaskResult.Status.IO_ERROR, e.getMessage());
        } catch (RuntimeException e) {
            return () -> l.onFailure(WlqqTaskResult.Status.JSON_ERROR, e.getMessage());
        }
    }

    private Map<String, String> headers() {
        Map<String, String> h = new HashMap<>();
        h.put("X-Host-Type", String.valueOf(hostType));
        h.put("X-Plugin", getPluginApplicationId() + "/" + getPluginVersionName() + "/" + getPluginVersionCode());
        h.put("X-Encrypt", encrypt + "," + newEncrypt + "," + securedAction);
        h.put("X-No-Session", String.valueOf(noSessionApi));
        h.put("X-Dispatch", String.valueOf(dispatchApi));
        return h;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A String result takes the data as text; Void or absent data gives null. */
    @SuppressWarnings("unchecked")
    static <T> T parse(JsonElement data, Type type) {
        if (data == null || data.isJsonNull() || type == null || type == Void.class) {
            return null;
        }
        if (type == String.class) {
            return (T) (data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        return GSON.fromJson(data, type);
    }
}
