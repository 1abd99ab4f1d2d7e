package com.belratix.dolphin.drive.images;

/** An RGBA colour, each channel 0..255. */
public class Color {
    public int r;
    public int g;
    public int b;
    public int a;

    public Color(int r, int g, int b, int a) {
        set(r, g, b, a);
    }

    public void set(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public void set(Color c) {
        set(c.r, c.g, c.b, c.a);
    }

    /** The colour f of the way from this one to c (f = 0 gives this, 1 gives c). */
    public Color lerp(Color c, float f) {
        return new Color(Math.round(r + (c.r - r) * f), Math.round(g + (c.g - g) * f),
                Math.round(b + (c.b - b) * f), Math.round(a + (c.a - a) * f));
    }

    public int toARGB() {
        return ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
    }
}
