// Stand-in for the game server (which is not part of this program): a plain HTTP server of the
// JDK on 127.0.0.1 that keeps one player's state in memory, seeded from standin-data.json next to
// this file. It answers POST /api/<call> with JSON as StormApi expects: login gives the game data
// (without the system data when the client's cached version is current) and the board, and pays
// the daily bonus on the first login of a day;
// applyChanges applies the queued change events (board, cooking, settings, gifts, quests, ads) to
// the player's state and answers with the new values, or with success false for one it can't make;
// processAndroidMarketTransactions and storedItems answer from that state too, and the social calls
// go to SocialStandIn. The web shop's hub is at /hub/ (JSON): loadOffers lists the data's
// webShopOffers, and startPayment opens a payment whose page (GET /hub/pay/<intentionId>) is never
// paid, so nothing is delivered.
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServerStandIn {
    private static final String[] SYSTEM_DATA = { "items", "categorySlots", "quests" };

    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer server;
    private final Map<String, Object> gameData;
    public final Map<String, Object> board;
    /** Store orders already credited. */
    private final List<String> processedOrders = new ArrayList<String>();
    /** Tables ("x,z") neighbours have helped since the last save; helped tables are the saves' waterMask. */
    private final List<String> neighbourHelp;
    /** The web shop's offers (categories of offers). */
    private final Map<String, Object> webShopOffers;
    /** Web-shop payments opened (intention id to pack id); none is ever paid. */
    private final Map<String, Object> payments = new LinkedHashMap<String, Object>();
    /** The daily bonus's cash for the 1st to 4th day in a row, and the day (epoch day) it was last paid. */
    private final List<Object> dailyBonusCash;
    private long lastBonusDay = Long.MIN_VALUE;
    /** Test-only switch: login answers success false (a refused login). */
    public boolean refuseLogin;

    /** Test-only switch: every call gets HTTP 503, as when the server can't be reached. */
    public boolean away;
    /** Neighbours, invites, walls, news and gifts (SocialStandIn). */
    public final SocialStandIn social;

    /** Serves on 127.0.0.1:port (0 picks a free port), seeded from the data file (system property standin.data). */
    @SuppressWarnings("unchecked")
    public GameServerStandIn(int port) throws IOException {
        File data = new File(System.getProperty("standin.data", "stubs/com/belratix/server/standin-data.json"));
        Map<String, Object> seed = json.readValue(data, Map.class);
        gameData = (Map<String, Object>) seed.get("gameData");
        board = (Map<String, Object>) seed.get("board");
        neighbourHelp = (List<String>) seed.get("neighbourHelp");
        webShopOffers = (Map<String, Object>) seed.get("webShopOffers");
        dailyBonusCash = (List<Object>) seed.get("dailyBonusCash");
        social = new SocialStandIn((Map<String, Object>) seed.get("social"), gameData);
        if (Boolean.getBoolean("new_player")) { // -Dnew_player=true: the player is new and begins the tutorial
            userInfo().put("tutorialState", 0);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/hub/", this::hub);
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
        if (away) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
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

    /** The web shop's hub: JSON in and out, and the payment page of an intention. */
    @SuppressWarnings("unchecked")
    private void hub(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/hub/".length());
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        byte[] body;
        synchronized (this) {
            if (call.startsWith("pay/")) {
                body = ("<html><body>Payment " + call.substring(4) + " for " + payments.get(call.substring(4))
                        + ": waiting for payment.</body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, Object> request = json.readValue(exchange.getRequestBody(), Map.class);
                reply.put("status", "failure");
                if (call.equals("loadOffers")) {
                    reply.put("status", "success");
                    reply.putAll(webShopOffers);
                } else if (call.equals("startPayment")) {
                    for (Map<String, Object> category : (List<Map<String, Object>>) webShopOffers.get("categories")) {
                        for (Map<String, Object> offer : (List<Map<String, Object>>) category.get("offers")) {
                            if (offer.get("packId").equals(request.get("packId"))) {
                                String intention = "intention-" + (payments.size() + 1);
                                payments.put(intention, offer.get("packId"));
                                reply.putAll(Map.of("status", "success", "intentionId", intention, "redirectPage", address() + "/hub/pay/" + intention));
                            }
                        }
                    }
                }
                body = json.writeValueAsBytes(reply);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", call.startsWith("pay/") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String call, Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("success", true);
        if (call.equals("login") && refuseLogin) {
            reply.put("success", false);
        } else if (call.equals("login")) {
            Map<String, Object> data = new LinkedHashMap<String, Object>(gameData);
            if (String.valueOf(gameData.get("systemDataVersion")).equals(params.get("systemDataVersion"))) {
                for (String key : SYSTEM_DATA) {
                    data.remove(key);
                }
            }
            userInfo().put("serverTime", (int) (System.currentTimeMillis() / 1000));
            dailyBonus();
            reply.put("gameData", data);
            reply.put("board", board);
        } else if (call.equals("applyChanges")) {
            String events = params.get("changeEvents");
            if (events != null && !events.isEmpty()) {
                for (String event : events.split(";")) {
                    if (!apply(event.split(",", -1))) {
                        reply.put("success", false); // a change it can't make: the client is out of sync
                        break;
                    }
                }
            }
            Map<String, Object> user = userInfo();
            reply.put("cash", user.get("cash"));
            reply.put("favorAmount", user.get("favorAmount"));
            reply.put("groupSize", user.get("groupSize"));
            reply.put("experience", user.get("experience"));
            for (String help : neighbourHelp) {
                String[] xz = help.split(",");
                Map<String, Object> table = cell(xz[0], xz[1]);
                table.put("flags", number(table.get("flags")) | 1);
            }
            neighbourHelp.clear();
            StringBuilder waterMask = new StringBuilder();
            for (Map<String, Object> cell : cells()) {
                if ((number(cell.get("flags")) & 1) != 0) {
                    waterMask.append(waterMask.length() > 0 ? ";" : "").append(cell.get("x")).append(',').append(cell.get("z"));
                }
            }
            reply.put("waterMask", waterMask.toString());
        } else if (call.equals("processAndroidMarketTransactions")) {
            purchase(params.get("orderId"), params.get("signedData"), reply);
        } else if (call.equals("storedItems")) {
            reply.put("gameData", Map.of("storedItems", gameData.get("storedItems")));
        } else {
            social.answer(call, params, reply);
        }
        return reply;
    }

    /** One change event: class name, version, time, its own fields..., collection item id. False when it can't be made. */
    @SuppressWarnings("unchecked")
    private boolean apply(String[] fields) {
        Map<String, Object> user = userInfo();
        int version = Integer.parseInt(fields[1]);
        if (version <= number(user.get("changeEventVersion"))) {
            return true;
        }
        user.put("changeEventVersion", version);
        switch (fields[0]) {
            case "BuyItem": {
                Map<String, Object> item = item(fields[3]);
                int quantity = Integer.parseInt(fields[4]);
                if (item == null || !charge(user, number(item.get("cost")) * quantity, number(item.get("favorCost")) * quantity, 0)) {
                    return false; // unknown, or more than the player has
                }
                // a coin pack of the cash store (info.pack.cash) pays its coins
                Map<String, Object> pack = (Map<String, Object>) ((Map<String, Object>) item.getOrDefault("info", Map.of())).get("pack");
                pay(user, pack == null ? 0 : number(pack.get("cash")) * quantity, 0, 0);
                stored(item.get("id"), quantity); // only zero-width items are bought this way: they go to storage
                break;
            }
            case "HarvestRestaurantContractCell": { // x, z, stove, counterX, counterZ: the dish's portions go on the counter
                Map<String, Object> stove = cell(fields[3], fields[4]), counter = cell(fields[6], fields[7]);
                Map<String, Object> dish = item(String.valueOf(stove.get("secondaryItemId")));
                if (dish == null || counter.isEmpty()) {
                    return false;
                }
                if (!dish.get("id").equals(counter.get("secondaryItemId"))) {
                    counter.put("state", 0);
                }
                counter.put("secondaryItemId", dish.get("id"));
                counter.put("state", number(counter.get("state")) + number(dish.get("quantity")));
                stove.putAll(Map.of("secondaryItemId", 0, "state", 0, "flags", 0, "startTime", 0));
                user.put("experience", number(user.get("experience")) + number(dish.get("harvestExperience")));
                break;
            }
            case "UpdateCounter": { // portions customers took: the dish's income per portion each
                Map<String, Object> dish = item(fields[5]), counter = cell(fields[3], fields[4]);
                int portions = Integer.parseInt(fields[6]);
                counter.put("state", number(counter.get("state")) - portions);
                user.put("cash", number(user.get("cash")) + number(dish.get("income")) / number(dish.get("quantity")) * portions);
                break;
            }
            case "HarvestCell": { // a table a neighbour helped: its income
                Map<String, Object> table = cell(fields[3], fields[4]);
                if ((number(table.get("flags")) & 1) != 0) {
                    table.put("flags", number(table.get("flags")) & ~1);
                    user.put("cash", number(user.get("cash")) + number(item(String.valueOf(table.get("itemId"))).get("income")));
                }
                break;
            }
            case "QuestAction": // questType, itemId
                questStep(Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), null, null);
                break;
            case "FinishQuestPartWithFp": // questId, questPartId
                questStep(0, 0, fields[3], fields[4]);
                break;
            case "RedeemEnsemble": { // ensembleId: its parts leave storage, its reward is paid
                for (Map<String, Object> set : (List<Map<String, Object>>) gameData.get("ensembles")) {
                    if (String.valueOf(set.get("id")).equals(fields[3])) {
                        List<Object> items = (List<Object>) set.get("items"), counts = (List<Object>) set.get("quantities");
                        for (int i = 0; i < items.size(); i++) {
                            stored(items.get(i), -(counts != null && i < counts.size() ? number(counts.get(i)) : 1));
                        }
                        if (number(set.get("rewardItemId")) > 0) {
                            stored(set.get("rewardItemId"), 1);
                        }
                        pay(user, set.get("rewardCash"), set.get("rewardFp"), set.get("rewardExperience"));
                    }
                }
                break;
            }
            case "TrackerChangeEvent": // a watched rewarded video counts against the limiter from the next login on
                if (fields[3].equals("rewardedVideoPlayEndReason") && URLDecoder.decode(fields[4], StandardCharsets.UTF_8).endsWith("#UserEngaged")) {
                    ((List<Object>) ((Map<String, Object>) gameData.get("rewardedVideoAdsConfig")).get("seenVideoAdsTimestamps")).add(Integer.valueOf(fields[2]));
                }
                break;
            case "PlaceItem": // x, z, itemId [, toX, toZ]: board events, kept in step with the client's board
            case "UnstoreItem":
            case "SellCell":
            case "StoreCell":
            case "MoveCell":
            case "RotateCell":
            case "UpdateCell":
            case "StartContractCell":
            case "PrepareContractCell":
            case "ClearContractCell":
            case "FertilizeCell":
                return board(fields, user, item(fields[5]));
            case "UserInfo": {
                // "1"/"0" for the settings switches, text for the names, a number for tutorialState;
                // "achievementRanks.<id>" is a rank inside the player's map of ranks
                String setting = URLDecoder.decode(fields[3], StandardCharsets.UTF_8);
                String value = URLDecoder.decode(fields[4], StandardCharsets.UTF_8);
                String[] path = setting.split("\\.", 2);
                Map<String, Object> target = path.length > 1 && user.get(path[0]) instanceof Map ? (Map<String, Object>) user.get(path[0]) : user;
                setting = target == user ? setting : path[1];
                target.put(setting, setting.startsWith("is") ? (Object) value.equals("1")
                        : target.get(setting) instanceof String || !value.matches("-?\\d+") ? value : (Object) Integer.valueOf(value));
                break;
            }
            case "SetAvatar":
                user.put("avatar", URLDecoder.decode(fields[3], StandardCharsets.UTF_8));
                break;
            default:
                social.apply(fields);
                break;
        }
        return true;
    }

    /**
     * A paid store purchase (signed purchase JSON): credits the product's points once per order
     * and answers with the player's new state and a message; an unknown product is refused.
     */
    @SuppressWarnings("unchecked")
    private void purchase(String orderId, String signedData, Map<String, Object> reply) {
        Map<String, Object> user = userInfo();
        Map<String, Object> product = null;
        try {
            Object productId = json.readValue(signedData, Map.class).get("productId");
            for (Map<String, Object> info : (List<Map<String, Object>>) gameData.get("androidMarketProductInfos")) {
                product = info.get("id").equals(productId) ? info : product;
            }
        } catch (IOException e) {
            product = null;
        }
        if (product == null) {
            reply.put("success", false);
            return;
        }
        if (!processedOrders.contains(orderId)) {
            processedOrders.add(orderId);
            user.put("favorAmount", number(user.get("favorAmount")) + number(product.get("points")));
        }
        Map<String, Object> player = new LinkedHashMap<String, Object>(user);
        player.remove("serverTime");
        reply.put("gameData", Map.of("userInfo", player));
        reply.put("processedIds", List.of(orderId));
        reply.put("dialogMessageDictionary", Map.of("dialogType", "MessageDialogView", "headerImage", "header_success.png",
                "description", "You got " + product.get("points") + " Gems!", "buttonText", "OK"));
    }

    /** The first login of a day pays that day's bonus (days in a row counted up to four); later logins that day report none. */
    @SuppressWarnings("unchecked")
    private void dailyBonus() {
        Map<String, Object> loginInfo = (Map<String, Object>) gameData.get("loginInfo");
        long today = LocalDate.now().toEpochDay();
        if (today == lastBonusDay) {
            loginInfo.put("bonusCash", 0);
            return;
        }
        long day = lastBonusDay == today - 1 ? Math.min(number(loginInfo.get("dailyBonusCount")) + 1, dailyBonusCash.size()) : 1;
        lastBonusDay = today;
        loginInfo.put("dailyBonusCount", day);
        loginInfo.put("bonusCash", dailyBonusCash.get((int) day - 1));
        pay(userInfo(), loginInfo.get("bonusCash"), 0, 0);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> userInfo() {
        return (Map<String, Object>) gameData.get("userInfo");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> item(String id) {
        return (Map<String, Object>) ((Map<String, Object>) gameData.get("items")).get(id);
    }

    /** One board event on the cell at (x, z) with its item: the board, cash, gems and storage change as the client's did. */
    @SuppressWarnings("unchecked")
    private boolean board(String[] f, Map<String, Object> user, Map<String, Object> item) {
        Map<String, Object> cell = cell(f[3], f[4]);
        if (item == null || (!f[0].equals("PlaceItem") && !f[0].equals("UnstoreItem") && cell.isEmpty())) {
            return false;
        }
        Object unrotated = number(item.get("subgroup")) > 0 ? item.get("subgroup") : number(item.get("group")) > 0 ? item.get("group") : item.get("id");
        List<Object> stages = (List<Object>) item.getOrDefault("preparationStages", new ArrayList<Object>());
        long preStages = stages.stream().filter(stage -> !Boolean.TRUE.equals(((Map<String, Object>) stage).get("postPreparation"))).count();
        // the client's share of a dish's experience for buying it and for each stage, or an item's experience
        long experience = number(item.get("experience")) / (stages.isEmpty() ? 1 : stages.size() + 1);
        switch (f[0]) {
            case "PlaceItem":
            case "UnstoreItem":
                if (f[0].equals("PlaceItem")) {
                    if (!charge(user, item.get("cost"), item.get("favorCost"), experience)) {
                        return false;
                    }
                } else {
                    stored(unrotated, -1);
                }
                cells().add(new LinkedHashMap<String, Object>(Map.of("itemId", item.get("id"), "x", Integer.valueOf(f[3]), "z", Integer.valueOf(f[4]))));
                break;
            case "SellCell":
            case "StoreCell":
                cells().remove(cell);
                if (f[0].equals("SellCell")) {
                    pay(user, item.get("sellingPrice"), 0, 0);
                } else {
                    stored(unrotated, 1);
                }
                break;
            case "MoveCell":
                cell.put("x", Integer.valueOf(f[6]));
                cell.put("z", Integer.valueOf(f[7]));
                break;
            case "UpdateCell":
                if (!charge(user, item.get("cost"), item.get("favorCost"), experience)) {
                    return false;
                }
                cell.put("itemId", item.get("id"));
                break;
            case "RotateCell":
                cell.put("itemId", item.get("id"));
                break;
            case "StartContractCell": // a dish on a stove; its time runs once the stages before cooking are done
                if (!charge(user, item.get("cost"), item.get("favorCost"), experience)) {
                    return false;
                }
                cell.putAll(Map.of("secondaryItemId", item.get("id"), "state", 0, "flags", 0, "startTime", preStages == 0 ? Integer.valueOf(f[2]) : 0));
                break;
            case "PrepareContractCell":
                pay(user, 0, 0, experience);
                cell.put("state", number(cell.get("state")) + 1);
                if (number(cell.get("state")) == preStages) {
                    cell.put("startTime", Integer.valueOf(f[2]));
                }
                break;
            case "ClearContractCell":
                cell.putAll(Map.of("secondaryItemId", 0, "state", 0, "flags", 0, "startTime", 0));
                break;
            default: // FertilizeCell: done at once for the dish's favor points
                if (!charge(user, 0, item.get("completeFp"), 0)) {
                    return false;
                }
                cell.put("flags", number(cell.get("flags")) | 2);
                break;
        }
        return true;
    }

    /** The board cell at server point (x, z), or an empty map. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> cell(String x, String z) {
        for (Map<String, Object> cell : cells()) {
            if (String.valueOf(cell.get("x")).equals(x) && String.valueOf(cell.get("z")).equals(z)) {
                return cell;
            }
        }
        return new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> cells() {
        return (List<Map<String, Object>>) board.get("cells");
    }

    /**
     * A quest action (type, item; questId null) steps the first open part of that type whose item
     * (its first criterion, if any) matches, in the client's quest order (display priority, id); a
     * part finished with gems (questId, partId) is filled for its cost at its progress. A quest
     * whose parts are then all done is completed and its reward paid.
     */
    @SuppressWarnings("unchecked")
    private void questStep(int type, int itemId, String questId, String partId) {
        Map<String, Object> user = userInfo(), quests = (Map<String, Object>) gameData.get("quests");
        Map<String, Object> progress = (Map<String, Object>) user.computeIfAbsent("questProgress", k -> new LinkedHashMap<String, Object>());
        Map<String, Object> completed = (Map<String, Object>) user.computeIfAbsent("completedQuestIds", k -> new LinkedHashMap<String, Object>());
        List<String> ids = new ArrayList<String>(quests.keySet());
        ids.sort(Comparator.comparingLong((String id) -> number(((Map<String, Object>) quests.get(id)).get("displayPriority"))).thenComparingInt(Integer::parseInt));
        for (String id : ids) {
            Map<String, Object> quest = (Map<String, Object>) quests.get(id), tasks = (Map<String, Object>) quest.get("tasks");
            Map<String, Object> done = (Map<String, Object>) ((Map<String, Object>) progress.getOrDefault(id, new HashMap<String, Object>()))
                    .getOrDefault("progress", new LinkedHashMap<String, Object>());
            String stepped = null;
            for (Map.Entry<String, Object> task : tasks.entrySet()) {
                Map<String, Object> t = (Map<String, Object>) task.getValue();
                List<Map<String, Object>> criteria = (List<Map<String, Object>>) t.get("criteria");
                long partItem = criteria != null && !criteria.isEmpty() ? number(criteria.get(0).get("itemId")) : 0;
                long count = number(done.get(task.getKey())), needed = number(t.get("value"));
                boolean match = questId != null ? id.equals(questId) && task.getKey().equals(partId)
                        : Integer.parseInt(String.valueOf(t.get("taskType"))) == type && (partItem <= 0 || partItem == itemId);
                if (!completed.containsKey(id) && match && count < needed) {
                    if (questId != null) {
                        user.put("favorAmount", number(user.get("favorAmount")) - (long) Math.ceil(number(t.get("skipCost")) * (1.0 - (double) count / needed)));
                    }
                    done.put(task.getKey(), questId != null ? needed : count + 1);
                    stepped = task.getKey();
                    break;
                }
            }
            if (stepped == null) {
                continue;
            }
            ((Map<String, Object>) progress.computeIfAbsent(id, k -> new LinkedHashMap<String, Object>())).put("progress", done);
            boolean all = true;
            for (Map.Entry<String, Object> task : tasks.entrySet()) {
                all &= number(done.get(task.getKey())) >= number(((Map<String, Object>) task.getValue()).get("value"));
            }
            if (all) {
                completed.put(id, 1);
                progress.remove(id);
                pay(user, quest.get("rewardCash"), quest.get("rewardFavorPoints"), quest.get("rewardExperience"));
            }
            return;
        }
    }

    /** Takes the price from the player's cash and gems and adds the experience; false (nothing done) when the player has less. */
    private static boolean charge(Map<String, Object> user, Object cash, Object favor, Object experience) {
        if (number(user.get("cash")) < number(cash) || number(user.get("favorAmount")) < number(favor)) {
            return false;
        }
        pay(user, -number(cash), -number(favor), experience);
        return true;
    }

    private static void pay(Map<String, Object> user, Object cash, Object favor, Object experience) {
        user.put("cash", number(user.get("cash")) + number(cash));
        user.put("favorAmount", number(user.get("favorAmount")) + number(favor));
        user.put("experience", number(user.get("experience")) + number(experience));
    }

    /** Adds count (may be negative) of the item to the player's storage. */
    @SuppressWarnings("unchecked")
    private void stored(Object itemId, long count) {
        Map<String, Object> storage = (Map<String, Object>) gameData.computeIfAbsent("storedItems", k -> new LinkedHashMap<String, Object>());
        Map<String, Object> entry = (Map<String, Object>) storage.computeIfAbsent(String.valueOf(itemId),
                k -> new LinkedHashMap<String, Object>(Map.of("type", "UserItem", "itemId", itemId)));
        entry.put("count", number(entry.get("count")) + count);
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
