/*
 * An avatar that wanders the board carrying a promotion ad, shows the ad's dialog when tapped, and
 * then walks out through a door. enter() places it on a random usable door, opens that door and
 * sets justEntered; other story modes use entry routines reached through reflection instead. act()
 * then sends a Fresh avatar from one random destination to the next. Once the dialog closes, the
 * state becomes the leaving state and walkOut() routes the avatar back to the stored door.
 * doorLocation and doorIsOpen are shared by openDoorToEnter, closeDoor and setHide, so hiding the
 * avatar closes any door it left open.
 */
package com.belratix.dolphin.model;

import android.view.View;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.PromoterAvatarDriveStar;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.cafe.CafeBoard;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;

import java.util.List;

public class PromoterAvatar extends Avatar implements DialogView.Delegate {

    /**
     * Set to null once its dialog is shown, so later taps return early without touching the
     * queued-ad list.
     */
    public PromotionAdAvatar ad;
    /**
     * Kept so dealloc can dismiss a dialog that is still on screen; cleared when the dialog
     * reports that it closed.
     */
    private PromotionAdDialogView currentlyShowingDialog;
    /**
     * Set only by enter() from the chosen door; walkOut and closeDoor read it to find the door
     * again.
     */
    private Vertex doorLocation;
    /**
     * Set by openDoorToEnter and cleared by closeDoor; setHide(true) checks it so the door is
     * closed only while it is open.
     */
    private boolean doorIsOpen;
    /**
     * Resolves the enum constant named "Dead" in RPG story mode and "Leaving" otherwise, by
     * reflection, and caches it. If the lookup fails the cache stays null and is retried on the
     * next call; state checks against it then match only a null state.
     */
    private static Avatar.AvatarState kLeavingState_;
    public static Avatar.AvatarState kLeavingState() {
        if (kLeavingState_ == null) {
            String leavingStateStr = RootAppBase.RPG_STORY() ? "Dead" : "Leaving";
            try {
                kLeavingState_ = (Avatar.AvatarState)Avatar.AvatarState.class.getField(leavingStateStr).get(null);
            } catch (Exception e) {
                kLeavingState_ = null;
            }
        }
        return kLeavingState_;
    }
    /**
     * Set by enter() so that the first arrival at a destination in act() closes the door the
     * avatar came in through.
     */
    private boolean justEntered;

    public PromoterAvatar(PromotionAdAvatar ad)
    {
        this.ad = ad;
        this.currentlyShowingDialog = null;
    }

    /**
     * Builds a hidden avatar that is already marked as at its destination, so the first act() in
     * the Fresh state picks a path right away. It holds no ad until one is assigned.
     */
    public PromoterAvatar()
    {
        this.setHide(true);
        this.reachedDestination = true;
    }

    public boolean active()
    {
        return true;
    }

    @Override
    public boolean walking()
    {
        return true;
    }

    @Override
    public boolean isPromoter()
    {
        return true;
    }

    @Override
    public boolean isTappable()
    {
        return true;
    }

    /**
     * Shows the held ad's dialog once, with this avatar as its delegate, and then drops the ad.
     * The head of the queued "avatar"/"ads" list is removed and the game controller is told that
     * an ad was seen. In fashion story mode the tap is ignored while the order-selection helper,
     * reached by reflection, has both a harvest cell and an order slot view set; any reflection
     * failure is swallowed and the tap carries on.
     */
    @Override
    public void tapped()
    {
        if (RootAppBase.FASHION_STORY()) {
            // don't show ads while an order selection is in progress
            try {
                Class fashionOrderSelectionHandler = Class.forName("com.belratix.app.controllers.helpers.FashionOrderSelectionHandler");
                Object handler = fashionOrderSelectionHandler.getMethod("instance").invoke(null);
                if (fashionOrderSelectionHandler.getField("harvestCell").get(handler) != null && fashionOrderSelectionHandler.getField("currentOrderSlotView").get(handler) != null)
                    return;
            } catch (Exception e) { }
        }

        if (this.ad != null) {
            if (this.ad.dialog != null) {
                // Zero clears the time before which dialogs are held back, so the ad dialog can
                // appear now.
                ViewUtil.dontShowDialogsUntil = 0;

                this.currentlyShowingDialog = new PromotionAdDialogView(CallCenter.getGameActivity(), this.ad.dialog);
                this.currentlyShowingDialog.show(this);

                // need to release this ad now that we've used it
                this.ad = null;
            }
        } else {
            // its ad was shown on an earlier tap and cleared out then
            return;
        }

        // clear out the ad since the user has seen it now
        List ads = GameContext.instance().ads.getDictionary("avatar").getArray(("ads"));
        // The first queued avatar ad is dropped on each tap while this avatar holds its ad, even
        // when the ad has no dialog. The size check keeps an empty list from throwing.
        if (ads.size() > 0)
            ads.remove(0);

        GameController.instance().sawPromotionAd();
    }

    /**
     * Drops the ad and dismisses any dialog still showing, so the dialog does not outlive the
     * avatar.
     */
    @Override
    public void dealloc() {
        this.ad = null;
        if (this.currentlyShowingDialog != null) {
            this.currentlyShowingDialog.dismiss();
            this.currentlyShowingDialog = null;
        }
    }

    /**
     * The dialog calls this when it closes; the leaving state makes the next act() call walkOut().
     */
    @Override
    public void dialogDidClose(View dialog) {
        this.state = kLeavingState();
        this.currentlyShowingDialog = null;
    }

    public String texturesActionKeyForCurrentState() {
      return "walk";
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new PromoterAvatarDriveStar( this );
    }

    /**
     * The Fresh and leaving states are handled here and return false; every other state goes to
     * Avatar's own act(). In Fresh, each arrival picks a new random destination.
     */
    @Override
    public boolean act() {
        if (this.state == Avatar.AvatarState.Fresh || this.state == kLeavingState()) {
            if (this.state == kLeavingState()) {
                this.walkOut();
            } else if (this.state == Avatar.AvatarState.Out) {
                if (doorIsOpen) this.closeDoor();
            } else if (this.reachedDestination) {
                    // The first arrival after enter() closes the entry door; clearing the flag
                    // first keeps later arrivals from closing it again.
                    if (justEntered) {
                        justEntered = false;
                        closeDoor();
                    }
                    this.reachedDestination = true;
                    this.stepProgress = 0;
                    pickNewPromotionDestination();
            }
            return false;
        } else {
            return super.act();
        }
    }

    private PathFinder pathFinder() {
        return GameContext.instance().currentBoard().pathFinder();
    }

    /**
     * Draws a random x in [0, board.width/120) and z in [0, board.height/120) and asks setPath for
     * a route from the current position. For example, a 1200 by 960 board gives a 10 by 8 grid.
     * The loop stops after 99 failed setPath calls. The last path point is then removed, when a
     * path with points exists, and reachedDestination is cleared so act() waits for the walk to
     * finish.
     */
    private void pickNewPromotionDestination() {
        BoardBase board = GameContext.instance().currentBoard();
        int tries = 100;
        float x = this.x;
        float z = this.z;
        int gridWidth = board.width / 120;
        int gridDepth = board.height / 120;

        while (true)
        {
            x = (float)(gridWidth*Math.random());
            z = (float)(gridDepth*Math.random());
            if (--tries == 0 || this.setPath( Vertex.make( this.x, 0, this.z ), Vertex.make(x,0,z), this.pathFinder() ))
            {
                break;
            }
        }

        if ((this.path.points != null) && (this.path.points.size() >= 1))
        {
            this.path.points.remove(this.path.points.size()-1) ;
        }
        this.reachedDestination = false;
    }

    /**
     * Acts only in the leaving state, and returns true then. With no wall feature or no stored
     * door, the avatar is hidden at once, set to Out and its view detached. Otherwise it is shown,
     * routed from its position to doorLocation and set to WalkingOut. An unreachable door counts
     * as already reached.
     */
    @Override
    public boolean walkOut() {
        if (this.state == kLeavingState()) {
            if (Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) == null || this.doorLocation == null) {
                setHide(true);
                this.state = Avatar.AvatarState.Out;
                this.refreshView();
                this.clearAssociatedView();
            } else {
                setHide(false);
                this.reachedDestination = false;

                Vertex va = Vertex.make(this.x, 0.0f, this.z);
                Vertex vb = this.doorLocation;

                this.stepProgress = 0.0f;

                boolean canGetToDestination = this.setPath(va, vb, this.associatedBoard().pathFinder());

                // Exact float equality, so only an avatar standing exactly on the door cell, as
                // right after enter(), opens the door here, facing outward.
                if (this.doorLocation.x == this.x && this.doorLocation.z == this.z) {
	    		    this.reachedDestination = true;
                    openDoorToEnter(false);
	    		} else if (!canGetToDestination) {
                    this.reachedDestination = true;
                }
                this.state = Avatar.AvatarState.WalkingOut;
            }

            return true;
        }

        return false;
    }

    /**
     * Chooses the wall as openDoorToEnter does: wallx when doorLocation.z is 0 and wallx carries a
     * door decoration at doorLocation.x, and wallz at doorLocation.z otherwise. This needs
     * doorLocation to be set whenever a wall feature exists. The open flag is cleared even if no
     * tile is found.
     */
    @Override
    public void closeDoor() {
        WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);

        if (wallFeature == null) return;

        Wall wallx = wallFeature.wallx();
        Wall wallz = wallFeature.wallz();

        Item decorationItem = ItemBase.loadById(wallx.getDecorationItemId((int) this.doorLocation.x));

        if (this.doorLocation.z == 0 && decorationItem != null && decorationItem.isDoor()) {
            if (wallx.getWallTile((int) this.doorLocation.x) != null) {
                wallx.getWallTile((int) this.doorLocation.x).setOpenDoor( false );
                wallx.refreshView();
            }
        } else {
            if (wallz.getWallTile((int) this.doorLocation.z) != null) {
                wallz.getWallTile((int) this.doorLocation.z).setOpenDoor( false );
                wallz.refreshView();
            }
        }
        doorIsOpen = false;
    }

    /**
     * Returns true only when a wall feature exists, the avatar is Fresh and a usable door is
     * found; it then stands on that door, opens it facing inward, randomizes its look and becomes
     * visible. With walls but no usable door it stays hidden. Zoo mode enters through reflective
     * enterZoo only when the cafe board's allRoads list is non-empty, and is otherwise hidden and
     * set to Out. RPG mode shows the avatar walking at a reflectively randomized position. All of
     * these other paths return false.
     */
    public boolean enter() {
        BoardBase currentBoard = Board.currentBoard();
        if (currentBoard.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) != null) {
            if (this.state == Avatar.AvatarState.Fresh) {
                WallFeature wallFeature = (WallFeature) associatedBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
                Wall.RestaurantDoor door = wallFeature.findARandomUsableDoor();

                if (door != null) {
                    this.doorLocation = wallFeature.locationForDoor(door);

                    this.x = this.doorLocation.x;
                    this.z = this.doorLocation.z;

                    this.openDoorToEnter(true);
                    this.randomizeType();
                    this.setHide(false);
                    this.justEntered = true;
                    this.refreshView();

                    return true;
                } else
                    this.setHide(true);
            }
        } else if (RootAppBase.ZOO2_STORY()) {
            CafeBoard cafeBoard = (CafeBoard) GameContext.instance().currentBoard();
            boolean noRoad = true;
            try {
                // outdoor path setup
                PathFinder pathFinder = cafeBoard.pathFinder();
                if (pathFinder != null) {
                    Object allRoads = cafeBoard.getClass().getField("allRoads").get(cafeBoard);
                    // allRoads and its size are read by reflection; a missing field or failing
                    // call leaves noRoad true, so the avatar is sent Out.
                    noRoad = allRoads == null || (Integer) allRoads.getClass().getMethod("size").invoke(allRoads) <= 0;
                }
            } catch(Exception e) { }

            if (!noRoad) {
                try {
                    this.getClass().getMethod("enterZoo").invoke(this);
                } catch(Exception e) { }

                this.setHide(false);
                this.refreshView();

                return false;
            } else {
                this.setHide(true);
                this.state = Avatar.AvatarState.Out;
                this.refreshView();
                this.clearAssociatedView();
            }
        } else if (RootAppBase.RPG_STORY()) {
            this.randomizeType();
            try {
                this.getClass().getMethod("randomizePosition").invoke(this);
            } catch(Exception e) { }
            this.action = "Walk";
            this.setHide(false);
            this.refreshView();
        }

        return false;
    }

    /**
     * Hiding here also closes an open door, through setHide, before the view is detached.
     */
    public void goAway() {
        this.reset();
        this.setHide(true);
        this.refreshView();
        this.clearAssociatedView();
    }

    /**
     * Uses the x wall when z is 0 and the x wall has a door decoration at column x, and otherwise
     * the z wall at index z. Orientation is 0 or 2 on the x wall and 1 or 3 on the z wall, the
     * smaller value when entering. The tile's door opens only if the tile exists, but doorIsOpen
     * is set either way.
     */
    @Override
    public void openDoorToEnter(boolean entering) {
        WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        if (wallFeature == null) return;

        Wall wallx = wallFeature.wallx();
        Wall wallz = wallFeature.wallz();

        Item decorationItem = wallx != null ? ItemBase.loadById(wallx.getDecorationItemId((int) this.x)) : null;
        if (this.z == 0 && decorationItem != null && decorationItem.isDoor()) {
            this.avatarOrientation = entering ? 0 : 2;

            if (wallx.getWallTile((int) this.x) != null) {
                wallx.getWallTile((int) this.x).setOpenDoor( true );
                wallx.refreshView();
            }
        } else {
            this.avatarOrientation = entering ? 1 : 3;

            if (wallz.getWallTile((int) this.z) != null) {
                wallz.getWallTile((int) this.z).setOpenDoor( true );
                wallz.refreshView();
            }
        }


        this.doorIsOpen = true;
    }

    /**
     * Closing the door before hiding means no door is left open behind an invisible avatar.
     */
    @Override
    public void setHide(boolean b) {
        if (b && this.doorIsOpen) {
            closeDoor();
        }
        super.setHide(b);
    }

    /**
     * In RPG story mode the look comes from the ad's avatarId and stays unchanged when there is no
     * ad; other modes use Avatar's random choice.
     */
    @Override
    public void randomizeType() {
        if (RootAppBase.RPG_STORY()) {
            if (ad == null) return;

            this.itemId  = ad.avatarId;
        } else {
            super.randomizeType();
        }
    }
}
