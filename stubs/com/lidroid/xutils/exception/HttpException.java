// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (the library is not served):
// a failed request (an HTTP error status or a broken connection).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
