package com.belratix.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.belratix.app.activity.GameActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Page names to screens, and values handed to a screen before it opens: set(page, key, value)
 * lands in the public field `key` of that screen when it is created.
 */
public class CallCenter {
    private static final Map<String, String> pages = new HashMap<String, String>();
    private static final Map<String, Map<String, Object>> pendingValues = new HashMap<String, Map<String, Object>>();

    static {
        for (String page : new String[] { "GameActivity", "MessageCenterActivity", "GiftActivity", "MarketActivity",
                "ProductionActivity" }) {
            pages.put(page, "com.belratix.app.activity." + page);
        }
        for (String page : new String[] { "MainMenuActivity", "SettingsActivity", "HelpActivity", "InviteActivity",
                "OfferActivity", "ScreenShotActivity", "SocialActivity", "ProfileActivity", "GiftRecipientActivity",
                "DailyGiftSuggestionRecipientActivity", "QuestMenuActivity", "EnsembleActivity" }) {
            pages.put(page, "com.belratix.dolphin.activity." + page);
        }
    }

    /** The intent that opens the page, or null for a page this game has no screen for. */
    public static Intent getActivityIntent(Context context, String page) {
        String className = pages.get(page);
        if (className == null) {
            Log.w("Game", "no screen for page " + page);
            return null;
        }
        Intent intent = new Intent().setClassName(context, className);
        if ("GameActivity".equals(page)) {
            // back to the one game screen, closing the screens above it
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    public static void set(String page, String key, Object value) {
        synchronized (pendingValues) {
            Map<String, Object> values = pendingValues.get(page);
            if (values == null) {
                pendingValues.put(page, values = new HashMap<String, Object>());
            }
            values.put(key, value);
        }
    }

    /** Gives a new screen the values set for its page; keys it has no public field for are dropped. */
    static void applyValues(S8ActivityBase activity) {
        Map<String, Object> values;
        synchronized (pendingValues) {
            values = pendingValues.remove(activity.getClass().getSimpleName());
        }
        if (values == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            try {
                Field field = activity.getClass().getField(entry.getKey());
                field.set(activity, entry.getValue());
            } catch (Exception e) {
                Log.d("Game", activity.getClass().getSimpleName() + " takes no " + entry.getKey());
            }
        }
    }

    /** The game screen, or null before it is created. */
    public static GameActivity getGameActivity() {
        return (GameActivity) S8ActivityBase.instances.get(GameActivity.class);
    }

    /** Starts another game: its launcher when installed (ACTION_MAIN), else a view of the URL. */
    public static Intent getGameAppIntent(Context context, String url) {
        Intent intent = url == null ? null : context.getPackageManager().getLaunchIntentForPackage(url);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
        }
        return intent;
    }
}
