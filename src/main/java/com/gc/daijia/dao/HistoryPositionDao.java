/*
 * Keeps a short history of picked places in two tables, history_start and history_end, chosen by
 * comparing a flag with MyConstants.startTable and MyConstants.endTable. An insert appends a row
 * and then trims the table back to ten rows by repeatedly finding and deleting the oldest addTime.
 * The rows field carries the count from queryRows into that trimming loop. Each method opens and
 * closes its own handle, which is why the loop fetches a new one after every helper call.
 */
package com.gc.daijia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gc.daijia.constants.MyConstants;
import com.gc.daijia.pojo.HistoryPositionInfo;
import com.gc.daijia.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史位置的数据库操作类，110为起点表，111为终点表
 * 
 *
 */
public class HistoryPositionDao {

	private DBHelper dbHelper;
	/**
	 * Row count left by the last queryRows call; insert reads it as its loop bound.
	 */
	private int rows;

	public HistoryPositionDao(Context context) {
		dbHelper = new DBHelper(context, 3);
	}

	/**
	 * 获取表里面所有的数据
	 * 
	 * @param flag 表标签
	 */
	public List<HistoryPositionInfo> queryAll(int flag) {
		List<HistoryPositionInfo> list = new ArrayList<HistoryPositionInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor;
			// Any flag other than startTable reads history_end here, while the other methods test
			// endTable explicitly.
			if (flag == MyConstants.startTable)
				cursor = db.rawQuery("select * from history_start Order by addTime DESC", null);
			else
				cursor = db.rawQuery("select * from history_end Order by addTime DESC", null);
			while (cursor.moveToNext()) {
				HistoryPositionInfo historyPositionInfo = new HistoryPositionInfo();
				// Columns are read by position, so this relies on the order name, addr, latitude,
				// longitude, addTime; newest rows come first.
				historyPositionInfo.setName(cursor.getString(0));
				historyPositionInfo.setAddr(cursor.getString(1));
				historyPositionInfo.setLatitude(cursor.getString(2));
				historyPositionInfo.setLongitude(cursor.getString(3));
				historyPositionInfo.setAddTime(cursor.getString(4));
				list.add(historyPositionInfo);
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 获取数据库表里面数据的行数
	 * @param flag
	 * @return 拥有数据的行数
	 */
	private int queryRows(int flag) {
		// Counts by loading every row through queryAll, which opens and closes a handle of its
		// own.
		List<HistoryPositionInfo> list = queryAll(flag);
		rows = list.size();
		return rows;
	}

	/**
	 * @param name
	 * @return 有-》true; 没有-》false
	 */
	public boolean query(int flag, String name) {
		boolean flagOp = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		if (db.isOpen()) {
			if (flag == MyConstants.startTable)
				cursor = db.rawQuery("select name from history_start where name = ?", new String[] { name });
			else if (flag == MyConstants.endTable)
				cursor = db.rawQuery("select name from history_end where name = ?", new String[] { name });
			if (cursor.moveToNext()) {
				flagOp = true;
			}
			cursor.close();
			db.close();
		}
		return flagOp;
	}

	/**
	 * 另加一条记录，表中超过10条时删除最旧的记录
	 * @param Position
	 * @return 另加成功-》true
	 */
	public boolean insert(int flag, HistoryPositionInfo Position) {
		String name = Position.getName();
		String addr = Position.getAddr();
		String latitude = Position.getLatitude();
		String longitude = Position.getLongitude();
		String addTime = Position.getAddTime();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			if (flag == MyConstants.startTable) {
				db.execSQL("insert into history_start(name, addr, latitude, longitude, addTime) values(?,?,?,?,?)",
						new String[] { name, addr, latitude, longitude, addTime });
				// Example: with 12 rows after the insert, rows is 12 and the loop runs twice, each
				// pass finding the oldest addTime and deleting every row carrying it.
				if (queryRows(flag) > 10) {
					for (int i = 0; i < rows - 10; i++) {
						String date = queryTopOne(flag);
						// queryTopOne closes the handle it opened, so a fresh writable handle is
						// fetched before each delete.
						db = dbHelper.getWritableDatabase();
						db.execSQL("delete from history_start where addTime = ?", new String[] { date });
					}
				}
			} else if (flag == MyConstants.endTable) {
				db.execSQL("insert into history_end(name, addr, latitude, longitude, addTime) values(?,?,?,?,?)",
						new String[] { name, addr, latitude, longitude, addTime });
				if (queryRows(flag) > 10) {
					for (int i = 0; i < rows - 10; i++) {
						String date = queryTopOne(flag);
						db = dbHelper.getWritableDatabase();
						db.execSQL("delete from history_end where addTime = ?", new String[] { date });
					}
				}
			}
		}
		// Closes whichever handle was fetched last; true comes back on every path that finishes
		// without an exception.
		db.close();
		return true;
	}

	/**
	 * 按名称更新地址
	 * @return 更新成功-》true更新失败-》false
	 */
	public boolean update(int flag, HistoryPositionInfo Position) {
		boolean flagOp = false;
		String name = Position.getName();
		String addr = Position.getAddr();
		// Only addr changes, for rows whose name matches; query opens and closes its own handle
		// before this one is fetched.
		if (query(flag, name)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				if (flag == MyConstants.startTable)
					db.execSQL("update history_start set addr = ? where name = ?", new String[] { addr, name });
				else if (flag == MyConstants.endTable)
					db.execSQL("update history_end set addr = ? where name = ?", new String[] { addr, name });
				flagOp = true;
			}
			db.close();
		}
		return flagOp;
	}

	/**
	 * @param addTime
	 * @return 删除成功-》true删除失败-》false
	 */
	public boolean delete(int flag, String addTime) {
		boolean flagOp = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			if (flag == MyConstants.startTable)
				db.execSQL("delete from history_start where addTime = ?", new String[] { addTime });
			else if (flag == MyConstants.endTable)
				db.execSQL("delete from history_end where addTime = ?", new String[] { addTime });
			// Set whenever the database is open, even when flag names neither table and no
			// statement ran.
			flagOp = true;
		}
		db.close();
		return flagOp;
	}

	/**
	 * 获取时间最旧的表中数据的时间字段
	 */
	private String queryTopOne(int flag) {
		Cursor cursor = null;
		String date = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			if (flag == MyConstants.startTable)
				cursor = db.rawQuery("select * from history_start Order by addTime ASC limit 0,1", null);
			else if (flag == MyConstants.endTable)
				cursor = db.rawQuery("select * from history_end Order by addTime ASC limit 0,1", null);
			if (cursor.moveToNext()) {
				// Index 4 is addTime; date keeps its initial value when the table has no rows.
				date = cursor.getString(4);
			}
			cursor.close();
		}
		db.close();
		return date;
	}
}
