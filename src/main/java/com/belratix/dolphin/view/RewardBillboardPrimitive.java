/*
 * Draws a reward as a billboard in the 3D scene: it appears at the centre of a rect, hops and
 * bounces to a landing point, and is later flown along a screen arc to the counter for its reward
 * type. startRewardAnimation sets rewarded and runs a RewardAnimation; startCollectAnimation sets
 * collected and queues a CollectAnimation with a showing delay; collect or collectWithinRadius
 * start that queued animation early, the latter for every collectible reward near a screen point
 * with staggered delays. When an animation starts for a collected reward, animationStarted shows
 * the matching floating label on the UI thread; canRemove reports when a collected reward has no
 * animation left.
 */
package com.belratix.dolphin.view;

import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.AnimatedLabelInterface;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RewardBillboardPrimitive extends AnimatedBillboardPrimitive
{

    public InteractiveReward.RewardType rewardType;
    public int value;
    public boolean sentToServer;
    public boolean rewarded;
    public boolean collected;
    protected Rect rect;
    /**
     * Rotation angle for the NIGHTCLUB_STORY highlight, advanced in draw from the time elapsed
     * since lastTime.
     */
    protected double highlightAngle;
    protected long lastTime;
    private boolean collectionStarted;
    
    public RewardBillboardPrimitive(final DriveStar driveStar, InteractiveReward.RewardType rewardType,
                               int value, Rect rect)
    {
    	super(driveStar);
        this.rewardType = rewardType;
        this.value = value;
        this.rect = rect;
        
        // Placed at the rect centre on the ground plane, with rect.y mapped to world z: x 10,
        // width 4, y 20, height 6 gives (12, 0, 23).
        this.setPosition(Vertex.make(rect.x + rect.width/2.0f, 0, rect.y + rect.height/2.0f ));
        // Starts hidden and with no size; startRewardAnimation gives it a texture and dimensions.
        this.width = 0;
        this.height = 0;
        this.rewarded = false;
        this.collected = false;
        this.setHidden(true);
        this.constantSize = false;
        setLayer(1100);
        
        lastTime = System.currentTimeMillis();
    }
    
    @Override public void animationStarted()
    {
        // Posted to the UI thread because showAnimatedLabel updates Android views, which may only
        // be changed there.
        RootAppBase.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // Only collected rewards show a label, so the start of the reward hop shows
                // nothing.
                if (collected)
                {
                    S8Activity s8Activity = (S8Activity) AppBase.instance().currentActivity();
                    if (s8Activity instanceof AnimatedLabelInterface)
                    {
                        // The four-value form takes cash, then two other amounts, experience and
                        // karma in the first, third and fourth positions; Food uses the list form
                        // with quantity and icon id, and Collection or any other type shows no
                        // label.
                        switch (rewardType)
                        {
                            case Cash:
                                {
                                    ( (AnimatedLabelInterface) s8Activity).showAnimatedLabel(value,0L,0L,0L,getPosition());
                                    break;
                                }
                            case Experience:
                                {
                                    ( (AnimatedLabelInterface) s8Activity).showAnimatedLabel(0L,0L,value,0L,getPosition());
                                    break;
                                }
                            case Food:
                                {
                                    ArrayList<Long> quantityAndImageId = new ArrayList<Long>();
                                    quantityAndImageId.add((long) value);
                                    try
                                    {
                                        // The food icon id is read from R.drawable by reflection;
                                        // if that fails the error is logged and the list holds
                                        // only the quantity.
                                        quantityAndImageId.add((long) R.drawable.class.getField("food_small").getInt(null));
                                    }
                                    catch(Exception e)
                                    {
                                        Log.e("Storm8", "Exception in animationStarted", e);
                                    }
                                    ( (AnimatedLabelInterface) s8Activity).showAnimatedLabel(quantityAndImageId,getPosition());
                                    break;
                                }
                            case Karma:
                                {
                                    ( (AnimatedLabelInterface) s8Activity).showAnimatedLabel(0L,0L,0L,value,getPosition());
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }
    
    public boolean canCollect()
    {
        // Collectible only after the reward hop was started and while the current animation, the
        // queued collect animation, has not begun.
        return rewarded && getAnimation() != null && !getAnimation().hasStarted();
    }

    boolean canRemove()
    {
        // Removable once collected and its animation has finished and been cleared.
        return collected && getAnimation() == null;
    }

    public void collect()
    {
        if (canCollect())
        {
            getAnimation().startWith(this);
            // Zeroing the delay overrides the showing period set in startCollectAnimation, so the
            // flight begins at once.
            getAnimation().delay = 0;
            if (rewardType == InteractiveReward.RewardType.Collection)
            {
                AppBase.instance().playSound("open_treasure_chest");
            }
            else
            {
                AppBase.instance().playSound("found_cash");
            }
        }
    }

    public void collectWithinRadius(int radius)
    {
        // Delays are staggered by this constant: with 0.1, three collectible rewards start at 0,
        // 0.1 and 0.2.
        float rewardMassCollectionDelay = GameContext.instance().appConstants.rewardMassCollectionDelay;
        boolean collectionSoundToPlay = false;
        boolean cashSoundToPlay = false;
        int numberOfRewardsCollected = 0;
        float delay = 0;
        
        // Uses this reward's position without its offset, while isPointCenteredAbout adds the
        // offset.
        CGPoint clickedPoint = DriveEngine.currentScene.screenCoordinatesForVertex( this.getPosition() );
        
        // Get the list of rewards to be collected.

        InteractiveRewardDriveStar rewardStar = InteractiveReward.instance().interactiveRewardDriveStar();
        // The list may include this reward; only entries passing canCollect are started, so
        // rewards already in flight are skipped.
        List<RewardBillboardPrimitive > rewardsToCollect = rewardStar.selectRewardsNearScreenPoint(clickedPoint, radius);
        
        // Run through the list to start the collection process.
        
        for( RewardBillboardPrimitive r : rewardsToCollect )
        {
            if (r.canCollect())
            {
                r.collectionStarted = true;
                r.getAnimation().startWith(r);
                r.getAnimation().delay = delay;

                if( r.rewardType == InteractiveReward.RewardType.Collection )
                {
                    collectionSoundToPlay = true;
                }
                else
                {
                    cashSoundToPlay = true;
                }
                
                delay += rewardMassCollectionDelay;
                ++numberOfRewardsCollected;
            }
        }
        
        // Play the sounds that we said we were going to play.
        
        if( collectionSoundToPlay )
        {
        	SoundEffect.play("open_treasure_chest");
        }
        
        // In BAKERY_STORY and RESTAURANT_STORY the cash sound plays whenever anything was
        // collected, Collection rewards included; elsewhere it plays only if a non-Collection
        // reward was collected, and both sounds can play together.
        if (RootAppBase.BAKERY_STORY() || RootAppBase.RESTAURANT_STORY())
        {
            if (numberOfRewardsCollected>0)
            {
                SoundEffect.play("found_cash");
            }
        }
        else if (cashSoundToPlay)
        {
            SoundEffect.play("found_cash");
        }
    }
    
    @Override
    public void draw()
    {
        if (RootAppBase.NIGHTCLUB_STORY())
        {
            // Integer division of the elapsed milliseconds: 35 ms advances the angle by 3.
            highlightAngle += Math.abs(System.currentTimeMillis() - lastTime)/10;
            lastTime = System.currentTimeMillis();
            
            TextureManager.instance.use(TextureManager.instance.texKeyForTexFile("rewardhighlight.s8i"));
            GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);  // additive blending
            // The cosine keeps the pulse between about 1.633 and 1.867; the two quads use periods
            // /8 and /11 and opposite rotation so they drift against each other.
            float scale = 1.4f * (1.25f + (float)Math.cos(highlightAngle/8)/12);
            setScale(Vertex.make(scale, scale, scale));
            this.drawQuad(new Color(255, 128, 0, 255), (float)highlightAngle);
            scale = 1.4f * (1.25f + (float)Math.cos(highlightAngle/11)/12);
            setScale(Vertex.make(scale, scale, scale));
            this.drawQuad(new Color(0, 128, 255, 255), -(float)highlightAngle);
            // Scale and blending are restored before super.draw so the reward itself draws at
            // normal size with normal blending.
            setScale(Vertex.make(1, 1, 1));
            GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);  // normal blending
            super.draw();
        }
        else
        {
            super.draw();
        }
    }
    
    public boolean isPointCenteredAbout(CGPoint clickedPoint, int radius)
    {
        Vertex currentPosition = this.getPosition().add( this.getOffset() );
        CGPoint thisRewardScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex( currentPosition );
        
        float deltaX = thisRewardScreenPoint.x - clickedPoint.x;
        float deltaY = thisRewardScreenPoint.y - clickedPoint.y;
        float distance = (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Strictly less, so a point exactly at the radius does not match.
        return distance < radius;
    }

    protected boolean startCollectAnimation()
    {
        // Guarded by collected so the collect animation is set up only once; a repeat call returns
        // false.
        if (!collected)
        {
            BillboardAnimation anim = new CollectAnimation();
            anim.targetScreenPoint = InteractiveRewardDriveStar.collectTargetPoint(rewardType);
            Size s = InteractiveRewardDriveStar.collectTargetSize(rewardType);
            anim.targetWidth = s.width;
            anim.targetHeight = s.height;
            // The reward stays on screen for the showing period unless collect zeroes this delay.
            anim.delay = InteractiveReward.rewardShowingPeriod();
            anim.duration = InteractiveRewardDriveStar.collectAnimationDuration(rewardType);
            this.animate(anim);
            collected = true;
            return true;
        }
        return false;
    }

    protected boolean startRewardAnimation()
    {
        if (!rewarded)
        {
            this.setTextureFile(InteractiveRewardDriveStar.texture(rewardType, value));
            BillboardAnimation anim = new RewardAnimation();
            anim.targetWorldPoint.set(InteractiveRewardDriveStar.rewardTargetPoint(rewardType, rect));
            Size s = InteractiveRewardDriveStar.rewardTargetSize(rewardType);
            // Starts at 1/1.3 of the target size and grows to it: a target width of 65 starts at
            // 50.
            width = s.width/1.3f;
            height = s.height/1.3f;
            anim.targetWidth = s.width;
            anim.targetHeight = s.height;
            anim.duration = InteractiveRewardDriveStar.rewardAnimationDuration(rewardType);
            this.animate(anim);
            rewarded = true;
            return true;
        }
        return false;
    }

    public void updateCollectionTarget()
    {
        if (collected && getAnimation() != null)
        {
            // Re-reads the collect target so an in-flight collect animation follows the point's
            // current value.
            getAnimation().targetScreenPoint = InteractiveRewardDriveStar.collectTargetPoint(rewardType);
        }
    }

    private static class RewardAnimation extends BillboardAnimation
    {
        /**
         * Horizontal components equal the full xz displacement, so at interpolate 1 the reward
         * reaches the target xz.
         */
        final Vertex velocity = Vertex.make(); // set in initAnimation
        final Vertex pos = Vertex.make(); // for output
        float gravity;
        double bounceTime;

        public void initAnimation()
        {
            float dx = targetWorldPoint.x - startWorldPoint.x;
            float dz = targetWorldPoint.z - startWorldPoint.z;
            float height = -1.7f;
            gravity = -40;
            bounceTime = 0;
            // Initial upward speed is -40 × -1.7 / 7 ≈ 9.71; from start y 0 the arc returns to 0
            // at t = 2 × 9.71 / 40 ≈ 0.49.
            velocity.set(dx, gravity * height / 7, dz);
        }

        @Override
        public Vertex position()
        {
            // Falls back to the base class position before the animation runs or when the target y
            // is negative.
            if (interpolate <= 0 || targetWorldPoint.y < 0)
                return super.position();
            // Time since the last bounce, so each bounce starts a new parabola.
            double t = interpolate - bounceTime;
            pos.set(startWorldPoint.add(velocity.multiply((float)interpolate))); // now pos contains xz interpolated
            pos.y = (float)(startWorldPoint.y + velocity.y * t + 0.5 * gravity * t * t);
            // simulate bounce
            if (pos.y < targetWorldPoint.y)
            {
                pos.y = targetWorldPoint.y;
                velocity.y *= 0.5;
                // Each bounce clamps y to the landing height and halves the upward speed, so later
                // hops are lower.
                bounceTime = interpolate;
            }
            return pos;
        }
    }

    private static class CollectAnimation extends BillboardAnimation
    {
        CGPoint center;
        float startAngle;
        float targetAngle;
        float radius;
        @Override
        public void initAnimation()
        {
            // Works in a frame with the target at the origin and y pointing up, hence dy is target
            // minus start.
            startScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(startWorldPoint);
            float dx = startScreenPoint.x - targetScreenPoint.x;
            float dy = targetScreenPoint.y - startScreenPoint.y;
            radius = 0;

            if (dx == 0 || dy == 0)
                return; // vertical or horizontal: linear interpolation is used

            // find center of the circle lying on the perpendicular bisector of the
            // segment between the target (origin) and the start point
            float a = -dx/dy;
            // The bisector passes through the midpoint (dx/2, dy/2) with slope -dx/dy, giving the
            // b of y = a x + b.
            float b = dy/2 - a*dx/2;

            // Each candidate lies on the bisector, so its distance to the origin equals its
            // distance to the start and serves as the radius; the candidates are where the
            // bisector crosses one point's horizontal line and the other point's vertical line.
            CGPoint c1 = new CGPoint();
            CGPoint c2 = new CGPoint();
            // equation y = a x + b
            if (dy < 0)
            {
                c1.x = -b / a;
                c1.y = 0;
                c2.x = dx;
                c2.y = a * dx + b;
            }
            else if (dy > 0)
            {
                c1.x = (dy - b) / a;
                c1.y = dy;
                c2.x = 0;
                c2.y = b;
            }
            float d1 = (float)Math.sqrt(c1.x * c1.x + c1.y * c1.y);
            float d2 = (float)Math.sqrt(c2.x * c2.x + c2.y * c2.y);
            // use the candidate farther from the origin
            if (d1 < d2)
            {
                center = c2;
                radius = d2;
            }
            else
            {
                center = c1;
                radius = d1;
            }
            // Example: start 100 right of and 100 below the target gives dx 100, dy -100, a 1, b
            // -100, both candidates (100, 0), radius 100, startAngle -pi/2 and targetAngle -pi
            // after the fix below.
            startAngle = (float)Math.atan2(dy - center.y, dx - center.x);
            if (dy == center.y && dx < center.x)
                startAngle = (float)-Math.PI; // in radians: we range from -pi to pi
            targetAngle = (float)Math.atan2(-center.y, - center.x);
            if (center.y == 0 && center.x > 0)
                targetAngle = (float)-Math.PI;
            center.x += targetScreenPoint.x; // now center is in screen coordinates
            // center.y now holds the negated screen y, which position() undoes with -center.y.
            center.y -= targetScreenPoint.y;
        }
    
        @Override public Vertex position()
        {
            // Off-screen targets with negative coordinates fall back to the base class position.
            if (interpolate <= 0 || targetScreenPoint.x < 0 || targetScreenPoint.y < 0)
                return super.position();
            CGPoint interScreenPoint = new CGPoint();
            if (radius == 0) // use linear interpolation
            {
                interScreenPoint.x = (float)(startScreenPoint.x + (targetScreenPoint.x - startScreenPoint.x) * interpolate);
                interScreenPoint.y = (float)(startScreenPoint.y + (targetScreenPoint.y - startScreenPoint.y) * interpolate);
            }
            else // we have an angle interval to rotate around circle
            {
                // The angle moves linearly with interpolate; in the example, interpolate 0 gives
                // the start point and 1 gives the target.
                float angle = (float)(startAngle + (targetAngle - startAngle) * interpolate);
                interScreenPoint.x = (float)(center.x + radius * Math.cos(angle));
                interScreenPoint.y = (float)(-center.y - radius * Math.sin(angle));
            }
            return DriveEngine.currentScene.worldPointFromScreenPoint(interScreenPoint, 0, 0, 0);
        }
    }
    
}
