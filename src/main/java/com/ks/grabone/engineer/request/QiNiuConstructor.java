/*
 * Returns the "key" field of an upload reply, or an empty string on any parse failure, including
 * null input.
 */
package com.ks.grabone.engineer.request;

import com.ks.grabone.engineer.utils.LogUtil;

import org.json.JSONObject;

public class QiNiuConstructor {
	public static String parseQiNiuComplete(String result) {
		String picName = "";
		try {
			JSONObject respData = new JSONObject(result);
			picName = respData.getString("key");
		} catch (Exception e) {
			LogUtil.LogE("解析七牛上传图片返回的数据错误：" + e.toString());
		}
		return picName;
	}
}
