package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Orthographic camera looking down at the ground (the x/z plane, y up) along the board's diagonal,
 * so growing x goes right and down on screen and growing z goes left and down. cameraSlope is the
 * sine of the angle below the horizon: a ground square is drawn cameraSlope times as high as wide.
 * center is the ground point shown at the middle of the viewport; one world unit takes
 * unitPixels() pixels.
 */
public class Camera {
    public static final float BASE_UNIT_DP = 48;
    public static final float ZOOM_MAX = 2.0f;

    public float cameraSlope = 0.495f;
    public float zoom = 1.0f;
    public float zoomMin = 0.5f;
    public final Vertex center = Vertex.make();
    public float viewportWidth = 1;
    public float viewportHeight = 1;

    /** Set by update(): direction of view, camera position (for depth sorting), screen axes. */
    public final Vertex forwardVector = Vertex.make();
    public final Vertex position = Vertex.make();
    public final Vertex rightVector = Vertex.make();
    public final Vertex upVector = Vertex.make();

    public Camera() {
        update();
    }

    /** Rebuilds the view vectors from cameraSlope and center (run before each use). */
    public void update() {
        float s = cameraSlope;
        float c = (float) Math.sqrt(1 - s * s);
        float h = (float) Math.sqrt(0.5);
        forwardVector.set(-c * h, -s, -c * h);
        rightVector.set(h, 0, -h);
        upVector.set(-s * h, c, -s * h);
        forwardVector.multiply(-50, position);
        position.add(center, position);
    }

    public float unitPixels() {
        return BASE_UNIT_DP * ScreenMetrics.density * zoom;
    }

    /** Zoom relative to the default scale of 1. */
    public float zoomFactor() {
        return zoom;
    }

    public void setZoom(float z) {
        zoom = Math.max(zoomMin, Math.min(ZOOM_MAX, z));
    }

    public CGPoint screenPointForVertex(Vertex v) {
        update();
        float dx = v.x - center.x, dy = v.y - center.y, dz = v.z - center.z;
        float u = unitPixels();
        return new CGPoint(viewportWidth / 2 + u * (dx * rightVector.x + dy * rightVector.y + dz * rightVector.z),
                viewportHeight / 2 - u * (dx * upVector.x + dy * upVector.y + dz * upVector.z));
    }

    /** The point seen at p on the horizontal plane through planePoint. */
    public Vertex worldPointFromScreenPoint(CGPoint p, Vertex planePoint) {
        update();
        float u = unitPixels();
        float r = (p.x - viewportWidth / 2) / u;
        float up = (viewportHeight / 2 - p.y) / u;
        Vertex o = Vertex.make(center.x + rightVector.x * r + upVector.x * up,
                center.y + rightVector.y * r + upVector.y * up,
                center.z + rightVector.z * r + upVector.z * up);
        float t = (planePoint.y - o.y) / forwardVector.y;
        return Vertex.make(o.x + forwardVector.x * t, planePoint.y, o.z + forwardVector.z * t);
    }

    /**
     * Fills out with a quad of size (world units) centred on pos, facing the camera and turned by
     * angle degrees in the screen plane. Corners go bottom left, bottom right, top right, top left.
     */
    public void cameraFacingQuad(CGPoint size, Vertex pos, float angle, Quad out) {
        update();
        double a = Math.toRadians(angle);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        float[] sx = {-0.5f, 0.5f, 0.5f, -0.5f};
        float[] sy = {-0.5f, -0.5f, 0.5f, 0.5f};
        for (int i = 0; i < 4; i++) {
            float px = sx[i] * size.x, py = sy[i] * size.y;
            float rx = px * cos - py * sin, ry = px * sin + py * cos;
            out.vertex[i].set(pos.x + rightVector.x * rx + upVector.x * ry,
                    pos.y + rightVector.y * rx + upVector.y * ry,
                    pos.z + rightVector.z * rx + upVector.z * ry);
        }
    }
}
