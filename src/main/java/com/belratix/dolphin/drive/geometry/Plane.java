package com.belratix.dolphin.drive.geometry;

/** A plane through origin with the given normal (expected to be of unit length). */
public class Plane {
    public Vertex normal = Vertex.make(0, 1, 0);
    public Vertex origin = Vertex.make();

    /** Signed distance: positive on the side the normal points to. */
    public float distanceFromPoint(Vertex p) {
        return (p.x - origin.x) * normal.x + (p.y - origin.y) * normal.y + (p.z - origin.z) * normal.z;
    }
}
