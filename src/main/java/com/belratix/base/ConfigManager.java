/*
 * Keeps program-wide settings and shared objects in one string-keyed StormHashMap, reached through
 * a single instance created on first use. Callers get it with instance(), write with setValue,
 * turnOn or turnOff, and read with getValue, boolValue or stringValue. All calls go to the same
 * map, so a value set anywhere is seen by every later reader. The constants are the keys: some
 * name flags, some strings, and some live objects that readers cast.
 */
package com.belratix.base;

public class ConfigManager {
	/**
	 * Created by the first instance() call and returned by every later one; nothing here resets
	 * it.
	 */
	private static ConfigManager configManager;

	/**
	 * Assigned only inside instance(), not by a constructor, so a ConfigManager must be obtained
	 * through instance() for the accessors to have a map.
	 */
	private StormHashMap configByKey;	 	

    public static final String C_GAME_CONTEXT = "GameContext";
    public static final String C_GAME_CONTROLLER = "GameController";
    /**
     * DisplayNotice.readyToShow casts the value under this key to RootAppBase, so it must hold
     * such an object before notices are checked.
     */
    public static final String C_APP_BASE = "AppBase";
    public static final String C_TEXTURE_LOGGING = "TEXTURE_LOGGING";
    public static final String C_FAKE_DELAY = "FAKE_DELAY";
    public static final String C_API_LOGGING = "API_LOGGING";
    public static final String C_STARTUP_LOGGING = "STARTUP_LOGGING";
    public static final String C_MODE_LOGGING = "MODE_LOGGING";
    public static final String C_IAP_LOGGING = "IAP_LOGGING";
    public static final String C_INPUT_LOGGING = "INPUT_LOGGING";
    public static final String C_TUTORIAL_LOGGING = "TUTORIAL_LOGGING";
    public static final String C_QUEST_LOGGING = "QUEST_LOGGING";
    public static final String C_DOWNLOAD_MANAGER_LOGGING = "DOWNLOAD_MANAGER_LOGGING";
    public static final String C_IMAGE_CACHE_LOGGING = "IMAGE_CACHE_LOGGING";
    public static final String C_DIALOG_MANAGER = "DialogManager";
    public static final String C_SECURE_S8CACHE = "SECURE_S8CACHE";
    public static final String C_SECURE_S8CACHE_SALT = "SECURE_S8CACHE_SALT";
    public static final String C_DEFLATE_TEXTURE_CACHE = "DEFLATE_TEXTURE_CACHE";
    public static final String C_CUSTOM_FONT_HELPER = "CustomFontHelper";
    public static final String C_CUSTOM_FONTS = "CUSTOM_FONTS";
    public static final String C_CLIENT_CONTENT_CDN_VERSION = "CLIENT_CONTENT_CDN_VERSION";
    public static final String C_CLIENT_VERSION = "CLIENT_VERSION";

    public static final String C_BASE_HOST = "BASE_HOST";
    public static final String C_HUB_HOST = "HUB_HOST";
	public static final String C_ENV_DOLPHIN = "ENV_DOLPHIN";
	public static final String C_ENV_QA = "ENV_QA"; 
    public static final String C_ENV_PROD = "ENV_PROD";
    public static final String C_ENV_PROD_TEST = "ENV_PROD_TEST";
    public static final String C_ENV_CASUAL = "ENV_CASUAL";
    /**
     * The key string keeps the C_ prefix, unlike its neighbours, so lookups must use the constant
     * rather than a typed name such as ENV_LOCAL.
     */
    public static final String C_ENV_LOCAL = "C_ENV_LOCAL";
    

	
	//custom info
    public static final String C_KNIGHT_WARS = "KNIGHT_WARS";
    public static final String C_BAKERY_STORY = "BAKERY_STORY"; // is this bakery story platform?
    public static final String C_CASUAL_LOGIN_REQUIRED = "CASUAL_LOGIN_REQUIRED"; // is login required to start platform?
    public static final String C_CASUAL_NO_DEFAULT_BACKGROUND_MUSIC = "CASUAL_NO_DEFAULT_BACKGROUND_MUSIC"; // don't start default background music
    public static final String C_CASUAL_SKIP_SYNC_MUSIC_AFTER_SPLASH = "CASUAL_SKIP_SYNC_MUSIC_AFTER_SPLASH"; // don't sync game music after the splash screen
    
    public static final String C_ARTIST_BUILD = "ARTIST_BUILD";
	  //user info
    public static final String C_PREMIUM = "PREMIUM";
    public static final String C_POINTS = "POINTS";
    public static final String C_ZOOM_MESSAGE_SEEN = "ZOOM_MESSAGE_SEEN";
    
	//iap
    public static final String C_MULTI_DEVICE_LOGIN = "MULTI_DEVICE_LOGIN";
    public static final String C_USE_CONFIRM_CLICKABLE = "USE_CONFIRM_CLICKABLE";
	
	//layout
	public static final String C_PLIST = "USE_PLIST";
	public static final String C_PACKAGES_ENABLED = "PACKAGES_ENABLED";
	public static final String C_SHOW_FPS = "SHOW_FPS";
	public static final String C_SHOW_EXTRA_SETTINGS = "SHOW_EXTRA_SETTINGS";
	public static final String C_DISABLE_AVATAR_STATUS = "DISABLE_AVATAR_STATUS";
	public static final String C_API_USE_MAIN_THREAD = "API_USE_MAIN_THREAD";
	public static final String C_LOCAL_PARTICLE_SCHEMES = "LOCAL_PARTICLE_SCHEMES";
	public static final String C_MARKET_TAB_SWITCH = "MARKET_TAB_SWITCH";
	public static final String C_SCALING_FACTOR = "SCALING_FACTOR";
	public static final String C_SOUNDS_LOADED = "SOUNDS_LOADED";
	public static final String C_ENABLE_DELAYED_REWARDED_VIDEO_REQUEST = "C_ENABLE_DELAYED_REWARDED_VIDEO_REQUEST";
	
	//opengl debugging
	public static final String C_OPENGL_GC = "OPENGL_GC";
	public static final String C_OPENGL_GC_LOGGING = "OPENGL_GC_LOGGING";

	//view objects
	public static final String C_CAMERA_VIEW = "CameraView";
	public static final String C_ITEM_MOVE_VIEW = "ItemMoveView";
	public static final String C_STORM_API = "StormApi";
	

	public static final String C_USE_BLOCK_EXPANSION = "USE_BLOCK_EXPANSION";
	public static final String C_ON_BOARD_BLOCK_EXPANSION ="OnBoardBlockExpansion";
	public static final String C_NEW_ITEM_MOVE_MODE = "NEW_ITEM_MOVE_MODE";

	
	public static final String C_CASH_REDEMPTION_SCHEDULE = "CASH_REDEMPTION_SCHEDULE";
	
	//global device settings
	public static final String IS_HIGH_END_DEVICE = "IS_HIGH_END_DEVICE";
	public static final String C_OFFLINE_CACHE = "OFFLINE_CACHE";
	

	//Story Flags
	public static final String C_FARM_STORY = "FARM_STORY";
	public static final String C_CITY_STORY = "CITY_STORY";
	public static final String C_NIGHTCLUB_STORY = "NIGHTCLUB_STORY";
	public static final String C_RESTAURANT_STORY = "RESTAURANT_STORY";
	public static final String C_FASHION_STORY = "FASHION_STORY";

	/**
	 * Builds the manager and its empty map in the same step, so a caller never gets the instance
	 * without a map.
	 */
	public static ConfigManager instance() {
	  if (configManager == null) {
	    configManager = new ConfigManager();
	    configManager.configByKey = new StormHashMap();
	  }
	  return configManager;
	}
	
	/**
	 * Delegates to StormHashMap.getBoolean; turnOn and turnOff store Boolean objects for this
	 * reader.
	 */
	public boolean boolValue(String key) {
	  return configByKey.getBoolean(key);
	}
	
	/**
	 * Returns the stored object as it is; for shared objects such as the app base, the caller
	 * casts it to the type it expects.
	 */
	public Object getValue(String key) {
	  return configByKey.get(key);
	}
	
	/**
	 * A plain map put that overwrites any earlier value for the key, so a key's type can change
	 * between writes.
	 */
	public void setValue(String key, Object value) {
	  configByKey.put(key, value);
	}

	/**
	 * Delegates to StormHashMap.getString, which decides what a non-string or absent value yields.
	 */
	public String stringValue(String key) {
		return configByKey.getString(key);
	}
	
	/**
	 * Stores Boolean false, replacing the previous value.
	 */
	public void turnOff(String key) {
      configByKey.put(key, new Boolean(false));
	}
	
	/**
	 * For example, turnOn(C_SHOW_FPS) followed by boolValue(C_SHOW_FPS) reads true.
	 */
	public void turnOn(String key) {
      configByKey.put(key, new Boolean(true));
	}
	
}
