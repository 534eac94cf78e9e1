/*
 * Builds daijia.db at version 1 or 2 with a plain SQLiteOpenHelper whose onUpgrade does nothing.
 * It then opens the file through the app's FavDriverDao and HistoryPositionDao, so the app's own
 * helper upgrades it. Each run checks that the old favourite keeps its tel and reads the right
 * type, and that a new favourite stores type and vip. It also checks that the start history table
 * takes and returns a row.
 */
package com.gc.daijia.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gc.daijia.constants.MyConstants;
import com.gc.daijia.dao.FavDriverDao;
import com.gc.daijia.dao.HistoryPositionDao;
import com.gc.daijia.pojo.HistoryPositionInfo;
import com.gc.daijia.pojo.NearbyDriverInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** 旧版本的数据库升级到版本 3 后，收藏与历史位置都能读写 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/** 建一个旧版本的 daijia.db：版本 1 只有 9 列的收藏表，版本 2 加了 type、vip 列和历史表 */
	private static void oldDatabase(final int version) {
		Context context = RuntimeEnvironment.getApplication();
		// This helper at the old version runs onCreate. getWritableDatabase forces that step, and
		// close releases the file before the app's helper opens it.
		new SQLiteOpenHelper(context, "daijia.db", null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The ternary closes the column list: version 2 adds type and vip, while version 1
				// ends after tel.
				db.execSQL("create table fav_driver (driverID varchar(20) ,name varchar(20), pic varchar(100), grade varchar(20), times varchar(10), state varchar(2), distance varchar(30), years varchar(20), tel varchar(20)"
						+ (version == 2 ? ", type varchar(30), vip varchar(2))" : ")"));
				// Seeds one driver, id 7, whose tel is the value checked after the upgrade.
				db.execSQL("insert into fav_driver values ('7', '杨帆', 'driver_7.png', '130', '150', '0', '1.5', '16', '13700000007'"
						+ (version == 2 ? ", '专业代驾', '0')" : ")"));
				if (version == 2) {
					db.execSQL("create table history_start (name varchar(20), addr varchar(100), latitude double(10), longitude double(10), addTime varchar(10))");
					db.execSQL("create table history_end (name varchar(20), addr varchar(100), latitude double(10), longitude double(10), addTime varchar(10))");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase().close();
	}

	private static void upgradeFrom(int version) {
		oldDatabase(version);
		Context context = RuntimeEnvironment.getApplication();
		FavDriverDao favs = new FavDriverDao(context);
		NearbyDriverInfo d = new NearbyDriverInfo();
		d.setDriving_experience("2006");
		d.setDocument_No("专业代驾");
		// The asserts on added show setDocument_No lands in the type column and setVIP in vip.
		d.setVIP("1");
		// Inserting through the dao opens the app's helper, which upgrades the file before the row
		// is written.
		favs.insert(d);
		// The test relies on queryAll giving rows in insertion order: the seeded row first, the
		// new one second.
		Map<String, String> old = favs.queryAll().get(0);
		Map<String, String> added = favs.queryAll().get(1);
		assertEquals("13700000007", old.get("tel"));
		// A version-1 row had no type column, so after the upgrade its type reads null. A
		// version-2 row keeps "专业代驾".
		assertEquals(version == 2 ? "专业代驾" : null, old.get("type"));
		assertEquals("专业代驾", added.get("type"));
		assertEquals("1", added.get("vip"));

		HistoryPositionInfo p = new HistoryPositionInfo();
		p.setName("五四广场");
		p.setAddTime("1");
		HistoryPositionDao history = new HistoryPositionDao(context);
		// The version-1 file has no history tables, so this insert and query show that the upgrade
		// provides the start table.
		history.insert(MyConstants.startTable, p);
		assertEquals(1, history.queryAll(MyConstants.startTable).size());
	}

	@Test
	public void upgradeFromVersion1() {
		upgradeFrom(1);
	}

	@Test
	public void upgradeFromVersion2() {
		upgradeFrom(2);
	}
}
