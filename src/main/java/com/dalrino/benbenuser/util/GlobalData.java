/*
 * Stores the logged-in user's id, phone, area code and login message as strings in one private
 * SharedPreferences file, reached through a lazily created singleton. Each getter reads the
 * preferences again, so a value from any save is seen at once. Saves use apply, which writes to
 * disk in the background. Missing strings read as empty, and the login map round-trips through
 * Gson JSON.
 */
package com.dalrino.benbenuser.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrino.benbenuser.base.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's data, kept in SharedPreferences.
 */
public class GlobalData {

    private static final String PREFS_NAME = "global_data";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_AD_CODE = "adCode";
    private static final String KEY_LOGIN_MESSAGE = "loginMessage";

    private static GlobalData instance;

    private GlobalData() {
    }

    public static synchronized GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached; the framework returns the same instance for the
     * same name.
     */
    private SharedPreferences getPreferences() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveUserId(String userId) {
        getPreferences().edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getUserId() {
        // Returns an empty string when no user id has been saved; the other string getters do the
        // same.
        return getPreferences().getString(KEY_USER_ID, "");
    }

    public void savePhone(String phone) {
        getPreferences().edit().putString(KEY_PHONE, phone).apply();
    }

    public String getPhone() {
        return getPreferences().getString(KEY_PHONE, "");
    }

    public void saveAdCode(String adCode) {
        getPreferences().edit().putString(KEY_AD_CODE, adCode).apply();
    }

    public String getAdCode() {
        return getPreferences().getString(KEY_AD_CODE, "");
    }

    /**
     * Stores the map as JSON; null clears it.
     */
    public void saveLoginMessage(Map<String, Object> map) {
        // null removes the key, so getLoginMessage then returns an empty map.
        if (map == null) {
            getPreferences().edit().remove(KEY_LOGIN_MESSAGE).apply();
        } else {
            getPreferences().edit().putString(KEY_LOGIN_MESSAGE, new Gson().toJson(map)).apply();
        }
    }

    /**
     * Numbers come back as Double; an empty map when nothing is stored.
     */
    public Map<String, Object> getLoginMessage() {
        // A null default tells a missing entry apart from any stored JSON text.
        String json = getPreferences().getString(KEY_LOGIN_MESSAGE, null);
        if (json == null) {
            return new HashMap<>();
        }
        // Gson reads JSON numbers into an Object map as Double, so a stored 12 comes back as 12.0.
        // Utils.toInt gives -1 for such a value.
        return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
