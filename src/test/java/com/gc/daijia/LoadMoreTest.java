package com.gc.daijia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gc.daijia.components.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daijiastub.StubServer;

/** 分页的列表：每页 10 行，“查看更多”取下一页，到服务器的总数为止 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {

	private static final int TOTAL = 24;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.prefs().saveValueByKey("city", "青岛市");
		TestSupport.prefs().saveValueByKey("clientID", "10001");
	}

	/** 服务器上的 TOTAL 行，一页页点“查看更多”全部显示出来，之后底部收起 */
	private static void pagesThrough(XListView list) {
		View footer = list.findViewById(R.id.xlistview_footer_content);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		for (int shown = 10; shown < TOTAL; shown += 10) {
			int rows = shown + 2; // 头部 + 行 + 底部
			TestSupport.waitUntil(() -> list.getCount() == rows);
			assertEquals(View.VISIBLE, footer.getVisibility());
			assertEquals(list.getContext().getString(R.string.xlistview_footer_hint_normal), hint.getText().toString());
			((View) footer.getParent()).performClick();
		}
		TestSupport.waitUntil(() -> list.getCount() == TOTAL + 2);
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void driverCommentsPage() throws Exception {
		StubServer.addCopies("comments", TOTAL - 2); // 1 号司机原有 2 条
		pagesThrough((XListView) DriverDetailTest.detail(1).findViewById(R.id.list_comm));
	}

	@Test
	public void companiesPage() throws Exception {
		StubServer.addCopies("companies", TOTAL - 4); // 青岛原有 4 家
		pagesThrough((XListView) Robolectric.buildActivity(CompaniesActivity.class).setup().get()
				.findViewById(R.id.list_company));
	}

	@Test
	public void hotelsPage() throws Exception {
		StubServer.addCopies("hotels", TOTAL - 4);
		pagesThrough((XListView) Robolectric.buildActivity(FavoriteHotelActivity.class).setup().get()
				.findViewById(R.id.list_hotel));
	}

	@Test
	public void ordersPage() throws Exception {
		StubServer.addCopies("orders", TOTAL - 4);
		pagesThrough((XListView) Robolectric.buildActivity(OrderResultActivity.class, new Intent()).setup().get()
				.findViewById(R.id.listView));
	}
}
