/*
 * Creates the local SQLite database jiahe.db at version 1 and hands out one shared helper for it
 * through getInstance. The framework calls onCreate only when the database file does not exist
 * yet, and it then builds five tables: crop sorts, cached questions, hourly weather, daily weather
 * and farmland. onUpgrade has an empty body, so when the framework calls it for a higher
 * DB_VERSION, the existing tables stay as they are.
 */
package com.ks.grabone.engineer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类，管理着总体所有的数据表。
 * 
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Both values are public and not final, so they must be set before the first getInstance call
	 * to have any effect on the shared instance.
	 */
	public static int DB_VERSION = 1;
	public static String DB_NAME = "jiahe.db";
	
	/**
	 * Built by the first getInstance call with that call's context; no code here ever resets it.
	 */
	private static DbHelper mInstance;

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The factory argument is not passed on; every helper uses the default cursor factory
		// (null).
		super(context, name, null, version);
	}

	public DbHelper(Context context, int version) {
		this(context, DB_NAME, null, version);
	}

	public DbHelper(Context context) {
		this(context, DB_VERSION);
	}

	/**
	 * Every call after the first returns the same object and ignores the context it is given.
	 */
	public static DbHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DbHelper(context);
		}
		return mInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		
		sql = "CREATE TABLE table_crop_sort("
				+ "id INTEGER PRIMARY KEY,"
				+ "name TEXT,"
				+ "icon TEXT"
				+ ")";
		db.execSQL(sql);
		
		// The column names here must match the constants in QuestionDb, which reads columns by
		// name; question_id has no key, so duplicate ids are accepted.
		sql = "CREATE TABLE table_question("
				+ "question_id TEXT,"
				+ "user_id INTEGER,"
				+ "icon_url TEXT,"
				+ "nickname TEXT,"
				+ "user_type TEXT,"
				+ "rank TEXT,"
				+ "reward INTEGER,"
				+ "crop_sort TEXT,"
				+ "time TEXT,"
				+ "content TEXT,"
				+ "is_more INTEGER,"
				+ "is_complete INTEGER,"
				+ "pics TEXT,"
				+ "answer_count INTEGER,"
				+ "is_collect INTEGER,"
				+ "is_resolved INTEGER"
				+ ")";		
		db.execSQL(sql);
		
		sql = "CREATE TABLE table_hout_weather("
				+ "time TEXT,"
				+ "skycon TEXT,"
				+ "temperature REAL, "
				+ "precipitation REAL,"
				+ "humidity REAL,"
				+ "wind REAL,"
				+ "direction REAL"
				+ ")";
		db.execSQL(sql);
		
		sql = "CREATE TABLE table_day_weather("
				+ "time TEXT,"
				+ "skycon TEXT,"
				+ "max_temperature REAL, "
				+ "max_precipitation REAL,"
				+ "max_humidity REAL,"
				+ "max_wind REAL,"
				+ "max_direction REAL,"
				+ "avg_temperature REAL,"
				+ "avg_precipitation REAL,"
				+ "avg_humidity REAL,"
				+ "avg_wind REAL,"
				+ "avg_direction REAL,"
				+ "min_temperature REAL, "
				+ "min_precipitation REAL,"
				+ "min_humidity REAL,"
				+ "min_wind REAL,"
				+ "min_direction REAL"
				+ ")";
		db.execSQL(sql); 
		
		sql = "CREATE TABLE table_farmland("
				+ "farmland_id TEXT,"
				+ "user_id INTEGER,"
				+ "latlng TEXT,"
				+ "latlng_geo TEXT,"
				+ "crop_sort TEXT,"
				+ "crop_icon TEXT,"
				+ "crop_sort_id INTEGER,"
				+ "crop_name TEXT,"
				+ "lot_type TEXT,"
				+ "lot_type_id INTEGER,"
				+ "lot_name TEXT,"
				+ "lot_area TEXT,"
				+ "plant_time TEXT,"
				+ "harvest_time TEXT,"
				+ "hope_yield TEXT,"
				+ "real_yield TEXT,"
				+ "is_gather INTEGER"
				+ ")";
		db.execSQL(sql);		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
