package com.belratix.dolphin.model;

/**
 * A part of the board that is not a cell: the walls or the floor.
 */
public abstract class BoardFeature {
    public enum FeatureType {
        WALL_FEATURE_TYPE, GROUND_FEATURE_TYPE
    }

    public abstract FeatureType type();

    public abstract void refreshView();

    public abstract void clearAssociatedView();
}
