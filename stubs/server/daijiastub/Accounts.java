package daijiastub;

import static daijiastub.StubServer.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import daijiastub.Data.Client;
import daijiastub.Data.Recharge;
import daijiastub.Data.Voucher;
import daijiastub.StubServer.Reply;
import daijiastub.StubServer.Req;

/** 客户：验证码、注册、登录、余额、代金券、充值记录、反馈 */
final class Accounts {
	private static final Random RANDOM = new Random();

	/** SMSHandler?tel：生成 4 位验证码，像短信猫一样打印出来 */
	static Reply sms(Req r) {
		String tel = r.s("tel");
		if (tel == null) {
			return Reply.text("error");
		}
		if (!tel.matches("\\d{11}")) {
			return Reply.text("0");
		}
		String code = String.format("%04d", RANDOM.nextInt(10000));
		data.sms.put(tel, code);
		System.out.println("SMS to " + tel + ": " + code);
		return Reply.text("1");
	}

	/** UserHandler?tel&pwd&Code&Name：1 注册成功 2 失败 3 已存在 4 验证码错 */
	static Reply register(Req r) {
		String tel = r.s("tel"), pwd = r.s("pwd"), code = r.s("Code");
		if (tel == null || code == null) {
			return Reply.text("error");
		}
		if (!tel.matches("\\d{11}") || pwd == null) {
			return Reply.text("2");
		}
		if (!code.equals(data.sms.get(tel))) {
			return Reply.text("4");
		}
		data.sms.remove(tel); // 验证码只能用一次
		if (byTel(tel) != null) {
			return Reply.text("3");
		}
		int max = 10000;
		for (Client c : data.clients) {
			max = Math.max(max, Integer.parseInt(c.ClientID));
		}
		Client c = new Client();
		c.ClientID = String.valueOf(max + 1);
		c.Tel = tel;
		c.Pwd = pwd;
		c.Name = r.s("Name") == null ? tel : r.s("Name");
		data.clients.add(c);
		return Reply.text("1");
	}

	/** LoginHandler?lname&pwd&Mark → [LoginInfo]：001 无此用户（或密码错） 002 密码为空 003 成功 */
	static Reply login(Req r) {
		Client c = byTel(r.s("lname"));
		String result = c == null ? "001" : r.s("pwd") == null ? "002" : c.Pwd.equals(r.s("pwd")) ? "003" : "001";
		List<Object> list = new ArrayList<Object>();
		list.add(Reply.map("Result", result, "ClientID", "003".equals(result) ? c.ClientID : ""));
		return Reply.json(list);
	}

	/** ClientInfoHandler?ClientID → ClientInfo {Balance 按充值记录算, VouchersNum 有效代金券张数} */
	static Reply clientInfo(Req r) {
		Client c = data.client(r.s("ClientID"));
		if (c == null) {
			return Reply.text("error");
		}
		int valid = 0;
		for (Voucher v : mine(c)) {
			valid += "0".equals(v.state()) ? 1 : 0;
		}
		return Reply.json(Reply.map("Balance", String.format(Locale.US, "%.2f", balance(c)), "VouchersNum", String.valueOf(valid)));
	}

	static double balance(Client c) {
		double sum = 0;
		for (Recharge x : data.recharges) {
			if (c.ClientID.equals(x.ClientID)) {
				sum += ("1".equals(x.Type) ? 1 : -1) * Double.parseDouble(x.Balance);
			}
		}
		return sum;
	}

	/** VouchersHandler?ClientID&pageSize&pageIndex → TicketBase，新的在前，State 0 有效 1 已用 2 过期 */
	static Reply vouchers(Req r) {
		Client c = data.client(r.s("ClientID"));
		if (c == null) {
			return Reply.text("error");
		}
		List<Voucher> list = new ArrayList<Voucher>();
		for (Voucher v : mine(c)) {
			Voucher out = Data.copy(v);
			out.State = v.state();
			list.add(out);
		}
		Collections.sort(list, Comparator.comparing((Voucher x) -> x.AddTime).reversed());
		return r.pageReply(list);
	}

	/** RechargeRecordHandler?ClientID&pageSize&pageIndex → RechargeBase，新的在前 */
	static Reply recharges(Req r) {
		Client c = data.client(r.s("ClientID"));
		if (c == null) {
			return Reply.text("error");
		}
		List<Recharge> list = new ArrayList<Recharge>();
		for (Recharge x : data.recharges) {
			if (c.ClientID.equals(x.ClientID)) {
				list.add(0, x);
			}
		}
		Collections.sort(list, Comparator.comparing((Recharge x) -> x.AddTime).reversed());
		return r.pageReply(list);
	}

	/** BindVouchersHandler?ClientID&Code：001 绑定 002 失败（无此客户或券） 003 过期、已用或已被绑定 */
	static Reply bindVoucher(Req r) {
		String id = r.s("ClientID"), code = r.s("Code");
		if (id == null || code == null) {
			return Reply.text("input_error");
		}
		Voucher v = null;
		for (Voucher x : data.vouchers) {
			v = x.VouchersCode.equalsIgnoreCase(code) ? x : v;
		}
		if (data.client(id) == null || v == null) {
			return Reply.text("002");
		}
		if (v.ClientID.length() > 0 || !"0".equals(v.state())) {
			return Reply.text("003");
		}
		v.ClientID = id;
		v.AddTime = Data.now();
		return Reply.text("001");
	}

	/** BoardHandler（POST name、tel、content）：1 收到 0 内容为空或超过 200 字 */
	static Reply feedback(Req r) {
		String content = r.s("content");
		if (content == null || content.length() > 200) {
			return Reply.text("0");
		}
		data.feedback.add(new String[] { r.s("name"), r.s("tel"), content, Data.now() });
		System.out.println("Feedback from " + r.s("tel") + ": " + content);
		return Reply.text("1");
	}

	static Client byTel(String tel) {
		for (Client c : data.clients) {
			if (c.Tel.equals(tel)) {
				return c;
			}
		}
		return null;
	}

	private static List<Voucher> mine(Client c) {
		List<Voucher> list = new ArrayList<Voucher>();
		for (Voucher v : data.vouchers) {
			if (c.ClientID.equals(v.ClientID)) {
				list.add(v);
			}
		}
		return list;
	}
}
