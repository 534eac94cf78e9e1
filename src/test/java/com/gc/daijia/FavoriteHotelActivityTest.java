/*
 * Opens the hotel list. It checks that the rows arrive in advertised order with name and address,
 * and that a row click opens WebDetailActivity with the hotel title and the InfoView URL for that
 * hotel.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gc.daijia.components.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteHotelActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void listsHotelsAndOpensHotelPage() {
		FavoriteHotelActivity a = Robolectric.buildActivity(FavoriteHotelActivity.class).setup().get();
		XListView list = (XListView) a.findViewById(R.id.list_hotel);
		// The list is filled asynchronously from the server.
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		// 头部 + 4 家酒店 + 底部，按广告次序
		assertEquals(6, list.getAdapter().getCount());
		// Position 2 is the second hotel, since position 0 is the header.
		View second = list.getAdapter().getView(2, null, list);
		assertEquals("金沙湾商务酒店", ((TextView) second.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("青岛市市北区延安三路99号", ((TextView) second.findViewById(R.id.txt_addr)).getText().toString());

		list.performItemClick(second, 2, 1);
		WebDetailActivity page = TestSupport.launchNext(WebDetailActivity.class);
		assertEquals(page.getString(R.string.title_hotel_detail),
				((TextView) page.findViewById(R.id.txt_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the part up to "iid=202&" is checked, so later parameters may vary.
		assertTrue(url, url.startsWith(System.getProperty("daijia.server") + "API/V10/InfoView.aspx?iid=202&"));
	}
}
