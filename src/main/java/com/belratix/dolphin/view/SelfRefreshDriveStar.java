/*
 * Extends DriveStar with a periodic selfRefresh call driven by a named timer registered in
 * GameController's game loop. setRefreshFrequency controls the timer: it removes any current
 * timer, stores the new rate and registers a fresh timer only when the rate is above zero. clear
 * sets the rate to zero and dealloc removes the timer, so no callbacks continue after either.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.GameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

public abstract class SelfRefreshDriveStar extends DriveStar {
    protected String timerName;
    protected GameLoopTimerSelector timerSelector;
    /**
     * Calls per second; 0 means no timer.
     */
    protected int refreshFrequency;

    protected SelfRefreshDriveStar(DriveModel model) {
        this(model, 0);
    }

    protected SelfRefreshDriveStar(DriveModel drive, int refreshFrequency) {
        super(drive);
        // The name includes this object's hash code, for example "SRDS_12345", and serves as the
        // key for removing the timer later.
        timerName = "SRDS_" + String.valueOf(this.hashCode());
        this.setRefreshFrequency(refreshFrequency);
    }

    @Override
    public void clear() {
        // A rate of 0 removes the timer and keeps initTimerSelector from creating a new one.
        this.setRefreshFrequency(0);
        super.clear();
    }

    public void clearTimerSelector() {
        if (timerSelector != null) {
            // Removal is by name, and only happens when a timer was registered.
            GameController.instance().removeGameLoopTimerSelector(timerName);
            timerSelector = null;
        }
    }

    @Override
    public void dealloc() {
        this.clearTimerSelector();
        super.dealloc();
    }

    /**
     * Subclasses override this; the timer calls it refreshFrequency times a second.
     */
    protected abstract void selfRefresh();

    protected Runnable getTimerTask() {
        return new Runnable() {
            @Override
            public void run() {
                selfRefresh();
            }
        };
    }

    public void initTimerSelector() {
        // The null check prevents double registration, and the positive rate check avoids dividing
        // by zero.
        if (timerSelector == null && (refreshFrequency > 0)) {
            // The interval is the reciprocal of the rate, so a rate of 4 fires every 0.25 seconds.
            timerSelector = new GameLoopTimerSelector(timerName, getTimerTask(), 1.0, 1.0/refreshFrequency, true);
            GameController.instance().addGameLoopTimerSelector(timerSelector, true);
        }
    }

    /**
     * @return the refreshFrequency
     */
    public int refreshFrequency() {
        return refreshFrequency;
    }

    /**
     * @param refreshFrequency the refreshFrequency to set
     */
    public void setRefreshFrequency(int refreshFrequency) {
        // The old timer is removed first so it never keeps running at the previous rate.
        this.clearTimerSelector();
        this.refreshFrequency = refreshFrequency;
        this.initTimerSelector();
    }
}
