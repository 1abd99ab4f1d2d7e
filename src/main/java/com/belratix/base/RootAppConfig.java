/*
 * Holds a logging switch and a static map from a model class's simple name to its class. The
 * static block fills the map once, when this class is first loaded, by loading each listed name
 * through Class.forName. A name that cannot be loaded is logged and skipped, so the map holds only
 * the classes present at run time, and a lookup for a skipped name gives null.
 */
package com.belratix.base;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide settings, and the map from the JSON "type" name of a server object to the model
 * class ModelObjectManager builds for it (the simple class name).
 */
public class RootAppConfig {
    public static boolean RESOURCE_HELPER_LOGGING = false;

    /**
     * Public and mutable, so other code can add or replace entries. Keys come from getSimpleName,
     * so two classes sharing a simple name would collide and the later one would win; the listed
     * simple names are all distinct.
     */
    public static Map<String, Class<?>> nameClassMap = new HashMap<String, Class<?>>();

    /**
     * Fully qualified names, loaded in this order.
     */
    private static final String[] MODEL_CLASSES = {
            "com.belratix.app.model.Item",
            "com.belratix.base.AnnouncementNotice",
            "com.belratix.base.MandatoryNotice",
            "com.belratix.base.promotion.model.PromotionAdDialog",
            "com.belratix.base.util.ProductInfo",
            "com.belratix.dolphin.model.Achievement",
            "com.belratix.dolphin.model.ActiveNotice",
            "com.belratix.dolphin.model.AppGameConstants",
            "com.belratix.dolphin.model.AvatarMarketTab",
            "com.belratix.dolphin.model.CategorySlot",
            "com.belratix.dolphin.model.Ensemble",
            "com.belratix.dolphin.model.EnsembleMastery",
            "com.belratix.dolphin.model.GameAppDescription",
            "com.belratix.dolphin.model.GiftItem",
            "com.belratix.dolphin.model.GiftSaleNotice",
            "com.belratix.dolphin.model.ItemMastery",
            "com.belratix.dolphin.model.LimitedTimeItemNotice",
            "com.belratix.dolphin.model.LoginInfo",
            "com.belratix.dolphin.model.MarketTab",
            "com.belratix.dolphin.model.ProfileInfo",
            "com.belratix.dolphin.model.Quest",
            "com.belratix.dolphin.model.QuestCompletionNotice",
            "com.belratix.dolphin.model.QuestIntroNotice",
            "com.belratix.dolphin.model.QuestPart",
            "com.belratix.dolphin.model.QuestTask",
            "com.belratix.dolphin.model.ReceivedGiftItem",
            "com.belratix.dolphin.model.SaleNotice",
            "com.belratix.dolphin.model.UserEnsembleMastery",
            "com.belratix.dolphin.model.UserInfo",
            "com.belratix.dolphin.model.UserItem",
            "com.belratix.dolphin.model.UserItemMastery",
            "com.belratix.dolphin.particleSys.ParticleScheme",
            "com.belratix.dolphin.promotion.model.PromotionAdAvatar",
    };

    static {
        for (String className : MODEL_CLASSES) {
            try {
                // Class.forName with a single argument also initializes the class, so each model's
                // static initializers run here, during RootAppConfig's own initialization.
                Class<?> cls = Class.forName(className);
                nameClassMap.put(cls.getSimpleName(), cls);
            } catch (ClassNotFoundException e) {
                // A missing class is only logged, so loading RootAppConfig does not fail with
                // ExceptionInInitializerError.
                android.util.Log.w("Game", "model class not found: " + className);
            }
        }
    }
}
