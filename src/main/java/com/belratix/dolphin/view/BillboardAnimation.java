package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Moves a billboard from where it stands to targetWorldPoint and sizes it to targetWidth x
 * targetHeight over duration seconds. startWith() sets the clock; motion begins delay seconds
 * later (hasStarted() turns true, initAnimation() and the billboard's animationStarted() run), and
 * interpolate runs from 0 to 1 along the way. Subclasses shape the path in position().
 */
public class BillboardAnimation {
    public Vertex startWorldPoint = Vertex.make();
    public Vertex targetWorldPoint = Vertex.make();
    public CGPoint startScreenPoint = new CGPoint();
    public CGPoint targetScreenPoint = new CGPoint();
    public float startWidth, startHeight;
    public float targetWidth, targetHeight;
    public double delay;
    public double duration;
    public double interpolate;

    private AnimatedBillboardPrimitive billboard;
    private double startTime = -1;
    private boolean started;

    private static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

    /** (Re)sets the clock: motion begins delay seconds from now. */
    public void startWith(AnimatedBillboardPrimitive billboard) {
        this.billboard = billboard;
        startTime = now();
        started = false;
        interpolate = 0;
    }

    public boolean hasStarted() {
        return started;
    }

    public void initAnimation() {
    }

    /** Where the billboard stands at interpolate; this base moves in a straight line. */
    public Vertex position() {
        Vertex v = targetWorldPoint.subtract(startWorldPoint);
        return startWorldPoint.add(v.multiply((float) interpolate));
    }

    /** Advances to the present moment; false once the animation has ended. */
    boolean step() {
        if (billboard == null) {
            return true;
        }
        double t = now() - startTime - delay;
        if (t < 0) {
            return true;
        }
        if (!started) {
            started = true;
            startWorldPoint.set(billboard.getPosition());
            startWidth = billboard.width;
            startHeight = billboard.height;
            initAnimation();
            billboard.animationStarted();
        }
        interpolate = duration > 0 ? Math.min(1.0, t / duration) : 1.0;
        billboard.setPosition(position());
        billboard.width = (float) (startWidth + (targetWidth - startWidth) * interpolate);
        billboard.height = (float) (startHeight + (targetHeight - startHeight) * interpolate);
        return interpolate < 1.0;
    }
}
