package com.belratix.dolphin.particleSys;

import com.belratix.base.ModelObject;

/**
 * One emitter's settings, read from the server's particle data (ModelObjectManager fills the
 * public fields by name). Colours are 0..255; totalParticles 0 means no limit.
 */
public class ParticleScheme extends ModelObject {
    public float startPositionX, startPositionY, startPositionZ;
    public float startPositionVarianceX, startPositionVarianceY, startPositionVarianceZ;
    public float velocityX, velocityY, velocityZ, velocityVariance;
    public float lifeSpan, lifeSpanVariance;
    public float angle, angleVariance, angleVelocity, angleVelocityVariance;
    public int startColorR, startColorG, startColorB, startColorA;
    public int middleColorR, middleColorG, middleColorB, middleColorA;
    public int endColorR, endColorG, endColorB, endColorA;
    public float gravityX, gravityY, gravityZ, magnetism;
    public float startWidth, endWidth, startHeight, endHeight;
    public float creationRate, delay;
    public int totalParticles;
    public String texturePath;
    public int blendSrc = 0x0302, blendDst = 0x0303;
}
