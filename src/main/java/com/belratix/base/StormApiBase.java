package com.belratix.base;

import android.util.Log;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game-server client: each call is an HTTP POST of form fields to <base host>/api/<call>, sent
 * one after another on a worker thread. The JSON reply is parsed into model objects; its
 * "gameData" object is merged into the game context, then the caller's callback runs on the UI
 * thread with the whole reply. When the server can't be reached the callback is not run: the busy
 * overlay goes and the connection error shows.
 */
public class StormApiBase {
    protected static StormApiBase instance;

    /** AppBase: told after each reply; also the one that shows connection errors. */
    public RootAppBase delegate;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "StormApi");
        thread.setDaemon(true);
        return thread;
    });

    public static StormApiBase instance() {
        return instance;
    }

    /** A reply came back (it may still report success false). */
    public static boolean callSucceeded(StormHashMap data) {
        return data != null;
    }

    /** Sends the queued change events of the player. */
    public void applyChanges(StormApiRequestDelegate delegate) {
        call("applyChanges", delegate, "changeEvents", GameContext.instance().getChangeEvents());
    }

    /** Asks for the promotion ads again (they land in GameContext.ads). */
    public void getAds(StormApiRequestDelegate delegate) {
        call("getAds", delegate);
    }

    public void processAmazonMarketTransaction(String amazonUserId, String purchaseToken, String sku, StormApiRequestDelegate delegate) {
        call("processAmazonMarketTransaction", delegate, "amazonUserId", amazonUserId, "purchaseToken", purchaseToken, "sku", sku);
    }

    protected void call(String method, StormApiRequestDelegate delegate, String... keysAndValues) {
        worker.execute(() -> {
            String text = post(method, keysAndValues);
            StormHashMap reply = null;
            if (text != null) {
                try {
                    reply = JsonParserJackson.instance().parse(text);
                    received(method, text, reply);
                } catch (Exception e) {
                    Log.e("Game", "bad reply to " + method, e);
                }
            }
            final StormHashMap result = reply;
            RootAppBase.runOnUiThread(() -> finish(method, result, delegate));
        });
    }

    /** Hook run on the worker thread with the raw reply text, before the reply is handled. */
    protected void received(String method, String text, StormHashMap reply) {
    }

    private void finish(String method, StormHashMap reply, StormApiRequestDelegate callback) {
        if (reply == null) {
            ViewUtil.setProcessing(false);
            if (delegate != null) {
                delegate.showConnectionError("Could not reach the game server (" + method + ").");
            }
            return;
        }
        StormHashMap gameData = reply.getDictionary("gameData");
        if (gameData != null) {
            GameContext.instance().mergeChanges(gameData);
            if (RootAppBase.instance().currentActivity() instanceof PostGameDataUpdateDelegate) {
                ((PostGameDataUpdateDelegate) RootAppBase.instance().currentActivity()).gameDataDidUpdate(method);
            }
        }
        if (callback != null) {
            callback.apiCalledWithResult(reply);
        }
        if (delegate != null) {
            delegate.completed(reply);
        }
    }

    private String post(String method, String... keysAndValues) {
        StringBuilder body = new StringBuilder();
        if (GameContext.instance().userInfo != null) {
            body.append("userId=").append(GameContext.instance().userInfo.id);
        }
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            body.append(body.length() > 0 ? "&" : "").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = null;
        try {
            String host = (String) ConfigManager.instance().getValue(ConfigManager.C_BASE_HOST);
            connection = (HttpURLConnection) new URL(host + "/api/" + method).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("Game", method + ": HTTP " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Log.e("Game", method + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
