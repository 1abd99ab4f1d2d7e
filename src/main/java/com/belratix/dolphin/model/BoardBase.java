package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * A board: its size in server units (120 per grid square) and its features (walls, floor).
 */
public abstract class BoardBase {
    public int width;
    public int height;
    protected List<BoardFeature> features = new ArrayList<BoardFeature>();

    public BoardFeature boardFeatureForType(BoardFeature.FeatureType type) {
        for (BoardFeature feature : features) {
            if (feature.type() == type) {
                return feature;
            }
        }
        return null;
    }

    public abstract CellBase getCell(Vertex point);

    public abstract void setGroundFlags(int x, int z);

    public abstract void setCellsToBoardType(CurrentBoardType type);
}
