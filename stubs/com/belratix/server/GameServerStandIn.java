// Stand-in for the game server (which is not part of this program): a plain HTTP server of the
// JDK on 127.0.0.1 that keeps one player's state in memory, seeded from standin-data.json next to
// this file. It answers POST /api/<call> with JSON as StormApi expects: login gives the game data
// (without the system data when the client's cached version is current) and the board;
// applyChanges applies the queued change events to the player's cash, gems and settings and
// answers with the new values. Other calls get a plain success for now.
package com.belratix.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameServerStandIn {
    private static final String[] SYSTEM_DATA = { "items", "categorySlots", "quests" };

    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer server;
    private final Map<String, Object> gameData;
    private final Map<String, Object> board;

    /** Serves on 127.0.0.1:port (0 picks a free port), seeded from the data file (system property standin.data). */
    @SuppressWarnings("unchecked")
    public GameServerStandIn(int port) throws IOException {
        File data = new File(System.getProperty("standin.data", "stubs/com/belratix/server/standin-data.json"));
        Map<String, Object> seed = json.readValue(data, Map.class);
        gameData = (Map<String, Object>) seed.get("gameData");
        board = (Map<String, Object>) seed.get("board");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
    }

    public GameServerStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> reply;
        synchronized (this) {
            reply = answer(call, params);
        }
        byte[] body = json.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String call, Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("success", true);
        if (call.equals("login")) {
            Map<String, Object> data = new LinkedHashMap<String, Object>(gameData);
            if (String.valueOf(gameData.get("systemDataVersion")).equals(params.get("systemDataVersion"))) {
                for (String key : SYSTEM_DATA) {
                    data.remove(key);
                }
            }
            userInfo().put("serverTime", (int) (System.currentTimeMillis() / 1000));
            reply.put("gameData", data);
            reply.put("board", board);
        } else if (call.equals("applyChanges")) {
            String events = params.get("changeEvents");
            if (events != null && !events.isEmpty()) {
                for (String event : events.split(";")) {
                    apply(event.split(",", -1));
                }
            }
            Map<String, Object> user = userInfo();
            reply.put("cash", user.get("cash"));
            reply.put("favorAmount", user.get("favorAmount"));
            reply.put("groupSize", user.get("groupSize"));
            reply.put("experience", user.get("experience"));
            reply.put("waterMask", "");
        }
        return reply;
    }

    /** One change event: class name, version, time, its own fields..., collection item id. */
    @SuppressWarnings("unchecked")
    private void apply(String[] fields) {
        Map<String, Object> user = userInfo();
        int version = Integer.parseInt(fields[1]);
        if (version <= number(user.get("changeEventVersion"))) {
            return;
        }
        user.put("changeEventVersion", version);
        switch (fields[0]) {
            case "BuyItem": {
                Map<String, Object> item = item(fields[3]);
                int quantity = Integer.parseInt(fields[4]);
                if (item != null) {
                    user.put("cash", number(user.get("cash")) - number(item.get("cost")) * quantity);
                    user.put("favorAmount", number(user.get("favorAmount")) - number(item.get("favorCost")) * quantity);
                }
                break;
            }
            case "HarvestRestaurantContractCell": {
                Map<String, Object> dish = item(fields[5]);
                if (dish != null) {
                    user.put("cash", number(user.get("cash")) + number(dish.get("income")) * number(dish.get("quantity")));
                    user.put("experience", number(user.get("experience")) + number(dish.get("experience")));
                }
                break;
            }
            case "UserInfo": {
                // "1"/"0" for the settings switches, a number for tutorialState
                String setting = URLDecoder.decode(fields[3], StandardCharsets.UTF_8);
                String value = URLDecoder.decode(fields[4], StandardCharsets.UTF_8);
                user.put(setting, setting.startsWith("is") ? (Object) value.equals("1") : (Object) Integer.valueOf(value));
                break;
            }
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> userInfo() {
        return (Map<String, Object>) gameData.get("userInfo");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> item(String id) {
        return (Map<String, Object>) ((Map<String, Object>) gameData.get("items")).get(id);
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
