/*
 * Parses replies to question-related requests. parseSubmitData also decodes "data" through
 * UserConstructor.parseUserInfo. All three methods set only msg and never the success flag, and
 * they catch every exception.
 */
package com.ks.grabone.engineer.request;

import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.utils.LogUtil;

import org.json.JSONObject;

public class QuestConstructor {
	
	/**
	 * The object is a UserInfo on every path: on failure it is the freshly built empty one.
	 */
	public RequestInfo parseSubmitData(String result) {
		RequestInfo requestInfo = new RequestInfo();
		UserInfo userInfo = new UserInfo();
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			requestInfo.setMsg(jsonObject.getString("msg"));
			JSONObject dataObject =jsonObject.getJSONObject("data");
			userInfo = UserConstructor.parseUserInfo(dataObject);
		} catch (Exception e) {
			// If "msg" was read but "data" then fails, the server message is overwritten by the
			// error text.
			requestInfo.setMsg("数据错误:" + e.toString());
			LogUtil.LogE("解析发问题或类似操作时服务端返回的数据错误：" + e.toString());
		}
		requestInfo.setObject(userInfo);
		return requestInfo;
	}

	/**
	 * Reads only "msg"; the same pattern as parseCollectQuestion.
	 */
	public RequestInfo parseAdopterAnswer(String result) {
		RequestInfo requestInfo = new RequestInfo();
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			requestInfo.setMsg(jsonObject.getString("msg"));
		} catch (Exception e) {
			requestInfo.setMsg("数据错误：" + e.toString());
			LogUtil.LogE("解析采纳答案返回数据错误：" + e.toString());
		}
		return requestInfo;
	}
	
	public RequestInfo parseCollectQuestion(String result) {
		RequestInfo requestInfo = new RequestInfo();
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			requestInfo.setMsg(jsonObject.getString("msg"));
		} catch (Exception e) {
			requestInfo.setMsg("数据错误：" + e.toString());
			LogUtil.LogE("解析收藏问题返回数据错误：" + e.toString());
		}
		return requestInfo;
	}
}
