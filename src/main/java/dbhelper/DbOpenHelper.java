/*
 * Defines the schema for the five cache tables and creates them when SQLiteOpenHelper finds no
 * database under the given name. Each table has an autoincrement integer id followed by a single
 * text column for the JSON, the layout that DbHelper's readers depend on when they read column 1.
 */
package dbhelper;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Column order matters: id must stay first and the JSON column second, since DbHelper reads
	 * the text by index 1.
	 */
	public static final String CREATE_NEWS = "create table news ("
			+ "id integer primary key autoincrement," + "news_json text)";
	public static final String CREATE_BIND = "create table bid ("
			+ "id integer primary key autoincrement," + "bid_json text)";
	public static final String CREATE_MANAGER = "create table manager ("
			+ "id integer primary key autoincrement," + "manager_json text)";
	public static final String CREATE_COMPANY = "create table company ("
			+ "id integer primary key autoincrement," + "company_json text)";
	public static final String CREATE_TRADE = "create table trade ("
			+ "id integer primary key autoincrement," + "trade_json text)";

	public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}

	public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);

	}

	/**
	 * Runs only when the database is first created; CREATE_BIND makes the table named bid.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_NEWS);
		db.execSQL(CREATE_BIND);
		db.execSQL(CREATE_MANAGER);
		db.execSQL(CREATE_COMPANY);
		db.execSQL(CREATE_TRADE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
