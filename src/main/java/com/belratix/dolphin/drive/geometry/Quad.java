package com.belratix.dolphin.drive.geometry;

/** Four corners (counter-clockwise from bottom left) with their texture coordinates. */
public class Quad {
    public Vertex[] vertex = {Vertex.make(), Vertex.make(), Vertex.make(), Vertex.make()};
    public float[] u = {0, 1, 1, 0};
    public float[] v = {1, 1, 0, 0};
}
