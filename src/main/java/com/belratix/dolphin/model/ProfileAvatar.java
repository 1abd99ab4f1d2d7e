package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.base.ModelObjectManager;
import com.belratix.base.StormHashMap;

import org.json.JSONObject;

/**
 * A player's avatar as profile data carries it: either a plain avatar name or a JSON object of
 * avatar parts with a "name".
 */
public class ProfileAvatar {
    public String name;
    public StormHashMap parts = new StormHashMap();

    public static ProfileAvatar profileAvatarFromJson(String json) {
        ProfileAvatar avatar = new ProfileAvatar();
        if (json != null && json.trim().startsWith("{")) {
            try {
                StormHashMap parsed = new ModelObjectManager().parseHashMap(new JSONObject(json));
                if (parsed != null) {
                    avatar.parts = parsed;
                    avatar.name = parsed.getString("name");
                }
            } catch (Exception e) {
                Log.e("Game", "bad avatar json: " + json);
            }
        } else {
            avatar.name = json;
        }
        return avatar;
    }
}
