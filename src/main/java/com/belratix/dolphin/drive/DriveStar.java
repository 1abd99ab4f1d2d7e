package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * The scene node of one DriveModel: a world position and the billboards drawn there. Subclasses
 * build their billboards in refresh() and list them in billboardList().
 */
public class DriveStar {
    private static final BillboardPrimitive[] NONE = new BillboardPrimitive[0];

    public final Vertex position = Vertex.make();
    private DriveModel model;

    public DriveStar(DriveModel model) {
        this.model = model;
    }

    public DriveModel getModel() {
        return model;
    }

    public BillboardPrimitive[] billboardList() {
        return NONE;
    }

    /** Reads the model again; the scene redraws. */
    public void refresh() {
        DriveEngine.currentScene.setSceneDirty();
    }

    /** Releases the billboards. */
    public void clear() {
        for (BillboardPrimitive b : billboardList()) {
            if (b != null) {
                b.ownerRelease();
            }
        }
        DriveEngine.currentScene.setSceneDirty();
    }

    public void dealloc() {
        for (BillboardPrimitive b : billboardList()) {
            if (b != null) {
                b.dealloc();
            }
        }
        model = null;
    }
}
