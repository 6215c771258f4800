/*
 * Stand-in for the messages service (news for the app's users), served by ServerStandIn at PATH:
 * a POST with the form field appversion gets {"messages_version":1,"messages":[...]} holding the
 * messages of messages.json beside this file whose min_app_version..max_app_version take in that version.
 */
package com.daldarel.multiwii.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Messages {
    public static final String PATH = "/api/getmessages.php";

    static String answer(HttpExchange exchange, Map<String, String> params) throws Exception {
        if (!"POST".equals(exchange.getRequestMethod()) || !params.containsKey("appversion")) {
            throw new ServerStandIn.HttpError(400, ServerStandIn.fail("POST the form field appversion"));
        }
        int version = Integer.parseInt(params.get("appversion"));
        JsonObject all;
        try (InputStreamReader in = new InputStreamReader(Messages.class.getResourceAsStream("messages.json"), StandardCharsets.UTF_8)) {
            all = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonArray messages = new JsonArray();
        for (JsonElement e : all.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("min_app_version").getAsInt() <= version && version <= m.get("max_app_version").getAsInt()) messages.add(m);
        }
        all.add("messages", messages);
        return all.toString();
    }
}
