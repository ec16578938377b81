/*
 * Wraps one SQLite database that caches the city list, shared through a lazily created singleton.
 * Callers must call open before query, delete or bulkInsert, because those methods use the db
 * field directly. The helper creates the cities table on first use, and on any version change it
 * drops and recreates the table, so cached rows are lost on upgrade.
 */
package com.ralvitor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 本地数据库（城市列表缓存）
 */
public class CommonDBAdapter {
	private static final String DB_NAME = "maapin.db";
	private static final int DB_VERSION = 1;
	private static CommonDBAdapter instance;

	private final DBHelper helper;
	private SQLiteDatabase db;

	private CommonDBAdapter(Context ctx) {
		// The application context is used so the singleton holds no Activity.
		helper = new DBHelper(ctx.getApplicationContext());
	}

	/**
	 * Only the first caller's context is used; contexts passed later are ignored.
	 */
	public static synchronized CommonDBAdapter getInstance(Context ctx) {
		if (instance == null) {
			instance = new CommonDBAdapter(ctx);
		}
		return instance;
	}

	public synchronized CommonDBAdapter open() {
		// Reopens only when the database was never opened or has been closed, so repeated calls
		// are cheap.
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		return this;
	}

	public Cursor query(String table, String[] cols, String sel, String[] selArgs, String groupBy, String having, String orderBy) {
		return db.query(table, cols, sel, selArgs, groupBy, having, orderBy);
	}

	public void delete(String table, String where, String[] args) {
		db.delete(table, where, args);
	}

	public void bulkInsert(String table, ArrayList<ContentValues> values) {
		// All inserts commit together; if the loop throws, endTransaction runs without
		// setTransactionSuccessful and rolls them all back.
		db.beginTransaction();
		try {
			for (ContentValues cv : values) {
				db.insert(table, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context ctx) {
			super(ctx, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE cities (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS cities");
			onCreate(db);
		}
	}
}
