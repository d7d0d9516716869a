/*
 * Parses the order-list reply into a RequestInfo whose object is always a List of
 * EngineerOrderInfo. The success flag and msg come from the reply, and entries are read from
 * "infor" only when success is true. Input that is null, empty or "ERROR" is rejected before any
 * parsing.
 */
package com.ks.grabone.engineer.request;

import com.ks.grabone.engineer.entry.EngineerOrderInfo;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConstructor {

	/**
	 * For example, success true with a two-element "infor" array gives a two-item list; success
	 * false gives an empty list along with the server's msg.
	 */
	public static RequestInfo parseOrderList(String result) {
		RequestInfo requestInfo = new RequestInfo();
		List<EngineerOrderInfo> orderList = new ArrayList<EngineerOrderInfo>();

		// "ERROR" is handled as a failure text alongside null and empty, so it never reaches the
		// JSON parser.
		if (result != null && !"".equals(result) && !"ERROR".equals(result)) {

			try {
				JSONObject selfData = new JSONObject(result);
				requestInfo.setSuccess(selfData.getBoolean("success"));
				requestInfo.setMsg(selfData.getString("msg"));

				if (requestInfo.isSuccess()) {
					JSONArray infor = selfData.getJSONArray("infor");
					for (int i = 0; i < infor.length(); i++) {
						JSONObject dataObject = infor.getJSONObject(i);
						EngineerOrderInfo orderInfo = new EngineerOrderInfo();

						orderInfo.setId(dataObject.getInt("orderId"));// 订单ID
						orderInfo.setOrderNo(dataObject.getString("orderNumber"));// 编号
						orderInfo.setTime(dataObject.getLong("createTime"));// 订单创建时间
						orderInfo.setClientId(dataObject.getInt("userid"));// 用户ID
						orderInfo.setIconUrl(dataObject.getString("userFace"));// 用户头像
						orderInfo.setNickname(dataObject.getString("userNick"));// 用户昵称
						orderInfo.setPhone(dataObject.getString("userPhone"));// 用户手机号
						orderInfo.setLicensePlate(dataObject.getString("carNumber"));// 用户车牌号
						orderInfo.setOrderCount(dataObject.getInt("userOrder"));// 用户订单数
						orderInfo.setCarType(dataObject.getString("carTypename"));// 用户车型
						// JSON numbers are read as double and narrowed to float to fit the
						// setters.
						orderInfo.setOrderPrice((float)dataObject.getDouble("amount"));// 订单价格
						orderInfo.setCompleteTime(dataObject.getLong("grabTime"));// 抢单时间
						orderInfo.setOrderStatus(dataObject.getInt("orderStatus"));
						orderInfo.setTipPrice((float)dataObject.getDouble("rewardAmount"));// 奖励金额
						
						orderList.add(orderInfo);
					}
				}

			} catch (JSONException e) {
				// A bad entry fails the whole reply, so a cut-short list is not taken as the page.
				e.printStackTrace();
				LogUtil.LogE("解析订单列表数据错误：" + e.toString());
				requestInfo.setSuccess(false);
				requestInfo.setMsg("数据错误：" + e.toString());
			}
		} else {
			requestInfo.setSuccess(false);
			requestInfo.setMsg("获取数据失败");
		}
		// The list is set on every path, so callers can iterate it without a null check.
		requestInfo.setObject(orderList);
		return requestInfo;
	}
}
