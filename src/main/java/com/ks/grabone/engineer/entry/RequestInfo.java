/*
 * Carries the outcome of a request: a success flag, a message and an untyped payload. Callers must
 * cast getObject to whatever type the producer stored.
 */
package com.ks.grabone.engineer.entry;

/**
 * 服务器请求的结果：success 默认为 true，解析失败时置为 false
 */
public class RequestInfo {

	private boolean success = true;
	private String msg = "";
	private Object object = null;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
