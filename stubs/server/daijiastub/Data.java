package daijiastub;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;

/**
 * 替身服务器的数据：seed.json 里的种子（字段名与 app 的 pojo 相同，Gson 直接读写），
 * 以及运行中客户端提交的内容（验证码、竞价、订单、评论、反馈），全部在内存里。
 */
final class Data {
	/** 只在服务器内部用的字段，不写进应答 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	@interface Local {
	}

	static final double NEAR_KM = 10; // 附近司机/公司的半径
	static final double BID_KM = 5; // 参与竞价的空闲司机半径
	static final long BID_STEP_MS = 1000; // 第 i 近的司机在发布后 i 秒报价
	static final int CALLS_PER_DAY = 5; // 每个客户每天最多即时叫司机次数
	static final long CANCEL_BEFORE_MS = 10 * 60 * 1000; // 预约开始前 10 分钟内不能取消
	static final String FREE = "0", BUSY = "1"; // 司机状态（FavoriteDriverActivity 的取值）

	// 以下字段名即 pojo 的 JSON 名
	static final class Driver {
		int Id;
		String Name, XPoint, YPoint, Pic, Grade, Num, Bao, Driving_experience, Distance, State, Tel, Nation, VIP, VIPTimeS,
				VIPTimeE, Document_No, DriverName;

		double km(double lat, double lng) {
			return Data.km(lat, lng, Double.parseDouble(XPoint), Double.parseDouble(YPoint));
		}

		/** 带距离的副本 */
		Driver at(String distance) {
			Driver d = copy(this);
			d.Distance = distance;
			return d;
		}
	}

	static final class Company {
		String Grade, XPoint, YPoint;
		int Iid;
		String Title, Pic, Dbid, Orderid, Info, Addtime, Rates, Address, Tel;
		@Local
		String City;
	}

	static final class Hotel {
		int Iid;
		String Title, Pic, Dbid, Orderid, Info, Addtime, Address, Rates, Tel;
	}

	/** 司机评论（CommentInfo） */
	static final class Comment {
		String Grade, AddTime, Info;
		@Local
		int DriverID;
		@Local
		String NoCode, ClientID;
	}

	/** 公司评论（CoCommInfo，ClientID 是昵称） */
	static final class CoComment {
		int Id, DriverCoID;
		String Info, NoCode, AddTime, ClientID, Grade;
		@Local
		String Client;
	}

	static final class Client {
		String ClientID, Tel, Pwd, Name;
	}

	static final class Voucher {
		int Id;
		String ClientID, VouchersID, State, Balance, AddTime, VouchersCode, Ftime, Ltime;
		@Local
		boolean Used;

		/** 0 有效 1 已使用 2 已过期 */
		String state() {
			return Used ? "1" : parseTime(Ltime).getTime() < System.currentTimeMillis() ? "2" : "0";
		}
	}

	static final class Recharge {
		@Local
		String ClientID;
		String Info, AddTime, Type, Balance;
	}

	/** 订单（OrderInfo）：1 即时代驾 2 竞价 3 预约；状态 0 未接 1 进行中 2 完成 3 无效 */
	static final class Order {
		String AddTime, Originating, Purpose, DriverID, Distance, State, Price, Id, Del, OrderNum, ClientID, XPoint, YPoint,
				Type, Appointment;
		Driver driverInfo;
	}

	/** 一个报价（BiddingResultInfo） */
	static final class Bid {
		String BiddingNo, DriverID, Distance, State, Price;
		Driver driverInfo;
		@Local
		long at;
		@Local
		int price;
	}

	static final class Bidding {
		String no, client, start, end;
		double lat, lng;
		List<Bid> bids = new ArrayList<Bid>();
		long closedAt = Long.MAX_VALUE; // 看过结果后不再收报价
	}

	static final class Page {
		String title, body;
	}

	static final class Site {
		String name, tel, address, email;
	}

	// 种子
	String city;
	Site site;
	Map<String, String> version;
	Map<String, Page> pages;
	List<Driver> drivers;
	List<Company> companies;
	List<Hotel> hotels;
	List<Client> clients;
	List<Order> orders;
	List<Comment> comments;
	List<CoComment> coComments;
	List<Voucher> vouchers;
	List<Recharge> recharges;

	// 运行中收到的
	transient Map<String, String> sms = new HashMap<String, String>();
	transient Map<String, Bidding> biddings = new HashMap<String, Bidding>();
	transient List<String[]> coOrders = new ArrayList<String[]>(); // {单号, 客户, 公司}
	transient List<String[]> feedback = new ArrayList<String[]>(); // {name, tel, content, time}
	transient int seq = 1000;

	private static final Gson PLAIN = new Gson();

	static Data load() {
		try {
			Reader in = new InputStreamReader(Data.class.getResourceAsStream("seed.json"), "UTF-8");
			try {
				return PLAIN.fromJson(in, Data.class);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("daijiastub/seed.json not readable", e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T copy(T o) {
		return (T) PLAIN.fromJson(PLAIN.toJson(o), o.getClass());
	}

	Driver driver(String id) {
		for (Driver d : drivers) {
			if (String.valueOf(d.Id).equals(id)) {
				return d;
			}
		}
		return null;
	}

	Client client(String id) {
		for (Client c : clients) {
			if (c.ClientID.equals(id)) {
				return c;
			}
		}
		return null;
	}

	Order order(String no) {
		for (Order o : orders) {
			if (o.OrderNum.equals(no)) {
				return o;
			}
		}
		return null;
	}

	Company company(String iid) {
		for (Company c : companies) {
			if (String.valueOf(c.Iid).equals(iid)) {
				return c;
			}
		}
		return null;
	}

	/** 新单号：前缀 + 日期 + 流水号 */
	String next(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + (++seq);
	}

	/** 新订单，加在列表末尾（最新） */
	Order newOrder(String prefix, String type, String client, Driver d, String distance) {
		Order o = new Order();
		o.Id = String.valueOf(orders.size() + 1);
		o.OrderNum = next(prefix);
		o.Type = type;
		o.ClientID = client;
		o.Del = "0";
		o.State = d == null ? "0" : "1";
		o.DriverID = d == null ? "" : String.valueOf(d.Id);
		o.Distance = distance == null ? "" : distance;
		o.AddTime = now();
		o.Appointment = o.AddTime;
		o.Originating = o.Purpose = o.Price = o.XPoint = o.YPoint = "";
		if (d != null) { // 司机接单：忙碌，接单数加一
			d.State = BUSY;
			d.Num = String.valueOf(Integer.parseInt(d.Num) + 1);
		}
		orders.add(o);
		return o;
	}

	/** 应答用的订单：附上司机当前信息 */
	Order view(Order o) {
		Order v = copy(o);
		Driver d = driver(o.DriverID);
		if (d != null) {
			v.driverInfo = d.at(o.Distance);
		}
		return v;
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
		return 2 * 6371 * Math.asin(Math.sqrt(Math.min(1, h)));
	}

	static String fmtKm(double km) {
		return String.format(Locale.US, "%.2f", km);
	}

	/** 城市名去掉末尾的“市”再比较；没给城市则不限 */
	static boolean sameCity(String asked, String city) {
		return strip(asked).length() == 0 || strip(asked).equals(strip(city));
	}

	static String strip(String city) {
		String s = city == null ? "" : city.trim();
		while (s.endsWith("市")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(d);
	}

	/** 宽松地解析时间（2026-12-1 9:5 也行），不认识则为 null */
	static Date parseTime(String s) {
		if (s == null) {
			return null;
		}
		for (String p : new String[] { "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(p, Locale.CHINA).parse(s.trim());
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		return null;
	}
}
