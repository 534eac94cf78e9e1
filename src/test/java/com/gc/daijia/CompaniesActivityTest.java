/*
 * Tests the company list opened from the side menu, for the city stored in prefs, against the stub
 * server. open builds the screen and waits for the first page or a toast, and row inflates one
 * adapter row directly. The tests cover listing and opening a detail, the dial button's
 * bound-phone check followed by a server call that ends in a call intent, server error replies,
 * and a city with no companies.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gc.daijia.components.view.XListView;
import com.gc.daijia.pojo.CompanyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import daijiastub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CompaniesActivityTest {

	private ActivityController<CompaniesActivity> controller;
	private XListView list;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.prefs().saveValueByKey("city", "青岛市");
	}

	/** 侧边菜单打开公司列表，等第一页到来 */
	private void open() {
		controller = Robolectric.buildActivity(CompaniesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CompaniesActivity.class)).setup();
		list = (XListView) controller.get().findViewById(R.id.list_company);
		// The wait also ends on a toast, so a load that fails with a message still returns.
		TestSupport.waitUntil(() -> list.getAdapter() != null || ShadowToast.getLatestToast() != null);
	}

	private View row(int position) {
		// Passing a null convertView makes the adapter inflate a fresh row without laying out the
		// list.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsCompaniesOfStoredCityInOnePageAndOpensDetail() {
		open();
		ListAdapter adapter = list.getAdapter();
		// 头部 + 青岛的 4 家（济南的不在）+ 底部
		assertEquals(6, adapter.getCount());
		// Position 0 is the header, so company rows start at 1, and row 4 is the last of the four.
		assertEquals("青岛安达代驾服务有限公司", ((TextView) row(1).findViewById(R.id.txt_name)).getText().toString());
		assertEquals("黄岛鑫诚代驾", ((TextView) row(4).findViewById(R.id.txt_name)).getText().toString());
		assertEquals("0532-80000102", ((TextView) row(2).findViewById(R.id.txt_tel)).getText().toString());
		// 4 条即全部：不再提供加载更多
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

		// Position 2 is the second company, which the test expects to have iid 102.
		list.performItemClick(null, 2, 0);
		Intent intent = TestSupport.nextStarted(CompanyDetailActivity.class);
		assertEquals(102, ((CompanyInfo) intent.getSerializableExtra("companyInfo")).getIid());
	}

	@Test
	public void dialNeedsBoundPhoneThenServerLeave() {
		open();
		row(1).findViewById(R.id.btn_dial).performClick();
		// With no clientID, dialing goes to the binding screen first.
		TestSupport.nextStarted(BindingPhoneActivity.class);

		// 绑定后回到列表：onResume 重新读 clientID
		TestSupport.prefs().saveValueByKey("clientID", "10001");
		controller.pause().resume();
		row(1).findViewById(R.id.btn_dial).performClick();
		// The call intent is started only after the server answers, so the test polls for it.
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0532-80000101", call.getDataString());
	}

	@Test
	public void serverErrorAnswerToDialShowsServerError() {
		// 不成形的 ClientID（空白）：服务器答 "error"
		TestSupport.prefs().saveValueByKey("clientID", " ");
		open();
		row(1).findViewById(R.id.btn_dial).performClick();
		// error_server is expected both for an "error" reply and for an HTML error page.
		String busy = controller.get().getString(R.string.error_server);
		TestSupport.waitUntil(() -> busy.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// 服务器答出错页：同样报服务器错误
		StubServer.answer("DriverCoOrderInHandler.ashx", "<html>error</html>");
		row(1).findViewById(R.id.btn_dial).performClick();
		// The second toast has the same text as the first, so the wait counts toasts instead of
		// comparing text.
		TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(busy, ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void cityWithoutCompaniesShowsEmptyList() {
		TestSupport.prefs().saveValueByKey("city", "烟台市");
		open();
		assertNotNull(list.getAdapter());
		// A count of 2 means only the header and footer, with no company rows.
		assertEquals(2, list.getAdapter().getCount());
	}
}
