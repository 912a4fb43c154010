// Stand-in helper shared by the host network stand-ins (WlqqTask, MB network): one JSON POST over
// HttpURLConnection. It is no part of the plug-in. A host's network sends a CharSequence value (an
// EditText's Editable) as its text; params that cannot be written fail as an IOException.
package stand;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class HttpPost {

    /** HTTP status and body of one exchange. */
    public static final class Reply {
        public final int code;
        public final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Work the host's stand-ins were asked for (WlqqTask.execute, Call.enqueue, AsyncTaskUtils) and have not yet
     * handed back: the answer posted to the main thread, or the callback run.
     */
    public static final AtomicInteger PENDING = new AtomicInteger();

    private static final Gson GSON = new GsonBuilder().registerTypeHierarchyAdapter(CharSequence.class,
            (JsonSerializer<CharSequence>) (text, type, context) -> new JsonPrimitive(text.toString())).create();

    private HttpPost() {
    }

    public static Reply post(String url, Map<String, String> headers, Object params) throws IOException {
        String json;
        try {
            json = GSON.toJson(params);
        } catch (RuntimeException | StackOverflowError e) {
            throw new IOException("参数无法发送: " + e, e);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(20_000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = is.read(b)) > 0) {
                        buf.write(b, 0, n);
                    }
                }
            }
            return new Reply(code, buf.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
