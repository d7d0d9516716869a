/*
 * Turns push JSON into typed objects. parsePushRequestInfo reads "type" and, for types 1 to 3,
 * decodes "data" into either a GrabOneInfo or an order ID. The two helpers map a data object field
 * by field and let any JSONException reach the caller.
 */
package com.ks.grabone.engineer.request;

import com.ks.grabone.engineer.entry.BDPushRequestInfo;
import com.ks.grabone.engineer.entry.GrabOneInfo;
import com.ks.grabone.engineer.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BDPushConstructor {

	/**
	 * Any other type value leaves the object unset. A JSONException anywhere marks the result
	 * unsuccessful and puts the error text in msg.
	 */
	public BDPushRequestInfo parsePushRequestInfo(String result) {
		BDPushRequestInfo requestInfo = new BDPushRequestInfo();
		try {
			JSONObject jsonObject = new JSONObject(result);
			requestInfo.setType(jsonObject.getInt("type"));
			switch (requestInfo.getType()) {
			case 1:
				JSONObject dataObject = jsonObject.getJSONObject("data");
				GrabOneInfo grabOneInfo = parseGrabOneInfo(dataObject);
				requestInfo.setObject(grabOneInfo);
				break;
			case 2:
				dataObject = jsonObject.getJSONObject("data");
				int orderId = dataObject.getInt("orderId");
				requestInfo.setObject(orderId);
				break;
			case 3:
				dataObject = jsonObject.getJSONObject("data");
				// Here orderId is read as a string and converted, so a data value of "42" becomes
				// the int 42.
				int canceledOrderId = Integer.valueOf(dataObject.getString("orderId"));
				requestInfo.setObject(canceledOrderId);
				break;
			}
		} catch (JSONException e) {
			LogUtil.LogE("解析推送数据错误：" + e.toString());
			requestInfo.setSuccess(false);
			requestInfo.setMsg("数据错误：" + e.toString());
			e.printStackTrace();
		}
		return requestInfo;
	}

	/**
	 * Every key is required; one missing key throws before anything is returned, so the caller
	 * never gets a half-filled GrabOneInfo.
	 */
	public GrabOneInfo parseGrabOneInfo(JSONObject dataObject) throws NumberFormatException, JSONException {
		GrabOneInfo grabOneInfo = new GrabOneInfo();

		grabOneInfo.setOrderId(dataObject.getInt("orderId"));
		grabOneInfo.setTime(dataObject.getLong("grabTime"));
		grabOneInfo.setAddress(dataObject.getString("address"));
		grabOneInfo.setDistance(dataObject.getInt("distance"));
		grabOneInfo.setCarType(dataObject.getString("carTypename"));
		grabOneInfo.setCarLocPicUrl(dataObject.getString("carAddrimg"));
		grabOneInfo.setPrice(dataObject.getString("amount"));
		grabOneInfo.setLicensePlate(dataObject.getString("carNumber"));
		grabOneInfo.setVoice(dataObject.getString("voice"));

		return grabOneInfo;
	}

	/**
	 * Returns the six image names in key order, startImage1 through startImage6. A missing key
	 * throws, and no partial array is returned.
	 */
	public String[] parseServingBeforeRetakePics(JSONObject dataObject) throws NumberFormatException, JSONException {
		return new String[] { 
				dataObject.getString("startImage1"),
				dataObject.getString("startImage2"), 
				dataObject.getString("startImage3"),
				dataObject.getString("startImage4"), 
				dataObject.getString("startImage5"), 
				dataObject.getString("startImage6") };
	}
}
