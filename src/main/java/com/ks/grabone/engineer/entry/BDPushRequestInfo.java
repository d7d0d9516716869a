/*
 * Adds an int push type to RequestInfo's success flag, message and payload; the type starts at 0.
 */
package com.ks.grabone.engineer.entry;

/**
 * 推送数据的解析结果：RequestInfo 加上推送类型
 */
public class BDPushRequestInfo extends RequestInfo {

	private int type = 0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
