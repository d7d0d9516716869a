/*
 * Registers a new user with a phone number, a verification code and three image strings, and posts
 * the outcome to the caller's Handler. run sends these through doPostAddSessionId with the
 * caller's sessionId. parseReg turns the reply into a RequestInfo holding a UserInfo. On success,
 * the new user is recorded through UserInfoShared in the same way LoginThread records a login.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.request.UserConstructor;
import com.ks.grabone.engineer.shared.UserInfoShared;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册的线程
 */

public class RegThread extends Thread {

    private final String REG_URL = "http://203.0.113.1:8082/api/public/techie_reg";

    /**
     * Three-element defaults that the constructor replaces with the caller's arrays.
     */
    private String[] picNames = new String[3];
    private String[] imgs = new String[3];

    private Handler handler;

    private int msgWhat;

    private String phone;
    private String code;
    private String sessionId;

    /**
     * imgs must hold at least three entries, because run reads indexes 0 to 2 and would otherwise
     * throw ArrayIndexOutOfBoundsException.
     */
    public RegThread(Handler handler, int msgWhat,
                     String phone, String code,
                     String[] picNames, String[] imgs,
                     String sessionId) {
        this.handler = handler;
        this.msgWhat = msgWhat;

        this.phone = phone;
        this.code = code;
        this.picNames = picNames;
        this.imgs = imgs;

        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        paramsMap.put("validate", code);

        // The three images go under the keys phone1, phone2 and phone3, in array order.
        paramsMap.put("phone1", imgs[0]);
        paramsMap.put("phone2", imgs[1]);
        paramsMap.put("phone3", imgs[2]);

        // Logs the phone and all three image strings, but not the code.
        LogUtil.LogD("注册向服务端发送的数据：phone:" + phone
                + "   " + imgs[0]
                + "   " + imgs[1]
                + "   " + imgs[2]);

        String result = HttpConnUtil.doPostAddSessionId(REG_URL, paramsMap, sessionId);

        LogUtil.LogD("注册服务端返回的数据：" + result);

        // Parsing, and recording on success, finish on this worker before the message is built.
        RequestInfo requestInfo = parseReg(result);

        Message message = new Message();
        message.what = msgWhat;
        message.obj = requestInfo;

        handler.sendMessage(message);
    }

    /**
     * Public, unlike the other threads' parsers, so it can be called directly with a reply string;
     * besides its argument, it only touches UserInfoShared.
     */
    public RequestInfo parseReg(String json) {
        RequestInfo requestInfo = new RequestInfo();
        UserInfo userInfo = new UserInfo();

        if (json != null && !json.equals("") && !json.equals("ERROR")) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                requestInfo.setSuccess(jsonObject.getBoolean("success"));
                requestInfo.setMsg(jsonObject.getString("msg"));

                // infor is read and recorded only when success is true.
                if (requestInfo.isSuccess()) {
                    JSONObject inforObject = jsonObject.getJSONObject("infor");
                    userInfo = UserConstructor.parseUserInfo(inforObject);

                    UserInfoShared userInfoShared = new UserInfoShared();
                    userInfoShared.recordLoginInfo(userInfo);
                }
            } catch (Exception e) {
                requestInfo.setSuccess(false);
                requestInfo.setMsg("数据错误：" + e.toString());
                LogUtil.LogE("解析注册返回数据错误：" + e.toString());
                e.printStackTrace();
            }

        } else {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
        }

        // Set after both branches, so obj is the empty UserInfo unless the success path replaced
        // it.
        requestInfo.setObject(userInfo);

        return requestInfo;
    }
}
