package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A camera-facing textured quad of a DriveStar. Its centre is the star's position plus its own
 * position plus offset; width and height are in world units and grow by scale.
 */
public class BillboardPrimitive {
    public float width = 1;
    public float height = 1;
    public Color color = new Color(255, 255, 255, 255);
    public Vertex scale = Vertex.make(1, 1, 1);
    public boolean horizontalFlip;
    public boolean constantSize = true;
    protected int texKey;
    protected String textureFile;
    protected DriveStar owner;
    private final Vertex position = Vertex.make();
    private final Vertex offset = Vertex.make();
    private int layer;
    private boolean hidden;
    private final Quad quad = new Quad();
    private final FloatBuffer quadBuffer = ByteBuffer.allocateDirect(4 * 5 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public BillboardPrimitive(DriveStar owner) {
        this.owner = owner;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getTextureFile() {
        return textureFile;
    }

    public void setTextureFile(String file) {
        textureFile = file;
        texKey = TextureManager.instance.texKeyForTexFile(file);
    }

    public Vertex getPosition() {
        return position;
    }

    public void setPosition(Vertex v) {
        position.set(v);
    }

    public Vertex getOffset() {
        return offset;
    }

    public void setOffset(Vertex v) {
        offset.set(v);
    }

    public void setScale(Vertex v) {
        scale.set(v);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** True while the billboard changes by itself from frame to frame. */
    public boolean isAnimating() {
        return false;
    }

    /** World point of the quad's centre. */
    public Vertex billboardCenter() {
        Vertex c = position.add(offset);
        if (owner != null) {
            owner.position.add(c, c);
        }
        return c;
    }

    /** The owning star lets go of this billboard. */
    public void ownerRelease() {
        owner = null;
    }

    public void dealloc() {
        owner = null;
        texKey = 0;
    }

    public void draw() {
        if (!hidden && TextureManager.instance.use(texKey)) {
            drawQuad(color, 0);
        }
    }

    /** Draws the texture as a camera-facing quad in colour c, turned by angle degrees. */
    public void drawQuad(Color c, float angle) {
        Camera camera = DriveEngine.currentScene.getCamera();
        float w = width * scale.x * (horizontalFlip ? -1 : 1);
        camera.cameraFacingQuad(new CGPoint(w, height * scale.y), billboardCenter(), angle, quad);
        quadBuffer.position(0);
        for (int i = 0; i < 4; i++) {
            quadBuffer.put(quad.vertex[i].x).put(quad.vertex[i].y).put(quad.vertex[i].z).put(quad.u[i]).put(quad.v[i]);
        }
        GL10 gl = GLWrapper.gl;
        gl.glColor4f(c.r / 255f, c.g / 255f, c.b / 255f, c.a / 255f);
        quadBuffer.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 20, quadBuffer);
        quadBuffer.position(3);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 20, quadBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    }
}
