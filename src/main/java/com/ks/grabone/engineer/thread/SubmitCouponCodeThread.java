/*
 * Submits an invitation code and returns the server's verdict to the caller's Handler. run posts
 * the code with the user's token and logs the reply. It then sends a Message whose what is msgWhat
 * and whose obj is the RequestInfo from parseSubmitInvitation, carrying success and the server's
 * msg.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交邀请码
 */
public class SubmitCouponCodeThread extends Thread {

    private Handler handler;

    private int msgWhat;

    private final String SUBMIT_COUPON_CODE_URL = "http://203.0.113.10:8082/api/techie/invite";

    private String inviteCode;

    public SubmitCouponCodeThread(Handler handler, int msgWhat, String inviteCode) {
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.inviteCode = inviteCode;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> params = new HashMap<>();
        // The code is sent as given under the key inviteCode; its format and emptiness are not
        // checked here.
        params.put("inviteCode", inviteCode);
        params.put("token", GrabOneApp.userInfo.getToken());
        LogUtil.LogD("提交邀请码服务端返回的参数  invitationCode："+inviteCode);
        String response = HttpConnUtil.doPost(SUBMIT_COUPON_CODE_URL, params);
        LogUtil.LogE("提交邀请码服务端返回的参数："+response);
        Message message = new Message();
        message.what = msgWhat;
        // obj is a RequestInfo on every return path of the parser, so the receiver can read
        // success and msg directly.
        message.obj = parseSubmitInvitation(response);
        handler.sendMessage(message);
    }

    /**
     * 解析提交邀请码返回数据
     */
    private RequestInfo parseSubmitInvitation(String response) {
        RequestInfo requestInfo = new RequestInfo();
        // A null, empty or "ERROR" reply yields success false with a generic fetch-failed message.
        if (response == null || response.equals("") || response.equals("ERROR")) {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
            return requestInfo;
        }

        try {
            JSONObject resultObj = new JSONObject(response);
            requestInfo.setSuccess(resultObj.getBoolean("success"));
            requestInfo.setMsg(resultObj.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.LogE("解析取消服务数据错误：" + e.toString());
            requestInfo.setSuccess(false);
            requestInfo.setMsg("数据错误：" + e.toString());
        }

        return requestInfo;
    }


}
