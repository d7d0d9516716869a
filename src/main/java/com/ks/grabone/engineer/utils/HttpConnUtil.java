/*
 * Sends URL-encoded form POSTs; doPost delegates to doPostAddSessionId with no cookie. An
 * exception or a non-200 status returns the ERROR string instead of throwing, so callers compare
 * the result with ERROR before parsing it. The connection is disconnected in finally on every
 * path. readAll, which drains a stream into memory, is also used by the picture loader in
 * UserInfo.
 */
package com.ks.grabone.engineer.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单方式的 POST 请求；请求失败时返回 "ERROR"
 */
public class HttpConnUtil {

	public static final String ERROR = "ERROR";

	/**
	 * A null map fails inside the try and comes back as ERROR.
	 */
	public static String doPost(String url, HashMap<String, Object> params) {
		return doPostAddSessionId(url, params, null);
	}

	/**
	 * Sends the session of the code request with the form as a JSESSIONID cookie.
	 */
	public static String doPostAddSessionId(String url, HashMap<String, Object> params, String sessionId) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// HashMap order is unspecified, so the field order in the body can vary between calls.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Keys and values are encoded as UTF-8, e.g. key q with value a&b becomes q=a%26b.
				// String.valueOf turns a null value into the text "null", which is then sent.
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(AppConfig.HTTP_TIMEOUT_CONNECTION);
			conn.setReadTimeout(AppConfig.HTTP_SOTIMOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// A null or empty session id sends no Cookie header.
			if (sessionId != null && !"".equals(sessionId)) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
			}
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including 201 or 204, returns ERROR without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return ERROR;
			}
			// The body is decoded as UTF-8 whatever charset the response declares.
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			LogUtil.LogE("请求失败：" + url + " " + e.toString());
			return ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 读出整个输入流并关闭它 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads in 8 KB chunks until end of stream, holding the whole body in memory.
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			bytes.write(buf, 0, len);
		}
		// The stream is closed here after a full read, so callers must not use it afterwards.
		in.close();
		return bytes.toByteArray();
	}
}
