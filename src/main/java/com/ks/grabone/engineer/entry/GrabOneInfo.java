/*
 * Serializable holder for one pushed order offer. It holds the order id, time, address, distance,
 * car type, a car-location picture address, price, licence plate and a voice string. Every field
 * defaults to empty or zero, so the getters return null only when a setter was given null.
 */
package com.ks.grabone.engineer.entry;

import java.io.Serializable;

/**
 * 推送来的新订单
 */
public class GrabOneInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int orderId = 0;
	private long time = 0;
	private String address = "";
	/**
	 * A plain int; no unit is fixed by this class.
	 */
	private int distance = 0;
	private String carType = "";
	private String carLocPicUrl = "";
	/**
	 * The price is kept as text here, unlike the float prices in the order-list rows.
	 */
	private String price = "";
	private String licensePlate = "";
	private String voice = "";

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarLocPicUrl() {
		return carLocPicUrl;
	}

	public void setCarLocPicUrl(String carLocPicUrl) {
		this.carLocPicUrl = carLocPicUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLicensePlate() {
		return licensePlate;
	}

	public void setLicensePlate(String licensePlate) {
		this.licensePlate = licensePlate;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}
}
