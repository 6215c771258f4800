/*
 * Stand-in for the web services the app asks over HTTP (none can be reached here): one small server
 * on 127.0.0.1 with a free port, one handler per path. It starts with the airspace status service
 * (AIRSPACE_PATH, answered from AirspaceTable, as the AirMap SDK stand-in is) and the messages service
 * (Messages.PATH, answered from messages.json); addHandler adds
 * another service. Point the app's URL settings at url(path).
 */
package com.daldarel.multiwii.standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerStandIn {
    public static final String AIRSPACE_PATH = "/status/v2/point";

    /** Answers one request with a JSON body; params holds the query's and the form body's fields. */
    public interface Handler {
        String handle(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    /** Thrown by a handler to answer with an HTTP error code and the message as body. */
    public static class HttpError extends Exception {
        final int code;

        public HttpError(int code, String body) {
            super(body);
            this.code = code;
        }
    }

    static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private final HttpServer server;
    /** Each request received: "METHOD uri" and, when there is one, " body". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        addHandler(AIRSPACE_PATH, ServerStandIn::airspace);
        addHandler(Messages.PATH, Messages::answer);
        server.start();
    }

    public void addHandler(String path, Handler handler) {
        server.createContext(path, exchange -> {
            int code = 200;
            String body;
            try {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (request.isEmpty() ? "" : " " + request));
                Map<String, String> params = new HashMap<>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(request, params);
                body = handler.handle(exchange, params);
            } catch (HttpError e) {
                code = e.code;
                body = e.getMessage();
            } catch (Exception e) {
                code = 500;
                body = fail(String.valueOf(e));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static void parse(String fields, Map<String, String> params) {
        if (fields == null || fields.isEmpty()) return;
        for (String field : fields.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static String fail(String message) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "fail");
        answer.add("data", data);
        return answer.toString();
    }

    /** GET ?latitude=&longitude=[&buffer=metres][&weather=true]: {"status":"success","data":{...}}. */
    static String airspace(HttpExchange exchange, Map<String, String> params) throws Exception {
        if (!params.containsKey("latitude") || !params.containsKey("longitude")) {
            throw new HttpError(400, fail("latitude and longitude are required"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("data", gson.toJsonTree(AirspaceTable.status(Double.parseDouble(params.get("latitude")),
                Double.parseDouble(params.get("longitude")), Double.parseDouble(params.getOrDefault("buffer", "0")),
                "true".equals(params.get("weather")))));
        return answer.toString();
    }
}
