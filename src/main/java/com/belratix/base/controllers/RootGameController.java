/*
 * Drives the game's lifecycle and update loop. screenOff/screenOn and gameStopped/gameResumed flip
 * two flags and call the protected hooks, which pause or resume the timer thread, save or reload
 * music, flush pending state and free textures and bitmaps. GameControllerTimer runs a paced loop
 * that posts GameController.instance().updateGameState to the UI thread and redraws the GL frame
 * when the scene is dirty. Named selectors are kept in a shared list guarded by synchronizing on
 * it, and removal only marks them invalid. Subclasses fill in the empty hooks such as
 * setupGameLoopTimer, updateGameState and flushPendingStateChanges.
 */
package com.belratix.base.controllers;

import android.content.Context;
import android.os.PowerManager;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormApiBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.ImageLoader;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.TextureManager;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class RootGameController {
    /**
     * Every access below synchronizes on this list. Entries are matched by name, and removal only
     * clears isValid, so invalidated entries stay in the list.
     */
    public List<GameLoopTimerSelector> timedSelectors = new LinkedList<GameLoopTimerSelector>();
    protected GameControllerTimer timer;
    protected float currentZoomMinRatio;
    protected boolean isScreenOff;
    protected boolean isGameStopped;
    private boolean gameStoppedBefore;
    private float previousUpdateRate;
    public static boolean firstPre = true;
    public static boolean firstPost = true;
    public static final float NORMAL_UPDATE_RATE = 60f;
    public static final float BACKGROUND_UPDATE_RATE = 6f;

    /**
     * Starts as stopped, takes the screen state from PowerManager so that a first screenOn or
     * screenOff call acts only when it changes that state, and paces the timer at 60 updates per
     * second. setupGameLoopTimer runs before these fields are set, so an override still sees timer
     * as null.
     */
    protected RootGameController()
    {
        setupGameLoopTimer();
        
        timer = null;
        isGameStopped = true;
        
        RootAppBase app = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        isScreenOff = !pm.isScreenOn();
        (timer = new GameControllerTimer()).setUpdateRate(NORMAL_UPDATE_RATE);
    }

    public void addGameLoopTimerSelector(GameLoopTimerSelector timerSelector) {
        addGameLoopTimerSelector(timerSelector, false);
    }

    /**
     * With skipTest false, the first selector with the same name is replaced in place and keeps
     * its list position, and nothing is appended. Otherwise, or when no name matches, the selector
     * is appended, so skipTest true can leave several entries sharing one name.
     */
    public void addGameLoopTimerSelector(GameLoopTimerSelector timerSelector, boolean skipTest) {
        if (timerSelector == null)
            return;
        synchronized(timedSelectors)
        {
			if (!skipTest)
			{
				// replace an existing selector with the same name
				ListIterator<GameLoopTimerSelector> li = timedSelectors.listIterator();
				while (li.hasNext())
				{
					GameLoopTimerSelector s = li.next();
					if (s.name.equals(timerSelector.name))
					{
						li.set(timerSelector);
						return;
					}
				}
			}
			timedSelectors.add(timerSelector);
        }
    }


    /**
     * Always returns true and ignores both the feature id and the default.
     */
    public boolean checkFeature(String featureId, boolean defaultValue) {
        return true;
    }

    public boolean checkFeature(String featureId) {
        return checkFeature(featureId, false);
    }

    /**
     * Fires only the first entry with this name, and does nothing once removeGameLoopTimerSelector
     * has marked it invalid.
     */
    public void fireGameLoopTimedSelector(String name) {
        GameLoopTimerSelector timedSelector = getGameLoopTimedSelector(name);

        if (timedSelector != null && timedSelector.isValid) {
            timedSelector.fire();
        }
    }

    public static void initiateMusic()
	{
		MusicController music = MusicController.instance();
        music.loadPlaylistFromDisk();
    }

    /**
     * Runs from gameResumed or screenIsOn. The playlist is reloaded only after an earlier
     * gameStopped saved it. The audio-check selector keeps a fixed name, so each resume replaces
     * the previous one instead of adding another.
     */
    protected void gameDidResume() {
        if (gameStoppedBefore) {
			MusicController.instance().loadPlaylistFromDisk();
		}

		addGameLoopTimerSelector(
			GameLoopTimerSelector.timerSelector(
				"MusicController.checkAudioStatus()",
				new Runnable()
				{
					public void run()
					{
						MusicController.instance().checkAudioStatus();
					}
				},
				0.0,
				1.0,
				true
			)
		);

        RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);

        // The connection error dialog is shown only when the network is down and no such dialog is
        // already showing.
        if (!RootAppBase.isNetworkAlive && !ViewUtil.isConnectionErrorShowing()) {
            ConnectionErrorDialogView view = ConnectionErrorDialogView.getView(appBase.currentActivity(), "");
            view.show();
        }

        timer.resumeUpdate();

        StoreManager.instance().resetIAPSupported();
        StoreManager.instance().isIAPSupported();
    }

    protected void openGLDidResume()
	{
    }


    protected void gameDidStop() {
		// Pausing first means no further updates are posted while state is torn down, although a
		// cycle already past its pause check still runs. The playlist is saved before the music
		// resources are released.
		timer.pauseUpdate();

        //now clean up the loaded data if needed
        MusicController.instance().savePlaylistToDisk();
        MusicController.instance().releaseResource();

        flushPendingStateChanges();

		ImageLoader.instance().clearTasks();

		ViewUtil.popAllOverlays();

        GameController.instance().flushPendingStateChanges();

        RootGameContext context = (RootGameContext) ConfigManager.instance().getValue(ConfigManager.C_GAME_CONTEXT);

        // Sends only when the context holds change events; applyChanges gets a null argument.
        if (context.hasChangeEvents()) {
			StormApiBase api = (StormApiBase) ConfigManager.instance().getValue(ConfigManager.C_STORM_API);
			api.applyChanges(null);
        }

		TextureManager.instance.releaseResource();
        S8Bitmap.clearBitmapCache();
    }

    public void flushPendingStateChanges() {
    }

    /**
     * Returns the first entry with this name whether or not it is still valid, so
     * isInGameLoopTimedSelector stays true after removal.
     */
    protected GameLoopTimerSelector getGameLoopTimedSelector(String name) {
        synchronized(timedSelectors)
        {
			for (GameLoopTimerSelector timedSelector : timedSelectors)
			{
				if (timedSelector.name.equals(name)) {
					return timedSelector;
				}
			}
        }
        return null;
    }

    public boolean isGameStopped() {
        return isGameStopped;
    }

    public boolean isInGameLoopTimedSelector(String name) {
        return getGameLoopTimedSelector(name) != null;
    }

    public boolean isScreenOff() {
        return isScreenOff;
    }

    public void mainDialogButtonClicked() {
    }

    public void performTimedOutAdRequest() {
        StormApiBase api = (StormApiBase) ConfigManager.instance().getValue(ConfigManager.C_STORM_API);
        api.getAds(null);
    }

    /**
     * Marks every entry with this name invalid without removing it. A later add with the same name
     * and skipTest false replaces the first of them.
     */
    public void removeGameLoopTimerSelector(String name) {
        synchronized(timedSelectors)
        {
			for (GameLoopTimerSelector timedSelector : timedSelectors)
			{
				if (timedSelector.name.equals(name)) {
					timedSelector.isValid = false;
				}
			}
        }
    }

    public void resetCurrentZoomMinRatio() {
        RootGameContext gameContext =
                (RootGameContext) ConfigManager.instance().getValue(ConfigManager.C_GAME_CONTEXT);
        currentZoomMinRatio = gameContext.getZoomMinRatio();
    }

    protected void screenIsOff() {
        gameStopped();
    }

    protected void screenIsOn() {
        // The game resumes when it was not stopped, as after a gameResumed that arrived while the
        // screen was off. It also resumes when the game activity reports itself active, which
        // covers the stop that screenIsOff caused.
        if (!isGameStopped || (CallCenter.getGameActivity() != null && CallCenter.getGameActivity().isActive())) {
            isGameStopped = false;
            gameDidResume();
        }
    }

    public void setupGameLoopTimer() {
    }

    /**
     * The isScreenOff guard makes repeated calls with the same state do nothing; screenOn mirrors
     * it.
     */
    public void screenOff() {
        if (isScreenOff) {
            return;
        }

        isScreenOff = true;
        screenIsOff();
    }

    public void screenOn() {
        if (!isScreenOff) {
            return;
        }

        isScreenOff = false;
        screenIsOn();
    }

    public void gameResumed() {
        if (!isGameStopped) {
            return;
        }

        // The flag is cleared even while the screen is off, so screenIsOn later sees the game as
        // running and calls gameDidResume then.
        isGameStopped = false;

        // if screen is off, the update will happen upon screen on later on
        if (!isScreenOff()) {
            gameDidResume();
        }
    }

    public void gameStopped() {
        if (isGameStopped) {
            return;
        }

        isGameStopped = true;
        // Once set, this stays true, so every later resume reloads the playlist.
        gameStoppedBefore = true;

        gameDidStop();
    }

    public void setCurrentZoomMinRatio(float ratio)
    {
		currentZoomMinRatio = ratio;
		DriveEngine.currentScene.setZoomMinByRatio(ratio);
    }

    public void setUpdateRate(float updateRate) {
        // Records the rate the timer reports now, which comes back through the cycle's whole
        // milliseconds: a rate of 60 gives a 16 ms cycle, which reads back as 62.5.
        previousUpdateRate = timer.getUpdateRate();
        timer.setUpdateRate(updateRate);
    }

    public void setUpdateRateToPreviousRate() {
        // previousUpdateRate is 0 until setUpdateRate is first called, so 60 is used then. Because
        // setUpdateRate records the current rate, calling this repeatedly switches back and forth
        // between the last two rates.
        if (previousUpdateRate == 0f) {
            previousUpdateRate = NORMAL_UPDATE_RATE;
        }

        setUpdateRate(previousUpdateRate);
    }

    public void updateGameState(double deltaT) //in sec
    {
    }

    public static class GameControllerTimer extends Thread
    {
        long updateCycle = 0;
        private long lastUpdateTime = 0;
        private boolean isPaused = false;
        private boolean isStopped = false;

        float getUpdateRate() {
            return 1000f/updateCycle;
        }

        /**
         * Only sets the flag. The loop sees it at the start of its next cycle and waits there.
         */
        void pauseUpdate() {
            isPaused = true;
        }

        void resumeUpdate() {
            if (isPaused) {
                isPaused = false;
                synchronized (this) {
                    notify();
                }
            }
        }

        @Override
        public void run() {
            // The thread name uses the current user's id, read from GameContext when the thread
            // starts running.
            setName("GCT-" + GameContext.instance().userInfo.id);
            while (!isStopped)
			{
				// Checked while holding the monitor, so a resume between the check and wait() can't
				// notify before the wait and leave the loop waiting.
				synchronized (this)
				{
					while (isPaused)
					{
						try {
							wait();
						} catch (InterruptedException ie) {
						}
					}
				}
				// wait until a full update cycle has passed since the last update
				long cTime = System.currentTimeMillis();
				// Example: lastUpdateTime 1000, cycle 16 and now 1005 give an 11 ms sleep. On the
				// first pass lastUpdateTime is 0, so there is no sleep. An interrupt only cuts the
				// sleep short.
				long delTime = (lastUpdateTime + updateCycle) - cTime;
				if (delTime > 0) //we need to wait
				{
					try {
						Thread.sleep(delTime);
					} catch (InterruptedException e) {
					}
				}
				cTime = System.currentTimeMillis();

				final long currentTime = cTime;

				RootAppBase.runOnUiThread(new Runnable()
				{
					// Evaluated when the Runnable is created on this thread, before lastUpdateTime
					// is advanced below, so it holds the real gap since the previous update; in
					// the example above, about 0.016 s.
					double secondsPassed = (currentTime - lastUpdateTime) / 1000.0;
					public void run()
					{
						GameController.instance().updateGameState(secondsPassed);

						if (DriveEngine.currentScene.isSceneDirty() &&
								CallCenter.getGameActivity() != null)
						{
							CallCenter.getGameActivity().renderGLFrame();
						}
					}
				});
				// Set right after posting, so the next cycle is timed from when this update was
				// posted, not from when the UI thread ran it.
				lastUpdateTime = currentTime;
			}
        }

        void setUpdateRate(float updateRate) {
            // Truncates: 60 gives 16 ms, and the background rate 6 gives 166 ms.
            updateCycle = (long)(1000f/updateRate);
        }
    }
}
