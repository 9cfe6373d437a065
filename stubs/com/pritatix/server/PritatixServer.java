/*
 * 替身：Pritatix 服务器（登录校验、生成订单，不在本项目中）。用 JDK 的 com.sun.net.httpserver
 * 在本机 SDK 配置的 serverUrl 上应答，由测试和示例启动。
 */
package com.pritatix.server;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 登录校验：由 sid 得出 accountId，sid 为空则拒绝；下单：每次一个新订单号和 notifyUrl。
 * 应答为 {"code":0,"msg":...,"data":{...}}，code 不为 0 即拒绝。
 */
public class PritatixServer {
	/** 已校验的账号ID、已生成的订单号，按顺序记录 */
	public final List<String> accountIds = new CopyOnWriteArrayList<>();
	public final List<String> orderNos = new CopyOnWriteArrayList<>();
	private final AtomicInteger mOrderSeq = new AtomicInteger();
	private final String mServerUrl = PropertiesUtil.getPropertiesValue("serverUrl");
	private HttpServer mServer;

	public void start() throws IOException {
		URL url = new URL(mServerUrl);
		mServer = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String answer;
				try {
					answer = answer(exchange.getRequestURI().getPath(),
							new JSONObject(BaseUtil.readString(exchange.getRequestBody()))).toString();
				} catch (JSONException e) {
					answer = "{\"code\":400,\"msg\":\"请求不是 JSON\"}";
				}
				byte[] bytes = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private JSONObject answer(String path, JSONObject request) throws JSONException {
		JSONObject data = new JSONObject();
		if ("/login/verify".equals(path)) {
			String sid = request.optString("sid");
			if (sid.isEmpty()) {
				return new JSONObject().put("code", 1001).put("msg", "sid为空");
			}
			String accountId = "uc" + Integer.toHexString(sid.hashCode());
			accountIds.add(accountId);
			data.put("accountId", accountId);
		} else if ("/order/create".equals(path)) {
			String orderNo = "PT" + System.currentTimeMillis() + mOrderSeq.incrementAndGet();
			orderNos.add(orderNo);
			data.put("orderNo", orderNo).put("notifyUrl", mServerUrl + "/pay/notify");
		} else {
			return new JSONObject().put("code", 404).put("msg", "未知接口：" + path);
		}
		return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
	}
}
