package com.belratix.dolphin.drive;

/** The vertex range owned by one key of a TextureModelGroup. */
public class MetaModelInfo {
    public int startIndex;
    public int numPoints;

    public void release() {
        numPoints = 0;
    }
}
