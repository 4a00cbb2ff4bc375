package com.cyderel.stubs;

import com.cyderel.mobile.mobilesecurity.isp.ISPHelper;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the account server (AMIS) on this machine, for tests and the start command.
 * It is also the licence server, so it refuses every login, registration and key activation.
 * Each area registers the endpoints its code calls with {@link #route}; every request is kept
 * in {@link #received} so that a test can read back what the app sent.
 */
public class AccountServer {

    public interface Handler {
        Response handle(Request request, Matcher path) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, String query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }
    }

    public static class Response {
        public final int code;
        public final String body;

        public Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
    }

    /** Adds an endpoint: method and a regular expression over the whole path. Later routes win. */
    public AccountServer route(String method, String pathRegex, Handler handler) {
        synchronized (routes) {
            routes.add(0, new Route(method, Pattern.compile(pathRegex), handler));
        }
        return this;
    }

    public AccountServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Points the app at this server: the code's own setting (AccountWebServiceURL.URL_BASE), and
     * ServiceFactory's Retrofit builder, which copied that setting when the class loaded.
     */
    public void pointAppHere() {
        ISPHelper.setBaseURL(url().replaceAll("/$", ""));
        ServiceFactory.retrofitBuilder.baseUrl(url());
    }

    /** Base URL, ending with '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests received for a path matching the regular expression. */
    public List<Request> received(String method, String pathRegex) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.method.equals(method) && r.path.matches(pathRegex)) list.add(r);
            }
        }
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response = new Response(404, "{\"code\":404,\"message\":\"not found\"}");
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), bytes.toString(StandardCharsets.UTF_8),
                    exchange.getRequestHeaders());
            received.add(request);
            List<Route> snapshot;
            synchronized (routes) {
                snapshot = new ArrayList<>(routes);
            }
            for (Route route : snapshot) {
                Matcher m = route.path.matcher(request.path);
                if (route.method.equals(request.method) && m.matches()) {
                    response = route.handler.handle(request, m);
                    break;
                }
            }
        } catch (Exception e) {
            response = new Response(500, "{\"code\":500,\"message\":\"" + e + "\"}");
        }
        byte[] out = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(response.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
