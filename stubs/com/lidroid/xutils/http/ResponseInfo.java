// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (the library is not served):
// the reply of a request handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
