package com.belratix.dolphin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belratix.base.activity.S8ActivityBase;

/**
 * Base of the game's screens: subclasses build their views in the no-argument onCreate(), after
 * the values CallCenter holds for them have been set.
 */
public class S8Activity extends S8ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate();
    }

    protected void onCreate() {
    }

    /** Shows the named part of a screen with sections; plain screens have none. */
    public void jumpToSection(String section) {
    }

    /** Opens another app's screen (mail, browser, store); the game pauses while it shows. */
    public void startExternalActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Game", "no app for " + intent, e);
        }
    }
}
