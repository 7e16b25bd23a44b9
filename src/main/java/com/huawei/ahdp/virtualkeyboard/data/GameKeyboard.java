/*
 * Keyboard entry with an id, owner, possibly-JSON name, category, url, official flag and layout
 * text. Because the constructor is package-private, code outside the package creates it only
 * through GameKeyboardBuilder. Every field except id is fixed after build. Equality and hashing
 * use the id alone.
 */
package com.huawei.ahdp.virtualkeyboard.data;

import android.content.Context;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameKeyboard
 *
 */
public final class GameKeyboard {
    private long id;

    private String userId;

    private String name;

    private long categoryId;

    private String url;

    private boolean official;

    private String layout;

    /**
     * Any field whose builder setter was never called gets 0, null or false.
     */
    GameKeyboard(GameKeyboardBuilder builder) {
        this.categoryId = builder.categoryId;
        this.url = builder.url;
        this.id = builder.id;
        this.userId = builder.userId;
        this.official = builder.official;
        this.name = builder.name;
        this.layout = builder.layout;
        String extra = builder.extra;
    }

    public long getCategoryId() {
        return categoryId;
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
            // A name like {"name_de":"Tasten"} with language "de" gives "Tasten"; a missing
            // language key gives an empty string.
            JSONObject jsonObject = new JSONObject(name);
            return jsonObject.optString("name_" + language);
        } catch (JSONException e) {
            // Names that are not JSON are returned unchanged.
            return name;
        }
    }

    /**
     * This changes equality and the hash code, so calling it while the entry is in a HashSet or is
     * a HashMap key leaves it unreachable there.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || GameKeyboard.class != obj.getClass()) {
            return false;
        }
        GameKeyboard target = (GameKeyboard) obj;
        // Only ids are compared, so entries with the same id but different names match in contains
        // and indexOf.
        return this.id == target.id;
    }

    public String getLayout() {
        return layout;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, which keeps it consistent with equals.
        return Objects.hash(id);
    }

    public boolean isOfficial() {
        return official;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GameKeyboard{");
        sb.append("mId=").append(id);
        sb.append(", mUserId='").append(userId).append('\'');
        sb.append(", mName='").append(name).append('\'');
        sb.append(", mCategoryId=").append(categoryId);
        sb.append(", mIsOfficial=").append(official);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Builder
     */
    public static final class GameKeyboardBuilder {
        /**
         * Builder fields default to 0, null or false; each setter returns this so calls can be
         * chained before build.
         */
        private long id;

        private String userId;

        private String name;

        private long categoryId;

        private String url;

        private boolean official;

        private String layout;

        private String extra;

        public GameKeyboardBuilder setCategoryId(long categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public GameKeyboardBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public GameKeyboardBuilder setOfficial(boolean official) {
            this.official = official;
            return this;
        }

        /**
         * Each call makes a new GameKeyboard, so one builder can produce several entries that
         * differ only in the fields set between calls.
         */
        public GameKeyboard build() {
            return new GameKeyboard(this);
        }

        public GameKeyboardBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public GameKeyboardBuilder setLayout(String layout) {
            this.layout = layout;
            return this;
        }

        public GameKeyboardBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public GameKeyboardBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public GameKeyboardBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
