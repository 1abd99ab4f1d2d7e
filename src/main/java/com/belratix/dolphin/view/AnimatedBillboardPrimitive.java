package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/** A billboard that runs one BillboardAnimation at a time, advanced at each draw. */
public class AnimatedBillboardPrimitive extends BillboardPrimitive {
    private BillboardAnimation animation;

    public AnimatedBillboardPrimitive(DriveStar owner) {
        super(owner);
    }

    /** The running or waiting animation; null once it has ended. */
    public BillboardAnimation getAnimation() {
        return animation;
    }

    /** Replaces the current animation with anim and starts its clock. */
    public void animate(BillboardAnimation anim) {
        animation = anim;
        anim.startWith(this);
    }

    /** Called when an animation's delay has passed and it begins to move. */
    public void animationStarted() {
    }

    @Override
    public boolean isAnimating() {
        return animation != null;
    }

    @Override
    public void draw() {
        BillboardAnimation anim = animation;
        if (anim != null && !anim.step() && animation == anim) {
            animation = null;
        }
        super.draw();
    }
}
