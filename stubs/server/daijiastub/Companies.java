package daijiastub;

import static daijiastub.StubServer.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import daijiastub.Data.Client;
import daijiastub.Data.CoComment;
import daijiastub.Data.Company;
import daijiastub.Data.Driver;
import daijiastub.Data.Hotel;
import daijiastub.Data.Page;
import daijiastub.StubServer.Reply;
import daijiastub.StubServer.Req;

/** 代驾公司、特约酒店、网页（InfoView、Single）与版本 */
final class Companies {

	/** InforHandler?sourceType=1（酒店 → HotelBase）或 3&city（公司 → CompanyBase），按广告次序分页 */
	static Reply list(Req r) {
		Integer type = r.i("sourceType");
		List<Object> list = new ArrayList<Object>();
		if (type != null && type == 1) {
			List<Hotel> hotels = new ArrayList<Hotel>(data.hotels);
			Collections.sort(hotels, new Comparator<Hotel>() {
				@Override
				public int compare(Hotel a, Hotel b) {
					return Integer.parseInt(a.Orderid) - Integer.parseInt(b.Orderid);
				}
			});
			list.addAll(hotels);
		} else if (type != null && type == 3) {
			List<Company> companies = new ArrayList<Company>();
			for (Company c : data.companies) {
				if (Data.sameCity(r.s("city"), c.City)) {
					companies.add(c);
				}
			}
			Collections.sort(companies, new Comparator<Company>() {
				@Override
				public int compare(Company a, Company b) {
					return Integer.parseInt(a.Orderid) - Integer.parseInt(b.Orderid);
				}
			});
			list.addAll(companies);
		} else {
			return Reply.text("error");
		}
		return r.pageReply(list);
	}

	/** DriverCoOrderInHandler?ClientID&DriverCoID → PublishResult：001 可以拨打（记下这次联系），002 无此客户或公司 */
	static Reply contact(Req r) {
		String client = r.s("ClientID"), co = r.s("DriverCoID");
		if (client == null || co == null) {
			return Reply.text("error");
		}
		if (data.client(client) == null || data.company(co) == null) {
			return Reply.json(Reply.map("Result", "002"));
		}
		String no = data.next("GS");
		data.coOrders.add(new String[] { no, client, co });
		return Reply.json(Reply.map("Result", "001", "OrderNum", no));
	}

	/** CommentDriverCoInHandler?ClientID&Info&DriverCoID&Grade：1 已评价，2 失败（无此客户或公司、星级不在 1-5、已评价过） */
	static Reply comment(Req r) {
		String client = r.s("ClientID"), co = r.s("DriverCoID"), info = r.s("Info");
		Integer grade = r.i("Grade");
		if (client == null || co == null || info == null || grade == null) {
			return Reply.text("error");
		}
		Client c = data.client(client);
		Company company = data.company(co);
		if (c == null || company == null || grade < 1 || grade > 5 || commented(client, company.Iid)) {
			return Reply.text("2");
		}
		CoComment x = new CoComment();
		x.Id = data.coComments.size() + 1;
		x.DriverCoID = company.Iid;
		x.Info = info;
		x.NoCode = "";
		for (String[] o : data.coOrders) { // 最近一次联系这家公司的单号
			x.NoCode = o[1].equals(client) && o[2].equals(co) ? o[0] : x.NoCode;
		}
		x.AddTime = Data.now();
		x.ClientID = c.Tel.length() == 11 ? c.Tel.substring(0, 3) + "****" + c.Tel.substring(7) : c.Name;
		x.Grade = String.valueOf(grade);
		x.Client = client;
		data.coComments.add(x);
		return Reply.text("1");
	}

	/** GetOneDriverCo?ClientID&DriverCoID&pageSize&pageIndex → CommAndCheck：Check 1 表示这位客户还可以评价，List 为评论分页 */
	static Reply comments(Req r) {
		Integer co = r.i("DriverCoID");
		if (co == null) {
			return Reply.text("error");
		}
		List<CoComment> list = new ArrayList<CoComment>();
		for (CoComment x : data.coComments) {
			if (x.DriverCoID == co) {
				list.add(0, x);
			}
		}
		Collections.sort(list, Comparator.comparing((CoComment x) -> x.AddTime).reversed());
		Object page = r.page(list);
		if (page == null) {
			return Reply.text("error");
		}
		String client = r.s("ClientID");
		boolean can = client != null && data.client(client) != null && data.company(String.valueOf(co)) != null
				&& !commented(client, co);
		return Reply.json(Reply.map("Check", can ? "1" : "0", "List", page));
	}

	private static boolean commented(String client, int co) {
		for (CoComment x : data.coComments) {
			if (x.DriverCoID == co && client.equals(x.Client)) {
				return true;
			}
		}
		return false;
	}

	/** InfoView.aspx?iid → 公司或酒店的介绍页 */
	static Reply infoPage(Req r) {
		String iid = r.s("iid");
		Company c = iid == null ? null : data.company(iid);
		if (c != null) {
			int n = 0, sum = 0;
			for (CoComment x : data.coComments) {
				if (x.DriverCoID == c.Iid) {
					n++;
					sum += Integer.parseInt(x.Grade);
				}
			}
			return Reply.html(200, c.Title, img(c.Pic) + row("地址", c.Address) + row("电话", c.Tel) + row("收费标准", c.Rates)
					+ row("简介", c.Info) + row("评价", n == 0 ? "暂无评价" : n + " 条，平均 " + String.format(Locale.US, "%.1f", (double) sum / n) + " 星"));
		}
		for (Hotel h : data.hotels) {
			if (String.valueOf(h.Iid).equals(iid)) {
				return Reply.html(200, h.Title, img(h.Pic) + row("地址", h.Address) + row("电话", h.Tel) + row("房价", h.Rates)
						+ row("代驾优惠", h.Info));
			}
		}
		return Reply.html(404, "未找到", "<p>没有这条信息。</p>");
	}

	/** Single.aspx?id → 1 关于我们 2 联系我们 3 免责声明 */
	static Reply singlePage(Req r) {
		String id = r.s("id");
		Page p = id == null ? null : data.pages.get(id);
		if (p == null) {
			return Reply.html(404, "未找到", "<p>没有这个页面。</p>");
		}
		String body = "<p>" + Reply.esc(p.body) + "</p>";
		if ("1".equals(id)) {
			int drivers = 0, free = 0, companies = 0;
			for (Driver d : data.drivers) {
				drivers += Data.sameCity(data.city, d.VIPTimeE) && Drivers.isWorking(d) ? 1 : 0;
				free += Data.sameCity(data.city, d.VIPTimeE) && Data.FREE.equals(d.State) ? 1 : 0;
			}
			for (Company c : data.companies) {
				companies += Data.sameCity(data.city, c.City) ? 1 : 0;
			}
			body += "<p>" + Reply.esc(data.site.name + "目前在" + data.city + "有签约司机 " + drivers + " 名（空闲 " + free + " 名）、代驾公司 "
					+ companies + " 家、特约酒店 " + data.hotels.size() + " 家。") + "</p>";
		} else if ("2".equals(id)) {
			body += row("客服电话", data.site.tel) + row("地址", data.site.address) + row("邮箱", data.site.email);
		}
		return Reply.html(200, p.title, body);
	}

	/** VersionGet.ashx?type=C → UpdateInfo（aversion、type 0 可选 1 强制、Ainfo 说明）；没有 type 则为 false */
	static Reply version(Req r) {
		return r.s("type") == null ? Reply.text("false") : Reply.json(data.version);
	}

	private static String row(String name, String value) {
		return "<p><b>" + Reply.esc(name) + "：</b>" + Reply.esc(value) + "</p>";
	}

	private static String img(String pic) {
		return "<p><img src=\"/image/240x240/" + Reply.esc(pic) + "\" width=\"120\" height=\"120\"></p>";
	}
}
