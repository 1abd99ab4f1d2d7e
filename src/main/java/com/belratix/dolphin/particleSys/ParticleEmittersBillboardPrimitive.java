/*
 * A billboard that runs one ParticleEmitter per scheme loaded from a scheme file, and repeats the
 * whole effect for a set number of cycles or forever. Each draw first checks the gates: not ended,
 * nonzero scale, not hidden, a throttle above zero, the start delay, and any billboard it waits
 * on. It then scales the GL matrix about the billboard position, and updates and draws each
 * emitter whose texture binds. When every emitter reports the end of its cycle, it counts the
 * cycle, waits a randomised delay, and restarts all emitters.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ParticleEmittersBillboardPrimitive extends BillboardPrimitive {

    private static final Random random = new Random();

	public double delay;  // Length of time to hide the particles for before showing them.
	public ParticleEmittersBillboardPrimitive waitOnParticleBillboard; // Particles won't show until this particle system ends.
	
	/**
	 * How many times this emitter will run its cycle, -1 for forever.
	 * We would set this to -1 in case of cycling particles.
	 */
	private int cycles;

	private ArrayList<ParticleEmitter> emitters;
	
	private double lastDrawTime;

    /**
     * Wall-clock milliseconds when the current cycle ended, or 0 while a cycle is running; it also
     * keeps a cycle from being counted twice.
     */
    private long lastCycleEndTime;

    /**
     * Base pause in seconds between cycles; the actual pause is randomly 1 to 2 times this.
     */
    private float cycleDelayBase;

    /**
     * The pause in milliseconds chosen when the last cycle ended.
     */
    private float nextCycleDelay;

	private Vertex tempPos = Vertex.make();
	private Vertex startPosition = Vertex.make();

    public ParticleEmittersBillboardPrimitive(DriveStar star) {
        super(star);
        emitters = new ArrayList<ParticleEmitter>();
        // Starts the clock for both the start delay and the first elapsed-time measurement.
        lastDrawTime = System.currentTimeMillis() / 1000.0;
        cycles = -1;
        delay = 0;
        waitOnParticleBillboard = null;
        lastCycleEndTime = 0;
        cycleDelayBase = 0;
        nextCycleDelay = 0;
    }
	
	// Life cycle.
	
	public void clearEmitters() {
	    if (emitters == null) {
	        return;
	    }
	    
		for (ParticleEmitter e: emitters) {
			e.dealloc();
		}
		emitters.clear();
		// Later calls that reach emitters check for null and skip, until setSchemeFile creates a
		// new list.
		emitters = null;
	}
	
	@Override
    public void dealloc() {
		clearEmitters();
		
		if (waitOnParticleBillboard != null) {
			waitOnParticleBillboard.ownerRelease();
			waitOnParticleBillboard.dealloc();
			waitOnParticleBillboard = null;
		}

        // Free this billboard's base class resources.
        super.dealloc();
    }

    @Override
    public void draw() {
        // An ended billboard neither updates nor draws, so its particles stay frozen once cycles
        // reaches 0.
        if(emitters == null || isEnded() || hiddenByScale() || isHidden()) {
            return;
        }
        float particleThrottle = ParticleSystem.instance.globalParticleThrottle;
        if(particleThrottle == 0) {
            return;
        }
        double now = System.currentTimeMillis() / 1000.0;
        // lastDrawTime changes only after these gates pass, so the delay is measured from
        // construction or from the last full draw.
        if(delay > 0 && now - lastDrawTime < delay) {
            // If we haven't hit the delay yet, don't draw anything.
            return;
        } else if(waitOnParticleBillboard != null && !waitOnParticleBillboard.isEnded()) {
            // If the particleSystem we're waiting on hasn't ended, stop.
            return;
        } else {
            delay = 0;
            // The awaited billboard is released and deallocated on the first frame it is no longer
            // needed, and the reference is dropped.
            if (waitOnParticleBillboard != null) {
                waitOnParticleBillboard.ownerRelease();
                waitOnParticleBillboard.dealloc();
            }
            waitOnParticleBillboard = null;
        }

        // Must be called after the gates, since it advances lastDrawTime.
        double timeElapsed = timeElapsed();

        float zoomFactor = DriveScene.instance().getCamera().zoomFactor();

        GLWrapper.gl.glPushMatrix();

        setupScaleMatrix();

        Vertex center = billboardCenter();

        // Stays true with no emitters, and turns false if any emitter's texture fails to bind or
        // it has not finished its cycle.
        boolean allParticlesAreEndOfGenerationCycle = true;

        // Update/Draw the underlying particle emitters.
        for (int i = 0; emitters != null && i<emitters.size(); ++i) {
            ParticleEmitter emitter = emitters.get(i);
            if(useTexture(emitter.scheme.texturePath)) {
                GLWrapper.gl.glBlendFunc(emitter.scheme.blendSrc, emitter.scheme.blendDst);
                emitter.update(timeElapsed, center, zoomFactor, particleThrottle);
                emitter.draw();
                if(allParticlesAreEndOfGenerationCycle && !emitter.isEndOfLiveCycle) {
                    allParticlesAreEndOfGenerationCycle = false;
                }
            } else {
                // An emitter whose texture cannot be bound is not updated, and it keeps the cycle
                // from ending.
                allParticlesAreEndOfGenerationCycle = false;
            }
        }

        // Reset BLEND mode.
        GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Turns off the colour array that the emitters enable, after every emitter has drawn.
        GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        GLWrapper.gl.glPopMatrix();

        if(allParticlesAreEndOfGenerationCycle) {
            // A cycle is counted once when it ends, not on each frame of the wait after it.
            if(cycles > 0 && lastCycleEndTime == 0) {
                cycles--;
            }
            if(cycles == -1 || cycles > 0) {
                if(lastCycleEndTime == 0) {
                    lastCycleEndTime = System.currentTimeMillis();
                    // With cycleDelayBase 2 the pause falls between 2000 and 4000 ms.
                    nextCycleDelay = cycleDelayBase * (1 + random.nextFloat()) * 1000;
                }

                // Checked on every frame after the cycle ends, because draw only runs once per
                // frame.
                if(System.currentTimeMillis() - lastCycleEndTime >= nextCycleDelay) {
                    lastCycleEndTime = 0;
                    this.restart();
                }
            }
        }
    }

	public boolean isEnded() {
        // A value of -1 never reaches 0 here, so a billboard set to cycle forever never ends.
        return cycles == 0;
    }

    /**
	 * Stops and restarts the particle system.
	 */
	public void restart() {
		stop();
		start();
	}

	public void setAllowParticleGeneration(boolean allow) {
        if(emitters == null) {
            return;
        }
        for(ParticleEmitter pe: emitters) {
            pe.allowParticleGeneration = allow;
        }
    }

    public void setSchemeFile(String schemeFileName) {
		setSchemeFile(schemeFileName, -1);
	}

	public void start() {
		if(emitters == null) {
			return;
		}
		
		for(ParticleEmitter emitter: emitters) {
			emitter.start();
		}
	}
	
	public void stop() {
		if (emitters == null) {
			return;
		}
		
		for(ParticleEmitter emitter: emitters) {
			emitter.stop();
		}
	}
	
	public double timeElapsed() {
	    double now = System.currentTimeMillis() / 1000.0;
        double timeElapsed = now - lastDrawTime;
        // A gap longer than the configured particle timeout counts as zero, so particles do not
        // jump after a long pause.
        if(timeElapsed > GameContext.instance().appConstants.getParticleTimeout()) {
            timeElapsed = 0;
        }
        lastDrawTime = now;
        return timeElapsed;
	}
	
	public boolean useTexture(String textureName) {
	     this.setTextureFile(textureName);
	     // Binds the named texture for the emitter that follows; a false result makes draw skip
	     // that emitter this frame.
	     return TextureManager.instance.use(texKey, false);
	}
	
	// Configuration.
	public void setSchemeFile(String schemeFileName, int cycles) {
		setSchemeFile(schemeFileName, cycles, 0);
	}

    public void setSchemeFile(String schemeFileName, int cycles, float cycleDelayBase) {
        this.cycleDelayBase = cycleDelayBase;
        this.cycles = cycles;

        ArrayList<ParticleScheme> schemes = ParticleSystem.instance.schemesFromFile(schemeFileName);
        if(schemes == null) {
            return;
        }

        if(emitters == null) {
            emitters = new ArrayList<ParticleEmitter>();
        }

        for(ParticleScheme s: schemes) {
            startPosition.set(s.startPositionX, s.startPositionY, s.startPositionZ);
            // Each emitter starts at the billboard centre offset by its scheme's start position;
            // update later moves it to the centre.
            billboardCenter().add(startPosition, tempPos);
            ParticleEmitter emitter = new ParticleEmitter(tempPos, horizontalFlip, s);
            emitters.add(emitter);
        }
    }

    private boolean hiddenByScale() {
        return scale.x == 0 || scale.y == 0 || scale.z == 0;
    }
    
    private void setupScaleMatrix() {
        Vertex a = getPosition();

        GLWrapper.gl.glScalef(scale.x, scale.y, scale.z);

        // After glScalef, translating by a/s - a keeps the point a fixed: with scale 2 and a.x =
        // 10 the translation is -5, and 2 × (10 - 5) = 10.
        float translatex = a.x / scale.x - a.x;
        float translatey = a.y / scale.y - a.y;
        float translatez = a.z / scale.z - a.z;
        GLWrapper.gl.glTranslatef(translatex, translatey, translatez);
    }
}
