/*
 * Owns and draws the particles that share one ParticleScheme. update holds back births until the
 * scheme delay has passed, then spawns particles at creationRate × throttle per second, ages them
 * all, and drops those no longer live. draw turns the live particles into camera-facing quads in a
 * CPU array, copies it into a direct FloatBuffer, and issues one indexed GL draw call using a
 * shared index buffer. The buffers grow when the particle count exceeds their capacity.
 * isEndOfLiveCycle turns true once the particle quota is used up and every particle has died, and
 * the owning billboard uses this flag to restart cycles.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashSet;

import javax.microedition.khronos.opengles.GL10;

public class ParticleEmitter {
	
	public final Vertex position;

    protected static final int kDefaultParticleCapacity = 10;

    protected static final int kNumVertsPerQuad = 4;
    protected static final int kNumIndicesPerQuad = 6;
    /**
     * Each corner is 9 floats: x, y, z, u, v, r, g, b, a.
     */
    protected static final int kVertFloats = 3 + 2 + 4; // position, texture, color
    protected static final int kFloatSizeBytes = 4;
    /**
     * 9 floats × 4 bytes = 36 bytes between corners, passed as the GL stride.
     */
    protected static final int kStrideBytes = kFloatSizeBytes * kVertFloats;

    protected static final int kShortSizeBytes = 2;

    // Pointer indexes.
    protected static final int kPosOffset = 0;
    /**
     * Offsets count floats rather than bytes, because they are applied through
     * FloatBuffer.position.
     */
    protected static final int kTexCoordOffset = 3;
    protected static final int kColorOffset = 5;

    /**
     * Splits each quad into two triangles that share the 0–2 diagonal.
     */
    protected static final short[] kTriVertIndex = {0, 1, 2,   0, 2, 3};
	
	/** List of particles this emitter is currently maintaining. */
	private ArrayList<Particle> particles = new ArrayList<Particle>();
    /**
     * Collects dead particles during update so they are removed after the index loop, not during
     * it.
     */
    private HashSet<Particle> toRemove = new HashSet<Particle>();

	public boolean horizontalFlip;

	public ParticleScheme scheme;

	// A single quad used to generate billboards when updating the vertex buffers.
    private Quad q = new Quad();
    private CGPoint qsize = new CGPoint(0, 0);

    // GL vertex and index buffers.
    private FloatBuffer vertexBuffer = null;
    private ShortBuffer indexBuffer = null;

    private float[] vertices = new float[0];
    private int particleCapacity = 0;
    private short[] indices = new short[0];

    /**
     * Counts births since the last stop and is compared against scheme.totalParticles.
     */
    private int particlesCreated;
	
	/**
	 * Total time since start; no particles are born until it reaches scheme.delay.
	 */
	private float currentDelay;
	
	/**
	 * Holds the birth time not yet spent, so fractional births carry over between frames.
	 */
	private float birthTimeElapsed;
	public boolean isEndOfLiveCycle;
    public boolean allowParticleGeneration;

    public ParticleEmitter(Vertex pos, boolean _horizontalFlip, ParticleScheme _scheme) {
        this.position = Vertex.make();
		position.set(pos);
		horizontalFlip = _horizontalFlip;
		scheme = _scheme;
		particlesCreated = 0;
		currentDelay = 0;
		birthTimeElapsed = 0;
		isEndOfLiveCycle = false;
        allowParticleGeneration = true;
        allocateBuffers(kDefaultParticleCapacity);
	}
	
	// Life cycle.

    private void allocateBuffers(int capacity) {
        particleCapacity = capacity;

        // The array holds capacity × 36 floats, which is exactly 4 corners × 9 floats for each
        // particle.
        vertices = new float[capacity * kStrideBytes];

        // [1] Vertex buffer. Each entry is one float (4 bytes);
        vertexBuffer = ByteBuffer
                .allocateDirect(capacity * kStrideBytes * kFloatSizeBytes)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        // [2] Index buffer. Each entry is one short (2 bytes);
        indices = new short[capacity * kNumIndicesPerQuad];
        indexBuffer = ByteBuffer
                .allocateDirect(capacity * kNumIndicesPerQuad * kShortSizeBytes)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();

        int index = 0;
        for (int i = 0; (particles != null) && (i < capacity); i++) {
            for(int j = 0; j < kNumIndicesPerQuad; j++) {
                // Particle i uses corners 4i..4i+3, so particle 2 gets indices 8, 9, 10, 8, 10,
                // 11.
                indices[index++] = (short) ((i * kNumVertsPerQuad) + kTriVertIndex[j]);
            }
        }

        ((Buffer) indexBuffer).position(0);
        ((Buffer) indexBuffer.put(indices)).position(0);
    }

	/**
	 * Sets particleCapacity to 0, so the next setUpVertexBuffers with at least one particle
	 * reallocates the buffers.
	 */
	public void dealloc() {
		int count = particles.size();
		if (count > 0) {
			for (int i=0; i<count; ++i) {
                Particle p = particles.get(i);
                p.dealloc();
            }
			particles.clear();
		}
		
		if (toRemove.size() > 0) {
            for (Particle particle : toRemove) {
                particle.dealloc();
            }
            toRemove.clear();
        }

        vertexBuffer = null;
        indexBuffer = null;
        vertices = null;
        particleCapacity = 0;
        indices = null;
	}

	public void draw() {
		if (particles == null  || particles.size() == 0) {
			return;
		}
		
        setUpVertexBuffers();

        // [1] Positions.
        ((Buffer) vertexBuffer).position(kPosOffset);
        // Repositioning the shared buffer before each pointer call makes each attribute start at
        // its own offset.
        GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
        GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // [2] Texture Coordinates.
        ((Buffer) vertexBuffer).position(kTexCoordOffset);
        GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
        GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // [3] Colors
        ((Buffer) vertexBuffer).position(kColorOffset);
        GLWrapper.gl.glColorPointer(4, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
        GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        // [4] Draw
        GLWrapper.gl.glDrawElements(GL10.GL_TRIANGLES, particles.size() * kNumIndicesPerQuad, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
	
	public void generateParticle() {
        if(!allowParticleGeneration) {
            return;
        }
        // A totalParticles of 0 means no limit, so such an emitter never sets isEndOfLiveCycle.
        if(hasGeneratedAllParticles()) {
            if (isAllParticlesDead()) {
                isEndOfLiveCycle = true;
            }
            return;
        }
        Particle p = new Particle(this);
        particles.add(p);
        particlesCreated++;
	}
	
	public boolean hasGeneratedAllParticles() {
		if ((scheme.totalParticles == 0) || (particlesCreated < scheme.totalParticles)) {
			return false;
		}
		
		return true;
	}
	
	public boolean isAllParticlesDead() {
		if (particles != null && particles.size() == 0) {
			return true;
		}
		
		return false;
	}
	
	public void restart() {
		stop();
		start();
	}

    /**
     * Relies on each particle's width, height, angle and colour from its last update, and on the
     * current scene's camera.
     */
    public void setUpVertexBuffers() {
        int size = particles.size();
        if(size == 0) {
            return;
        }
        if(size > particleCapacity) {
            allocateBuffers(size);
        }
        Particle p;

        // Reuse the same quad.
        Quad q = this.q;
        CGPoint qsize = this.qsize;

        int vertIndex = 0;

        Camera camera = DriveEngine.currentScene.getCamera();

        for(int i = 0; particles != null && i < size; i++) {
            p = particles.get(i);

            // Generate the billboard.
            qsize.x = p.width;
            qsize.y = p.height;
            // Fills q with four corners facing the camera, centred on the particle and rotated by
            // its angle.
            camera.cameraFacingQuad(qsize, p.position, p.angle, q);

            // Position, texture coordinates and color of each corner.
            for (int j = 0; j < kNumVertsPerQuad; j++) {
                vertices[vertIndex++] = q.vertex[j].x;
                vertices[vertIndex++] = q.vertex[j].y;
                vertices[vertIndex++] = q.vertex[j].z;
                vertices[vertIndex++] = q.u[j];
                vertices[vertIndex++] = q.v[j];
                // Colour channels are stored as 0–255 and scaled to 0–1 for GL_FLOAT colour
                // arrays.
                vertices[vertIndex++] = p.color.r / 255f;
                vertices[vertIndex++] = p.color.g / 255f;
                vertices[vertIndex++] = p.color.b / 255f;
                vertices[vertIndex++] = p.color.a / 255f;
            }
        }

        ((Buffer) vertexBuffer).position(0);
        ((Buffer) vertexBuffer.put(vertices)).position(0);
    }

	public void start() {
		currentDelay = 0.0f;
		isEndOfLiveCycle = false;
	}
	
	public void stop() {
		// Clears every particle and the buffers, and resets the birth count so a later start can
		// emit a full quota again.
		dealloc();
		particlesCreated = 0;
	}
	
	// Update.

	public synchronized void update(double timeElapsed, Vertex emitterPosition, float zoomFactor, float particleThrottle) {
		if (scheme.creationRate == 0.0f) {
			return;
		}
		
		// Adhere to delay.
		currentDelay += timeElapsed;
		// Until the delay has passed the emitter does not move, spawn particles or age them.
		if (currentDelay  < scheme.delay) {
			return;
		}
		
		position.set(emitterPosition);

		// Create new particle
		if (particleThrottle > 0) {
            // At creationRate 20 and throttle 0.5, births are 0.1 s apart; 0.25 s of stored time
            // yields two particles and leaves 0.05 s.
            float timeBetweenBirths = 1.0f / (scheme.creationRate * particleThrottle);
            birthTimeElapsed += timeElapsed;
            while (birthTimeElapsed > timeBetweenBirths) {
                generateParticle();
                birthTimeElapsed -= timeBetweenBirths;
            }
        }

		// Update without matrix stack manipulation.
		if (toRemove.size() > 0) toRemove.clear();
		
		// Every particle, including those just born this frame, is aged by the full timeElapsed.
		for (int i=0; particles != null && i<particles.size(); ++i) {
			Particle p = particles.get(i);

			p.update(timeElapsed, zoomFactor);
			if (!p.isLive()) {
				p.dealloc();
				toRemove.add(p);
			}
		}
		
	    // Removing after the loop keeps the indices in the loop valid.
	    if (particles != null) particles.removeAll(toRemove);
	}
}
