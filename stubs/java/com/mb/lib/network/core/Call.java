// Stand-in for the MB network library's Call: one POST of the params as JSON to the url; the reply
// envelope {"success", "data", "errorCode", "errorMsg"} becomes an HcbBizStringResponse body.
package com.mb.lib.network.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mb.lib.network.response.HcbBizStringResponse;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stand.HttpPost;

public class Call<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Request request;
    private volatile boolean canceled;

    public Call(String url, Map<String, String> headers, Map<String, Object> params) {
        this.request = new Request(url, headers, params);
    }

    public Request request() {
        return request;
    }

    /** Blocks; a transport failure throws, a non-2xx reply comes back with a null body. */
    @SuppressWarnings("unchecked")
    public Response<T> execute() throws IOException {
        HttpPost.Reply reply = HttpPost.post(request.url, request.headers, request.params);
        HcbBizStringResponse body = null;
        if (reply.code >= 200 && reply.code < 300) {
            JsonObject o = JsonParser.parseString(reply.body).getAsJsonObject();
            JsonElement data = o.get("data");
            body = new HcbBizStringResponse(o.has("success") && o.get("success").getAsBoolean(),
                    data == null || data.isJsonNull() ? null : data.toString(), text(o.get("errorCode")), text(o.get("errorMsg")));
        }
        return new Response<>(reply.code, reply.body, (T) body);
    }

    /** Runs on a worker thread; the callback is called there. */
    public void enqueue(final Callback<T> callback) {
        HttpPost.PENDING.incrementAndGet();
        EXECUTOR.execute(() -> {
            callback.onStart(this);
            try {
                Response<T> response = execute();
                if (!canceled) {
                    callback.onResponse(this, response);
                }
            } catch (Exception e) {
                if (!canceled) {
                    callback.onFailure(this, e);
                }
            }
            callback.onComplete(this);
            HttpPost.PENDING.decrementAndGet();
        });
    }

    /** A cancelled call still finishes its request but hands neither answer nor failure on. */
    public void cancel() {
        canceled = true;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
