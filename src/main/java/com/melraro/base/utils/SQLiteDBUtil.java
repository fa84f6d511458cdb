/*
 * Opens a database file that starts out as a copy of the asset of the same name, then runs table
 * checks, creation, inserts and reads on it. Each public method goes through db(), which copies
 * the asset first when the file is missing and then opens it for writing. The helper never creates
 * or upgrades tables itself; its schema comes from the copied file or from createTable calls.
 */
package com.melraro.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A local database shipped in the assets under the same name (doctor.db: table PROVINCE), copied
 * to the database folder when first opened; CITY is added as a cache.
 */
public class SQLiteDBUtil extends SQLiteOpenHelper {

	private final Context context;
	private final String name;

	public SQLiteDBUtil(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		this.name = name;
	}

	/**
	 * Empty because the tables come from the copied asset, not from this helper.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Synchronized so two callers cannot both start copying the asset at once.
	 */
	private synchronized SQLiteDatabase db() {
		File file = context.getDatabasePath(name);
		if (!file.exists()) {
			// Must run before getWritableDatabase, which would otherwise create an empty database
			// at this path.
			copyAsset(file);
		}
		return getWritableDatabase();
	}

	private void copyAsset(File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(name);
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			LogUtil.e("SQLiteDBUtil", "copy " + name + ": " + e);
			// A partial copy is removed, so the next call retries the copy.
			file.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public boolean isExistTable(String table) {
		// The table name is bound as a parameter, so it is matched literally.
		Cursor c = db().rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { table });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	/** Creates the table with the given column types, when it is not there. */
	public void createTable(String table, Map<String, String> columns) {
		// For a map {id=integer, title=text} this builds "create table if not exists CITY (id
		// integer, title text)", with columns in the map's iteration order.
		StringBuilder sql = new StringBuilder("create table if not exists " + table + " (");
		boolean first = true;
		for (Map.Entry<String, String> e : columns.entrySet()) {
			sql.append(first ? "" : ", ").append(e.getKey()).append(" ").append(e.getValue());
			first = false;
		}
		db().execSQL(sql.append(")").toString());
	}

	public void insertRecord(String table, List<Map<String, String>> rows) {
		SQLiteDatabase db = db();
		// All rows are inserted in one transaction, so a bulk insert is written once instead of
		// row by row.
		db.beginTransaction();
		try {
			for (Map<String, String> row : rows) {
				ContentValues values = new ContentValues();
				for (Map.Entry<String, String> e : row.entrySet()) {
					values.put(e.getKey(), e.getValue());
				}
				// insert reports a failed row by returning -1 rather than throwing, so the other
				// rows are still committed.
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** true when the table has a row for the where clause (" where ..."). */
	public boolean isExistRecord(String table, String where) {
		try {
			// where is appended directly, so it has to start with a space, e.g. " where id='1'";
			// any SQL error yields false.
			Cursor c = db().rawQuery("select count(*) from " + table + where, null);
			try {
				return c.moveToFirst() && c.getInt(0) > 0;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/** Every row as column to value; empty when the table is missing. */
	public List<HashMap<String, Object>> getAllRecords(String table, String[] columns) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (!isExistTable(table)) {
			return list;
		}
		Cursor c = db().query(table, columns, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < columns.length; i++) {
					// Position i of the cursor matches columns[i] because query returns columns in
					// the order requested; each value is read as a string.
					map.put(columns[i], c.getString(i));
				}
				list.add(map);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
