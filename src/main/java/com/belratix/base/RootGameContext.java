package com.belratix.base;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.particleSys.ParticleScheme;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The server data every game of the engine shares. Public fields are filled by mergeChanges from
 * reply keys of the same name; each merged key gets a timestamp so callers can tell whether
 * their copy is recent enough.
 */
public abstract class RootGameContext {
    public AppGameConstants appConstants;
    public StormHashMap ads;
    public StormHashMap news;
    public ArrayList<Object> mandatoryNotices;
    public String contentCdnVersion;
    public String cdnVersion;
    public HashMap<String, ArrayList<ParticleScheme>> particleSystemSchemes;
    public StormHashMap rewardedVideoAdsConfig;
    public StormHashMap localizedStrings;
    public int loginTime;

    private final HashMap<String, Long> keyTimestamps = new HashMap<String, Long>();

    public static RootGameContext instance() {
        return GameContext.instance();
    }

    public abstract void mergeChanges(StormHashMap changes);

    public abstract boolean hasChangeEvents();

    public abstract void cacheUserInfo();

    public abstract float getZoomMinRatio();

    public abstract int getGuideImagePath();

    public abstract String getGameGuide();

    public abstract float getNewbieHelpTextDelayMultiplierInSeconds();

    public void updateLoginTime() {
        loginTime = (int) (System.currentTimeMillis() / 1000);
    }

    public void updateTimestampForKey(String key) {
        synchronized (keyTimestamps) {
            keyTimestamps.put(key, System.currentTimeMillis());
        }
    }

    public void removeTimestampForKey(String key) {
        synchronized (keyTimestamps) {
            keyTimestamps.remove(key);
        }
    }

    /** True when the key was merged less than secs seconds ago. */
    public boolean isKeyValid(String key, int secs) {
        Long time;
        synchronized (keyTimestamps) {
            time = keyTimestamps.get(key);
        }
        return time != null && System.currentTimeMillis() - time < secs * 1000L;
    }

    public String serverLocalizedString(String key) {
        return localizedStrings == null ? null : localizedStrings.getString(key);
    }

    /** This game has no gem dispenser item: 0 matches no item. */
    public int GEM_DISPENSER_ITEM_ID() {
        return 0;
    }

    /** Nothing to drop: this game has no gem dispenser item (see GEM_DISPENSER_ITEM_ID). */
    public void removeGemDispenserFromStoredData() {
    }
}
