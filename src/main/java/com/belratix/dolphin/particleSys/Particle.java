/*
 * Simulates one particle from birth to death using the settings of the emitter that creates it.
 * The constructor copies the emitter's position, scheme and flip flag, then rolls random starting
 * values for position, velocity, life span and angle. Each call to update ages the particle and,
 * while it is live, recomputes its colour, position and size in that order. The emitter reads
 * position, width, height, angle and colour to build a billboard, and calls dealloc once isLive
 * turns false.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.Random;

/**
 * A single particle.
 */
public class Particle {

    // Billboarding
    private static final float kBillboardScaleModifier = 1.4142135F;

    // Random number generator.
    private static final Random random = new Random();

    // Properties.
    public Vertex position = Vertex.make();
    /**
     * Overwritten on every live update by the start/middle/end colour blend, so this starting
     * white only shows before the first update.
     */
    public Color color = new Color(255, 255, 255, 255);
    public float height = 0;
    public float width = 0;
    public float size = 0;
    public float angle = 0;

    // Non-Properties
    public ParticleScheme scheme = null;
    /**
     * When set, the x and z parts of the start offset, velocity and gravity are swapped, and the
     * drawn width is negated.
     */
    private boolean horizontalFlip;
    private Vertex emitterPosition = Vertex.make();
    private Vertex startPosition = Vertex.make();
    private Vertex velocity = Vertex.make();

    private float angleVelocity = 0;

    private Color startColor = new Color(255, 255, 255, 255);
    private Color middleColor = new Color(255, 255, 255, 255);
    private Color endColor = new Color(255, 255, 255, 255);
    private Vertex randPosVertex = Vertex.make();
    private Vertex randVelVertex = Vertex.make();
    private Vertex cachedResult = Vertex.make();

    public Particle(ParticleEmitter emitter) {
        emitterPosition.set(emitter.position);

        ParticleScheme scheme = emitter.scheme;
        startPosition.set(scheme.startPositionX, scheme.startPositionY, scheme.startPositionZ);
        this.scheme = emitter.scheme;
        this.horizontalFlip = emitter.horizontalFlip;

        setUpParticleWithScheme();
    }

    // Random utils, helpful for setting up particles with random properties.

    private float age = 0;
    /**
     * Replaced in the constructor by the scheme's life span plus a random variance, measured in
     * the same seconds that update adds to age.
     */
    private float lifeSpan = 1;

    /**
     * Uniform in [0, 1), so each rnd() - 0.5 below gives a symmetric spread in [-0.5, 0.5).
     */
    private float rnd() {
        return random.nextFloat();
    }

    /**
     * Uses cachedResult as scratch for the scheme velocity, so the random offsets must be added
     * before cachedResult is reused in updatePosition.
     */
    private void setUpParticleWithScheme() {
        // Set up position.
        Vertex result = cachedResult;
        result.set(scheme.velocityX, scheme.velocityY, scheme.velocityZ);
        if (horizontalFlip) {
            startPosition.set(startPosition.z, startPosition.y, startPosition.x);
            result.set(result.z, result.y, result.x);
        }
        // Position is emitter position + scheme start offset + variance × (rnd - 0.5) on each
        // axis, so a variance of 4 spreads particles over ±2 around the offset.
        randPosVertex.set(rnd() - 0.5f, rnd() - 0.5f, rnd() - 0.5f);
        randPosVertex.multiply(scheme.startPositionVarianceX, scheme.startPositionVarianceY, scheme.startPositionVarianceZ, randPosVertex);
        randPosVertex.add(startPosition, randPosVertex);
        randPosVertex.add(emitterPosition, position);
        // Set up velocity.
        randVelVertex.set(rnd() - 0.5f, rnd() - 0.5f, rnd() - 0.5f);
        randVelVertex.multiply(scheme.velocityVariance, randVelVertex);
        // Only the scheme velocity is scaled by 0.01; the random part from velocityVariance is
        // added unscaled.
        result.multiply(0.01f,result);
        result.add(randVelVertex, velocity);

        // Life span and angle.
        float extra = rnd();
        // Spread is ±lifeSpanVariance: with lifeSpan 2, variance 0.5 and extra 0.25, the result is
        // 2 + (-0.5 × 0.5) = 1.75.
        lifeSpan = scheme.lifeSpan + (extra * 2 - 1) * scheme.lifeSpanVariance;

        angle = scheme.angle + (rnd() - 0.5f) * scheme.angleVariance;

        angleVelocity = scheme.angleVelocity + (rnd() - 0.5f) * scheme.angleVelocityVariance;
    }

    /**
     *
     * @param fractionOfLifeSpan How "old" the particle is, expressed as a fraction of itself's lifespan.
     */
    private void updateColor(float fractionOfLifeSpan) {
        // Set up colors.
        startColor.set(scheme.startColorR, scheme.startColorG, scheme.startColorB, scheme.startColorA);
        middleColor.set(scheme.middleColorR, scheme.middleColorG, scheme.middleColorB, scheme.middleColorA);
        endColor.set(scheme.endColorR, scheme.endColorG, scheme.endColorB, scheme.endColorA);

        // Two-color-lerp.
        Color a, b;
        float f;

        // The first half of life blends start to middle and the second half blends middle to end;
        // at fraction 0.75 it blends middle to end with f = 0.5.
        if(fractionOfLifeSpan < 0.5f) {
            a = startColor;  b = middleColor; f = fractionOfLifeSpan * 2;
        } else {
            a = middleColor; b = endColor;    f = (fractionOfLifeSpan - 0.5f) * 2;
        }

        this.color.set(a.lerp(b, f));
    }

    private void updatePosition(double timeElapsedSeconds) {
        if(horizontalFlip) {
            // Gravity is divided by 100 and y gravity is subtracted, so a positive gravityY pulls
            // the particle towards negative y.
            velocity.x += (scheme.gravityZ/100) * timeElapsedSeconds;
            velocity.y -= (scheme.gravityY/100) * timeElapsedSeconds;
            velocity.z += (scheme.gravityX/100) * timeElapsedSeconds;
        } else {
            velocity.x += (scheme.gravityX/100) * timeElapsedSeconds;
            velocity.y -= (scheme.gravityY/100) * timeElapsedSeconds;
            velocity.z += (scheme.gravityZ/100) * timeElapsedSeconds;
        }
        // Velocity changes before it moves the particle, so gravity from this step already counts
        // toward this step's movement.
        velocity.multiply((float)timeElapsedSeconds, cachedResult);
        position.add(cachedResult, position);
        angle += angleVelocity * timeElapsedSeconds;

        // Takes the unit vector from emitter to particle and subtracts magnetism × 0.01 × dt of it
        // from velocity; a negative magnetism pushes outwards instead.
        if (scheme.magnetism != 0) {
            // Pull the particle back towards the emitter.
            position.subtract(emitterPosition, cachedResult);
            cachedResult.normalize();
            cachedResult.multiply(scheme.magnetism * 0.01f * ((float)timeElapsedSeconds), cachedResult);

            velocity.subtract(cachedResult, velocity);
        }
    }

    private void updateSize(float fractionOfLifeSpan, float zoomFactor) {
        float widthScheme = scheme.startWidth + ((scheme.endWidth - scheme.startWidth) * fractionOfLifeSpan);
        float heightScheme = scheme.startHeight + ((scheme.endHeight - scheme.startHeight) * fractionOfLifeSpan);
        width =  (widthScheme * kBillboardScaleModifier);
        height = (heightScheme * kBillboardScaleModifier);

        float s = 0.5f;
        // With start widths and heights of 10, width and height become about 14.14, and at
        // zoomFactor 1.5 size is 50 × 28.28 / 2 ≈ 707.
        size = s * 100 * (width + height) / (zoomFactor + 0.5f);
        if(horizontalFlip) {
            // Negated after size is computed, so flipping mirrors the quad without changing size.
            width *= -1;
        }
    }

    // Manual cleanup.

    public void dealloc() {
        // Nulls every reference, so update and the emitter's vertex setup must not run on this
        // particle afterwards.
        scheme = null;

        velocity = null;
        startPosition = null;
        emitterPosition = null;
        position = null;
        cachedResult = null;
        randVelVertex = null;
        randPosVertex = null;
        endColor = null;
        middleColor = null;
        startColor = null;
        color = null;
    }

    public boolean isLive() {
        // Inclusive: a particle whose age equals its life span still counts as live for that
        // frame.
        return age <= lifeSpan;
    }

    // Update.

    public void update(double timeElapsed, float zoomFactor) {
        if (0 == lifeSpan) {
            return;
        }

        // Once the age passes the life span the particle is dead.
        age += timeElapsed;
        if (!isLive()) {
            return;
        }

        // Runs from 0 at birth toward 1 at death, and drives both the colour blend and the size
        // interpolation.
        float fractionOfLifeSpan = age / lifeSpan;
        updateColor(fractionOfLifeSpan);
        // Movement uses the elapsed time × 45, while age and colour use the raw elapsed time.
        updatePosition(timeElapsed * 45);
        updateSize(fractionOfLifeSpan, zoomFactor);
    }
}
