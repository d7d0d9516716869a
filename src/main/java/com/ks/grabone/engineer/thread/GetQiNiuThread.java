/*
 * Background thread that fetches an upload token for Qiniu cloud storage. It posts an empty
 * request to the token endpoint, pulls the qnUpToken string from the reply, and sends it wrapped
 * in a RequestInfo to the caller's Handler under msgWhat.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取七牛云上传凭证
 */
public class GetQiNiuThread extends Thread {

    private final String getQiNiuTokenUrl = "http://203.0.113.10:8082/api/" + "/s/a_qnToken" +
            "/getUpToken";
    private Handler handler;
    private int msgWhat; // 发送消息的标志

    public GetQiNiuThread(Handler handler, int msgWhat) {
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {

        super.run();
        HashMap<String, Object> map = new HashMap<>();
        // The map is empty, so no user token is sent with this request.
        String result = HttpConnUtil.doPost(getQiNiuTokenUrl, map);
        LogUtil.LogD("获取七牛凭证返回的数据：" + result);
        RequestInfo requestInfo = parseGetQiniuToken(result);
        Message msg = new Message();
        msg.what = msgWhat;
        msg.obj = requestInfo;
        handler.sendMessage(msg);
    }

    /**
     * 解析服务端返回的七牛token
     */
    public RequestInfo parseGetQiniuToken(String json) {
        RequestInfo requestInfo = new RequestInfo();
        String token = "";
        if (json == null || json.equals("") || json.equals("ERROR")) {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("未获取到数据");
        } else {
            try {
                JSONObject object = new JSONObject(json);
                token = object.getString("qnUpToken");
                requestInfo.setSuccess(true);
                requestInfo.setMsg("获取成功");
            } catch (Exception e) {
                LogUtil.LogE("解析服务端返回的七牛token数据错误：" + e.toString());
                requestInfo.setSuccess(false);
                requestInfo.setMsg("解析数据错误");
            }
        }
        // The token is "" on every failure path and otherwise holds the parsed string.
        requestInfo.setObject(token);
        return requestInfo;
    }

}
