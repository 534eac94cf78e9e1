/*
 * Checks the tabbed main screen, an ActivityGroup that hosts each tab as a child activity through
 * its LocalActivityManager. One test clicks each radio button in turn and checks the title and the
 * hosted activity, including the map/list switch nested inside the nearby tab. The other test
 * opens the side menu and walks every entry, checking the screen each one launches and that the
 * orders entry depends on a stored clientID.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClientMainActivityTest {

	private ClientMainActivity main;

	@Before
	public void setUp() {
		TestSupport.server();
		main = Robolectric.buildActivity(ClientMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClientMainActivity.class)).setup().get();
	}

	private static Class<?> shown(ActivityGroup group) {
		// Returns the class of the group's current child; the nearby tab is itself a group, so
		// this also works one level down.
		return group.getLocalActivityManager().getCurrentActivity().getClass();
	}

	private void tab(int radio, int title, Class<?> act) {
		// Clicking a tab's radio button must switch both the hosted activity and the title text.
		main.findViewById(radio).performClick();
		assertEquals(main.getString(title), ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(act, shown(main));
	}

	@Test
	public void tabsSwitchAndTheTitleFollows() {
		tab(R.id.rdb_nearby, R.string.title_nearby, ClientNearbyActivity.class);
		ClientNearbyActivity nearby = (ClientNearbyActivity) main.getLocalActivityManager().getCurrentActivity();
		// The nearby tab starts on its map child, and its left/right buttons switch between the
		// map and list children.
		assertEquals(DriverOnMapActivity.class, shown(nearby));
		nearby.findViewById(R.id.rdb_right).performClick();
		assertEquals(DriverOnListActivity.class, shown(nearby));
		nearby.findViewById(R.id.rdb_left).performClick();
		assertEquals(DriverOnMapActivity.class, shown(nearby));
		tab(R.id.rdb_start, R.string.title_publish, ClientStartActivity.class);
		tab(R.id.rdb_reserve, R.string.title_reserve, ClientReserveActivity.class);
		tab(R.id.rdb_more, R.string.title_more, ClientMoreActivity.class);
		// Ends on the first tab again, which checks that the screen can return to a tab that was
		// already created.
		tab(R.id.rdb_nearby, R.string.title_nearby, ClientNearbyActivity.class);
	}

	@Test
	public void menuEntriesShareAndLogoOpenTheirScreens() {
		View orders = main.findViewById(R.id.txt_orders);
		// isShown is false until the view and all its ancestors are visible, so the entries only
		// count as shown after the menu button opens the menu.
		assertFalse(orders.isShown());
		main.findViewById(R.id.btn_menu).performClick();
		assertTrue(orders.isShown());
		// 没有 clientID：先提示绑定手机
		orders.performClick();
		// With no clientID the orders entry shows a prompt, and its OK button leads to the binding
		// screen.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.menu_tip),
				((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		TestSupport.nextStarted(BindingPhoneActivity.class);
		// clientID is read at click time: once it is saved, the same entry skips the prompt and
		// opens the orders screen.
		TestSupport.prefs().saveValueByKey("clientID", "c1");
		orders.performClick();
		TestSupport.nextStarted(OrderResultActivity.class);
		main.findViewById(R.id.txt_hotel).performClick();
		TestSupport.nextStarted(FavoriteHotelActivity.class);
		main.findViewById(R.id.txt_company).performClick();
		TestSupport.nextStarted(CompaniesActivity.class);
		main.findViewById(R.id.txt_driver).performClick();
		TestSupport.nextStarted(FavoriteDriverActivity.class);
		main.findViewById(R.id.btn_share).performClick();
		TestSupport.nextStarted(ShareActivity.class);
		main.findViewById(R.id.img_logo).performClick();
		// The logo opens the detail page with index 102; the default of 0 would make a missing
		// extra fail this check.
		assertEquals(102, TestSupport.nextStarted(MoreDetailActivity.class).getIntExtra("index", 0));
	}
}
