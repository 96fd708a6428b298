/*
 * Opens the mayi.db SQLite file with a single iconselect table, which holds an autoincrement key,
 * a user id and the icon array as text. The framework calls onCreate on first open and onUpgrade
 * when DATABASE_VERSION is raised.
 */
package com.raltalia.MayiSeller.Db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IconSelectDb extends SQLiteOpenHelper {
	// 数据库名
	public final static String DATABASE_NAME = "mayi.db";
	// 表名
	public final static String DATABASE_TABLE = "iconselect";
	// 主健
	public final static String KEY_ID = "key_id";
	// 区别每个用户的id
	public final static String USEID = "useId";

	// 图标的数组
	public final static String ICONSELECT_BEAN_ARRAY = "iconSelectArray";

	// 版本号
	public final static int DATABASE_VERSION = 1;

	public IconSelectDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The column names are written literally here and must stay equal to KEY_ID, USEID and
	 * ICONSELECT_BEAN_ARRAY.
	 */
	public static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (key_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, useId TEXT, iconSelectArray TEXT);";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating the table means every stored row is lost when the version number
		// rises.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		onCreate(db);
	}
}
