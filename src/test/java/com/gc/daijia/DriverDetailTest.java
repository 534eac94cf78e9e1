/*
 * Tests the driver detail screen and the favourites screen against the server answers and the
 * local FavDriverDao store. driver(id) fetches the nearby-driver JSON through the same client
 * calls the app uses and picks one entry. detail(id) passes that entry under "driverInfo" to start
 * DriverDetailActivity, and LoadMoreTest and NearbyDriversTest reuse both helpers. The tests check
 * that calling and favouriting need a client ID, that a free driver is called and a busy one
 * refused, that at most two favourites are kept, and that the favourites list shows refreshed
 * states, dials, and empties to its placeholder.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.daijia.components.view.XListView;
import com.gc.daijia.dao.FavDriverDao;
import com.gc.daijia.pojo.NearbyBase;
import com.gc.daijia.pojo.NearbyDriverInfo;
import com.gc.daijia.utils.HttpHelper;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 司机详情（资料、评论、收藏、呼叫）与收藏的司机 */
@RunWith(RobolectricTestRunner.class)
public class DriverDetailTest {

	/**
	 * Favourite-driver storage, read after clicks to see what was saved or refused.
	 */
	private FavDriverDao dao;

	@Before
	public void setUp() {
		TestSupport.server();
		dao = new FavDriverDao(RuntimeEnvironment.getApplication());
	}

	/** 服务器附近司机列表里的一位（地图气泡和列表行传给详情的就是它） */
	static NearbyDriverInfo driver(int id) {
		// Fixed coordinates, version and city. If the returned list lacks the id, the method
		// throws AssertionError below.
		String json = HttpHelper.getServerGetResult(MyUrlClient.getInstance()
				.getNearbyDrivers("36.0671", "120.3826", "1.0.0", "青岛市"));
		for (NearbyDriverInfo d : new Gson().fromJson(json, NearbyBase.class).getList()) {
			if (d.getId() == id) {
				return d;
			}
		}
		throw new AssertionError("no driver " + id);
	}

	static DriverDetailActivity detail(int id) {
		Bundle bundle = new Bundle();
		// NearbyDriversTest.opened reads the driver back from an intent under this same key.
		bundle.putSerializable("driverInfo", driver(id));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverDetailActivity.class).putExtras(bundle);
		return Robolectric.buildActivity(DriverDetailActivity.class, intent).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Dialing from the detail page first shows a confirmation dialog, and the call only proceeds
	 * after its OK button.
	 */
	private static void confirmDial(Activity a) {
		a.findViewById(R.id.btn_dial).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void detailShowsProfileCommentsAndFavourites() {
		TestSupport.prefs().saveValueByKey("clientID", "10001");
		DriverDetailActivity a = detail(5);
		assertEquals("刘洋", text(a.getWindow().getDecorView(), R.id.txt_name));
		// The leading space and the unit suffix are part of the displayed text.
		assertEquals(" 980 次", text(a.getWindow().getDecorView(), R.id.txt_times));
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_vip).getVisibility());
		final XListView list = (XListView) a.findViewById(R.id.list_comm);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 5; // 头 + 3 条 + 底
			}
		});
		// Row 1 is the first comment after the header.
		assertEquals("车开得很平稳。", text(list.getAdapter().getView(1, null, list), R.id.txt_info));

		Button fav = (Button) a.findViewById(R.id.btn_fav);
		fav.performClick();
		assertEquals(a.getString(R.string.btn_alreadyFav), fav.getText().toString());
		// The driver id is stored as the string "5".
		assertEquals("5", dao.queryAll().get(0).get("driverID"));
		// 再打开时仍是已收藏，且不能再点
		assertFalse(detail(5).findViewById(R.id.btn_fav).isClickable());
	}

	@Test
	public void callNeedsClientIdAndAFreeDriver() {
		// No client ID is saved yet in this test, so dialing goes to phone binding.
		DriverDetailActivity a = detail(1);
		a.findViewById(R.id.btn_dial).performClick();
		TestSupport.nextStarted(BindingPhoneActivity.class);

		TestSupport.prefs().saveValueByKey("clientID", "10001");
		final DriverDetailActivity free = detail(1);
		confirmDial(free);
		// The page finishes once the server reports the driver free and the call intent has been
		// started.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return free.isFinishing();
			}
		});
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000001", call.getDataString());

		confirmDial(detail(3)); // 3 号忙碌
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getString(R.string.driver_busy)
						.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void atMostTwoFavouritesAndOnlyWithClientId() {
		// Without a client ID the click starts binding and nothing is stored.
		detail(1).findViewById(R.id.btn_fav).performClick();
		TestSupport.nextStarted(BindingPhoneActivity.class);
		assertEquals(0, dao.queryAll().size());

		TestSupport.prefs().saveValueByKey("clientID", "10001");
		detail(1).findViewById(R.id.btn_fav).performClick();
		detail(2).findViewById(R.id.btn_fav).performClick();
		// The third favourite is refused with the fav_count toast, and the store still holds two.
		DriverDetailActivity third = detail(4);
		third.findViewById(R.id.btn_fav).performClick();
		assertEquals(third.getString(R.string.fav_count), ShadowToast.getTextOfLatestToast());
		assertEquals(2, dao.queryAll().size());
	}

	@Test
	public void favouritesRefreshedListedCalledAndRemoved() {
		// 收藏时的状态已过时：附近页 onResume 向服务器取最新的
		NearbyDriverInfo free = driver(1), busy = driver(3);
		// The saved states are deliberately set against the server's, so the refresh shows up as a
		// change.
		free.setState("1");
		busy.setState("0");
		dao.insert(free);
		dao.insert(busy);
		// Only setting up the nearby screen is needed. Its resume sends the stored favourites'
		// states to the server and writes the answers back.
		Robolectric.buildActivity(ClientNearbyActivity.class, new Intent()).setup();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Passes once the first stored row holds "0", the value the refresh wrote.
				return "0".equals(dao.queryAll().get(0).get("state"));
			}
		});

		Activity a = Robolectric.buildActivity(FavoriteDriverActivity.class, new Intent()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_fav);
		// Idling lets the list lay out its children so getChildCount and getChildAt see both rows.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		assertEquals("张建国", text(list.getChildAt(0), R.id.txt_name));
		assertEquals("空闲中", text(list.getChildAt(0), R.id.txt_state));
		assertEquals("忙碌中", text(list.getChildAt(1), R.id.txt_state));

		// Dialing from the favourites list starts the call at once, with no confirmation dialog.
		list.getChildAt(1).findViewById(R.id.btn_dial).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000003", call.getDataString());

		// Each pass removes the current top row after confirming. Idling lets the list rebuild
		// before the next row is taken.
		for (int i = 0; i < 2; i++) {
			list.getChildAt(0).findViewById(R.id.btn_unfav).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, dao.queryAll().size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_null).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}
}
