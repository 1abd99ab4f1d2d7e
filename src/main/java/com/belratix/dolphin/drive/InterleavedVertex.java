package com.belratix.dolphin.drive;

/** One vertex of a TextureModelGroup: position, texture coordinates and colour (0..255). */
public class InterleavedVertex {
    public float x, y, z;
    public float u, v;
    public float r = 255, g = 255, b = 255;
}
