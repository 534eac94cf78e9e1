/*
 * Opens the app's SQLite database daijia.db at a version chosen by the caller, creating three
 * tables on first use and migrating a version 1 database forward.
 */
package com.gc.daijia.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, int version) {
		super(context, "daijia.db", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce declared lengths, so varchar(20) accepts longer text, and the
		// double columns get REAL affinity.
		db.execSQL("create table fav_driver (driverID varchar(20) ,name varchar(20), pic varchar(100), grade varchar(20), times varchar(10), state varchar(2), distance varchar(30), years varchar(20), tel varchar(20), type varchar(30), vip varchar(2))");
		db.execSQL("create table history_start (name varchar(20), addr varchar(100), latitude double(10), longitude double(10), addTime varchar(10))");
		db.execSQL("create table history_end (name varchar(20), addr varchar(100), latitude double(10), longitude double(10), addTime varchar(10))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 按旧版本升级：版本1的表缺 type 与 vip，版本2起已有
		switch (oldVersion) {
		case 1:
			db.execSQL("alter table fav_driver add type varchar(30)");
			db.execSQL("alter table fav_driver add vip varchar(2)");
			break;
		}
		// The history tables are also created only when coming from version 1; upgrades from
		// version 2 or later change nothing here, so any later schema change needs its own branch.
		if (oldVersion == 1) {
			db.execSQL("create table history_start (name varchar(20), addr varchar(100), latitude double(10), longitude double(10), addTime varchar(10))");
			db.execSQL("create table history_end (name varchar(20), addr varchar(100), latitude double(10), longitude double(10), addTime varchar(10))");
		}
	}

}
