/*
 * Keeps one cached JSON string for each of five content kinds (news, bid, manager, company, trade)
 * in a local SQLite database opened through DbOpenHelper. One shared instance, made on the first
 * getInstance call, holds a writable database for its lifetime. Each save method clears its table
 * and then inserts the new text, so a table keeps at most one row. The matching get method reads
 * that row back, or returns null when nothing has been saved.
 */
package dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbHelper {
	public static final int VERSION = 1;
	public static final String DB_NAME = "panyun.db";
	/**
	 * Opened once in the constructor and kept open; every save and get method runs on this same
	 * handle.
	 */
	private SQLiteDatabase db;
	private static DbHelper dbHelper;

	private DbHelper(Context context) {
		DbOpenHelper dbHelper = new DbOpenHelper(context, DB_NAME, null,
				VERSION);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Synchronized so two threads cannot both build an instance; only the Context from the first
	 * call is used, and later ones are ignored.
	 */
	public synchronized static DbHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DbHelper(context);
		}

		return dbHelper;
	}

	/**
	 * A null argument leaves the stored row untouched; otherwise every row is deleted first, so
	 * the insert leaves at most one, which the readers rely on when they take the first row.
	 */
	public void saveNewsJson(String json) {
		if (json != null) {
			db.delete("news", null, null);
			ContentValues values = new ContentValues();
			values.put("news_json", json);
			db.insert("news", null, values);
		}
	}

	public void saveBidJson(String json) {
		if (json != null) {
			db.delete("bid", null, null);
			ContentValues values = new ContentValues();
			values.put("bid_json", json);
			db.insert("bid", null, values);
		}
	}

	public void saveManagerJson(String json) {
		if (json != null) {
			db.delete("manager", null, null);
			ContentValues values = new ContentValues();
			values.put("manager_json", json);
			db.insert("manager", null, values);
		}
	}

	public void saveComoanyJson(String json) {
		if (json != null) {
			db.delete("company", null, null);
			ContentValues values = new ContentValues();
			values.put("company_json", json);
			db.insert("company", null, values);
		}
	}

	public void saveTradeJson(String json) {
		if (json != null) {
			db.delete("trade", null, null);
			ContentValues values = new ContentValues();
			values.put("trade_json", json);
			db.insert("trade", null, values);
		}
	}

	// Column 1 holds the json text of the first row.
	public String getNewsJson() {
		Cursor cursor = db.rawQuery("select *from news", null);
		String json = null;
		// With no saved row the result stays null; column 0 is the autoincrement id from
		// DbOpenHelper's table layout.
		if (cursor.getCount() != 0) {
			cursor.moveToNext();
			json = cursor.getString(1);
		}
		cursor.close();

		return json;
	}

	/**
	 * Reads the bid table the same way getNewsJson reads news.
	 */
	public String getBidJson() {
		Cursor cursor = db.rawQuery("select *from bid", null);
		String json = null;
		if (cursor.getCount() != 0) {
			cursor.moveToNext();
			json = cursor.getString(1);
		}
		cursor.close();

		return json;
	}

	public String getManagerJson() {
		Cursor cursor = db.rawQuery("select *from manager", null);
		String json = null;
		if (cursor.getCount() != 0) {
			cursor.moveToNext();
			json = cursor.getString(1);
		}
		cursor.close();

		return json;
	}

	public String getCompanyJson() {
		Cursor cursor = db.rawQuery("select *from company", null);
		String json = null;
		if (cursor.getCount() != 0) {
			cursor.moveToNext();
			json = cursor.getString(1);
		}
		cursor.close();

		return json;
	}

	public String getTradeJson() {
		Cursor cursor = db.rawQuery("select *from trade", null);
		String json = null;
		if (cursor.getCount() != 0) {
			cursor.moveToNext();
			json = cursor.getString(1);
		}
		cursor.close();

		return json;
	}
}
