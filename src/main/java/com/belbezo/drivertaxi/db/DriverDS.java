package com.belbezo.drivertaxi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the one driver of this phone. The table holds a single row, created with the
 * database, so getDriver always has a driver to return, also before the first sign-in.
 */
public class DriverDS {

	private static final String TABLE = "driver";

	private final SQLiteOpenHelper dbHelper;
	private SQLiteDatabase database;

	public DriverDS(Context context) {
		dbHelper = new SQLiteOpenHelper(context, "driver.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, indicativ TEXT NOT NULL, status INTEGER NOT NULL)");
				db.execSQL("INSERT INTO " + TABLE + " (_id, indicativ, status) VALUES (1, '', 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Reads the row afresh on every call, so a status written by another screen is seen at once.
	 */
	public Driver getDriver() {
		Cursor cursor = database.query(TABLE, new String[] { "indicativ", "status" }, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			return new Driver(cursor.getString(0), cursor.getInt(1));
		} finally {
			cursor.close();
		}
	}

	public void updateStatus(int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		database.update(TABLE, values, null, null);
	}

	public void updateIndicativ(String indicativ) {
		ContentValues values = new ContentValues();
		values.put("indicativ", indicativ);
		database.update(TABLE, values, null, null);
	}
}
