package com.belratix.base.controllers.helpers;

/**
 * A named task the game loop runs after a delay, once or every interval seconds of game time.
 */
public class GameLoopTimerSelector {
    public String name;
    public boolean isValid = true;
    private final Runnable runnable;
    private final double interval;
    private final boolean repeats;
    private double timeLeft;

    public GameLoopTimerSelector(String name, Runnable runnable, double delay, double interval, boolean repeats) {
        this.name = name;
        this.runnable = runnable;
        this.timeLeft = delay;
        this.interval = interval;
        this.repeats = repeats;
    }

    public static GameLoopTimerSelector timerSelector(String name, Runnable runnable, double delay, double interval, boolean repeats) {
        return new GameLoopTimerSelector(name, runnable, delay, interval, repeats);
    }

    public void fire() {
        runnable.run();
    }

    /** Advances the clock by dt seconds and fires when due; true when it fired for the last time. */
    public boolean update(double dt) {
        if (!isValid) {
            return false;
        }
        timeLeft -= dt;
        if (timeLeft > 0) {
            return false;
        }
        if (repeats) {
            timeLeft = Math.max(timeLeft + interval, 0);
        } else {
            isValid = false;
        }
        fire();
        return !repeats;
    }
}
