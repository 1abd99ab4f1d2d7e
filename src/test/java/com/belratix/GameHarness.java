package com.belratix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.dolphin.AppBase;
import com.belratix.server.GameServerStandIn;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the game-server stand-in on this machine and the game screen, logged in. */
public abstract class GameHarness {
    protected GameServerStandIn server;
    protected ActivityController<GameActivity> game;

    /** Starts the stand-in and the launcher Activity, and runs the main looper until login has finished. */
    protected GameActivity startGame() throws Exception {
        RootAppBase.hasLoaded = false;
        GameContext.instance().changeEvents.clear(); // the last test's, numbered for its server
        URL host = new URL((String) ConfigManager.instance().getValue(ConfigManager.C_BASE_HOST));
        server = new GameServerStandIn(host.getPort()).start();
        ConfigManager.instance().setValue(ConfigManager.C_HUB_HOST, server.address() + "/hub"); // the web shop's hub too
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        game = Robolectric.buildActivity(GameActivity.class, launch).setup();
        for (int i = 0; i < 200 && !RootAppBase.hasLoaded; i++) {
            step(50);
        }
        if (!RootAppBase.hasLoaded) {
            throw new AssertionError("login did not finish");
        }
        return game.get();
    }

    /** Runs what is due on the main looper (replies, game-loop ticks) while ms pass. */
    protected static void step(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Sends the queued changes to the stand-in now and runs its reply. */
    protected static void saveNow() throws InterruptedException {
        AppBase.instance().syncTime = 0;
        AppBase.instance().saveFarmStateToServer();
        step(1000);
    }

    /** The first view of the type in the tree, or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The board's items where they stand ("itemId@x,z"), of client cells or of the stand-in's cell maps, sorted. */
    static Set<String> cells(List<?> cells) {
        Set<String> at = new TreeSet<>();
        for (Object c : cells) {
            at.add(c instanceof Cell ? ((Cell) c).itemId + "@" + ((Cell) c).x + "," + ((Cell) c).z
                    : ((Map<?, ?>) c).get("itemId") + "@" + ((Map<?, ?>) c).get("x") + "," + ((Map<?, ?>) c).get("z"));
        }
        return at;
    }

    /** The next Activity the app asked for, or null. */
    protected static Class<?> nextScreen() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
    }

    @After
    public void stopGame() {
        if (game != null) {
            game.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }
}
