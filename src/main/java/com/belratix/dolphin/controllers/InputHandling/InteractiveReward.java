package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.view.InteractiveRewardDriveStar;
import com.belratix.dolphin.view.RewardBillboardPrimitive;

/**
 * The tappable rewards (cash, experience, ...) that drop on the board over a cell; the player
 * gets each one when it is collected.
 */
public class InteractiveReward extends DriveModel {
    public enum RewardType {
        Cash, Experience, Food, Karma, Collection
    }

    private static InteractiveReward instance;

    public static InteractiveReward instance() {
        if (instance == null) {
            instance = new InteractiveReward();
        }
        return instance;
    }

    /** Seconds a reward lies on the board before it is collected by itself. */
    public static double rewardShowingPeriod() {
        float delay = GameContext.instance().appConstants != null ? GameContext.instance().appConstants.rewardMassCollectionDelay : 0;
        return delay > 0 ? delay : 5.0;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new InteractiveRewardDriveStar(this);
    }

    public InteractiveRewardDriveStar interactiveRewardDriveStar() {
        return (InteractiveRewardDriveStar) associatedView();
    }

    /** Screen pixels around a tap (and around the reward tapped) within which rewards are collected. */
    public static int collectionRadius() {
        return (int) (40 * ScreenMetrics.density);
    }

    /** Collects the reward tapped at screen point p with those lying near it; false when none is there. */
    public boolean collectAt(CGPoint p) {
        for (RewardBillboardPrimitive r : interactiveRewardDriveStar().selectRewardsNearScreenPoint(p, collectionRadius())) {
            if (r.canCollect()) {
                r.collectWithinRadius(collectionRadius());
                return true;
            }
        }
        return false;
    }

    /** Drops a reward of value over the cell (nothing for a value of 0 or less). */
    public void addReward(RewardType type, int value, Cell cell) {
        if (value <= 0) {
            return;
        }
        float w = Math.max(1, cell.width / 120), h = Math.max(1, cell.height / 120);
        interactiveRewardDriveStar().addReward(type, value, new Rect(cell.x / 120f, cell.z / 120f, w, h));
    }
}
