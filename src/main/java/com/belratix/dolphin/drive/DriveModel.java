package com.belratix.dolphin.drive;

/**
 * A model shown in the scene. Its view (a DriveStar) is made on first use by
 * driveStarInstanceForThisModel() and joins the current scene until clearAssociatedView().
 */
public class DriveModel {
    public boolean associatedViewDirty;
    protected DriveStar associatedView;

    /** The view for this model; null for a model that is not drawn. */
    public DriveStar driveStarInstanceForThisModel() {
        return null;
    }

    public DriveStar associatedView() {
        if (associatedView == null) {
            associatedView = driveStarInstanceForThisModel();
            if (associatedView != null) {
                DriveEngine.currentScene.addDriveStar(associatedView);
            }
        }
        return associatedView;
    }

    /** Brings the view up to date with the model. */
    public void refreshView() {
        DriveStar view = associatedView();
        if (view != null) {
            view.refresh();
        }
        associatedViewDirty = false;
        DriveEngine.currentScene.setSceneDirty();
    }

    /** Takes the view out of the scene; the next associatedView() makes a new one. */
    public void clearAssociatedView() {
        if (associatedView != null) {
            DriveEngine.currentScene.removeDriveStar(associatedView);
            associatedView.clear();
            associatedView.dealloc();
            associatedView = null;
        }
    }

    public void dealloc() {
        clearAssociatedView();
    }
}
