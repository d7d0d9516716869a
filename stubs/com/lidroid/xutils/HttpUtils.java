// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (the library is not served): send() posts the
// params as multipart/form-data (File values as file parts, the rest as text parts) with
// HttpURLConnection on a background thread, so the JVM proxy settings apply, and calls back
// onSuccess / onFailure on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this stub
	 * returns nothing, and each call runs on a new thread of its own that cannot be stopped.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("HttpUtils " + url) {
			@Override
			public void run() {
				try {
					final String[] reply = post(method, url, params);
					main.post(new Runnable() {
						@Override
						public void run() {
							if (reply[0] == null) {
								callBack.onSuccess(new ResponseInfo<String>(reply[1]));
							} else {
								callBack.onFailure(new HttpException(reply[0]), reply[1]);
							}
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/** returns {error or null, body} */
	private static String[] post(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
		String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			// The body is always multipart here, even when every field is text. xUtils 2 sends a
			// url-encoded form body when no file parameter was added.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Object[] param : params.getBodyParams()) {
					out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
					if (param[1] instanceof File) {
						File file = (File) param[1];
						String type = URLConnection.guessContentTypeFromName(file.getName());
						out.write(("Content-Disposition: form-data; name=\"" + param[0] + "\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: "
								+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(file);
						try {
							copy(in, out);
						} finally {
							in.close();
						}
					} else {
						out.write(("Content-Disposition: form-data; name=\"" + param[0]
								+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
						out.write(String.valueOf(param[1]).getBytes("UTF-8"));
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, body);
				in.close();
			}
			String text = body.toString("UTF-8");
			if (code >= 300) {
				return new String[] { code + " " + conn.getResponseMessage(), text };
			}
			return new String[] { null, text };
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
