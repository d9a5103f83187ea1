/*
 * Sends an HTTP request to the server and returns the reply body decoded as UTF-8. With params,
 * the request is a UTF-8 urlencoded form POST; with null params, it is a GET. A connectivity check
 * comes first, and the connection is always disconnected at the end.
 */
package com.sylevia.helper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 向服务器请求数据：有参数时以表单(UTF-8)POST，参数为null时GET。
 * 返回服务器的原文；超时返回"Time_Out"，没有网络或其他失败返回"Not_Connect"。
 */
public class JsonUtils {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	public static String getRequest(Context context, String url,
			List<NameValuePair> params) {
		// A fresh checker is used here, so the shared instance's context is left as it was.
		if (!new CheckWebConnection(context).checkConnection())
			return "Not_Connect";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (params != null) {
				// format joins the pairs as key=value&key=value, percent-encoded in UTF-8.
				byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// A fixed-length mode sends the exact Content-Length and streams the body without
				// buffering it.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			// Any status other than 200 is reported the same way as having no network.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Not_Connect";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (SocketTimeoutException e) {
			return "Time_Out";
		} catch (Exception e) {
			e.printStackTrace();
			return "Not_Connect";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
