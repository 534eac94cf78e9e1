package daijiastub;

import static daijiastub.StubServer.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import daijiastub.Data.Comment;
import daijiastub.Data.Driver;
import daijiastub.Data.Order;
import daijiastub.StubServer.Reply;
import daijiastub.StubServer.Req;

/** 订单：预约、预约详情、取消预约、我的订单、评价司机 */
final class Orders {

	/**
	 * PendingHandler（POST XPoint、YPoint、Originating、Purpose、ClientID、Price、Appointment、city）→ PublishResult
	 * 001 + PengingNo，002 失败（客户不对、缺地址、价格不是数字或低于 18、时间已过、城市不服务）
	 */
	static Reply reserve(Req r) {
		Double lat = r.d("XPoint"), lng = r.d("YPoint"), price = r.d("Price");
		Date time = Data.parseTime(r.s("Appointment"));
		if (data.client(r.s("ClientID")) == null || lat == null || lng == null || r.s("Originating") == null
				|| r.s("Purpose") == null || price == null || price < 18 || time == null
				|| time.getTime() < System.currentTimeMillis() - 60 * 1000 || !Data.sameCity(r.s("city"), data.city)) {
			return Reply.json(Reply.map("Result", "002"));
		}
		Order o = data.newOrder("YY", "3", r.s("ClientID"), null, null);
		o.Originating = r.s("Originating");
		o.Purpose = r.s("Purpose");
		o.Price = r.s("Price");
		o.Appointment = Data.format(time);
		o.XPoint = r.s("XPoint");
		o.YPoint = r.s("YPoint");
		return Reply.json(Reply.map("Result", "001", "PengingNo", o.OrderNum, "OrderNum", o.OrderNum));
	}

	/** GetOnePending?OrderNum → OrderInfo，没有则 error */
	static Reply pendingDetail(Req r) {
		Order o = r.s("OrderNum") == null ? null : data.order(r.s("OrderNum"));
		return o == null ? Reply.text("error") : Reply.json(data.view(o));
	}

	/** PendDeHandler?ClientID&PengingNo：1 已取消，0 失败（无此预约、不是本人的、已取消过），3 太晚（已接单或开始前 10 分钟内） */
	static Reply cancel(Req r) {
		String client = r.s("ClientID"), no = r.s("PengingNo");
		if (client == null || no == null) {
			return Reply.text("input_error");
		}
		Order o = data.order(no);
		if (o == null || !client.equals(o.ClientID) || !"3".equals(o.Type) || "3".equals(o.State)) {
			return Reply.text("0");
		}
		if (!"0".equals(o.State)
				|| Data.parseTime(o.Appointment).getTime() - System.currentTimeMillis() < Data.CANCEL_BEFORE_MS) {
			return Reply.text("3");
		}
		o.State = "3";
		return Reply.text("1");
	}

	/** MyClientOrderHandler?ClientID&pageSize&pageIndex&type → OrderBase，新的在前 */
	static Reply myOrders(Req r) {
		String client = r.s("ClientID");
		if (client == null) {
			return Reply.text("error");
		}
		List<Order> list = new ArrayList<Order>();
		for (Order o : data.orders) {
			if (client.equals(o.ClientID)) {
				list.add(0, data.view(o));
			}
		}
		return r.pageReply(list);
	}

	/**
	 * CommentHandler?UserID&Info&DriverID&Grade&NoCode：1 已评价，2 失败（不是本人的单、司机不对、还在进行中、星级不在 1-5、
	 * 这一单已评价过），3 一星差评：评价收下，司机扣一点等级分
	 */
	static Reply comment(Req r) {
		String user = r.s("UserID"), driverId = r.s("DriverID"), no = r.s("NoCode"), info = r.s("Info");
		Integer grade = r.i("Grade");
		if (user == null || driverId == null || no == null || info == null || grade == null) {
			return Reply.text("error");
		}
		Order o = data.order(no);
		Driver d = data.driver(driverId);
		if (o == null || d == null || !user.equals(o.ClientID) || !driverId.equals(o.DriverID) || "1".equals(o.State)
				|| grade < 1 || grade > 5 || count(no) > 0) {
			return Reply.text("2");
		}
		Comment c = new Comment();
		c.DriverID = d.Id;
		c.NoCode = no;
		c.ClientID = user;
		c.Grade = String.valueOf(grade);
		c.Info = info;
		c.AddTime = Data.now();
		data.comments.add(c);
		if (grade == 1) {
			d.Grade = String.valueOf(Math.max(0, Integer.parseInt(d.Grade) - 1));
			return Reply.text("3");
		}
		return Reply.text("1");
	}

	/** CommentCheckHandler?NoCode → 这一单的评价条数 */
	static Reply commentCount(Req r) {
		return Reply.text(String.valueOf(r.s("NoCode") == null ? 0 : count(r.s("NoCode"))));
	}

	private static int count(String no) {
		int n = 0;
		for (Comment c : data.comments) {
			n += no.equals(c.NoCode) ? 1 : 0;
		}
		return n;
	}
}
