package com.belratix.app.view;

import com.belratix.app.model.Avatar;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.model.PromoterAvatar;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

/**
 * An avatar walking the board (made for the promoter; fits any Avatar): one billboard at its grid
 * position, textured by avatar type, action and facing ("avatar_<itemId>_walk_<orientation>.s8i"),
 * above the items.
 */
public class PromoterAvatarDriveStar extends DriveStar {
    private final FarmBillboardPrimitive billboard = new FarmBillboardPrimitive(this);

    public PromoterAvatarDriveStar(Avatar avatar) {
        super(avatar);
        billboard.width = 1.0f;
        billboard.height = 1.6f;
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[]{billboard};
    }

    @Override
    public void refresh() {
        Avatar avatar = (Avatar) getModel();
        if (avatar == null) {
            return;
        }
        position.set(avatar.x, 0, avatar.z);
        billboard.setLayer(FarmDriveStar.LAYER_ITEMS + (int) (avatar.x + avatar.z) + 1);
        String action = avatar instanceof PromoterAvatar ? ((PromoterAvatar) avatar).texturesActionKeyForCurrentState() : avatar.action.toLowerCase();
        billboard.setTextureFile("avatar_" + avatar.itemId + "_" + action + "_" + avatar.avatarOrientation + ".s8i");
        billboard.setHidden(avatar.isHidden());
        super.refresh();
    }
}
