package com.ks.grabone.engineer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.ks.grabone.engineer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDbManager {
	private final int BUFFER_SIZE = 1024;
	public static final String PACKAGE_NAME = "com.jiahe.bumper";
	/**
	 * With the usual data directory "/data" this gives "/data/data/com.jiahe.bumper", so the file
	 * opened is "/data/data/com.jiahe.bumper/city.db".
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;
	public static final String DB_NAME = "city.db";
	private SQLiteDatabase db;
	private Context context;
	private File file = null;

	public CityDbManager(Context context) {
		this.context = context;
		openDatabase();
	}

	public void openDatabase() {

		this.db = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}

	public SQLiteDatabase getDatabase() {
		return this.db;
	}

	/**
	 * Copies the bundled city database out of the raw resources on first use, then opens it. An
	 * existing file is never overwritten; a copy that fails midway is deleted, so the next start
	 * copies again. Any failure is logged and null is returned, so getDatabase() can return null.
	 */
	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase database = null;
		try {
			file = new File(dbfile);
			if (!file.exists()) {
				try (InputStream is = context.getResources().openRawResource(
						R.raw.city);
						FileOutputStream fos = new FileOutputStream(dbfile)) {
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					// read returns -1 at end of stream, which ends the copy.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
						fos.flush();
					}
				}
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (FileNotFoundException e) {
			Log.d("test", "数据库文件没有找到：" + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("test", "数据库IO异常：" + e.toString());
			file.delete();
			e.printStackTrace();
		} catch(Exception e){
			Log.d("test", "数据库异常：" + e.toString());
		}
		return database;
	}

	public void closeDatabase() {
		if (this.db != null) {
			this.db.close();
		}
	}
}
