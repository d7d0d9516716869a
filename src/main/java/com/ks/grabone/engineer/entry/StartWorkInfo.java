/*
 * Serializable holder for one order at the start of work: client details, car and tool
 * coordinates, tool codes, status flags and up to six photo addresses. Getters and setters read
 * and write the fields directly, without checks. Photos sit in a fixed array of six slots:
 * getPicByItem clamps its index into range, while setPicByItem does not. toString lists most
 * fields for logging.
 */
package com.ks.grabone.engineer.entry;

import java.io.Serializable;
import java.util.Arrays;

public class StartWorkInfo implements Serializable{
	
	/**
	 * This value must stay the same for instances serialized by one build to deserialize in
	 * another.
	 */
	private static final long serialVersionUID = -5190812416508536899L;

	private int orderId = 0;     //订单ID
	
	private String orderNo = "";   //订单编号
	
	private int clientId = 0;      //订单用户ID
	
	private String nickname = "";   //订单用户昵称
	
	private String iconUrl = "";    //用户头像
	
	private String clientPhone = "";     //雇主的电话
	
	private int orderCount = 0;         //该雇主在平台的总订单数
	
	private String licensePlate = "";     //车身牌照
	
	private String carLocPicUrl = "";     //车摆放的位置照片URL
	
	/**
	 * Unlike the other strings, project starts as null, not "".
	 */
	private String project;    //保养项目

	/**
	 * A boxed Double that is null until set, so unboxing getOrderPrice() before setOrderPrice
	 * throws a NullPointerException.
	 */
	private Double orderPrice; //订单金额

	/**
	 * All four coordinates default to 0.0 until a setter runs.
	 */
	private double carLat = 0.0; //维修车位纬度

	private double carLng = 0.0; //维修车位经度
	
	private double toolLat = 0.0; //工具近位纬度
	
	private double toolLng = 0.0; //工具存放经度
	
	private String content = "";   //订单内容
	
	private String toolCode = "";
	
	private String toolBarCode = ""; //工具条形码

	private String waiterPhone = ""; //服务电话
	
	private boolean isTool = false;  //是否含有点检项目
	
	private int orderStatus = 0;  //订单的状态
	
	private boolean isRetake = false;   //是否重拍
	
	/**
	 * Six slots, each null until a picture is set.
	 */
	private String[] pics = new String[6];  //保养时上传的照片
	
	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	
	

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getClientPhone() {
		return clientPhone;
	}

	public void setClientPhone(String clientPhone) {
		this.clientPhone = clientPhone;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public String getLicensePlate() {
		return licensePlate;
	}

	public void setLicensePlate(String licensePlate) {
		this.licensePlate = licensePlate;
	}

	public String getCarLocPicUrl() {
		return carLocPicUrl;
	}

	public void setCarLocPicUrl(String carLocPicUrl) {
		this.carLocPicUrl = carLocPicUrl;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}
	
	public Double getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(Double orderPrice) {
		this.orderPrice = orderPrice;
	}

	public double getCarLat() {
		return carLat;
	}

	public void setCarLat(double carLat) {
		this.carLat = carLat;
	}

	public double getCarLng() {
		return carLng;
	}

	public void setCarLng(double carLng) {
		this.carLng = carLng;
	}

	public double getToolLat() {
		return toolLat;
	}

	public void setToolLat(double toolLat) {
		this.toolLat = toolLat;
	}

	public double getToolLng() {
		return toolLng;
	}

	public void setToolLng(double toolLng) {
		this.toolLng = toolLng;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getToolCode() {
		return toolCode;
	}

	public void setToolCode(String toolCode) {
		this.toolCode = toolCode;
	}

	public String getToolBarCode() {
		return toolBarCode;
	}

	public void setToolBarCode(String toolBarCode) {
		this.toolBarCode = toolBarCode;
	}

	public String getWaiterPhone() {
		return waiterPhone;
	}

	public void setWaiterPhone(String waiterPhone) {
		this.waiterPhone = waiterPhone;
	}

	public boolean isTool() {
		return isTool;
	}

	public void setTool(boolean isTool) {
		this.isTool = isTool;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public boolean isRetake() {
		return isRetake;
	}

	public void setRetake(boolean isRetake) {
		this.isRetake = isRetake;
	}

	/**
	 * Clamps the index: -3 reads slot 0 and 9 reads slot 5 of the default array. It returns null
	 * for a slot never set, and with a zero-length array from setPics the clamp gives -1 and the
	 * read throws.
	 */
	public String getPicByItem(int item){
		if(item < 0){
			item = 0;
		}
		if(item > pics.length -1){
			item = pics.length - 1;
		}
		return pics[item];
	}
	
	/**
	 * There is no clamping here, so an index outside 0 to length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setPicByItem(String pic, int item){
		this.pics[item] = pic;
	}

	/**
	 * Returns the internal array itself, so writes through it change this object.
	 */
	public String[] getPics() {
		return pics;
	}

	public void setPics(String[] pics) {
		this.pics = pics;
	}
	
	/**
	 * Leaves out clientId, iconUrl, carLocPicUrl, project and orderPrice, and labels nickname as
	 * userName and clientPhone as phone.
	 */
	@Override
	public String toString() {
		return "StartWorkInfo [orderId=" + orderId + ", orderNo=" + orderNo
				+ ", userName=" + nickname + ", phone=" + clientPhone
				+ ", orderCount=" + orderCount + ", licensePlate="
				+ licensePlate + ", carLat=" + carLat + ", carLng=" + carLng
				+ ", toolLat=" + toolLat + ", toolLng=" + toolLng + ", content="
				+ content + ", toolCode=" + toolCode + ", toolBarCode="
				+ toolBarCode + ", waiterPhone=" + waiterPhone + ", isTool="
				+ isTool + ", orderStatus=" + orderStatus + ", isRetake="
				+ isRetake + ", pics=" + Arrays.toString(pics) + "]";
	}
}
