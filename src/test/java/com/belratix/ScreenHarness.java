package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.dolphin.activity.MainMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: reaching a screen from the main menu, following the screens the app opens, finding texts shown. */
public abstract class ScreenHarness extends GameHarness {
    /** Opens the main menu from the game screen, clicks the button and opens the screen it asks for. */
    protected <T extends Activity> T open(int button, Class<T> screen) throws Exception {
        startGame().findViewById(R.id.menu_button).performClick();
        MainMenuActivity menu = follow(MainMenuActivity.class);
        menu.findViewById(button).performClick();
        return follow(screen);
    }

    protected static <T extends Activity> T follow(Class<T> screen) throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        step(500);
        return activity;
    }

    /** The row of the list (all of it, also the rows scrolled off) that holds the text, or null. */
    protected static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    protected static boolean shows(Activity activity, String text) {
        return find(activity, text) != null;
    }

    protected static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    protected static TextView find(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && (view.isShown() || !view.isAttachedToWindow()) && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
