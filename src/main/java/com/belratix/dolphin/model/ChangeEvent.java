/*
 * Each subclass names its own fields once in csv(). The shared helper then turns the class name,
 * version, time and those values into one comma-separated record.
 */
package com.belratix.dolphin.model;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A player action queued for the server. GameContextBase.getChangeEvents sends each one as its
 * csv() followed by "," and collectionItemId, events joined by ";". csv() is the event's class
 * name, version and time, then its own fields in the order they are declared; text values are
 * URL-encoded so they can hold "," and ";".
 */
public abstract class ChangeEvent {
    /**
     * version and time follow the class name at the start of every record.
     */
    public int version;
    public int time;
    public int collectionItemId;

    public abstract String csv();

    /**
     * Anything that is not a String is written with its string form. A null value leaves an empty
     * field, so the field count stays fixed. For example, BuyItem with version 1, time 100, itemId
     * 5 and quantity 2 gives "BuyItem,1,100,5,2".
     */
    protected String csv(Object... values) {
        // For a nested class the simple name has no outer prefix, so renaming a subclass changes
        // the tag the server receives.
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append(',').append(version).append(',').append(time);
        for (Object value : values) {
            sb.append(',');
            if (value instanceof String) {
                // The form encoding turns a space into "+" and a comma into "%2C", so no raw
                // separators end up inside a field.
                sb.append(URLEncoder.encode((String) value, StandardCharsets.UTF_8));
            } else if (value != null) {
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public static class UserInfo extends ChangeEvent {
        public String setting;
        public String value;
        public String csv() { return csv(setting, value); }
    }

    public static class AcceptGift extends ChangeEvent {
        public String giftId;
        public String csv() { return csv(giftId); }
    }

    public static class IgnoreGift extends ChangeEvent {
        public String giftId;
        public String csv() { return csv(giftId); }
    }

    public static class AcceptGroupInvite extends ChangeEvent {
        public String profileId;
        public String csv() { return csv(profileId); }
    }

    public static class SetAvatar extends ChangeEvent {
        public String avatar;
        public String csv() { return csv(avatar); }
    }

    public static class BuyItem extends ChangeEvent {
        public int itemId;
        public int quantity;
        public String csv() { return csv(itemId, quantity); }
    }

    public static class UnlockItem extends ChangeEvent {
        public int itemId;
        public String csv() { return csv(itemId); }
    }

    /**
     * This is the only event type that CollectionManager may attach a found collectible to.
     */
    public static class HarvestRestaurantContractCell extends ChangeEvent {
        public int x;
        public int z;
        public int itemId;
        public int counterX;
        public int counterZ;
        public String csv() { return csv(x, z, itemId, counterX, counterZ); }
    }

    public static class FinishQuestPartWithFp extends ChangeEvent {
        public int questId;
        public int questPartId;
        public String csv() { return csv(questId, questPartId); }
    }

    public static class QuestAction extends ChangeEvent {
        public int questType;
        public int itemId;
        public String csv() { return csv(questType, itemId); }
    }

    public static class RedeemEnsemble extends ChangeEvent {
        public int ensembleId;
        public String csv() { return csv(ensembleId); }
    }

    public static class TrackerChangeEvent extends ChangeEvent {
        public String key;
        public String value;
        public String csv() { return csv(key, value); }
    }

    /**
     * With no fields, the record is just the class name, version and time.
     */
    public static class InterstitialAdsSeenChangeEvent extends ChangeEvent {
        public String csv() { return csv(new Object[0]); }
    }

    public static class SuppressInterstitialAdsChangeEvent extends ChangeEvent {
        public int placement;
        public String csv() { return csv(placement); }
    }

    public static class GrantVideoAdsReward extends ChangeEvent {
        public String rewardType;
        public int rewardId;
        public int quantity;
        public String rewardCode;
        /**
         * rewardType and rewardCode are URL-encoded, while rewardId and quantity are written as
         * plain numbers.
         */
        public String csv() { return csv(rewardType, rewardId, quantity, rewardCode); }
    }
}
