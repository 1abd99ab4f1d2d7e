package com.belratix.base.promotion.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

/**
 * A promotion the server sends in ads.dialog.ads: a picture (imageUrl) whose tap runs action,
 * shown between startTime and endTime (0 = no bound).
 */
public class PromotionAdDialog extends ModelObject {
    public int id;
    public String imageUrl;
    public String action;
    public int startTime;
    public int endTime;

    public boolean isReady() {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return false;
        }
        int now = GameContext.instance().now();
        return (startTime <= 0 || now >= startTime) && (endTime <= 0 || now < endTime);
    }
}
