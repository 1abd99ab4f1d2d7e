package com.belratix.app.controllers;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.PromoterAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The game loop of this game: runs the timed selectors each tick, saves the player's changes to
 * the server every second (AppBase decides when a save is due) and keeps the HUD up to date.
 */
public class GameController extends RootGameController {
    private static GameController instance;

    public CellBase selectedCell;
    public long lastPromotionAdTime;
    /** The customers and the promoter on the board, moved each tick. */
    public final List<Avatar> avatars = new ArrayList<Avatar>();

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
                () -> {
                    flushPendingStateChanges();
                    AppBase.instance().saveFarmStateToServer();
                }, 1.0, 1.0, true));
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameController.addAvatars()", this::addAvatars, 1.0, 2.0, true));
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
        for (ChangeEvent kept : gameContext.changeEvents) { // new events are numbered after the kept ones
            gameContext.userInfo.changeEventVersion = Math.max(gameContext.userInfo.changeEventVersion, kept.version);
        }
        if (data.getDictionary("board") != null) {
            if (gameContext.board != null) {
                gameContext.board.clearScene();
                clearAvatars();
                InteractiveReward.instance().clearAssociatedView();
            }
            gameContext.board = boardFromData(data.getDictionary("board"));
            gameContext.setBoardType(CurrentBoardType.Home);
        }
        GameActivity activity = CallCenter.getGameActivity();
        if (activity != null) {
            activity.refresh();
            TutorialParser.instance().updateTutorialUI(); // the player's step, on the board just built
            com.belratix.base.util.StoreManager.instance().setProductInfos(gameContext.androidMarketProductInfos);
            com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds.getInstance().setup(activity, gameContext.rewardedVideoAdsConfig);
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
        for (Iterator<Avatar> it = avatars.iterator(); it.hasNext(); ) {
            Avatar avatar = it.next();
            avatar.step();
            if (avatar.act()) {
                avatar.dealloc();
                it.remove();
            }
        }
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

    /**
     * On the player's own board a customer comes in while there are fewer than its chairs at tables
     * (it leaves again if no counter has food), and the first ad of ads.avatar walks in with a promoter if none is in.
     */
    public void addAvatars() {
        Board board = Board.currentBoard();
        if (board == null || GameContext.instance().isCurrentBoardForeign()) {
            return;
        }
        int customers = 0;
        boolean promoterIn = false;
        for (Avatar avatar : avatars) {
            promoterIn |= avatar.isPromoter();
            customers += avatar.isPromoter() ? 0 : 1;
        }
        if (customers < board.numberOfTablesWithChairs()) {
            avatars.add(new Avatar());
        }
        StormHashMap ads = GameContext.instance().ads == null ? null : GameContext.instance().ads.getDictionary("avatar");
        List<Object> adList = ads == null ? null : ads.getArray("ads");
        if (!promoterIn && adList != null && !adList.isEmpty()) {
            PromoterAvatar promoter = new PromoterAvatar((PromotionAdAvatar) adList.get(0));
            if (promoter.enter()) {
                avatars.add(promoter);
            }
        }
    }

    /** Sends the avatars away at once (the board they walk on is leaving the screen). */
    public void clearAvatars() {
        for (Avatar avatar : avatars) {
            avatar.reset();
            avatar.clearAssociatedView();
        }
        avatars.clear();
    }

    /** A tap at a screen point: collects the rewards there, or taps the avatar there; false if neither is there. */
    public boolean tappedAtScreenPoint(CGPoint p) {
        if (InteractiveReward.instance().collectAt(p)) {
            return true;
        }
        Vertex point = DriveEngine.currentScene.worldPointFromScreenPoint(p, 0, 0, 0);
        for (Avatar avatar : new ArrayList<Avatar>(avatars)) {
            if (avatar.isTappable() && !avatar.isHidden() && Math.floor(point.x) == Math.round(avatar.x) && Math.floor(point.z) == Math.round(avatar.z)) {
                avatar.tapped();
                return true;
            }
        }
        return false;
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
