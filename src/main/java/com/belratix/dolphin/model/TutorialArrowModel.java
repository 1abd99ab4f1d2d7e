/*
 * Holds a tutorial arrow's animation style, board position and visibility for its
 * TutorialArrowDriveStar view. Each setter stores the new value and then calls refreshView so the
 * view redraws.
 */
package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.TutorialArrowDriveStar;

/**
 * A tutorial arrow pointing at a board square.
 */
public class TutorialArrowModel extends DriveModel {
    public enum AnimationType {
        FLASH_ANIMATION, BOUNCE_ANIMATION
    }

    public final AnimationType animationType;
    /**
     * One Vertex per arrow; setPosition writes into it instead of replacing it.
     */
    public final Vertex position = Vertex.make();
    /**
     * Arrows start hidden until setHidden(false) is called.
     */
    private boolean hidden = true;

    public TutorialArrowModel(AnimationType animationType) {
        this.animationType = animationType;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new TutorialArrowDriveStar(this);
    }

    public void setPosition(Vertex position) {
        this.position.set(position);
        refreshView();
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        refreshView();
    }
}
