package com.belratix.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belratix.app.controllers.GameController;
import com.belratix.base.RootAppBase;

import java.util.HashMap;

/**
 * Base of every screen: keeps the live instance of each screen class and the one in front (the last
 * one stays after it is closed, so it is not the game screen until that is in front again), gives
 * the values CallCenter holds for the page to its fields on create, and tells the game controller
 * when the app as a whole goes to the background and comes back (screen-to-screen moves don't).
 */
public class S8ActivityBase extends Activity {
    static final HashMap<Class<?>, S8ActivityBase> instances = new HashMap<Class<?>, S8ActivityBase>();
    private static S8ActivityBase front;
    private static int started;
    private static boolean internalTransition;

    /** The live screen of that class; without one a new instance is made (outside any lifecycle) to borrow. */
    public static S8ActivityBase instance(Class<?> cls) {
        S8ActivityBase activity = instances.get(cls);
        if (activity == null) {
            try {
                activity = (S8ActivityBase) cls.getDeclaredConstructor().newInstance();
                instances.put(cls, activity);
            } catch (Exception e) {
                Log.e("Game", "cannot make " + cls, e);
            }
        }
        return activity;
    }

    public static void releaseInstance(S8ActivityBase activity) {
        if (activity != null && instances.get(activity.getClass()) == activity) {
            instances.remove(activity.getClass());
        }
    }

    /** True from the start of a move to another screen until that screen is resumed. */
    public static boolean isInternalActivityTransition() {
        return internalTransition;
    }

    public static S8ActivityBase frontActivity() {
        return front;
    }

    public static int startedActivities() {
        return started;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instances.put(getClass(), this);
        front = this;
        CallCenter.applyValues(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (started++ == 0 && RootAppBase.hasLoaded) {
            GameController.instance().gameResumed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        front = this;
        internalTransition = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (--started == 0 && !internalTransition && RootAppBase.hasLoaded) {
            GameController.instance().gameStopped();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseInstance(this);
    }

    public void refresh() {
    }

    /** Opens another screen of the game; the one left is closed unless it is the background screen. */
    public void transitToActivity(Intent intent, int enterAnimation, int exitAnimation, int soundId) {
        if (intent == null) {
            return;
        }
        RootAppBase.instance().playSound(soundId);
        internalTransition = true;
        startActivity(intent);
        overridePendingTransition(enterAnimation, exitAnimation);
        if (!RootAppBase.instance().isBackgroundActivity(this)) {
            finish();
        }
    }
}
