package daijiastub;

import static daijiastub.StubServer.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import daijiastub.Data.Bid;
import daijiastub.Data.Bidding;
import daijiastub.Data.Client;
import daijiastub.Data.Comment;
import daijiastub.Data.Company;
import daijiastub.Data.Driver;
import daijiastub.Data.Order;
import daijiastub.StubServer.Reply;
import daijiastub.StubServer.Req;

/** 司机：附近、收藏查看、评论列表、即时叫司机、竞价 */
final class Drivers {

	/** Recent_driversHandler?XPoint(纬度)&YPoint(经度)&city → NearbyBase，NEAR_KM 内由近到远 */
	static Reply nearby(Req r) {
		final Double lat = r.d("XPoint"), lng = r.d("YPoint");
		if (lat == null || lng == null) {
			return Reply.text("error");
		}
		String city = r.s("city");
		List<Driver> drivers = new ArrayList<Driver>();
		for (Driver d : data.drivers) {
			double km = d.km(lat, lng);
			if (isWorking(d) && km <= Data.NEAR_KM && Data.sameCity(city, d.VIPTimeE)) {
				drivers.add(d.at(Data.fmtKm(km)));
			}
		}
		Collections.sort(drivers, new Comparator<Driver>() {
			@Override
			public int compare(Driver a, Driver b) {
				return Double.compare(Double.parseDouble(a.Distance), Double.parseDouble(b.Distance));
			}
		});
		List<Company> companies = new ArrayList<Company>();
		for (Company c : data.companies) {
			if (Data.km(lat, lng, Double.parseDouble(c.XPoint), Double.parseDouble(c.YPoint)) <= Data.NEAR_KM
					&& Data.sameCity(city, c.City)) {
				companies.add(c);
			}
		}
		Collections.sort(companies, new Comparator<Company>() {
			@Override
			public int compare(Company a, Company b) {
				return Double.compare(Data.km(lat, lng, Double.parseDouble(a.XPoint), Double.parseDouble(a.YPoint)),
						Data.km(lat, lng, Double.parseDouble(b.XPoint), Double.parseDouble(b.YPoint)));
			}
		});
		return Reply.json(Reply.map("List", drivers, "ListDriverCo", companies));
	}

	/** DriverViewHandler?DriverID=a,b → NearbyBase（收藏司机的最新信息；没有位置，Distance 为 0） */
	static Reply view(Req r) {
		String ids = r.s("DriverID");
		if (ids == null) {
			return Reply.text("error");
		}
		List<Driver> list = new ArrayList<Driver>();
		for (String id : ids.split(",")) {
			Driver d = data.driver(id.trim());
			if (d != null) {
				list.add(d.at("0"));
			}
		}
		return Reply.json(Reply.map("List", list));
	}

	/** CommentListHandler?DriverID&pageSize&pageIndex → CommentBase，新的在前 */
	static Reply comments(Req r) {
		Integer id = r.i("DriverID");
		if (id == null) {
			return Reply.text("error");
		}
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : data.comments) {
			if (c.DriverID == id) {
				list.add(0, c);
			}
		}
		Collections.sort(list, Comparator.comparing((Comment x) -> x.AddTime).reversed());
		return r.pageReply(list);
	}

	/**
	 * TimelyDriversHandler?ClientID&DriverID&XPoint&YPoint → EndNearby：001 可以叫（生成即时订单，司机转忙碌），
	 * 002 无此客户或司机，003 司机忙碌，004 今天叫的次数已满
	 */
	static Reply callDriver(Req r) {
		String client = r.s("ClientID"), id = r.s("DriverID");
		if (client == null || id == null) {
			return Reply.text("error");
		}
		Driver d = data.driver(id);
		if (data.client(client) == null || d == null || !isWorking(d)) {
			return Reply.json(Reply.map("Result", "002"));
		}
		if (Data.BUSY.equals(d.State)) {
			return Reply.json(Reply.map("Result", "003"));
		}
		int today = 0;
		for (Order o : data.orders) {
			today += client.equals(o.ClientID) && "1".equals(o.Type) && o.AddTime.startsWith(Data.now().substring(0, 10)) ? 1 : 0;
		}
		if (today >= Data.CALLS_PER_DAY) {
			return Reply.json(Reply.map("Result", "004"));
		}
		Double lat = r.d("XPoint"), lng = r.d("YPoint");
		Order o = data.newOrder("DJ", "1", client, d, lat == null || lng == null ? "0" : Data.fmtKm(d.km(lat, lng)));
		o.XPoint = lat == null ? "" : r.s("XPoint");
		o.YPoint = lng == null ? "" : r.s("YPoint");
		return Reply.json(Reply.map("Result", "001", "TimelyDriverNo", o.OrderNum));
	}

	/**
	 * BiddingHandler（POST XPoint、YPoint、mXPoint、mYPoint、Originating、Purpose、ClientID）→ PublishResult 001 +
	 * BiddingNo，002 失败。起点 BID_KM 内的空闲司机由近到远，第 i 个在发布后 i 秒报价：
	 * 起步 39 元（10 公里内，每多 5 公里加 10 元）+ 接驾每公里 3 元，VIP 司机再加 5 元
	 */
	static Reply publishBidding(Req r) {
		Client c = data.client(r.s("ClientID"));
		Double lat = r.d("XPoint"), lng = r.d("YPoint"), endLat = r.d("mXPoint"), endLng = r.d("mYPoint");
		if (c == null || lat == null || lng == null || r.s("Originating") == null || r.s("Purpose") == null) {
			return Reply.json(Reply.map("Result", "002"));
		}
		double trip = endLat == null || endLng == null ? 0 : Data.km(lat, lng, endLat, endLng);
		int fare = 39 + (trip > 10 ? (int) Math.ceil((trip - 10) / 5) * 10 : 0);
		final Bidding b = new Bidding();
		b.no = data.next("JJ");
		b.client = c.ClientID;
		b.lat = lat;
		b.lng = lng;
		b.start = r.s("Originating");
		b.end = r.s("Purpose");
		for (Driver d : data.drivers) {
			double km = d.km(lat, lng);
			if (Data.FREE.equals(d.State) && km <= Data.BID_KM) {
				Bid bid = new Bid();
				bid.BiddingNo = b.no;
				bid.DriverID = String.valueOf(d.Id);
				bid.Distance = Data.fmtKm(km);
				bid.State = "1";
				bid.price = fare + (int) Math.ceil(km * 3) + ("1".equals(d.VIP) ? 5 : 0);
				bid.Price = String.valueOf(bid.price);
				b.bids.add(bid);
			}
		}
		Collections.sort(b.bids, new Comparator<Bid>() {
			@Override
			public int compare(Bid x, Bid y) {
				return Double.compare(Double.parseDouble(x.Distance), Double.parseDouble(y.Distance));
			}
		});
		long now = System.currentTimeMillis();
		for (int i = 0; i < b.bids.size(); i++) {
			b.bids.get(i).at = now + i * Data.BID_STEP_MS;
		}
		data.biddings.put(b.no, b);
		return Reply.json(Reply.map("Result", "001", "BiddingNo", b.no));
	}

	/** BidCountHandler?BiddingNo → 已到的报价数 */
	static Reply bidCount(Req r) {
		Bidding b = r.s("BiddingNo") == null ? null : data.biddings.get(r.s("BiddingNo"));
		return b == null ? Reply.text("error") : Reply.text(String.valueOf(arrived(b).size()));
	}

	/**
	 * BidViewHandler?BiddingNo → BiddingResultBase，价低者在前。第一次看到报价即结束竞价：
	 * 最低价的司机中标，生成竞价订单（类型 2，进行中），之后不再收报价
	 */
	static Reply bidView(Req r) {
		Bidding b = r.s("BiddingNo") == null ? null : data.biddings.get(r.s("BiddingNo"));
		if (b == null) {
			return Reply.text("error");
		}
		List<Bid> list = new ArrayList<Bid>();
		for (Bid bid : arrived(b)) {
			Bid out = Data.copy(bid);
			out.driverInfo = data.driver(bid.DriverID).at(bid.Distance);
			list.add(out);
		}
		Collections.sort(list, new Comparator<Bid>() {
			@Override
			public int compare(Bid x, Bid y) {
				return x.price != y.price ? x.price - y.price
						: Double.compare(Double.parseDouble(x.Distance), Double.parseDouble(y.Distance));
			}
		});
		if (!list.isEmpty() && b.closedAt == Long.MAX_VALUE) {
			b.closedAt = System.currentTimeMillis();
			Bid win = list.get(0);
			Order o = data.newOrder("JJ", "2", b.client, data.driver(win.DriverID), win.Distance);
			o.OrderNum = b.no;
			o.Price = win.Price;
			o.Originating = b.start;
			o.Purpose = b.end;
			o.XPoint = String.valueOf(b.lat);
			o.YPoint = String.valueOf(b.lng);
			win.driverInfo = data.driver(win.DriverID).at(win.Distance);
		}
		return Reply.json(Reply.map("List", list));
	}

	private static List<Bid> arrived(Bidding b) {
		long until = Math.min(System.currentTimeMillis(), b.closedAt);
		List<Bid> list = new ArrayList<Bid>();
		for (Bid bid : b.bids) {
			if (bid.at <= until) {
				list.add(bid);
			}
		}
		return list;
	}

	/** 只列出空闲和忙碌的司机（其他状态为停用） */
	static boolean isWorking(Driver d) {
		return Data.FREE.equals(d.State) || Data.BUSY.equals(d.State);
	}
}
