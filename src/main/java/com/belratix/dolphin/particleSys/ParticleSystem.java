/*
 * Holds process-wide particle settings through one static instance: a lookup from scheme file path
 * to its schemes, and a throttle that billboards read each frame to scale birth rates or skip
 * drawing.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootGameContext;

import java.util.ArrayList;

public class ParticleSystem {
    public static ParticleSystem instance = new ParticleSystem();

    public float globalParticleThrottle = 1;

    private ParticleSystem() {}

    public ArrayList<ParticleScheme> schemesFromFile(String filePath) {
        if(GameContext.instance().particleSystemSchemes != null) {
            return GameContext.instance().particleSystemSchemes.get(filePath);
        }
        return null;
    }

    public void updateGlobalParticleThrottle(float recentFPS) {
        RootGameContext context = GameContext.instance();
        int idealFrameRate = context.appConstants.getParticleTargetFPS();
        int minimumFrameRate = context.appConstants.getParticleCutOffFPS();
        float throttle;
        if(recentFPS >= idealFrameRate) {
            throttle = 1;
        } else if(recentFPS < minimumFrameRate) {
            throttle = 0;
        } else {
            // Between the cut-off and target rates the throttle scales linearly: with target 60
            // and cut-off 20, 45 fps gives 0.75 and 15 fps gives 0.
            throttle = recentFPS / idealFrameRate;
        }
        globalParticleThrottle = throttle;
    }
}
