/*
 * Stores game keyboards and their categories in a SQLite database and serves them through a
 * content provider. onCreate must run before any other call: it registers the four URI patterns
 * under the authority from DeviceIdUtils, fills the projection map, and creates the DatabaseHelper
 * that every query, insert, update and delete uses. Each operation picks the keyboard or
 * keyboard_category table from the matched URI, and item URIs add an _id filter taken from the
 * second path segment. Writes notify observers of the URI, and query cursors watch it.
 */
package com.huawei.ahdp.virtualkeyboard.data.source.local;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.design.animation.DeviceIdUtils;
import android.text.TextUtils;
import android.util.ArrayMap;

/**
 * 游戏键盘内容提供者
 *
 */
public class KeyboardContentProvider extends ContentProvider {
    public static final String TAG = KeyboardContentProvider.class.getSimpleName();


    /**
     * Match codes returned by URI_MATCHER: the list codes are for the bare table path, and the
     * item codes are for that path plus a numeric row id.
     */
    public static final int KEYBOARD_LIST = 1;


    public static final int KEYBOARD_ITEM = 2;


    public static final int CATEGORY_LIST = 3;


    public static final int CATEGORY_ITEM = 4;


    /**
     * Static, so one matcher is shared by all instances; it matches nothing until initUrlMatcher
     * has run.
     */
    public static final UriMatcher URI_MATCHER;

    /**
     * Maps each column name to itself; query installs it on SQLiteQueryBuilder to limit which
     * columns a caller's projection may name.
     */
    public static final ArrayMap<String, String> KEYBOARD_PROJECTION_MAP = new ArrayMap<>();

    private DatabaseHelper dbHelper;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public boolean onCreate() {

        initUrlMatcher();
        dbHelper = new DatabaseHelper(getContext());

        return false;
    }

    private void initUrlMatcher() {
        URI_MATCHER.addURI(DeviceIdUtils.getKeyboardAuthority(getContext()), "keyboard", KEYBOARD_LIST);
        // "/#" matches only digits, so in the item cases getPathSegments().get(1) is always a
        // numeric id that can be appended to the SQL text.
        URI_MATCHER.addURI(DeviceIdUtils.getKeyboardAuthority(getContext()), "keyboard" + "/#", KEYBOARD_ITEM);
        URI_MATCHER.addURI(DeviceIdUtils.getKeyboardAuthority(getContext()), "keyboard_category", CATEGORY_LIST);
        URI_MATCHER.addURI(DeviceIdUtils.getKeyboardAuthority(getContext()), "keyboard_category" + "/#", CATEGORY_ITEM);
        KEYBOARD_PROJECTION_MAP.put("_id", "_id");
        KEYBOARD_PROJECTION_MAP.put("name", "name");
        KEYBOARD_PROJECTION_MAP.put("user_id", "user_id");
        KEYBOARD_PROJECTION_MAP.put("officical", "officical");
        KEYBOARD_PROJECTION_MAP.put("category_id", "category_id");
        KEYBOARD_PROJECTION_MAP.put("category_name", "category_name");
        KEYBOARD_PROJECTION_MAP.put("keyboard_layout", "keyboard_layout");

    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case KEYBOARD_LIST:
                count = db.delete("keyboard", s, strings);
                break;
            case KEYBOARD_ITEM:
                String stringId = uri.getPathSegments().get(1);
                // Combines the URI id with the caller's filter; for example, keyboard/5 with s =
                // "name=?" gives "_id=5 AND (name=?)", and strings fill only the caller's
                // placeholders.
                String where = "_id" + "=" + stringId + (!TextUtils.isEmpty(s) ? " AND (" + s + ')' : "");

                count = db.delete("keyboard", where, strings);
                break;

            case CATEGORY_LIST:
                count = db.delete("keyboard_category", s, strings);
                break;
            case CATEGORY_ITEM:
                stringId = uri.getPathSegments().get(1);
                where = "_id" + "=" + stringId + (!TextUtils.isEmpty(s) ? " AND (" + s + ')' : "");
                count = db.delete("keyboard_category", where, strings);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case KEYBOARD_LIST:
                return "vnd.android.cursor.dir/vnd.keyboardprovider.keyboard";
            case KEYBOARD_ITEM:
                return "vnd.android.cursor.item/vnd.keyboardprovider.keyboard";
            case CATEGORY_LIST:
                return "vnd.android.cursor.dir/vnd.keyboardprovider.keyboard";
            case CATEGORY_ITEM:
                return "vnd.android.cursor.item/vnd.keyboardprovider.keyboard";
            default:
                throw new IllegalArgumentException("UnKnown URI" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            // Works on a copy, so the caller's ContentValues are not changed by the insert.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        String table;
        switch (URI_MATCHER.match(uri)) {
            case KEYBOARD_LIST:
                table = "keyboard";
                break;
            case CATEGORY_LIST:
                table = "keyboard_category";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure, for example a row that breaks the unique
        // index, and that case ends in SQLException. On success, row 7 inserted through
        // .../keyboard gives .../keyboard/7, and observers of that URI are notified.
        if (rowId > 0) {
            Uri resultUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(resultUri, null);
            return resultUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        switch (URI_MATCHER.match(uri)) {
            case KEYBOARD_LIST:
            case KEYBOARD_ITEM:
                qb.setTables("keyboard");
                // An empty sortOrder falls back to ascending _id, so unsorted reads return rows in
                // insertion order of their ids.
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id asc";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case CATEGORY_LIST:
            case CATEGORY_ITEM:
                qb.setTables("keyboard_category");
                if (projection == null) {
                    // A null projection for categories becomes just _id and name, the only columns
                    // of that table.
                    projection = new String[]{"_id", "name"};
                }
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id asc";
                } else {
                    orderBy = sortOrder;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }


        switch (URI_MATCHER.match(uri)) {
            case KEYBOARD_LIST:
                qb.setProjectionMap(KEYBOARD_PROJECTION_MAP);
                break;
            case KEYBOARD_ITEM:
                qb.setProjectionMap(KEYBOARD_PROJECTION_MAP);
                // appendWhere becomes part of the WHERE clause, and SQLiteQueryBuilder ANDs it
                // with the caller's selection.
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;
            case CATEGORY_ITEM:
                qb.setProjectionMap(KEYBOARD_PROJECTION_MAP);
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;
            case CATEGORY_LIST:
                qb.setProjectionMap(KEYBOARD_PROJECTION_MAP);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // The cursor is registered on the request URI, so the notifyChange calls made by insert,
        // update and delete can tell its observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        String keyboardId;
        switch (URI_MATCHER.match(uri)) {
            case KEYBOARD_LIST:
                // 根据where条件进行updata
                count = db.update("keyboard", values, where, whereArgs);
                break;
            case KEYBOARD_ITEM:
                // 根据Id进行Update
                keyboardId = uri.getPathSegments().get(1);
                where = "_id" + "=" + keyboardId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.update("keyboard", values, where, whereArgs);
                break;
            case CATEGORY_LIST:
                //根据where条件进行updata
                count = db.update("keyboard_category", values, where, whereArgs);
                break;
            case CATEGORY_ITEM:
                keyboardId = uri.getPathSegments().get(1);
                where = "_id" + "=" + keyboardId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.update("keyboard_category", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Opens keyboard.db at schema version 1 and creates both tables the first time the database is
     * opened.
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "keyboard.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // officical holds 1 or 0 for official and user keyboards. category_name holds whatever
            // the data source writes from GameKeyboard.getUrl().
            String create = "CREATE TABLE IF NOT EXISTS "
                    + "keyboard"
                    + "("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "user_id" + " TEXT,"
                    + "name" + " TEXT,"
                    + "category_id" + " INTEGER,"
                    + "category_name" + " TEXT,"
                    + "keyboard_layout" + " TEXT,"
                    + "officical" + " INTEGER"
                    + ");";
            db.execSQL(create);

            // Rejects a second row with the same user_id, name and officical. SQLite treats NULLs
            // as distinct in unique indexes, so rows whose user_id is null never conflict with one
            // another.
            db.execSQL(" CREATE UNIQUE INDEX unique_index_uno on keyboard(user_id,name,officical);");

            // The category table holds only an id and a name; keyboards point to it through
            // category_id.
            String create2 = "CREATE TABLE IF NOT EXISTS "
                    + "keyboard_category"
                    + "(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name" + " TEXT" +
                    ");";


            db.execSQL(create2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
