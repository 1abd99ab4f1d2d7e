package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** A gift in the player's news feed (news.receivedGifts). */
public class ReceivedGiftItem extends ModelObject {
    public String giftId;
    public boolean hasAcceptedGift;
    public String senderName;
    public int senderAccountId;
    public String senderProfileId;
    public int itemId;
    public int itemQuantity;
    public int receivedTime;
}
