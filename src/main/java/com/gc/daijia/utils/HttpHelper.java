package com.gc.daijia.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：GET 和 POST（表单），UTF-8，返回响应内容；任何失败都返回 ""，不返回 null
 */
public class HttpHelper {

	/**
	 * The connect timeout is 10 s and the read timeout is 20 s.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * GET 请求
	 */
	public static String getServerGetResult(String url) {
		return request(url, null);
	}

	/**
	 * POST 请求，参数以表单方式提交
	 */
	public static String getServerPostResult(String url, Map<String, String> params) {
		return request(url, params);
	}

	/**
	 * 发出请求：params 为 null 时 GET，否则把 params 作为表单 POST
	 */
	private static String request(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			// The URL is escaped first, because callers put their parameters straight into it.
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (params == null) {
				conn.setRequestMethod("GET");
			} else {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					// URLEncoder writes spaces as "+".
					form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
					// A null value gives "key=" with nothing after it. Pairs follow the map's
					// iteration order.
					if (entry.getValue() != null) {
						form.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
				}
				byte[] data = form.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// A fixed length sends Content-Length and streams the body without buffering it.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a bad URL or a timeout, ends as "".
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读取响应内容，非 200 视为失败
	 */
	private static String readBody(HttpURLConnection conn) throws Exception {
		// Any status other than 200 also gives "", so callers cannot tell it from an empty body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		is.close();
		return new String(bos.toByteArray(), "UTF-8");
	}

	/**
	 * 地址里的中文、空格等按 UTF-8 转义（参数由调用处直接拼入地址）
	 */
	private static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII passes through unchanged, including "%", so sequences that are
			// already escaped stay as they are.
			if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
				continue;
			}
			int end = i + 1;
			// A surrogate pair is encoded as one character, so a single emoji gives four %XX
			// groups.
			if (Character.isHighSurrogate(c) && end < url.length()) {
				end++;
			}
			for (byte b : url.substring(i, end).getBytes("UTF-8")) {
				// For example, "中" becomes %E4%B8%AD and a space becomes %20.
				sb.append('%').append(String.format("%02X", b & 0xff));
			}
			i = end - 1;
		}
		return sb.toString();
	}
}
