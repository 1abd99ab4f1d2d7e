/*
 * Each update redraws the remaining time and posts itself again one second later while time
 * remains, so the chain ends at zero or at cleanup().
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belratix.app.model.GameContext;

import java.util.Locale;

/**
 * Label counting down to an expiry time (server seconds), updated once a second until cleanup().
 */
public class TimerView extends TextView {
    private int expiredTime;
    /**
     * One Runnable instance, so removeCallbacks can find the posted tick.
     */
    private final Runnable tick = this::update;

    public TimerView(Context context) {
        super(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
        update();
    }

    private void update() {
        // Dropping any pending tick first keeps a second setExpiredTime from starting a second
        // chain.
        removeCallbacks(tick);
        int left = Math.max(0, expiredTime - GameContext.instance().now());
        // Hours are not capped: 3725 s shows 1:02:05 and 90000 s shows 25:00:00.
        setText(String.format(Locale.ENGLISH, "%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
        if (left > 0) {
            postDelayed(tick, 1000);
        }
    }

    public void cleanup() {
        removeCallbacks(tick);
    }
}
