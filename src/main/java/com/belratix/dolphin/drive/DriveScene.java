/*
 * Keeps the single scene of DriveStars with its camera, and decides when a redraw is needed.
 * Adding a star, removing one or resizing the viewport sets the dirty flag, and draw() clears it.
 * isSceneDirty() also reports true while any billboard animates or any particle emitter has not
 * ended. The star list is guarded by the scene's lock: draw() gathers the billboards under the
 * lock, then sorts and draws them outside it.
 */
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The scene graph: the DriveStars on show and the camera. draw() advances and draws every
 * billboard, lowest layer first; the scene stays dirty while any billboard animates.
 */
public class DriveScene {
    private static DriveScene instance;

    public final Camera camera = new Camera();
    private final List<DriveStar> stars = new ArrayList<DriveStar>();
    private boolean dirty = true;

    /**
     * Sorts by ascending layer. Collections.sort is stable, so billboards with an equal layer keep
     * their star-list order.
     */
    private static final Comparator<BillboardPrimitive> byLayer = new Comparator<BillboardPrimitive>() {
        @Override
        public int compare(BillboardPrimitive a, BillboardPrimitive b) {
            return Integer.compare(a.getLayer(), b.getLayer());
        }
    };

    public static synchronized DriveScene instance() {
        if (instance == null) {
            instance = new DriveScene();
        }
        return instance;
    }

    public Camera getCamera() {
        return camera;
    }

    public synchronized void addDriveStar(DriveStar star) {
        // Ignores duplicates, so a star is drawn once even if it is added twice. The scene is
        // marked dirty either way.
        if (!stars.contains(star)) {
            stars.add(star);
        }
        dirty = true;
    }

    public synchronized void removeDriveStar(DriveStar star) {
        stars.remove(star);
        dirty = true;
    }

    public synchronized List<DriveStar> getDriveStars() {
        // Returns a copy, so callers can iterate without holding the scene lock.
        return new ArrayList<DriveStar>(stars);
    }

    public void setSceneDirty() {
        dirty = true;
    }

    public synchronized boolean isSceneDirty() {
        if (dirty) {
            return true;
        }
        for (DriveStar star : stars) {
            for (BillboardPrimitive b : star.billboardList()) {
                if (b != null && isAnimating(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isAnimating(BillboardPrimitive b) {
        // An emitter counts as animating until it has ended. Other billboards answer through
        // isAnimating(), which is false by default.
        if (b instanceof ParticleEmittersBillboardPrimitive) {
            return !((ParticleEmittersBillboardPrimitive) b).isEnded();
        }
        return b.isAnimating();
    }

    public void setViewportSize(float width, float height) {
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        dirty = true;
    }

    /** The smallest zoom becomes ratio times the default scale. */
    public void setZoomMinByRatio(float ratio) {
        // Caps the minimum at ZOOM_MAX, then reapplies the zoom so it is clamped into the new
        // range. For example, ratio 0.8 with zoom 0.5 raises the zoom to 0.8.
        camera.zoomMin = Math.min(ratio, Camera.ZOOM_MAX);
        camera.setZoom(camera.zoom);
        dirty = true;
    }

    public CGPoint screenCoordinatesForVertex(Vertex v) {
        return camera.screenPointForVertex(v);
    }

    /** Unprojects a screen point onto the horizontal plane through (x, y, z). */
    public Vertex worldPointFromScreenPoint(CGPoint p, float x, float y, float z) {
        return camera.worldPointFromScreenPoint(p, Vertex.make(x, y, z));
    }

    /** One frame: every visible billboard, by layer. Billboard and particle timing advance here. */
    public void draw() {
        List<BillboardPrimitive> billboards = new ArrayList<BillboardPrimitive>();
        synchronized (this) {
            camera.update();
            for (DriveStar star : stars) {
                for (BillboardPrimitive b : star.billboardList()) {
                    if (b != null) {
                        billboards.add(b);
                    }
                }
            }
            // Cleared here, before drawing, so any change made after this point marks the scene
            // dirty again for the next frame.
            dirty = false;
        }
        Collections.sort(billboards, byLayer);
        for (BillboardPrimitive b : billboards) {
            if (!b.isHidden()) {
                b.draw();
            }
        }
    }
}
