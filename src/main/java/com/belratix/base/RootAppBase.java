package com.belratix.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.MandatoryDialogView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Application every game of the engine shares: flavour flags, preferences, sound effects,
 * the shared objects in ConfigManager, page jumps, and the hooks the game's AppBase fills in
 * (login, login dialogs, the offline cache).
 */
public class RootAppBase extends Application {
    private static RootAppBase rootInstance;
    private static Handler uiHandler;

    // Flavour flags: AppBase.onCreate sets the ones of this title from the package name.
    public static boolean FARM_STORY, CITY_STORY, RESTAURANT_STORY, BAKERY_STORY, TREASURE_STORY, FASHION_STORY,
            ZOO_STORY, ZOO_STORY2, ANIMAL_STORY, PETSHOP_STORY, NIGHTCLUB_STORY, EMPIRE_STORY, CRIME_STORY,
            RPG_STORY, NEW_ITEM_MOVE_MODE, USE_BLOCK_EXPANSION;

    public static boolean hasLoaded;
    public static boolean isNetworkAlive;

    public SharedPreferences preferences;
    public SoundPool soundPool;
    public Map<String, Integer> loadedSounds;
    private final Set<Integer> playWhenLoaded = new HashSet<Integer>();
    public View processingView;
    public boolean apiCallCompleted;
    public boolean offlineCachePopulated;
    public StormHashMap loginCallResult;
    public long syncTime;

    public static RootAppBase instance() {
        return rootInstance;
    }

    public static boolean RESTAURANT_STORY() { return RESTAURANT_STORY; }
    public static boolean BAKERY_STORY() { return BAKERY_STORY; }
    public static boolean TREASURE_STORY() { return TREASURE_STORY; }
    public static boolean FASHION_STORY() { return FASHION_STORY; }
    public static boolean ANIMAL_STORY() { return ANIMAL_STORY; }
    public static boolean ZOO2_STORY() { return ZOO_STORY2; }
    public static boolean NIGHTCLUB_STORY() { return NIGHTCLUB_STORY; }
    public static boolean CRIME_STORY() { return CRIME_STORY; }
    public static boolean RPG_STORY() { return RPG_STORY; }

    /** Locked items can be unlocked with gems in the restaurant games (MarketLockedItemView). */
    public static boolean HAS_UNLOCK_FOR_GEMS() { return RESTAURANT_STORY; }

    /** The daily bonus counts four days in a row in the bakery game (DailyBonusView's day images). */
    public static boolean HAS_4DAY_DAILY_BONUS() { return BAKERY_STORY; }

    @Override
    public void onCreate() {
        super.onCreate();
        rootInstance = this;
        uiHandler = new Handler(Looper.getMainLooper());

        ConfigManager config = ConfigManager.instance();
        config.setValue(ConfigManager.C_APP_BASE, this);
        // The game server: a system property wins over the string resource.
        config.setValue(ConfigManager.C_BASE_HOST, System.getProperty("base_host", getString(R.string.base_host)));
        // The web shop's hub, likewise: the system property hub_host wins over the string resource.
        config.setValue(ConfigManager.C_HUB_HOST, System.getProperty("hub_host", getString(R.string.hub_host)));

        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        loadedSounds = new HashMap<String, Integer>();
        soundPool = new SoundPool.Builder().setMaxStreams(8).build();
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            if (status == 0 && playWhenLoaded.remove(sampleId)) {
                pool.play(sampleId, 1f, 1f, 1, 0, 1f);
            }
        });
        loadSound();

        config.setValue(ConfigManager.C_GAME_CONTEXT, GameContext.instance());
        config.setValue(ConfigManager.C_STORM_API, StormApi.instance());
        config.setValue(ConfigManager.C_DIALOG_MANAGER, DialogManager.instance());
        config.setValue(ConfigManager.C_GAME_CONTROLLER, GameController.instance());
    }

    public void loadSound() {
        loadedSounds.put("tap", soundPool.load(this, R.raw.tap, 1));
    }

    public boolean canPlaySound() {
        return ConfigManager.instance().boolValue(ConfigManager.C_SOUNDS_LOADED);
    }

    /** Plays a sound effect by its raw resource name, loading it on first use. */
    public void playSound(String name) {
        if (name == null || !canPlaySound()) {
            return;
        }
        Integer soundId = loadedSounds.get(name);
        if (soundId == null) {
            int resId = getResources().getIdentifier(name, "raw", getPackageName());
            if (resId == 0) {
                Log.d("Game", "no sound " + name);
                return;
            }
            soundId = soundPool.load(this, resId, 1);
            loadedSounds.put(name, soundId);
            playWhenLoaded.add(soundId);
            return;
        }
        playSound(soundId.intValue());
    }

    public void playSound(int soundId) {
        if (soundId != 0 && canPlaySound()) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public void playTapSound() {
        playSound("tap");
    }

    public void login() {
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        trimMemory();
    }

    public void trimMemory() {
        S8Bitmap.clearBitmapCache();
    }

    public S8ActivityBase currentActivity() {
        return S8ActivityBase.frontActivity();
    }

    /** Tells the player, once, and marks the server unreachable: no save starts until a login succeeds. */
    public void showConnectionError(String message) {
        isNetworkAlive = false;
        S8ActivityBase activity = currentActivity();
        if (activity != null && !ViewUtil.isConnectionErrorShowing()) {
            ConnectionErrorDialogView.getView(activity, message).show();
        }
    }

    public void showMandatoryDialog(MandatoryNotice notice) {
        MandatoryDialogView view = new MandatoryDialogView(currentActivity());
        view.init(notice);
        view.show();
    }

    protected void populateCachedData(StormHashMap hashMap) {
        offlineCachePopulated = true;
    }

    public void showDialogOnLogin() {
    }

    /** The activity that stays under the others (it is not finished when another screen opens). */
    public boolean isBackgroundActivity(S8ActivityBase activity) {
        return false;
    }

    /** Called by StormApi after each reply has been handled. */
    public void completed(Object result) {
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, false);
    }

    /** With runNowOnUiThread, a call made on the UI thread runs the task at once instead of posting it. */
    public static void runOnUiThread(Runnable runnable, boolean runNowOnUiThread) {
        if (runNowOnUiThread && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    /** Opens the screen registered under the page name; an unknown name does nothing. */
    public static void jumpToPage(String page, int enterAnimation, int exitAnimation, int soundId) {
        S8ActivityBase from = instance().currentActivity();
        Intent intent = CallCenter.getActivityIntent(from != null ? from : instance(), page);
        if (intent == null) {
            return;
        }
        if (from != null) {
            from.transitToActivity(intent, enterAnimation, exitAnimation, soundId);
        } else {
            instance().playSound(soundId);
            instance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static String getVersionName() {
        try {
            return instance().getPackageManager().getPackageInfo(instance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True when some activity can take the intent. */
    public static boolean isCallable(Intent intent) {
        return intent != null && !instance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isAppOnForeground() {
        return S8ActivityBase.startedActivities() > 0;
    }

    // Memory figures in bytes.
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - getVMAllocatedMemory();
    }

    public static long getVMAllocatedMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public static long getTotalAllocatedMemory() {
        return getVMAllocatedMemory() + Debug.getNativeHeapAllocatedSize();
    }

    public static long getSysAvailMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) instance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }
}
