/*
 * Stores saved server entries (name, URL, user name, password and flags) in a SQLite table opened
 * through the nested SQLiteOpenHelper, and rewrites the user name, server URL and password of
 * every row. open() puts the writable database in a static field that all instances and the static
 * methods share. wccEncryptUpdate reads the rows through getCursor, from either that static
 * database or a database passed in, runs the three values through bd helpers, and writes each row
 * back by id through updatePwd. The context is also static, and onUpgrade reads it to write a
 * shared-preference flag.
 */
package com.huawei.ahdp.wi;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.ahdp.preference.b;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.bd;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter
{
	/**
	 * ERROR_CODE_OK and ERROR_CODE_DB_ERROR are returned by updatePwd: OK when at least one row
	 * changed, DB error when none did.
	 */
	public static final int ERROR_CODE_DB_ERROR = -1;
	public static final int ERROR_CODE_OK = 0;
	public static final String SERVER_NAME = "servername";
	public static final String SERVER_URL = "serverurl";
	public static final String USER_NAME = "username";
	public static final String USER_PASSWORD = "userpassword";
	public static final String USER_REMEMBER_PASSWORD = "userrememberpassword";
	public static final String LIST_TITLE = "listtitile";
	public static final String USER_REMEMBER_PATTERN = "userrememberpattern";
	public static final String USER_PATTERN = "pattern";
	public static final String DOMAIN = "domain";
	public static final String IGNORECERT = "ignorecert";
	public static final String KEY_ID = "_id";
	private static final String DB_TABLE = "tbl_serverlist";
	/**
	 * Run by DatabaseHelper.onCreate only when the database file is first created.
	 */
	private static final String DB_CREATE_LIST_TABLE = "CREATE TABLE " + DB_TABLE + " ("
	        + KEY_ID + " INTEGER PRIMARY KEY)";
	/**
	 * Static, so it is replaced by each new constructor or DatabaseHelper call and read by
	 * WriteSharePreFile.
	 */
	private static Context mContext;
	/**
	 * Static and set by open(); used whenever useStaticDB is true, and still null if open() was
	 * never called or getWritableDatabase threw the first time.
	 */
	private static SQLiteDatabase mSQLiteDatabase;
	private static final String SP_TAG = "WIActivityShared";
	private static final String DB_NAME = "logininfo.dat";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for existing files.
	 */
	private static final int DB_VERSION = 4;
	private static final String TAG = "DB";
	private DatabaseHelper mDatabaseHelper = null;

	public ServerListAdapter(Context context)
	{
		mContext = context;
	}

	/**
	 * Writes an int to the preferences obtained through b.a under SP_TAG; commit writes
	 * synchronously and its result is ignored. With no context set it only logs.
	 */
	private static void WriteSharePreFile(String key, int value)
	{
		if (mContext == null)
		{
			Log.e(TAG, "mContext is null,Can not write shareprefile for ID_FIRST_LOGIN");
		}
		else
		{
			SharedPreferences sp = b.a(mContext, SP_TAG);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	/**
	 * Returns a cursor already on its first row, or null when the chosen database is null, the
	 * query throws, or the table has no rows. The caller must close a non-null cursor.
	 */
	private static Cursor getCursor(SQLiteDatabase db, boolean useStaticDB)
	{
		Cursor c = null;
		try
		{
			if (useStaticDB)
			{
				if (mSQLiteDatabase != null)
				{
					c = mSQLiteDatabase.query(DB_TABLE, new String[] {
					        KEY_ID, SERVER_NAME, SERVER_URL, USER_NAME, USER_PASSWORD,
					        USER_REMEMBER_PASSWORD, LIST_TITLE, USER_REMEMBER_PATTERN, USER_PATTERN, DOMAIN, IGNORECERT }, null, null, null, null, null);
				}
				else
				{
					Log.e(TAG, "mSQLiteDatabase is null");
					return null;
				}
			}
			else
			{
				if (db != null)
				{
					c = db.query(DB_TABLE, new String[] { KEY_ID, SERVER_NAME, SERVER_URL, USER_NAME, USER_PASSWORD,
					        USER_REMEMBER_PASSWORD, LIST_TITLE, USER_REMEMBER_PATTERN, USER_PATTERN, DOMAIN, IGNORECERT }, null, null, null, null, null);
				}
				else
				{
					Log.e(TAG, "db is null");
					return null;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// an empty table yields null rather than an empty cursor
		if ((c == null) || !c.moveToFirst())
		{
			if (c != null)
			{
				c.close();
			}
			return null;
		}
		else
		{
			return c;
		}
	}

	/**
	 * Works in two passes: it reads every row into four parallel lists, then writes each row back
	 * by its id, so no update happens while rows are still being read.
	 */
	public static void wccEncryptUpdate(SQLiteDatabase db, boolean useStaticDB)
	{
		List<String> names = new ArrayList<String>();
		List<String> serverurls = new ArrayList<String>();
		List<String> pwds = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = getCursor(db, useStaticDB);
		if ((cursor == null) || !cursor.moveToFirst())
		{
			return;
		}
		else
		{
			int count = cursor.getCount();
			for (int i = 0; i < count; i++)
			{
				// Each column index is looked up by name on every row, so the code does not depend
				// on the column order in the query.
				String pwd = cursor.getString(cursor.getColumnIndex(USER_PASSWORD));
				String name = cursor.getString(cursor.getColumnIndex(USER_NAME));
				String serverurl = cursor.getString(cursor.getColumnIndex(SERVER_URL));
				int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				// If any step throws for a row, none of its four values are added, so that row is
				// skipped in the write pass and the lists stay the same length.
				try
				{
					if (bd.d(name))
					{
						name = bd.c(name);
					}
					if (bd.d(serverurl))
					{
						serverurl = bd.c(serverurl);
					}
					// Example: a password of "" is added as null, skips bd.b in the write pass,
					// and is written as NULL.
					if ((pwd == null) || pwd.equals(""))
					{
						pwds.add(null); 
					}
					else
					{
						pwd = bd.c(pwd);
						pwds.add(pwd);
					}
					names.add(name);
					serverurls.add(serverurl);
					ids.add(id);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				cursor.moveToNext();
			}

			// bd.a runs once, between the two passes, and only when the static database is used.
			if(useStaticDB){
				bd.a();
			}
			
			// Each list entry is written to the KEY_ID of the row it was read from.
			cursor.moveToFirst();
			// A null or empty name or URL is written back unchanged, and any other value goes
			// through bd.b. The int returned by updatePwd is ignored.
			for (int j = 0; j < names.size(); j++)
			{
				updatePwd(
				        db,
				        ids.get(j),
				        ((names.get(j) == null) || names.get(j).equals("")) ? names.get(j) : bd.b(names.get(j)),
				        ((serverurls.get(j) == null) || serverurls.get(j).equals("")) ? serverurls.get(j) : bd.b(serverurls.get(j)),
				        ((pwds.get(j) == null) || pwds.get(j).equals("")) ? pwds.get(j) : bd.b(pwds.get(j)),useStaticDB);
					cursor.moveToNext();
			}
			cursor.close();
		}
	}

	/**
	 * The row is chosen by concatenating the int id into the where clause, for example "_id=7".
	 * Only the three columns given here are changed.
	 */
	private static int updatePwd(SQLiteDatabase db, int id, String userName, String serverUrl, String password,boolean useStaticDB)
	{
		ContentValues updateValues = new ContentValues();
		updateValues.put(USER_NAME, userName);
		updateValues.put(SERVER_URL, serverUrl);
		updateValues.put(USER_PASSWORD, password);
		if (useStaticDB)
		{

			return (mSQLiteDatabase.update(DB_TABLE, updateValues, KEY_ID + "=" + id, null) > 0 ? ERROR_CODE_OK : ERROR_CODE_DB_ERROR);
		}
		else
		{

			return (db.update(DB_TABLE, updateValues, KEY_ID + "=" + id, null) > 0 ? ERROR_CODE_OK : ERROR_CODE_DB_ERROR);
		}
	}

	/**
	 * Opens DB_NAME at DB_VERSION and also overwrites the static context used by
	 * WriteSharePreFile.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// A failed CREATE is only printed, so opening the database goes on without the table.
			try
			{
				Log.i(TAG, "onCreate");
				db.execSQL(DB_CREATE_LIST_TABLE);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * The table is left as it is; the only action on a version bump is resetting
		 * ID_FIRST_LOGIN to 0.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.i(TAG, "onUpgrade");
			ServerListAdapter.WriteSharePreFile("ID_FIRST_LOGIN", 0);
		}
	}

	/**
	 * Each call builds a new helper. If getWritableDatabase throws, the exception is printed and
	 * mSQLiteDatabase keeps its earlier value.
	 */
	public void open() throws SQLException
	{
		mDatabaseHelper = new DatabaseHelper(mContext);
		try
		{
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * If open() was never called, the helper is null and the resulting exception is caught and
	 * printed.
	 */
	public void close()
	{
		try
		{
			mDatabaseHelper.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
