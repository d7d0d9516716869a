/*
 * Fetches the signed-in user's profile from the server on a worker thread, using the stored token,
 * and reports the outcome to the caller's Handler. run builds the request and posts it through
 * HttpConnUtil. parseLogin turns the reply into a RequestInfo that carries a UserInfo, and the
 * Message sends it under the caller's msgWhat. On a successful reply, the parsed user is recorded
 * through UserInfoShared before the message is sent.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.request.UserConstructor;
import com.ks.grabone.engineer.shared.UserInfoShared;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoThread extends Thread {

    private final String GET_USER_INFO_URL = "http://203.0.113.1:8082/api/public/techietoken";

    private Handler handler;

    /**
     * Caller-chosen message code, so one Handler can tell this reply apart from others it
     * receives.
     */
    private int msgWhat;

    public GetUserInfoThread(Handler handler, int msgWhat) {
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, Object> paramsMap = new HashMap<>();
        // GrabOneApp.userInfo is shared app state and must be set before start, because its token
        // is read here on the worker thread.
        paramsMap.put("token", GrabOneApp.userInfo.getToken());
        paramsMap.put("devicetype", 2);
        String result = HttpConnUtil.doPost(GET_USER_INFO_URL, paramsMap);

        LogUtil.LogD("获取用户信息服务端返回的数据：" + result);

        Message message = new Message();
        message.what = msgWhat;
        message.obj = parseLogin(result);

        // sendMessage queues the message for the Handler's own thread, so the result is consumed
        // there and not on this worker.
        handler.sendMessage(message);
    }

    private RequestInfo parseLogin(String result) {
        RequestInfo requestInfo = new RequestInfo();

        UserInfo userInfo = new UserInfo();

        // A null, empty or literal "ERROR" result counts as a failed request; for example, null
        // skips parsing and gives success false with the fixed failure message.
        if (result != null && !result.equals("") && !result.equals("ERROR")) {
            try {
                JSONObject resultObject = new JSONObject(result);

                requestInfo.setSuccess(resultObject.getBoolean("success"));
                requestInfo.setMsg(resultObject.getString("msg"));

                // infor is read only when success is true; a false success keeps the empty
                // UserInfo and records nothing.
                if (requestInfo.isSuccess()) {
                    JSONObject jsonObject = resultObject.getJSONObject("infor");
                    userInfo = UserConstructor.parseUserInfo(jsonObject);

                    UserInfoShared userInfoShared = new UserInfoShared();
                    userInfoShared.recordLoginInfo(userInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                requestInfo.setSuccess(false);
                requestInfo.setMsg("数据错误：" + e.toString());
                LogUtil.LogE("解析登录返回的数据错误：" + e.toString());
            }
        } else {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
        }

        // Set after both branches, so obj keeps the fresh empty UserInfo unless the success path
        // replaced it.
        requestInfo.setObject(userInfo);

        return requestInfo;
    }

}
