/*
 * Category record that holds an id, a name that may be a JSON map of per-language names, a count
 * that defaults to 1, and its list of GameKeyboard entries. getLocalizedName picks the display
 * name from the device language.
 */
package com.huawei.ahdp.virtualkeyboard.data;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category
 *
 */
public class Category {
    private long id;

    private String name;

    /**
     * Default 1, which CategoryAdapter shows as the count until setNum changes it.
     */
    private int num = 1;

    private List<GameKeyboard> gameKeyboards;

    public Category() {

    }

    /**
     * Constructor
     *
     * @param id id
     * @param name name
     */
    public Category(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    /**
     * getLocalizedName
     *
     * @param context Context
     * @return String
     */
    public String getLocalizedName(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        try {
            // With name {"name_en":"Racing"} and language "en" this returns "Racing"; for language
            // "fr" optString gives "" because that key is absent.
            JSONObject jsonObject = new JSONObject(name);
            return jsonObject.optString("name_" + language);
        } catch (JSONException e) {
            // A name that is not a JSON object, such as plain Racing, is returned as it is.
            return name;
        }
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGameKeyboards(List<GameKeyboard> gameKeyboards) {
        this.gameKeyboards = gameKeyboards;
    }

    public List<GameKeyboard> getGameKeyboards() {
        return gameKeyboards;
    }

    /**
     * Returns the stored name without resolving it, JSON text included.
     */
    public String getRawName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Category{");
        sb.append("mId=").append(id);
        sb.append(", mName='").append(name).append('\'');
        sb.append(", mNum=").append(num);
        sb.append(", mGameKeyboards=").append(gameKeyboards);
        sb.append('}');
        return sb.toString();
    }
}
