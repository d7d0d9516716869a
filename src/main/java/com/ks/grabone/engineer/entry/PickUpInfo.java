/*
 * Serializable holder for a pickup code, its QR-code text and a phone number. Each defaults to
 * empty, so a new object returns "" rather than null.
 */
package com.ks.grabone.engineer.entry;

import java.io.Serializable;

/**
 * 取货码信息
 */
public class PickUpInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code = "";
	private String qrCode = "";
	private String phone = "";

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
