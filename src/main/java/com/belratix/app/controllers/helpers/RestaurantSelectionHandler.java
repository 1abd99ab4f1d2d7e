/*
 * Turns a tap on the restaurant board into a single step: tappedAtPoint snaps the tap to a square,
 * then checks a held cursor item (placeHeld), a pending confirmation, empty floor, pickup while
 * building and dirty tables. Otherwise it picks one action code from the cell's state, queues it
 * in ActionQueue as an ActionWrapper, or selects the cell. It shares Cursor, ConfirmModel,
 * GameController.selectedCell and the activity's mode and currentItemId with the rest of the game.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.app.model.Waiter;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.app.R;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.app.view.WatchRewardedAdDialogView;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsTimerSpeedupManager;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;

/**
 * Taps on the player's own restaurant: places or moves the cursor's item, confirms a suggested
 * action, cleans dirty tables, and on a stove serves, cleans, cooks the dish picked in the
 * production screen, prepares, or opens that screen; other cells get selected.
 */
public class RestaurantSelectionHandler implements SelectionHandlerDelegate {
    private static RestaurantSelectionHandler instance;

    /**
     * Created on first call; every caller then shares this one handler.
     */
    public static RestaurantSelectionHandler instance() {
        if (instance == null) {
            instance = new RestaurantSelectionHandler();
        }
        return instance;
    }

    @Override
    public boolean tappedAtPoint(Vertex point) {
        GameActivity gameActivity = CallCenter.getGameActivity();
        // Floors x and z and drops the height, so (3.7, 1.2, -0.4) becomes (3, 0, -1); floor
        // rounds negative values down.
        Vertex square = Vertex.make((float) Math.floor(point.x), 0, (float) Math.floor(point.z));
        Cursor cursor = Cursor.instance();
        Cell held = (Cell) cursor.getAttachedCell();
        // An item on the cursor takes the tap ahead of anything on the board, and the tap always
        // counts as handled.
        if (held != null) {
            placeHeld(gameActivity, cursor, held, square);
            return true;
        }
        Cell cell = (Cell) Board.currentBoard().getCell(square);
        // When confirm() returns false, the tap falls through to the usual handling below.
        if (cell != null && cell == ConfirmModel.instance().getAttachedCell() && ConfirmModel.instance().confirm()) {
            return true;
        }
        if (cell == null) {
            // the item picked in the market goes on free floor; the mode is its action (2 buy, 7 place, 10 unstore)
            int mode = gameActivity.mode;
            if (gameActivity.currentItemId > 0 && (mode == GameActivity.MODE_PLANT || mode == GameActivity.MODE_MARKET || mode == GameActivity.MODE_UNSTORE)) {
                ActionQueue.instance().addAction(new ActionWrapper(mode, gameActivity.currentItemId, square, null));
                // The mode is cleared only if the square holds a cell once the action is queued;
                // otherwise it stays set for another tap.
                if (Board.currentBoard().getCell(square) != null) {
                    gameActivity.setMode(GameActivity.MODE_NONE);
                }
                return true;
            }
            // This is the only path that reports a tap as unhandled.
            GameController.instance().setSelectedCell(null);
            return false;
        }
        if (gameActivity.isMarketTabMode() && cell.canMove()) {
            // while building, a tapped item is picked up to be moved
            cursor.setAttachedCell(cell);
            return true;
        }
        Item item = cell.getItem();
        // Avatar.standUp leaves a table that was eaten at reserved and dirty, and this tap is what
        // frees it. A table with someone seated is skipped.
        if (item.isDiningTable() && (cell.flags & ItemBase.CELL_FLAG_DIRTY) != 0 && cell.getAvatar() == null) {
            Waiter.instance().cleanup(cell);
            cell.setTableReserved(false);
            AppBase.instance().playSound("stove_clean");
            return true;
        }
        int action = 0, itemId = cell.itemId;
        // The order of this chain sets the priority: a harvestable cell is never cleaned or
        // started on the same tap.
        if (cell.canHarvestContract() || cell.canHarvest()) {
            action = 3;
        } else if (cell.canClean()) {
            action = 8;
        } else if (gameActivity.currentItemId > 0 && cell.canStartContractWithSecondaryItemId(gameActivity.currentItemId)) {
            action = 5;
            itemId = gameActivity.currentItemId;
        } else if (canPrepare(cell)) {
            action = 6;
            itemId = cell.secondaryItemId;
        } else if (cell.isFactoryWithContract() && !cell.isDead() && cell.percentCompleted() < 1) {
            // A first tap shows the cost, may offer a video and then selects the cell below; the
            // next tap on the now selected cell queues action 11.
            if (cell == GameController.instance().selectedCell) {
                action = 11; // tapped again: finish it now for favor points
                itemId = cell.secondaryItemId;
            } else {
                gameActivity.showInfoMessage(gameActivity.getString(R.string.market_speed_up, cell.getFertilizeCost()), 0, 3);
                if (new RewardedVideoAdsTimerSpeedupManager().canShowVideo()) { // or for a video
                    WatchRewardedAdDialogView offer = new WatchRewardedAdDialogView(gameActivity, RewardedVideoAdsBase.RewardedVideoAdsPlacementTimerSpeedup, AppLovinRewardedVideoAds.getInstance());
                    offer.setupForState(0);
                    offer.show();
                }
            }
        } else if (item.isStove() && cell.canShowMarket()) {
            GameController.instance().setSelectedCell(cell);
            // The stove reaches the production screen through CallCenter, and the early return
            // skips queuing and the later reselection.
            CallCenter.set("ProductionActivity", "factoryCell", cell);
            RootAppBase.jumpToPage("ProductionActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            return true;
        }
        if (action == 0) {
            GameController.instance().setSelectedCell(cell);
            return true;
        }
        ActionQueue.instance().addAction(new ActionWrapper(action, itemId, square, cell));
        return true;
    }

    /** A dish's next preparation stage can be done: before cooking, or once it is cooked. */
    private static boolean canPrepare(Cell cell) {
        if (!cell.isFactoryWithContract() || cell.isDead()) {
            return false;
        }
        int stages = cell.getSecondaryItem().preparationStages == null ? 0 : cell.getSecondaryItem().preparationStages.size();
        // With 2 pre-preparation stages and 4 in all, states 0 and 1 always pass, 2 and 3 pass
        // only once percentCompleted reaches 1, and 4 never passes. A dish without a stage list
        // counts 0 stages.
        return cell.state < cell.numberOfPrePrepStages() || (cell.state < stages && cell.percentCompleted() >= 1);
    }

    /** Floor and wall items are laid where tapped; other items follow the cursor and are placed on a second tap. */
    private static void placeHeld(GameActivity gameActivity, Cursor cursor, Cell held, Vertex square) {
        // The cursor keeps the item here, so each further tap lays another copy with the same
        // rotation.
        if (gameActivity.isPlacingGroundTile() || gameActivity.isPlacingWallItems()) {
            ActionWrapper wrapper = new ActionWrapper(7, held.itemId, square, null);
            wrapper.itemRotation = held.getItem().getRotation();
            ActionQueue.instance().addAction(wrapper);
            return;
        }
        // A tap away from the held cell only moves the cursor; a valid spot gets a confirm
        // suggestion, and an invalid one drops any earlier suggestion.
        if (!held.getPoint().equals(square)) {
            cursor.moveTo(square);
            if (cursor.cursorValidAtCurrentPoint()) {
                ConfirmModel.instance().setAttachedCell(held);
                ConfirmModel.instance().setSuggestedMode(6);
            } else {
                ConfirmModel.instance().removeSuggestion();
            }
            return;
        }
        if (!cursor.cursorValidAtCurrentPoint()) {
            return;
        }
        // A board cell is moved directly, while a new item is queued as placement action 7.
        if (cursor.currentlyMoving) {
            BoardManager.instance().moveCell(cursor.getMovingCell(), square);
            AppBase.instance().playSound("plant_decoration");
        } else {
            ActionQueue.instance().addAction(new ActionWrapper(7, held.itemId, square, null));
        }
        // Clearing both ends placement, so the next tap is handled as a board tap.
        ConfirmModel.instance().removeSuggestion();
        cursor.setAttachedCell(null);
    }
}
