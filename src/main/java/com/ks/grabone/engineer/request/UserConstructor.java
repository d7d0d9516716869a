/*
 * Decodes engineer account replies. parseUserInfo maps a JSON object to a UserInfo and throws on
 * any missing key, so QuestConstructor and other callers handle failure. parseBaseData keeps only
 * msg, and parseRegPic joins an uploaded image's name and URL into one string.
 */
package com.ks.grabone.engineer.request;

import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConstructor {
	
	/**
	 * Every key listed is required, and there is no partial result.
	 */
	public static UserInfo parseUserInfo(JSONObject dataObject) throws JSONException {
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(dataObject.getInt("techieid"));// 工程师ID
		userInfo.setNickname(dataObject.getString("nickName"));// 工程师昵称
		userInfo.setRealName(dataObject.getString("realName"));// 工程师真实姓名
		userInfo.setUserPhone(dataObject.getString("techiePhone"));// 工程师手机号
		userInfo.setCardId(dataObject.getString("cardId"));// 工程师身份证号
		userInfo.setIconUrl(dataObject.getString("techieFace"));// 工程师头像
		userInfo.setAge(dataObject.getInt("age"));// 工程师年龄
		userInfo.setSex(dataObject.getInt("sex"));// 工程师性别
		userInfo.setProvince(dataObject.getString("province"));
		userInfo.setCity(dataObject.getString("city"));
		userInfo.setDistrict(dataObject.getString("section"));// 工程师所属地址(区)
		userInfo.setOverage((float) dataObject.getDouble("account"));// 工程师账户余额
		userInfo.setAssess(dataObject.getInt("evaluateRate"));// 好评率
		// techieOrder is read as a string and converted. A non-numeric value throws
		// NumberFormatException, which the signature does not declare.
		userInfo.setOrderCount(Integer.valueOf(dataObject.getString("techieOrder")));
		userInfo.setIntegral(dataObject.getInt("score"));// 积分
		// Only 0 means unchecked; any other value, such as 1 or 2, sets check to true.
		if (dataObject.getInt("isCheck") == 0) {
			userInfo.setCheck(false);
		} else {
			userInfo.setCheck(true);
		}
		userInfo.setInviteCode(dataObject.getString("inviteCode"));// 邀请码
		userInfo.setToken(dataObject.getString("token"));// 服务器返回的通讯令牌
		userInfo.setExpireTime(dataObject.getString("expireTime"));// 过期时间
		userInfo.setOnePic(dataObject.getString("cardidPhoto1"));
		userInfo.setTwoPic(dataObject.getString("cardidPhoto2"));
		userInfo.setThreePic(dataObject.getString("cardidPhoto3"));
		
		return userInfo;
	}

	/**
	 * Success is never set here; only msg is filled, either from the reply or from the error.
	 */
	public RequestInfo parseBaseData(String result) {
		RequestInfo requestInfo = new RequestInfo();
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			requestInfo.setMsg(jsonObject.getString("msg"));
		} catch (Exception e) {
			requestInfo.setMsg("数据错误：" + e.toString());
			LogUtil.LogE("解析基础返回数据错误：" + e.toString());
		}
		return requestInfo;
	}
	
	/**
	 * Uses the same null, empty and "ERROR" guard as OrderConstructor, but reads a single "infor"
	 * object holding the image name and URL.
	 */
	public static RequestInfo parseRegPic(String result) {
    	RequestInfo requestInfo = new RequestInfo();
    	
    	String url = "";
    	String name = "";

    	if (result != null && !"".equals(result) && !"ERROR".equals(result)) {
    		try {
    			JSONObject selfData = new JSONObject(result);
    			requestInfo.setSuccess(selfData.getBoolean("success"));
    			requestInfo.setMsg(selfData.getString("msg"));
    			
    			if (requestInfo.isSuccess()) {
    				JSONObject jsondata =selfData.getJSONObject("infor");
    				
					name = jsondata.getString("name");
					url = jsondata.getString("shootimage");
    			}
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    			LogUtil.LogE("解析上传图片返回数据错误：" + e.toString());
    			requestInfo.setSuccess(false);
    			// Unlike the other parsers, the message here carries the raw reply rather than the
    			// exception text.
    			requestInfo.setMsg("数据错误：" + result);
    		}
    	} else {
    		requestInfo.setSuccess(false);
    		requestInfo.setMsg("获取数据失败");
    	}
    	// name "p1" and shootimage "u1" give "p1;u1". Any failure, or success false, leaves both
    	// empty and gives just ";".
    	requestInfo.setObject(name + ";" + url);
    	return requestInfo;
    }
}
