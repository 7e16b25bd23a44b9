/*
 * Reads and writes game keyboards and categories through ContentResolver calls on the keyboard and
 * category URIs that DeviceIdUtils supplies. Every keyboard query goes through readKeyboards to
 * turn cursor rows into GameKeyboard objects, and the insert and update paths write the same six
 * columns from a GameKeyboard. updateKeyboardVersion compares the bundled keyboard version string
 * with the stored one. When they differ, it clears the rows whose user_id is null and every
 * category, then rebuilds them on a TaskExecutor thread from a JSON asset through
 * importGameKeyboards, parseGameKeyboards and readAssetText. getAllCategories attaches to each
 * Category its official keyboards and their count.
 */
package com.huawei.ahdp.virtualkeyboard.data.source.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.animation.DeviceIdUtils;
import android.text.TextUtils;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.HwVirtualKeyBoardManager;
import com.huawei.ahdp.virtualkeyboard.data.Category;
import com.huawei.ahdp.virtualkeyboard.data.GameKeyboard;
import com.huawei.ahdp.virtualkeyboard.data.source.KeyboardDataSource;
import com.huawei.ahdp.virtualkeyboard.utils.KeyboardPreferences;
import com.huawei.ahdp.virtualkeyboard.utils.TaskExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏键盘本地数据源
 *
 */
public class KeyboardLocalDataSource implements KeyboardDataSource {

    /**
     * Holds the application context taken in the constructor, so this source does not keep a
     * caller's Activity alive.
     */
    private Context context;

    public KeyboardLocalDataSource(Context context) {
        this.context = context.getApplicationContext();
    }




    /**
     * Returns -1 for null, otherwise the number of updated rows. Rows are matched by name,
     * officical=0 and the user id from HwVirtualKeyBoardManager, not the keyboard's own user id,
     * so only the current user's own keyboard with that name is overwritten, and 0 means none
     * existed.
     */
    public int updateKeyboard(GameKeyboard gameKeyboard) {
        if (gameKeyboard == null) {
            return -1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", gameKeyboard.getName());
        // The category_name column stores the keyboard's url field; readKeyboards maps it back
        // through setUrl.
        contentValues.put("category_name", gameKeyboard.getUrl());
        contentValues.put("category_id", gameKeyboard.getCategoryId());
        contentValues.put("officical", gameKeyboard.isOfficial() ? 1 : 0);
        contentValues.put("keyboard_layout", gameKeyboard.getLayout());
        contentValues.put("user_id", gameKeyboard.getUserId());
        return context.getContentResolver().update(DeviceIdUtils.getKeyboardUri(context)
                , contentValues, "name=? and officical=0 and user_id=?", new String[]
                        {gameKeyboard.getName(), HwVirtualKeyBoardManager.getInstance().getUserId()});
    }

    /**
     * Returns the first matching row, or null when no row has that id or the resolver gives no
     * cursor.
     */
    public GameKeyboard getKeyboardById(long keyboardId) {
        try (Cursor cursor = context.getContentResolver().query(DeviceIdUtils.getKeyboardUri(context)
                , new String[]
                {
                        "name"
                        , "category_name"
                        , "category_id"
                        , "officical"
                        , "user_id"
                        , "_id"
                        , "keyboard_layout"
                }
                , "_id=? "
                , new String[]
                        {
                                keyboardId + ""
                        }
                , null)) {
            List<GameKeyboard> keyboards = readKeyboards(cursor);
            return keyboards != null && !keyboards.isEmpty() ? keyboards.get(0) : null;
        }
    }




    /**
     * Runs one category query plus two keyboard queries per category, one for the list and one for
     * the count, so 3 categories cost 7 queries. A null cursor gives an empty list.
     */
    public List<Category> getAllCategories() {
        List<Category> categories = new ArrayList<>(1);

        try (Cursor cursor = context.getContentResolver().
                query(DeviceIdUtils.getKeyboardCategoryUri(context)
                        , new String[]
                {
                        "_id"
                        , "name"
                }
                        , null
                        , null
                        , null)) {

            if (cursor == null) {
                return categories;
            }

            // Column indexes are looked up once before the loop, because every row has the same
            // layout.
            int _columnIndex = cursor.getColumnIndex("_id");
            int columnIndex = cursor.getColumnIndex("name");

            while (cursor.moveToNext()) {
                Category category = new Category(cursor.getLong(_columnIndex), cursor.getString(columnIndex));

                // Only official keyboards are attached; user keyboards in the same category are
                // left out.
                category.setGameKeyboards(getKeyboardsByCategory(category.getId(), true));
                category.setNum(countOfficialKeyboards(category.getId()));

                categories.add(category);
            }
        }

        return categories;
    }

    /**
     * The flag is passed as "1" or "0" to match the integer officical column. The result is null
     * only when the resolver returns no cursor.
     */
    public List<GameKeyboard> getKeyboardsByCategory(long gameTypeId, boolean isOfficial) {
        try (Cursor cursor = context.getContentResolver().query(DeviceIdUtils.getKeyboardUri(context)
                , new String[]
                {
                        "name"
                        , "category_name"
                        , "category_id"
                        , "officical"
                        , "user_id"
                        , "_id"
                        , "keyboard_layout"
                }
                , "category_id=? and officical =? "
                , new String[]
                        {
                                gameTypeId + "", isOfficial ? "1" : "0"
                        }
                , null)) {
            return readKeyboards(cursor);
        }
    }

    public List<GameKeyboard> getKeyboardsByUserId(String userId) {
        // An empty or null user id returns an empty list without querying.
        if (TextUtils.isEmpty(userId)) {
            return new ArrayList<>(1);
        }

        try (Cursor cursor = context.getContentResolver().query(DeviceIdUtils.getKeyboardUri(context)
                , new String[]
                {
                        "name"
                        , "category_name"
                        , "category_id"
                        , "officical"
                        , "user_id"
                        , "_id"
                        , "keyboard_layout"
                }
                , "user_id=? "
                , new String[]
                        {
                                userId
                        }
                , null)) {
            return readKeyboards(cursor);
        }
    }

    /**
     * Builds one ContentValues per keyboard in list order and sends them in a single bulkInsert.
     * KeyboardContentProvider does not override bulkInsert, so the base ContentProvider
     * implementation calls insert once per row, and a failing row throws SQLException from there.
     * A null list throws NullPointerException, and an empty list returns at once.
     */
    public void insertKeyboards(List<GameKeyboard> gameKeyboards) {
        if (gameKeyboards.isEmpty()) {
            return;
        }
        Uri uri = DeviceIdUtils.getKeyboardUri(context);

        int size = gameKeyboards.size();
        ContentValues[] values = new ContentValues[size];

        for (int index = 0; index < size; index++) {
            ContentValues contentValues = new ContentValues();
            GameKeyboard gameKeyboard = gameKeyboards.get(index);
            contentValues.put("name", gameKeyboard.getName());
            contentValues.put("category_name", gameKeyboard.getUrl());
            contentValues.put("category_id", gameKeyboard.getCategoryId());
            contentValues.put("officical", gameKeyboard.isOfficial() ? 1 : 0);
            contentValues.put("keyboard_layout", gameKeyboard.getLayout());
            contentValues.put("user_id", gameKeyboard.getUserId());
            values[index] = contentValues;
        }

        context.getContentResolver().bulkInsert(uri, values);
    }

    /**
     * Returns null for a null cursor and an empty list when there are no rows. Each field is found
     * by column name, so the caller's projection must include all seven keyboard columns.
     */
    private List<GameKeyboard> readKeyboards(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        List<GameKeyboard> gameKeyboards = new ArrayList<>(1);

        while (cursor.moveToNext()) {
            GameKeyboard.GameKeyboardBuilder builder = new GameKeyboard.GameKeyboardBuilder();
            //keyboard id
            int columnIndex = cursor.getColumnIndex("_id");
            builder.setId(cursor.getLong(columnIndex));
            //category id
            columnIndex = cursor.getColumnIndex("category_id");
            builder.setCategoryId(cursor.getLong(columnIndex));
            //category name
            columnIndex = cursor.getColumnIndex("category_name");
            builder.setUrl(cursor.getString(columnIndex));
            //keyboard name
            columnIndex = cursor.getColumnIndex("name");
            builder.setName(cursor.getString(columnIndex));
            //official
            columnIndex = cursor.getColumnIndex("officical");
            // Only the value 1 counts as official; 0 or any other value reads as a user keyboard.
            builder.setOfficial(cursor.getInt(columnIndex) == 1);
            //keyboard layout
            columnIndex = cursor.getColumnIndex("keyboard_layout");
            builder.setLayout(cursor.getString(columnIndex));
            //user id
            columnIndex = cursor.getColumnIndex("user_id");
            builder.setUserId(cursor.getString(columnIndex));
            gameKeyboards.add(builder.build());
        }
        return gameKeyboards;
    }

    /**
     * Returns null for a missing or empty array. Each entry's layout text is loaded from
     * gameKeyBoard/<keyboardLayoutFile> in assets, the file name itself is kept as extra, and the
     * category's id and raw name are copied in so the stored row points back to its category.
     */
    private List<GameKeyboard> parseGameKeyboards(JSONArray keyboardArray, Category category) {
        int length;
        if (keyboardArray == null || (length = keyboardArray.length()) == 0) {
            return null;
        }

        List<GameKeyboard> gameKeyboardList = new ArrayList<>(1);

        for (int index = 0; index < length; index++) {
            JSONObject keyboardItem = keyboardArray.optJSONObject(index);
            GameKeyboard.GameKeyboardBuilder builder = new GameKeyboard.GameKeyboardBuilder();
            builder.setName(keyboardItem.optString("name"));
            builder.setExtra(keyboardItem.optString("keyboardLayoutFile"));
            builder.setLayout(readAssetText("gameKeyBoard/" + keyboardItem.optString("keyboardLayoutFile")));
            builder.setCategoryId(category.getId());
            builder.setUrl(category.getRawName());
            builder.setOfficial(true);
            GameKeyboard keyboard = builder.build();
            gameKeyboardList.add(keyboard);
        }

        return gameKeyboardList;
    }

    /**
     * Expects a root array of categories, each with a name and a GameKeyboards array. Each
     * category is inserted on its own first, because its generated id must be written into its
     * keyboards. All keyboards are then inserted together at the end. A JSONException can only
     * come from parsing the root array, and it ends the import before anything is written.
     */
    static void importGameKeyboards(KeyboardLocalDataSource dataSource) {
        String json = dataSource.readAssetText("gameKeyBoard/hw_internal_game_keyboard.json");
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONArray rootArray = new JSONArray(json);

            int length = rootArray.length();

            List<GameKeyboard> allKeyboards = new ArrayList<>(1);

            for (int index = 0; index < length; index++) {
                Category category = new Category();
                JSONObject categoryItem = rootArray.optJSONObject(index);
                category.setName(categoryItem.optString("name"));
                Uri uri = DeviceIdUtils.getKeyboardCategoryUri(dataSource.context);
                ContentValues values = new ContentValues();
                values.put("name", category.getRawName());
                Uri full = dataSource.context.getContentResolver().insert(uri, values);
                // Stays -1 when the resolver returns no URI, and keyboards of that category are
                // then stored with category_id -1.
                long id = -1L;
                if (full != null) {
                    ContentUris.parseId(full);
                    id = ContentUris.parseId(full);
                }
                category.setId(id);
                category.setGameKeyboards(dataSource.parseGameKeyboards(categoryItem.optJSONArray("GameKeyboards"), category));
                if (category.getGameKeyboards() != null) {
                    allKeyboards.addAll(category.getGameKeyboards());
                }
            }

            dataSource.insertKeyboards(allKeyboards);

        } catch (JSONException ignore) {
        }
    }

    private String readAssetText(String path) {
        // Joins the asset's lines without line separators. A missing or unreadable asset yields
        // whatever was read so far, or an empty string, which importGameKeyboards treats as
        // nothing to import.
        StringBuilder builder = new StringBuilder(16);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8))) {
            String content;
            while ((content = reader.readLine()) != null) {
                builder.append(content);
            }
        } catch (IOException ignore) {
        }

        return builder.toString();
    }

    /**
     * Asks the provider for a single count(*) row, so moveToFirst then getInt(0) reads the total.
     * A null cursor gives 0.
     */
    public int countOfficialKeyboards(long gameTypeId) {
        int total = 0;

        try (Cursor cursor = context.getContentResolver().query(DeviceIdUtils.getKeyboardUri(context)
                , new String[]
                        {
                                "count(*) AS count"
                        }
                , "category_id=? and officical =1"
                , new String[]
                        {
                                gameTypeId + ""
                        }
                , null)) {
            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();
            total = cursor.getInt(0);
        }


        return total;
    }

    /**
     * Counts all of the user's rows, official or not. An empty user id returns 0 without querying.
     */
    public int countUserKeyboards(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }

        int total = 0;

        try (Cursor cursor = context.getContentResolver().query(DeviceIdUtils.getKeyboardUri(context)
                , new String[]
                        {
                                "count(*) AS count"
                        }
                , "user_id=?"
                , new String[]
                        {
                                userId
                        }
                , null)) {
            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();
            total = cursor.getInt(0);
        }


        return total;
    }

    /**
     * Returns the new row id parsed from the returned URI, for example 12 from .../keyboard/12. It
     * returns -1 for a null keyboard or a null URI; a rejected insert throws SQLException inside
     * the provider instead.
     */
    public long insertKeyboard(GameKeyboard gameKeyboard) {
        if (gameKeyboard == null) {
            return -1;
        }

        Uri uri = DeviceIdUtils.getKeyboardUri(context);

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", gameKeyboard.getName());
        contentValues.put("category_name", gameKeyboard.getUrl());
        contentValues.put("category_id", gameKeyboard.getCategoryId());
        contentValues.put("officical", gameKeyboard.isOfficial() ? 1 : 0);
        contentValues.put("keyboard_layout", gameKeyboard.getLayout());
        contentValues.put("user_id", gameKeyboard.getUserId());
        Uri full = context.getContentResolver().insert(uri, contentValues);
        long id = -1L;
        if (full != null) {
            ContentUris.parseId(full);
            id = ContentUris.parseId(full);
        }

        return id;
    }

    /**
     * Deletes by row id only and returns the number of rows removed, or -1 for null.
     */
    public int deleteKeyboard(GameKeyboard keyboard) {
        if (keyboard == null) {
            return -1;
        }

        Uri uri = DeviceIdUtils.getKeyboardUri(context);

        return context.getContentResolver().delete(uri, "_id" + "=?"
                , new String[]
                        {
                                keyboard.getId() + ""
                        });
    }

    /**
     * On first run the stored version defaults to "0", which differs from the resource string, so
     * the tables are rebuilt. The new version is written before the comparison, so the rebuild
     * starts once for each change of the resource value. Only rows with a null user_id are
     * deleted, so rows tied to a user survive. The import runs on another thread, so reads right
     * after this call can find empty tables.
     */
    public void updateKeyboardVersion() {
        String internalKeyboardVersion = context.getString(R.string.hw_internal_keyboard_version);
        String preferenceVersion = KeyboardPreferences.getConfigString(context, "hw_internal_keyboard_version", "0");

        context.getSharedPreferences("virtual_key_config", Context.MODE_PRIVATE).edit()
                .putString("hw_internal_keyboard_version", internalKeyboardVersion).apply();
        if (preferenceVersion.equals(internalKeyboardVersion)) {
            return;
        }

        context.getSharedPreferences("virtual_key_config", Context.MODE_PRIVATE).edit().putBoolean("keyboard_init", true).apply();
        context.getContentResolver().delete(DeviceIdUtils.getKeyboardUri(context), "user_id" + " is null", null);
        context.getContentResolver().delete(DeviceIdUtils.getKeyboardCategoryUri(context), null, null);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                importGameKeyboards(KeyboardLocalDataSource.this);
            }
        });
    }

    /**
     * Throws on an empty name. It uses the same filter as updateKeyboard, so true here means
     * updateKeyboard would find a row to overwrite for the current user.
     */
    public boolean isKeyboardNameTaken(String keyboardName) {
        if (TextUtils.isEmpty(keyboardName)) {
            throw new IllegalArgumentException("keyboardName can't null");
        }

        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(DeviceIdUtils.getKeyboardUri(context)
                , new String[]
                {
                        "name"
                        , "category_name"
                        , "category_id"
                        , "officical"
                        , "user_id"
                        , "_id"
                        , "keyboard_layout"
                }
                , "name=? and officical=0 and user_id=?"
                , new String[]{keyboardName, HwVirtualKeyBoardManager.getInstance().getUserId()
                }
                , null)) {
            List<GameKeyboard> keyboards = readKeyboards(cursor);
            return keyboards != null && !keyboards.isEmpty();
        }
    }
}
