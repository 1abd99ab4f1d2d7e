package com.belratix.dolphin.promotion.model;

import com.belratix.base.ModelObject;
import com.belratix.base.promotion.model.PromotionAdDialog;

/** A promotion carried by a walking avatar (ads.avatar.ads): its look and the dialog it opens. */
public class PromotionAdAvatar extends ModelObject {
    public int avatarId;
    public PromotionAdDialog dialog;
}
