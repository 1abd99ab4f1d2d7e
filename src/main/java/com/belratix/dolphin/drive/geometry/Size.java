/*
 * Holds a width and height as mutable floats that start at zero.
 */
package com.belratix.dolphin.drive.geometry;

public class Size {
    public float width;
    public float height;

    public Size() {
    }

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
