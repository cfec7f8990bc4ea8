/*
 * Keeps rows of timelist in SQLite. onCreate makes the table, queryAll reads every row, and insert
 * and deleteAll write to it, each opening the database through SQLiteOpenHelper on demand.
 */
package com.obnenia.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 定时列表数据库
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "timelist";

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each row has a no, start and end hour and minute, an isopen flag and seven columns mIs1
		// to mIs7, all stored as integers.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "no INTEGER, start_hour INTEGER, start_min INTEGER, end_hour INTEGER, end_min INTEGER, "
				+ "isopen INTEGER, mIs1 INTEGER, mIs2 INTEGER, mIs3 INTEGER, mIs4 INTEGER, "
				+ "mIs5 INTEGER, mIs6 INTEGER, mIs7 INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored row and recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public Cursor queryAll() {
		// Rows come sorted by no, with ties broken by insertion id.
		return getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, "no, _id");
	}

	public long insert(ContentValues values) {
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE_NAME, null, null);
	}
}
