/*
 * Serializable row of a technician's order list: ids, order number, customer display fields, order
 * count, prices, status and times. Each field defaults to empty or zero. Because the class is
 * Serializable, instances can be put into Intent extras or a Bundle. isTip is derived from
 * tipPrice rather than stored. clientId can be written through its setter but has no getter in
 * this class.
 */
package com.ks.grabone.engineer.entry;

import java.io.Serializable;

/**
 * 技师的订单（列表行）
 */
public class EngineerOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id = 0;
	private String orderNo = "";
	private long time = 0;
	private int clientId = 0;
	private String iconUrl = "";
	private String nickname = "";
	private String phone = "";
	private String licensePlate = "";
	private int orderCount = 0;
	private String carType = "";
	private float orderPrice = 0;
	private long completeTime = 0;
	/**
	 * A bare int whose meaning comes from whatever fills the object; it is 0 until set.
	 */
	private int orderStatus = 0;
	private float tipPrice = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLicensePlate() {
		return licensePlate;
	}

	public void setLicensePlate(String licensePlate) {
		this.licensePlate = licensePlate;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public float getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(float orderPrice) {
		this.orderPrice = orderPrice;
	}

	public long getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(long completeTime) {
		this.completeTime = completeTime;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public float getTipPrice() {
		return tipPrice;
	}

	public void setTipPrice(float tipPrice) {
		this.tipPrice = tipPrice;
	}

	/** 有打赏金额时为 true */
	public boolean isTip() {
		// A zero or negative tip counts as none, e.g. 0.0 gives false and 5.0 gives true.
		return tipPrice > 0;
	}
}
