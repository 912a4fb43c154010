// Stand-in for the plug-in's backend server (an outside machine): an in-process HTTP server on
// 127.0.0.1 (ephemeral port). It reads the JSON body the host network stand-ins POST, calls the
// handler registered for the path and answers {"success": true, "data": ...} or
// {"success": false, "errorCode": ..., "errorMsg": ...}. Handlers compute answers from the params
// and from the shared store earlier requests wrote. Each area adds its handlers as a class in
// package backend.handlers implementing Handlers; start() registers them all and points
// HostManager's setting ("etc.host") at this server.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend {

    /** Answers one path. Throw {@link BackendError} for an error answer. */
    public interface Handler {
        Object handle(Map<String, Object> params, Map<String, Object> store) throws BackendError;
    }

    /** One area's handlers: backend.handlers.X implements this and has a no-arg constructor. */
    public interface Handlers {
        void register(Backend backend);
    }

    private static final Gson GSON = new Gson();
    private static Backend current;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Object> store = new ConcurrentHashMap<>();
    private final HttpServer server;

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a fresh server with every area's handlers and points "etc.host" at it. */
    public static synchronized Backend start() {
        if (current != null) {
            current.stop();
        }
        try {
            current = new Backend();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        current.registerAll();
        System.setProperty("etc.host", current.url());
        return current;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Server-side state: what requests stored, and what a test seeds. */
    public Map<String, Object> store() {
        return store;
    }

    /**
     * Every class directory on the class path may hold backend/handlers (main and test); the
     * classes register in name order, whatever order the file system lists them in.
     */
    private void registerAll() {
        try {
            Set<String> names = new TreeSet<>();
            for (URL dir : Collections.list(Backend.class.getClassLoader().getResources("backend/handlers"))) {
                String[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).list() : null;
                for (String name : files == null ? new String[0] : files) {
                    if (name.endsWith(".class") && !name.contains("$")) {
                        names.add(name.substring(0, name.length() - 6));
                    }
                }
            }
            for (String name : names) {
                Class<?> c = Class.forName("backend.handlers." + name);
                if (Handlers.class.isAssignableFrom(c)) {
                    ((Handlers) c.getDeclaredConstructor().newInstance()).register(this);
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        int status = 200;
        Handler h = handlers.get(ex.getRequestURI().getPath());
        if (h == null) {
            status = 404;
            reply.addProperty("success", false);
            reply.addProperty("errorCode", "NOT_FOUND");
            reply.addProperty("errorMsg", ex.getRequestURI().getPath());
        } else {
            try (InputStream in = ex.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Map<String, Object> params = GSON.fromJson(body, new TypeToken<Map<String, Object>>() {
                }.getType());
                Object data = h.handle(params == null ? new HashMap<>() : params, store);
                reply.addProperty("success", true);
                reply.add("data", GSON.toJsonTree(data));
            } catch (BackendError e) {
                reply.addProperty("success", false);
                reply.addProperty("errorCode", e.code);
                reply.addProperty("errorMsg", e.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                reply.addProperty("success", false);
                reply.addProperty("errorMsg", String.valueOf(e));
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
