package com.belratix.dolphin.view;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward.RewardType;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tappable rewards on the board, listed by type name in rewardBillboards. A new reward
 * drops and bounces; once it lies still it waits to be tapped (or the showing period), flies to
 * its HUD counter, and on arrival is removed and its value goes to the player.
 */
public class InteractiveRewardDriveStar extends SelfRefreshDriveStar {
    public StormHashMap rewardBillboards = new StormHashMap();

    public InteractiveRewardDriveStar(DriveModel model) {
        super(model, 10);
    }

    /** HUD point the reward flies to: cash top left, experience top middle, the rest top right. */
    public static CGPoint collectTargetPoint(RewardType type) {
        Camera camera = DriveEngine.currentScene.getCamera();
        float y = 20 * ScreenMetrics.density;
        switch (type) {
            case Cash:
                return new CGPoint(camera.viewportWidth * 0.15f, y);
            case Experience:
                return new CGPoint(camera.viewportWidth * 0.5f, y);
            default:
                return new CGPoint(camera.viewportWidth * 0.85f, y);
        }
    }

    public static Size collectTargetSize(RewardType type) {
        return new Size(0.3f, 0.3f);
    }

    public static double collectAnimationDuration(RewardType type) {
        return 0.8;
    }

    /** Texture by type; cash from 100 up shows a pile. */
    public static String texture(RewardType type, int value) {
        String name = type.name().toLowerCase();
        if (type == RewardType.Cash && value >= 100) {
            name += "_pile";
        }
        return "reward_" + name + ".s8i";
    }

    /** A random ground point inside rect, where the reward comes to rest. */
    public static Vertex rewardTargetPoint(RewardType type, Rect rect) {
        return Vertex.make(rect.x + (float) Math.random() * rect.width, 0, rect.y + (float) Math.random() * rect.height);
    }

    public static Size rewardTargetSize(RewardType type) {
        return new Size(0.8f, 0.8f);
    }

    public static double rewardAnimationDuration(RewardType type) {
        return 1.0;
    }

    /** Drops a reward of value over rect (world units on the ground). */
    public RewardBillboardPrimitive addReward(RewardType type, int value, Rect rect) {
        RewardBillboardPrimitive reward = new RewardBillboardPrimitive(this, type, value, rect);
        synchronized (this) {
            ArrayList<Object> list = rewardBillboards.getArray(type.name());
            if (list == null) {
                list = new ArrayList<Object>();
                rewardBillboards.put(type.name(), list);
            }
            list.add(reward);
        }
        reward.startRewardAnimation();
        reward.setHidden(false);
        DriveEngine.currentScene.setSceneDirty();
        return reward;
    }

    public synchronized List<RewardBillboardPrimitive> rewards() {
        List<RewardBillboardPrimitive> all = new ArrayList<RewardBillboardPrimitive>();
        for (Object list : rewardBillboards.values()) {
            for (Object r : (List<?>) list) {
                all.add((RewardBillboardPrimitive) r);
            }
        }
        return all;
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return rewards().toArray(new BillboardPrimitive[0]);
    }

    public List<RewardBillboardPrimitive> selectRewardsNearScreenPoint(CGPoint point, int radius) {
        List<RewardBillboardPrimitive> near = new ArrayList<RewardBillboardPrimitive>();
        for (RewardBillboardPrimitive r : rewards()) {
            if (r.isPointCenteredAbout(point, radius)) {
                near.add(r);
            }
        }
        return near;
    }

    /** The rewards on the board now are counted in the next save sent to the server. */
    public void markAsSentToServer() {
        for (RewardBillboardPrimitive r : rewards()) {
            r.sentToServer = true;
        }
    }

    @Override
    protected void selfRefresh() {
        for (RewardBillboardPrimitive r : rewards()) {
            if (r.rewarded && !r.collected && r.getAnimation() == null) {
                r.startCollectAnimation();
            } else if (r.canRemove()) {
                synchronized (this) {
                    rewardBillboards.getArray(r.rewardType.name()).remove(r);
                }
                r.dealloc();
                credit(r);
                DriveEngine.currentScene.setSceneDirty();
            }
        }
    }

    private static void credit(RewardBillboardPrimitive r) {
        UserInfo userInfo = GameContext.instance().userInfo;
        switch (r.rewardType) {
            case Cash:
                userInfo.cash += r.value;
                break;
            case Experience:
                userInfo.setExperience(userInfo.experience + r.value);
                break;
            case Karma:
                userInfo.karmaAmount += r.value;
                break;
            default:
                break;
        }
    }
}
