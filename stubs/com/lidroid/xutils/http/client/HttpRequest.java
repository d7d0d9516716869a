// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (the library is not served):
// only its method enum, which HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
