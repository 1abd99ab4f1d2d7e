package com.belratix.dolphin.drive.geometry;

/** A point in screen pixels, y growing downwards. */
public class CGPoint {
    public float x;
    public float y;

    public CGPoint() {
    }

    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
