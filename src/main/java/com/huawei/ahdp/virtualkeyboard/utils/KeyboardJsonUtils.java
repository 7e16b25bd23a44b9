/*
 * Converts virtual keyboard layouts between JSON text and VirtualKeyboardLayout objects. The top
 * level holds six integer settings plus a keys array. parseKey and keyToJson read and write each
 * key under the same six names, so toJson output can be read back by parseKeyboard.
 * parseStringList turns a JSON array into strings for KeyboardPreferences.
 */
package com.huawei.ahdp.virtualkeyboard.utils;

import android.util.Log;

import com.huawei.ahdp.virtualkeyboard.game.model.VirtualKey;
import com.huawei.ahdp.virtualkeyboard.game.model.VirtualKeyboardLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KeyBord Json Utils
 */
public class KeyboardJsonUtils {
    private static final String MAX_W = "maxW";

    private static final String MAX_H = "maxH";

    private static final String MIN_NORMAL_SIZE = "minNormalSize";

    private static final String MIN_ROCKER_SIZE = "minRockerSize";

    private static final String MIN_LINE_SIZE = "minLineSize";

    private static final String SCALE_RANGE = "scaleRange";

    private static final String KEYS = "keys";

    private static final String NAME = "name";

    private static final String VALUE = "value";

    private static final String X = "x";

    private static final String Y = "y";

    private static final String SIZE = "size";

    private static final String MODE = "mode";

    private static final String TAG = "a";

    private static VirtualKey parseKey(JSONObject json) {
        // Absent or unconvertible members become "" or 0, so {"name":"A","x":10} gives name A, x
        // 10, and 0 for value, y, size and mode.
        String name = json.optString(NAME);
        int value = json.optInt(VALUE);
        int x = json.optInt(X);
        int y = json.optInt(Y);
        int size = json.optInt(SIZE);
        int mode = json.optInt(MODE);

        // Mode is not a constructor argument, so it is set afterwards.
        VirtualKey key = new VirtualKey(name, value, x, y, size);
        key.setMode(mode);
        return key;
    }

    /**
     * Json To obj
     *
     * @param rawJson json string
     * @return VirtualKeyBoard
     */
    public static VirtualKeyboardLayout parseKeyboard(String rawJson) {
        VirtualKeyboardLayout virtualKeyBoard = new VirtualKeyboardLayout();
        try {
            // Text that is not a JSON object throws here, and the caller gets a fresh layout with
            // nothing set.
            JSONObject json = new JSONObject(rawJson);
            virtualKeyBoard.setMaxW(json.optInt(MAX_W));
            virtualKeyBoard.setMaxH(json.optInt(MAX_H));
            virtualKeyBoard.setMinNormalSize(json.optInt(MIN_NORMAL_SIZE));
            virtualKeyBoard.setMinRockerSize(json.optInt(MIN_ROCKER_SIZE));
            virtualKeyBoard.setMinLineSize(json.optInt(MIN_LINE_SIZE));
            virtualKeyBoard.setScaleRange(json.optInt(SCALE_RANGE));
            // Unlike the numbers, keys is required: without it the exception skips setKeys, and
            // the six settings already applied stay on the layout.
            JSONArray jsonArray = json.getJSONArray(KEYS);
            List<VirtualKey> keys = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is expected to be a JSON object, because the cast accepts nothing
                // else.
                JSONObject keyJson = (JSONObject) jsonArray.opt(i);
                VirtualKey key = parseKey(keyJson);
                keys.add(key);
            }
            virtualKeyBoard.setKeys(keys);
        } catch (JSONException e) {
            Log.e(TAG, "json2VirtualKeyBoard: " + e);
        }
        // Always non-null, because errors are logged rather than thrown.
        return virtualKeyBoard;
    }

    /**
     * Obj to Json string
     *
     * @param virtualKeyboardLayout VirtualKeyBoard
     * @return json string
     */
    public static String toJson(VirtualKeyboardLayout virtualKeyboardLayout) {
        JSONObject json = new JSONObject();
        // Stays null if a JSONException occurs, and the caller then receives null.
        String result = null;
        try {
            json.putOpt(MAX_W, virtualKeyboardLayout.getMaxW());
            json.putOpt(MAX_H, virtualKeyboardLayout.getMaxH());
            json.putOpt(MIN_NORMAL_SIZE, virtualKeyboardLayout.getMinNormalSize());
            json.putOpt(MIN_ROCKER_SIZE, virtualKeyboardLayout.getMinRockerSize());
            json.putOpt(MIN_LINE_SIZE, virtualKeyboardLayout.getMinLineSize());
            json.putOpt(SCALE_RANGE, virtualKeyboardLayout.getScaleRange());
            JSONArray jsonArray = new JSONArray();
            for (VirtualKey key : virtualKeyboardLayout.getKeys()) {
                JSONObject object = keyToJson(key);
                jsonArray.put(object);
            }
            // Keys are written in list order, so parsing the result rebuilds them in the same
            // order.
            json.putOpt(KEYS, jsonArray);
            result = json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "virtualKeyBoard2Json: " + e);
        }
        return result;
    }

    /**
     * parseStringList
     *
     * @param jsonArray jsonArray
     * @return List string
     */
    public static List<String> parseStringList(JSONArray jsonArray) {
        // Always returns a new, modifiable ArrayList; saveRecentKeyboard removes from it and
        // appends to it.
        List<String> result = new ArrayList<>(1);
        if (jsonArray.length() == 0) {
            return result;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // Elements that are not strings are converted to text, so the number 42 becomes "42".
            result.add(jsonArray.optString(i));
        }
        return result;
    }

    /**
     * Its JSONException reaches the catch in toJson, which then returns null.
     */
    private static JSONObject keyToJson(VirtualKey key) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(NAME, key.getName());
        object.put(VALUE, key.getValue());
        object.put(X, key.getX());
        object.put(Y, key.getY());
        object.put(SIZE, key.getSize());
        object.put(MODE, key.getMode());
        return object;
    }
}
