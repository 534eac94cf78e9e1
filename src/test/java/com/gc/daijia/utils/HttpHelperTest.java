/*
 * Runs HttpHelper's GET and POST against a JDK HttpServer on a free loopback port. Its /echo
 * handler replies with the method, the decoded query and the raw body, joined by spaces. Expected
 * strings are built from that echo. Failed requests, whether refused or not 200, must return an
 * empty string.
 */
package com.gc.daijia.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpHelperTest {

	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		// 回显请求：方法、解码后的查询串和原样的请求体
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream is = ex.getRequestBody();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[256];
				int len;
				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				// getQuery returns the decoded query, so "city=青岛市" comes back in Chinese. It
				// returns null when there is no query, hence "POST null".
				String reply = ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " "
						+ new String(bos.toByteArray(), "UTF-8");
				byte[] out = reply.getBytes("UTF-8");
				// The length is the UTF-8 byte count, not the character count, since the reply can
				// hold Chinese text.
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getReturnsTheBodyWithChineseQuerySent() {
		// The trailing space is the separator before the empty GET body.
		assertEquals("GET city=青岛市 ", HttpHelper.getServerGetResult(base + "/echo?city=青岛市"));
	}

	@Test
	public void postSendsTheMapAsAForm() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", "张三");
		params.put("content", "a&b=c");
		// "&" and "=" inside a value must become %26 and %3D so the form still parses as two
		// fields. "张三" is encoded as UTF-8.
		assertEquals("POST null name=" + URLEncoder.encode("张三", "UTF-8") + "&content=a%26b%3Dc",
				HttpHelper.getServerPostResult(base + "/echo", params));
	}

	@Test
	public void failedRequestsReturnEmptyNotNull() throws Exception {
		// Binding and then closing a socket yields a port with nothing listening, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closedPort = socket.getLocalPort();
		socket.close();
		assertEquals("", HttpHelper.getServerGetResult("http://127.0.0.1:" + closedPort + "/x"));
		assertEquals("", HttpHelper.getServerPostResult("http://127.0.0.1:" + closedPort + "/x",
				new LinkedHashMap<String, String>()));
		// 非 200 也算失败
		assertEquals("", HttpHelper.getServerGetResult(base + "/missing"));
	}
}
