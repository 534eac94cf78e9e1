// 替身：代驾 app 的后台服务器（MyUrlClient 拼出的 API/V10/*.ashx、*.aspx，app/android/ 下载，image/ 图片）。
// 只用 JDK 的 com.sun.net.httpserver，只听 127.0.0.1；数据来自 seed.json，客户端提交的内容留在内存里。
package daijiastub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	static final Object LOCK = new Object();
	static Data data = Data.load();
	private static HttpServer server;
	/** 测试用的原样回复：API/V10/ 下的文件名（小写）→ 回复体 */
	private static final Map<String, String> answers = new TreeMap<String, String>();

	/** 分发：API/V10/ 下的文件名（不分大小写）→ 各区的处理方法；不认识的为 null */
	private static Reply dispatch(String name, Req r) throws Exception {
		switch (name.toLowerCase()) {
		case "smshandler.ashx":
			return Accounts.sms(r);
		case "userhandler.ashx":
			return Accounts.register(r);
		case "loginhandler.ashx":
			return Accounts.login(r);
		case "clientinfohandler.ashx":
			return Accounts.clientInfo(r);
		case "vouchershandler.ashx":
			return Accounts.vouchers(r);
		case "rechargerecordhandler.ashx":
			return Accounts.recharges(r);
		case "bindvouchershandler.ashx":
			return Accounts.bindVoucher(r);
		case "boardhandler.ashx":
			return Accounts.feedback(r);
		case "recent_drivershandler.ashx":
			return Drivers.nearby(r);
		case "driverviewhandler.ashx":
			return Drivers.view(r);
		case "commentlisthandler.ashx":
			return Drivers.comments(r);
		case "timelydrivershandler.ashx":
			return Drivers.callDriver(r);
		case "biddinghandler.ashx":
			return Drivers.publishBidding(r);
		case "bidcounthandler.ashx":
			return Drivers.bidCount(r);
		case "bidviewhandler.ashx":
			return Drivers.bidView(r);
		case "pendinghandler.ashx":
			return Orders.reserve(r);
		case "getonepending.ashx":
			return Orders.pendingDetail(r);
		case "penddehandler.ashx":
			return Orders.cancel(r);
		case "myclientorderhandler.ashx":
			return Orders.myOrders(r);
		case "commenthandler.ashx":
			return Orders.comment(r);
		case "commentcheckhandler.ashx":
			return Orders.commentCount(r);
		case "inforhandler.ashx":
			return Companies.list(r);
		case "drivercoorderinhandler.ashx":
			return Companies.contact(r);
		case "commentdrivercoinhandler.ashx":
			return Companies.comment(r);
		case "getonedriverco.ashx":
			return Companies.comments(r);
		case "infoview.aspx":
			return Companies.infoPage(r);
		case "single.aspx":
			return Companies.singlePage(r);
		case "versionget.ashx":
			return Companies.version(r);
		default:
			return null;
		}
	}

	/** 启动一次（每个类加载器），端口随机，设好 daijia.server，返回基地址 */
	public static synchronized String ensureStarted() {
		if (server == null) {
			start(0);
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("daijia.server", base);
		return base;
	}

	/** 回到种子数据 */
	public static synchronized void reset() {
		synchronized (LOCK) {
			data = Data.load();
			answers.clear();
		}
	}

	/** 测试用：此后 API/V10/ 下的 file（不分大小写）原样回 body（如出错页、空体、"false"），reset() 还原 */
	public static void answer(String file, String body) {
		synchronized (LOCK) {
			answers.put(file.toLowerCase(), body);
		}
	}

	/** 最近一次给 tel 发的验证码，没有则 null */
	public static String lastSmsCode(String tel) {
		synchronized (LOCK) {
			return data.sms.get(tel);
		}
	}

	/** 测试用：把服务器上的版本换成 aversion（type "0" 可选、"1" 强制，notes 为更新说明），reset() 还原 */
	public static void setVersion(String aversion, String type, String notes) {
		synchronized (LOCK) {
			data.version.put("aversion", aversion);
			data.version.put("type", type);
			data.version.put("Ainfo", notes);
		}
	}

	/** 测试用：把种子列表 list（"companies"、"hotels"、"comments"、"orders"）的第一项再复制 n 份加在后面，reset() 还原 */
	@SuppressWarnings("unchecked")
	public static void addCopies(String list, int n) throws Exception {
		synchronized (LOCK) {
			List<Object> items = (List<Object>) Data.class.getDeclaredField(list).get(data);
			for (int i = 0; i < n; i++) {
				items.add(Data.copy(items.get(0)));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("daijia.port", 8090);
		start(port);
		System.out.println("Stand-in server listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
		Thread.currentThread().join();
	}

	private static void start(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "daijia-stub");
				t.setDaemon(true);
				return t;
			}
		}));
		// 在守护线程里启动，分发线程随之为守护线程，测试结束时不拖住 JVM（main 自己会一直等）
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				server.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			if (path.startsWith("/API/V10/")) {
				Req r = new Req(ex);
				synchronized (LOCK) {
					String body = answers.get(path.substring(9).toLowerCase());
					reply = body != null ? Reply.text(body) : dispatch(path.substring(9), r);
				}
				reply = reply == null ? Reply.notFound() : reply;
			} else if (path.equals("/app/android/Daijia_Client.apk")) {
				reply = Reply.apk();
			} else if (path.matches("/image/(120x120|240x240)/[^/]+")) {
				reply = Reply.png(path);
			} else {
				reply = Reply.notFound();
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, Reply.TEXT, Reply.utf8("error"));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		ex.getResponseBody().write(reply.body);
		ex.close();
	}

	/** 请求参数：查询串与表单体合在一起，参数名不分大小写 */
	static final class Req {
		final Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

		Req(HttpExchange ex) throws IOException {
			parse(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			parse(new String(body.toByteArray(), "ISO-8859-1"));
		}

		private void parse(String s) {
			if (s == null) {
				return;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.length() > 0) {
					p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}

		/** %XX 与 + 按 UTF-8 解；不成对的 % 原样保留；未编码的字节/字符照收 */
		static String decode(String s) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
				int lo = i + 2 < s.length() ? Character.digit(s.charAt(i + 2), 16) : -1;
				if (c == '%' && hi >= 0 && lo >= 0) {
					out.write(hi * 16 + lo);
					i += 2;
				} else if (c == '+') {
					out.write(' ');
				} else if (c < 0x100) {
					out.write(c);
				} else {
					byte[] b = String.valueOf(c).getBytes(Reply.UTF8);
					out.write(b, 0, b.length);
				}
			}
			return new String(out.toByteArray(), Reply.UTF8);
		}

		/** 非空的参数值（去掉首尾空白），否则 null */
		String s(String name) {
			String v = p.get(name);
			return v == null || v.trim().length() == 0 ? null : v.trim();
		}

		Double d(String name) {
			try {
				return Double.valueOf(s(name));
			} catch (Exception e) {
				return null;
			}
		}

		Integer i(String name) {
			try {
				return Integer.valueOf(s(name));
			} catch (Exception e) {
				return null;
			}
		}

		/** 按 pageSize / pageIndex（从 0 数）取一页：{List, PagerInfo{TotalCount}}；参数不对为 null */
		Map<String, Object> page(List<?> all) {
			Integer size = i("pageSize"), index = i("pageIndex");
			if (size == null || index == null || size < 1 || index < 0) {
				return null;
			}
			int from = (int) Math.min(all.size(), (long) size * index);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("List", all.subList(from, (int) Math.min(all.size(), (long) from + size)));
			m.put("PagerInfo", Reply.map("TotalCount", all.size()));
			return m;
		}

		/** 一页的应答；参数不对为 "error" */
		Reply pageReply(List<?> all) {
			Map<String, Object> page = page(all);
			return page == null ? Reply.text("error") : Reply.json(page);
		}
	}

	/** 应答 */
	static final class Reply {
		static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");
		static final String TEXT = "text/plain; charset=utf-8";
		static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
				.addSerializationExclusionStrategy(new ExclusionStrategy() {
					@Override
					public boolean shouldSkipField(FieldAttributes f) {
						return f.getAnnotation(Data.Local.class) != null;
					}

					@Override
					public boolean shouldSkipClass(Class<?> c) {
						return false;
					}
				}).create();

		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static byte[] utf8(String s) {
			return s.getBytes(UTF8);
		}

		/** 调用方比较的单词或数字 */
		static Reply text(String s) {
			return new Reply(200, TEXT, utf8(s));
		}

		static Reply json(Object o) {
			return new Reply(200, "application/json; charset=utf-8", utf8(GSON.toJson(o)));
		}

		static Reply html(int status, String title, String body) {
			return new Reply(status, "text/html; charset=utf-8", utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>"
					+ esc(title) + "</h2>" + body + "</body></html>"));
		}

		static Reply notFound() {
			return new Reply(404, TEXT, utf8("error"));
		}

		/** 下载的安装包：一段固定内容，带 Content-Length */
		static Reply apk() {
			StringBuilder sb = new StringBuilder();
			while (sb.length() < 4096) {
				sb.append("stand-in download of Daijia_Client.apk\n");
			}
			return new Reply(200, "application/vnd.android.package-archive", utf8(sb.toString()));
		}

		/** 任何名字都给一张小的纯色 PNG（颜色由名字算出） */
		static Reply png(String path) throws IOException {
			int size = path.contains("/120x120/") ? 120 : 240;
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size,
					java.awt.image.BufferedImage.TYPE_INT_RGB);
			int rgb = 0x808080 | (path.hashCode() & 0x7F7F7F);
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", out);
			return new Reply(200, "image/png", out.toByteArray());
		}

		static Map<String, Object> map(Object... kv) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (int i = 0; i < kv.length; i += 2) {
				m.put((String) kv[i], kv[i + 1]);
			}
			return m;
		}

		static String esc(String s) {
			return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
		}
	}
}
