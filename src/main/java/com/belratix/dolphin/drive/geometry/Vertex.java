/*
 * Vector arithmetic on world-space points. Most operations come in two forms: one writes into a
 * caller-supplied out vertex to avoid allocating, and the other returns a fresh Vertex built
 * through make.
 */
package com.belratix.dolphin.drive.geometry;

/**
 * A point or direction in world space. One world unit is one board grid square, which the game
 * server counts as 120.
 */
public class Vertex {
    public static final float SERVER_UNIT = 120.0f;

    public float x;
    public float y;
    public float z;

    public static Vertex make() {
        return new Vertex();
    }

    public static Vertex make(float x, float y, float z) {
        Vertex v = new Vertex();
        v.set(x, y, z);
        return v;
    }

    public static Vertex make(Vertex v) {
        return make(v.x, v.y, v.z);
    }

    /**
     * Maps a server floor point to world units with y fixed at 0, so (240, 360) becomes (2, 0, 3).
     */
    public static Vertex serverPointToVertex(int x, int z) {
        Vertex v = new Vertex();
        v.setWithServerPoint(x, 0, z);
        return v;
    }

    /**
     * Division is in float because SERVER_UNIT is a float, so fractions survive and 60 server
     * units gives 0.5.
     */
    public void setWithServerPoint(int x, int y, int z) {
        set(x / SERVER_UNIT, y / SERVER_UNIT, z / SERVER_UNIT);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vertex v) {
        set(v.x, v.y, v.z);
    }

    /**
     * out may be this or v, because every sum is evaluated before set stores any of them.
     */
    public void add(Vertex v, Vertex out) {
        out.set(x + v.x, y + v.y, z + v.z);
    }

    public Vertex add(Vertex v) {
        return make(x + v.x, y + v.y, z + v.z);
    }

    public void subtract(Vertex v, Vertex out) {
        out.set(x - v.x, y - v.y, z - v.z);
    }

    public Vertex subtract(Vertex v) {
        return make(x - v.x, y - v.y, z - v.z);
    }

    public void multiply(float f, Vertex out) {
        out.set(x * f, y * f, z * f);
    }

    public Vertex multiply(float f) {
        return make(x * f, y * f, z * f);
    }

    public void multiply(float fx, float fy, float fz, Vertex out) {
        out.set(x * fx, y * fy, z * fz);
    }

    public float dot(Vertex v) {
        return x * v.x + y * v.y + z * v.z;
    }

    /**
     * For example, (1, 0, 0) crossed with (0, 1, 0) gives (0, 0, 1).
     */
    public Vertex cross(Vertex v) {
        return make(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public float length() {
        return (float) Math.sqrt(dot(this));
    }

    /** Scales to unit length in place; a zero vector stays zero. */
    public void normalize() {
        float l = length();
        if (l != 0) {
            // Scaling into itself works because each product is computed before set stores it, so
            // (3, 0, 4) with length 5 becomes (0.6, 0, 0.8).
            multiply(1 / l, this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vertex)) {
            return false;
        }
        Vertex v = (Vertex) o;
        // This is an exact float comparison with no tolerance.
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        // Mixes the bit patterns of x, y and z with the multipliers 961, 31 and 1.
        return Float.floatToIntBits(x) * 31 * 31 + Float.floatToIntBits(y) * 31 + Float.floatToIntBits(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
