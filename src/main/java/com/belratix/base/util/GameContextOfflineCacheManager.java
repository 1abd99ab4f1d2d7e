/*
 * Keeps a subset of the game data (the top-level keys in cachedDataNames) in one app-private file
 * and reads it back. Two write paths exist: writeToDisk filters an org.json object, while
 * writeJsonToDisk hands a raw JSON string to the Jackson helper. Two read paths exist:
 * readFromDisk rebuilds a JSONObject, while readJsonFromDisk lets the Yajl parser build a
 * StormHashMap from the file path. Each method looks up the app through ConfigManager, and
 * failures are logged and reported as null or false instead of being thrown.
 */
package com.belratix.base.util;

import android.content.Context;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.JsonParserJackson;
import com.belratix.base.JsonParserYajl;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class GameContextOfflineCacheManager {
	protected GameContextOfflineCacheManager() {}
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static GameContextOfflineCacheManager instance() {
		if (_instance == null) {
			_instance = new GameContextOfflineCacheManager();
		}
		return _instance;
	}

	protected static final String CACHED_FILE_NAME = "game_context_offline_cache";
	protected static GameContextOfflineCacheManager _instance;
	/**
	 * These are the only top-level keys that either write path keeps. Any other key in the game
	 * data is left out of the cache file.
	 */
	protected String[] cachedDataNames = { "items", "categorySlots", "systemDataVersion", "quests",};
	
	public void clear() {
		try {
			// Exceptions from the app lookup or the delete are ignored, so clearing a cache that
			// does not exist has no effect.
			RootAppBase app = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
        	app.deleteFile(CACHED_FILE_NAME);
        } catch (Exception e) {
        }
	}
	
	public JSONObject readFromDisk() {
		JSONObject cachedData = null;
		RootAppBase app = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
		// The stream is closed however the read ends.
		try (FileInputStream input = app.openFileInput(CACHED_FILE_NAME)) {
        	StringBuffer buffer = new StringBuffer();
        	BufferedReader r = new BufferedReader(new InputStreamReader(input), 8192);
            String line = null;
            // readLine drops line breaks, so the lines are joined with nothing between them. JSON
            // needs no whitespace between tokens, so the joined text still parses.
            while((line = r.readLine()) != null) {
            	buffer.append(line);
            }
            
            // An empty or malformed file makes this throw. The catch below then leaves cachedData
            // null.
            cachedData = new JSONObject(buffer.toString());
        } catch (OutOfMemoryError e) {
        	Log.e("Storm8", "", e);
        } catch (Exception e) {
        	Log.d("Storm8", e.toString(), e.getCause());
        }
        
        return cachedData;
	}
	
	public StormHashMap readJsonFromDisk() {
		StormHashMap cachedData = null;
        RootAppBase app = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
        
        try {
        	JsonParserYajl json = JsonParserYajl.instance();
        	// The Yajl parser is given an absolute file name instead of a stream, so the path is
        	// built from the app's private files directory.
        	String fileName = app.getFilesDir() + "/" + CACHED_FILE_NAME;
        	cachedData = json.parseFromFile(fileName);
        } catch (OutOfMemoryError e) {
        	Log.e("Storm8", "", e);
        } catch (Exception e) {
        	Log.d("Storm8", e.toString(), e.getCause());
        }
        
        return cachedData;
	}
	
	public boolean writeToDisk(JSONObject gameData) {
        RootAppBase app = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);

		try {
            // This JSONObject constructor copies only the listed names that exist in gameData. A
            // missing key is simply absent from the copy.
            JSONObject cachedGameData = new JSONObject(gameData, cachedDataNames);
            try (FileOutputStream out = app.openFileOutput(CACHED_FILE_NAME, Context.MODE_PRIVATE)) {
                out.write(cachedGameData.toString().getBytes());
            }
            return true;
        } catch (OutOfMemoryError e) {
            Log.e("Storm8", "", e);
        } catch (Exception e) {
        	// Removes whatever a failed write left behind, so a later read finds no file rather
        	// than truncated JSON.
        	app.deleteFile(CACHED_FILE_NAME);
        	Log.d("Storm8", e.toString(), e.getCause());
        }
		
		return false;
	}
	
	public boolean writeJsonToDisk(String gameData) {
        RootAppBase app = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
		try (FileOutputStream out = app.openFileOutput(CACHED_FILE_NAME, Context.MODE_PRIVATE)) {
            JsonParserJackson json = JsonParserJackson.instance();
            
            // The stream is opened before the helper runs, and try-with-resources closes it
            // whether the helper returns or throws.
            json.writeGameDataFields(gameData, out, "gameData", cachedDataNames);
            return true;
        } catch (OutOfMemoryError e) {
            Log.d("Storm8", "", e);
        } catch (Exception e) {
        	app.deleteFile(CACHED_FILE_NAME);
        	Log.d("Storm8", e.toString(), e.getCause());
        }
		
		return false;
	}	
}
