/*
 * Reads settings from the private virtual_key_config preferences file. For each user it also keeps
 * a capped list of recently saved keyboard ids, stored as a JSON array of id strings, oldest
 * first.
 */
package com.huawei.ahdp.virtualkeyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.ahdp.virtualkeyboard.HwVirtualKeyBoardManager;
import com.huawei.ahdp.virtualkeyboard.data.GameKeyboard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * KB Preferences
 */
public class KeyboardPreferences {
    private static final String SHARED_PREFERENCE_FILE_NAME = "virtual_key_config";

    private static final String SP_LRU_JSON_KEY = "lru_keyboard";

    /**
     * get Config by key
     *
     * @param context Context
     * @param key key
     * @param defaultValue defaultValue
     * @return config string
     */
    public static String getConfigString(Context context, String key, String defaultValue) {
        // Returns defaultValue when the key has never been stored.
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * save Recent Keyboard
     *
     * @param context Context
     * @param cap cap
     * @param gameKeyboard gameKeyboard
     */
    public static void saveRecentKeyboard(Context context, int cap, GameKeyboard gameKeyboard) {
        if (gameKeyboard == null) {
            return;
        }
        // Appending the current user id gives each user a separate list in the same file.
        String key = SP_LRU_JSON_KEY + HwVirtualKeyBoardManager.getInstance().getUserId();
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String oldKeyboardIds = sp.getString(key, "");

        List<String> newKeyboardIdList = new ArrayList<>(1);
        if (TextUtils.isEmpty(oldKeyboardIds)) {
            newKeyboardIdList.add(gameKeyboard.getId() + "");
        } else {
            try {
                newKeyboardIdList = KeyboardJsonUtils.parseStringList(new JSONArray(oldKeyboardIds));
                String newKeyboardId = gameKeyboard.getId() + "";
                // An id that is already present keeps its place; the list is not reordered and
                // nothing is written.
                if (newKeyboardIdList.contains(newKeyboardId)) {
                    return;
                } else if (newKeyboardIdList.size() >= cap) {
                    newKeyboardIdList.remove(0);
                }
                newKeyboardIdList.add(gameKeyboard.getId() + "");
            } catch (JSONException e) {
                // stored list is unreadable: the list stays empty and nothing is saved
            }
        }

        JSONArray jsonArray = new JSONArray();
        for (String id : newKeyboardIdList) {
            jsonArray.put(id);
        }

        // Skips writing an empty array, which is all that remains when parsing fails.
        if (jsonArray.length() > 0) {
            jsonArray.toString();
            String lruJson = jsonArray.toString();
            // apply stores the value asynchronously, but this SharedPreferences object sees the
            // new value at once.
            sp.edit().putString(key, lruJson).apply();
        }
    }
}
