package com.belratix.app.controllers;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.CurrentBoardType;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The game loop of this game: runs the timed selectors each tick, saves the player's changes to
 * the server every second (AppBase decides when a save is due) and keeps the HUD up to date.
 */
public class GameController extends RootGameController {
    private static GameController instance;

    public CellBase selectedCell;
    public long lastPromotionAdTime;

    public static synchronized GameController instance() {
        if (instance == null) {
            instance = new GameController();
            ConfigManager.instance().setValue("GameController", instance);
        }
        return instance;
    }

    protected GameController() {
        super();
    }

    /** Starts the game loop once the first login has filled the game context. */
    public void loadGame() {
        initiateMusic();
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("AppBase.saveFarmStateToServer()",
                () -> AppBase.instance().saveFarmStateToServer(), 1.0, 1.0, true));
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivity.refresh()", () -> {
            GameActivity activity = CallCenter.getGameActivity();
            if (activity != null) {
                activity.refresh();
            }
        }, 1.0, 1.0, true));
        if (!timer.isAlive()) {
            timer.setDaemon(true);
            timer.start();
        }
    }

    /** Takes in the login reply: the player's restaurant from its "board", then the dialogs that wait for login. */
    public void processLoginResponse(StormHashMap data) {
        GameContext gameContext = GameContext.instance();
        gameContext.userInfo.clientTime = (int) (System.currentTimeMillis() / 1000);
        gameContext.validateChangeEvents();
        if (data.getDictionary("board") != null) {
            if (gameContext.board != null) {
                gameContext.board.clearScene();
            }
            gameContext.board = boardFromData(data.getDictionary("board"));
            gameContext.setBoardType(CurrentBoardType.Home);
        }
        GameActivity activity = CallCenter.getGameActivity();
        if (activity != null) {
            activity.refresh();
        }
        AppBase.instance().showDialogOnLogin();
    }

    /** A restaurant from its server data, the camera looking at its middle. */
    public Board boardFromData(StormHashMap boardData) {
        Board board = new Board();
        board.loadData(boardData);
        Camera camera = DriveEngine.currentScene.camera;
        camera.center.x = board.width / 240f;
        camera.center.z = board.height / 240f;
        return board;
    }

    /** After a save: the reply has set cash and favor points, show them. */
    public void handleSaveFarmStateResponse(StormHashMap data) {
        GameActivity activity = CallCenter.getGameActivity();
        if (activity != null) {
            activity.refresh();
        }
    }

    @Override
    public void flushPendingStateChanges() {
        BoardManager.instance().flushCachedQuantityChanges();
    }

    /** One tick of the game loop: fires the selectors that are due (deltaT in seconds). */
    @Override
    public void updateGameState(double deltaT) {
        ArrayList<GameLoopTimerSelector> selectors;
        synchronized (timedSelectors) {
            selectors = new ArrayList<GameLoopTimerSelector>(timedSelectors);
        }
        ArrayList<GameLoopTimerSelector> finished = new ArrayList<GameLoopTimerSelector>();
        for (GameLoopTimerSelector selector : selectors) {
            if (selector.update(deltaT)) {
                finished.add(selector);
            }
        }
        synchronized (timedSelectors) {
            for (Iterator<GameLoopTimerSelector> it = timedSelectors.iterator(); it.hasNext(); ) {
                if (finished.contains(it.next())) {
                    it.remove();
                }
            }
        }
    }

    public void setSelectedCell(CellBase cell) {
        selectedCell = cell;
    }

    /** The player has seen the promoter's ad. */
    public void sawPromotionAd() {
        lastPromotionAdTime = System.currentTimeMillis();
    }

    /** Redraws the player's avatar after a change (this game shows it only in the profile). */
    public void updatePlayerAvatar() {
        GameActivity activity = CallCenter.getGameActivity();
        if (activity != null) {
            activity.refresh();
        }
    }
}
