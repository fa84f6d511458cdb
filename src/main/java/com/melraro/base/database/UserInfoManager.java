/*
 * Caches doctor list users in a raw SQLite table named USERINFO, kept in the same database as the
 * greenDAO tables. Each call creates the table first if it does not exist yet.
 */
package com.melraro.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melraro.base.database.po.Userinfo;
import com.melraro.base.ui.activity.MyApplication;

import java.util.List;

/**
 * Cache of users seen in doctor lists (table USERINFO beside the greenDAO tables).
 */
public class UserInfoManager {

	/**
	 * Running CREATE IF NOT EXISTS on every call lets save and clearTable work on a fresh database
	 * without a separate setup step.
	 */
	private static SQLiteDatabase db(Context context) {
		SQLiteDatabase db = ((MyApplication) context.getApplicationContext()).getDaoSession().getDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS USERINFO (USER_ID TEXT PRIMARY KEY, HEAD TEXT, REALNAME TEXT,"
				+ " UTYPE TEXT, HOSPITAL TEXT, POFFICE TEXT, OFFICE TEXT, RANK TEXT)");
		return db;
	}

	public static void save(Context context, List<Userinfo> userinfos) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			for (Userinfo u : userinfos) {
				// USER_ID is the primary key, so a repeated user id replaces the older row. The
				// values are positional, so their order must match the column order in CREATE
				// TABLE.
				db.execSQL("INSERT OR REPLACE INTO USERINFO VALUES (?,?,?,?,?,?,?,?)", new Object[] { u.getUser_id(),
						u.getHead(), u.getRealname(), u.getUtype(), u.getHospital(), u.getPoffice(), u.getOffice(),
						u.getRank() });
			}
			// This is reached only if every row was written. Otherwise endTransaction rolls back
			// the whole batch.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static void clearTable(Context context) {
		db(context).execSQL("DELETE FROM USERINFO");
	}
}
