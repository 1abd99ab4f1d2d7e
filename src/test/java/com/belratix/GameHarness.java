package com.belratix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.server.GameServerStandIn;

import java.net.URL;
import java.time.Duration;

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
