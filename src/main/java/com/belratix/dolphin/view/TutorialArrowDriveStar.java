package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.model.TutorialArrowModel;

/**
 * A tutorial arrow on the board: one billboard ("tutorial_arrow.s8i") at the arrow's board point,
 * above the items, shown while the arrow is not hidden.
 */
public class TutorialArrowDriveStar extends DriveStar {
    public static final String TEXTURE = "tutorial_arrow.s8i";

    private final FarmBillboardPrimitive billboard = new FarmBillboardPrimitive(this);

    public TutorialArrowDriveStar(TutorialArrowModel arrow) {
        super(arrow);
        billboard.setLayer(700);
        billboard.setTextureFile(TEXTURE);
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[]{billboard};
    }

    @Override
    public void refresh() {
        TutorialArrowModel arrow = (TutorialArrowModel) getModel();
        if (arrow == null) {
            return;
        }
        position.set(arrow.position);
        billboard.setHidden(arrow.isHidden());
        super.refresh();
    }
}
