/*
 * Stores favourite drivers in the local fav_driver table and reads them back, with insert, an
 * existence check, a partial update and delete by driver ID. Each method gets its own handle from
 * dbHelper and closes it before returning, so no connection stays open between calls. Rows come
 * back as string maps keyed by column name, inserts take a NearbyDriverInfo, and update takes
 * loose strings for the fields it changes.
 */
package com.gc.daijia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gc.daijia.pojo.NearbyDriverInfo;
import com.gc.daijia.utils.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏司机信息表数据库操作类
 *
 */
public class FavDriverDao {

	private DBHelper dbHelper;

	public FavDriverDao(Context context) {
		dbHelper = new DBHelper(context, 3);
	}

	/**
	 * 获取表里面所有的数据
	 */
	public List<Map<String, String>> queryAll() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Columns are read by position 0 to 10 below, so the map keys are right only while the
			// table keeps the order driverID, name, pic, grade, times, state, distance, years,
			// tel, type, vip that insert writes.
			Cursor cursor = db.rawQuery("select * from fav_driver", null);
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("driverID", cursor.getString(0));
				map.put("name", cursor.getString(1));
				map.put("pic", cursor.getString(2));
				map.put("grade", cursor.getString(3));
				map.put("times", cursor.getString(4));
				map.put("state", cursor.getString(5));
				map.put("distance", cursor.getString(6));
				map.put("years", cursor.getString(7));
				map.put("tel", cursor.getString(8));
				map.put("type", cursor.getString(9));
				map.put("vip", cursor.getString(10));
				list.add(map);
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * @param id 司机ID
	 * @return 有-》true; 没有-》false
	 */
	public boolean query(String id) {
		boolean flag = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select driverID from fav_driver where driverID = ?",
					new String[] { id });
			// A single matching row is enough to report the driver as saved.
			if (cursor.moveToNext()) {
				flag = true;
			}
			cursor.close();
			db.close();
		}
		return flag;
	}

	/**
	 * @param mapDriver 另加的司机数据
	 * @return 另加成功-》true
	 */
	public boolean insert(NearbyDriverInfo mapDriver) {
		int id = mapDriver.getId();
		String name = mapDriver.getName();
		String pic = mapDriver.getPic();
		String grade = mapDriver.getGrade();
		String times = mapDriver.getNum();
		String state = mapDriver.getState();
		String distance = mapDriver.getDistance();
		String years = mapDriver.getDriving_experience();
		// The tel column is filled from getDriverName() and type from getDocument_No(), so
		// queryAll hands those values back under the tel and type keys.
		String tel = mapDriver.getDriverName();
		String type = mapDriver.getDocument_No();
		String vip = mapDriver.getVIP();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into fav_driver(driverID, name, pic, grade, times, state, distance, years, tel, type, vip) values (?,?,?,?,?,?,?,?,?,?,?)",
					new String[] { id + "", name, pic, grade, times, state,
							distance, years, tel, type, vip });
		}
		db.close();
		return true;
	}

	/**
	 * @param deleteID 司机ID
	 * @return 删除成功-》true删除失败-》false
	 */
	public boolean delete(String deleteID) {
		boolean flag = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from fav_driver where driverID = ?",
					new String[] { deleteID });
			// Set once the statement runs, whether or not any row had that ID.
			flag = true;
		}
		db.close();
		return flag;
	}

	/**
	 * 更新已收藏司机的信息
	 * 
	 * @return 更新成功-》true更新失败-》false
	 */
	public boolean update(String driverID, String grade, String times,
			String state, String distance, String years, String vip) {
		boolean flag = false;
		// query opens and closes its own handle first, so only drivers already saved are updated,
		// and name, pic, tel and type keep their stored values.
		if (query(driverID)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.execSQL(
						"update fav_driver set grade = ?, times = ?, state = ?, distance = ?, years = ?, vip = ? where driverID = ?",
						new String[] { grade, times, state, distance, years, vip, driverID });
				flag = true;
			}
			db.close();
		}
		return flag;
	}

}
