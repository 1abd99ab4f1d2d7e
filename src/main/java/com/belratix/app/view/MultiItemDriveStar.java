/*
 * Draws one cell as up to three billboards, rebuilt on each refresh(): the item, a 0.6-square dish
 * billboard half a square above it, and a steam emitter. The emitter is created when a stove's
 * contract becomes harvestable and freed once it no longer is.
 */
package com.belratix.app.view;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

/**
 * A stove, counter or dining table with what it holds: the dish (secondary item) stands on top,
 * and a dish ready to serve steams (particle scheme READY_PARTICLES). It refreshes every second so
 * cooking frames and readiness follow the clock.
 */
public class MultiItemDriveStar extends FarmDriveStar {
    public static final String READY_PARTICLES = "dish_ready";

    private final FarmBillboardPrimitive dishBillboard = new FarmBillboardPrimitive(this);
    private ParticleEmittersBillboardPrimitive readyParticles;

    public MultiItemDriveStar(Cell cell) {
        super(cell, 1);
        dishBillboard.setOffset(Vertex.make(0, 0.5f, 0));
        dishBillboard.width = 0.6f;
        dishBillboard.height = 0.6f;
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        // readyParticles is null while no dish is ready, so the list then holds a null entry.
        return new BillboardPrimitive[]{itemBillboard, dishBillboard, readyParticles};
    }

    @Override
    public void refresh() {
        super.refresh();
        Cell cell = (Cell) cell();
        if (cell == null) {
            return;
        }
        ItemBase dish = cell.getSecondaryItem();
        // The dish takes the item's layer so that both sort together.
        dishBillboard.setLayer(itemBillboard.getLayer());
        dishBillboard.setHidden(cell.secondaryItemId <= 0 || dish.id == 0);
        dishBillboard.setTextureFile(FarmDriveStar.textureName(dish, 0));
        // Only stoves steam; counters and tables never get the emitter.
        boolean ready = cell.getItem().isStove() && cell.canHarvestContract();
        // The null checks create the emitter once per ready spell instead of on every refresh.
        if (ready && readyParticles == null) {
            readyParticles = new ParticleEmittersBillboardPrimitive(this);
            readyParticles.setLayer(itemBillboard.getLayer());
            readyParticles.setPosition(Vertex.make(0, 0.8f, 0));
            readyParticles.setSchemeFile(READY_PARTICLES);
            readyParticles.start();
        } else if (!ready && readyParticles != null) {
            readyParticles.dealloc();
            readyParticles = null;
        }
    }

    @Override
    public void dealloc() {
        // The emitter is freed before the base class frees the rest of the view.
        if (readyParticles != null) {
            readyParticles.dealloc();
            readyParticles = null;
        }
        super.dealloc();
    }
}
