package com.belratix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.RestaurantSelectionManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.FarmDriveStar;
import com.belratix.server.GameServerStandIn;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game without a device: the game-server stand-in on this machine (at the port of the
 * game's server setting), then the launcher Activity from the manifest under Robolectric. It lets
 * login finish by running the main looper, prints the screen (view tree with ids and texts),
 * clicks views by id (or by a text they show), taps the board (tap:x:z) and follows the screens they
 * open. Not in `mvn test`; run it with
 *   mvn -q test -Dtest=StartIT [-Dclick=menu_button,settings_button] [-Dshot=target/screen.png] [-Dwait=5] [-Dpause=500]
 * (-Dwait: seconds before the first print; -Dpause: milliseconds after each click.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartIT {
    /**
     * Back stack of started screens, oldest first; the last entry is the one in front, and follow
     * keeps only that one resumed.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // The empty default of -Dshot means exactly one of start and shot runs; the other is
        // skipped rather than failed.
        Assume.assumeTrue(System.getProperty("shot", "").isEmpty());
        run(null);
    }

    /** With -Dshot: the same, and a PNG of the screen at the end (native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shot() throws Exception {
        Assume.assumeFalse(System.getProperty("shot", "").isEmpty());
        run(System.getProperty("shot"));
    }

    private void run(String shot) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        URL host = new URL((String) ConfigManager.instance().getValue(ConfigManager.C_BASE_HOST));
        GameServerStandIn server = new GameServerStandIn(host.getPort()).start();
        ConfigManager.instance().setValue(ConfigManager.C_HUB_HOST, server.address() + "/hub"); // the web shop's hub too
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            screens.add(Robolectric.buildActivity(activityClass(launch), launch).setup());
            // At most 200 steps of 50 ms looper time (plus 50 ms real sleep each), so about 10 s
            // before login counts as failed.
            for (int i = 0; i < 200 && !RootAppBase.hasLoaded; i++) {
                step();
            }
            if (!RootAppBase.hasLoaded) {
                throw new AssertionError("login did not finish");
            }
            // the login dialogs come on a 2 s timer
            for (long end = System.currentTimeMillis() + 1000L * Integer.getInteger("wait", 5); System.currentTimeMillis() < end; ) {
                step();
            }
            GameContext gc = GameContext.instance();
            System.out.println("Started " + launch.getComponent().flattenToShortString() + " in " + app.getClass().getName()
                    + " against " + server.address() + "; player " + gc.userInfo.name + ", cash " + gc.userInfo.cash
                    + ", gems " + gc.userInfo.favorAmount + ", level " + gc.userInfo.getLevel()
                    + ", board " + gc.board.width / 120 + "x" + gc.board.height / 120 + " with " + gc.board.cells.size() + " cells");
            print();
            // With no -Dclick the split yields one empty name, which isBlank skips; names are
            // trimmed, so "a, b" works.
            for (String name : System.getProperty("click", "").split(",")) {
                if (name.isBlank()) {
                    continue;
                }
                Activity top = top().get();
                if (name.trim().startsWith("standin:")) { // standin:away or standin:back: the server can't be reached, or can again
                    // Any other standin: word, such as standin:back, sets away to false.
                    server.away = name.trim().equals("standin:away");
                    System.out.println(name.trim());
                    continue;
                }
                if (name.trim().startsWith("tap:")) { // a tap on the board at x:z (grid squares), as the game screen hands it on
                    // "tap:3:4" splits into tap, 3 and 4, giving the point (3, 0, 4); the returned
                    // value of tappedAtPoint is printed.
                    String[] xz = name.trim().split(":");
                    System.out.println("tap " + xz[1] + "," + xz[2] + " -> " + RestaurantSelectionManager.instance().selectionHandler()
                            .tappedAtPoint(Vertex.make(Float.parseFloat(xz[1]), 0, Float.parseFloat(xz[2]))));
                    follow();
                    print();
                    continue;
                }
                // getIdentifier gives 0 when no id has that name; the name is then taken as a text
                // to look for.
                int id = top.getResources().getIdentifier(name.trim(), "id", top.getPackageName());
                View view = id == 0 ? clickable(top.getWindow().getDecorView(), name.trim()) : top.getWindow().getDecorView().findViewById(id);
                if (view == null) {
                    throw new AssertionError("no view with id or text " + name + " on " + top.getClass().getSimpleName());
                }
                // performClick reports whether a click listener ran.
                System.out.println("click #" + name.trim() + " -> " + view.performClick());
                follow();
                print();
            }
            System.out.println("Client: cash " + gc.userInfo.cash + ", stored " + stored(gc.storedItems()) + ", board " + GameHarness.cells(gc.board.getCells()));
            System.out.println("Stand-in: cash " + server.userInfo().get("cash") + ", stored " + stored((Map<?, ?>) server.social.gameData.get("storedItems"))
                    + ", board " + GameHarness.cells((List<?>) server.board.get("cells")));
            if (shot != null) {
                View root = top().get().findViewById(android.R.id.content);
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(shot)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("wrote " + shot + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            }
        } finally {
            // Tears down from the front screen back; only the front one is resumed, so only it
            // needs a pause, as follow already stopped the ones below.
            for (int i = screens.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> screen = screens.get(i);
                if (i == screens.size() - 1) {
                    screen.pause();
                }
                screen.stop().destroy();
            }
            // In finally, so the port is freed even when login or a click fails.
            server.stop();
        }
    }

    /** Runs what is due on the main looper (replies, game-loop ticks) and lets 50 ms pass. */
    private static void step() throws InterruptedException {
        // The sleep gives real time to work off the main looper such as network replies; idleFor
        // then runs main-looper tasks due within 50 ms of the looper clock.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private ActivityController<? extends Activity> top() {
        return screens.get(screens.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The caller must pass an intent with a component; follow checks this first.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Opens the screens the app asked for, as Android would: a screen already open comes back to the front. */
    private void follow() throws Exception {
        // Runs what the click posted, so any screen starts it asked for are recorded before they
        // are read.
        step();
        Intent next;
        // getNextStartedActivity hands out each recorded start once, in order, so the loop drains
        // them all.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent aimed outside the app, such as a web link, has no component; it is printed
            // and no screen opens.
            if (next.getComponent() == null) {
                System.out.println("(outside app: " + next + ")");
                continue;
            }
            Class<? extends Activity> cls = activityClass(next);
            ActivityController<? extends Activity> from = top();
            from.pause();
            int open = -1;
            // Keeps the last match, so the screen of that class nearest the front is chosen.
            for (int i = 0; i < screens.size(); i++) {
                if (screens.get(i).get().getClass() == cls) {
                    open = i;
                }
            }
            // An open screen is brought back by destroying all screens above it and delivering the
            // intent: with Game, Shop, Settings and an intent for Game, Shop and Settings go and
            // Game gets newIntent.
            if (open >= 0) {
                while (screens.size() > open + 1) {
                    screens.remove(screens.size() - 1).stop().destroy();
                }
                top().newIntent(next).restart().resume();
            } else {
                screens.add(Robolectric.buildActivity(cls, next).setup());
                // A screen that called finish is dropped from the stack; otherwise it stays under
                // the new one, stopped.
                if (from.get().isFinishing()) {
                    screens.remove(from);
                    from.stop().destroy();
                } else {
                    from.stop();
                }
            }
            System.out.println("-> " + cls.getSimpleName());
            step();
        }
        // After the last screen change, -Dpause milliseconds of steps: the default 500 gives 10
        // steps.
        for (long t = 0; t < Long.getLong("pause", 500); t += 50) {
            step();
        }
    }

    /** Stored counts by item id, sorted. */
    private static Map<String, Integer> stored(Map<?, ?> items) {
        Map<String, Integer> counts = new TreeMap<>();
        items.forEach((id, item) -> counts.put(String.valueOf(id), item instanceof UserItem ? ((UserItem) item).count : ((Number) ((Map<?, ?>) item).get("count")).intValue()));
        return counts;
    }

    /** The clickable view that shows the text (itself or the nearest clickable view around it), or null. */
    private static View clickable(View v, String text) {
        // Skips invisible or gone views with their whole subtree, so a text in a hidden dialog is
        // not clicked.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly; the walk up the parents returns the first view with a click
        // listener, and if none has one the search goes on depth-first.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.hasOnClickListeners()) {
                    return at;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void print() {
        print(top().get().findViewById(android.R.id.content), "  ");
        // Besides the view tree, lists the visible billboards of the board's scene. FarmDriveStar
        // stars give an empty array, so none of their billboards are printed; null entries are
        // skipped too.
        if (top().get() instanceof GameActivity) { // the board's scene, past its cells: arrows, rewards, avatars, cursor
            for (DriveStar star : DriveEngine.currentScene.getDriveStars()) {
                for (BillboardPrimitive b : star instanceof FarmDriveStar ? new BillboardPrimitive[0] : star.billboardList()) {
                    if (b != null && !b.isHidden()) {
                        System.out.println("  scene: " + star.getClass().getSimpleName() + " at " + star.position + " " + b.getTextureFile());
                    }
                }
            }
        }
    }

    private static void print(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Ids without a resource entry, such as ones made at run time, print in hex instead.
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.hasOnClickListeners()) {
            line.append(" [clickable]");
        }
        if (!v.isEnabled()) {
            line.append(" (disabled)");
        }
        // A hidden view is printed with its marker, but its children are not.
        if (v.getVisibility() != View.VISIBLE) {
            System.out.println(line.append(" (hidden)"));
            return;
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
