/*
 * Background thread that asks the server whether the engineer has an order in progress. It posts
 * the current token to the work-order endpoint and parses the JSON reply into a RequestInfo whose
 * object is the order id. It then sends that result to the caller's Handler under the caller's
 * chosen what code. The network call blocks this thread, while the Handler delivers the message on
 * its own looper thread.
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
 * 获取当前的订单状态
 */
public class CheckOrderStatusThread extends Thread {

    private String CHECK_ORDER_STATUS_URL = "http://203.0.113.10:8082/api/techie/workorder";

    private Handler handler;
    private int msgWhat; // 发送消息的标志

    public CheckOrderStatusThread(Handler handler, int msgWhat) {
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> map = new HashMap<>();
        // The token is read at run time, not construction, so it reflects the login state when the
        // thread starts.
        map.put("token", GrabOneApp.userInfo.getToken());

        String result = HttpConnUtil.doPost(CHECK_ORDER_STATUS_URL, map);
        LogUtil.LogD("获取是否有订单正在进行中服务端返回的数据：" + result);
        Message msg = new Message();
        msg.what = msgWhat;
        // parseCheckOrderStatus never returns null, so the handler always receives a RequestInfo.
        msg.obj = parseCheckOrderStatus(result);
        handler.sendMessage(msg);
    }

    /**
     * 将获取是否有订单正在进行中数据解析
     */
    private RequestInfo parseCheckOrderStatus(String result) {

        RequestInfo requestInfo = new RequestInfo();
        // The order id stays 0 unless a successful reply carries infor.orderId. For example,
        // {"success":false,"msg":"x"} yields success false, msg "x", object 0.
        int orderId = 0;

        // A null reply, an empty string or the literal "ERROR" is treated as a failed request and
        // never parsed.
        if (result == null || result.equals("") || result.equals("ERROR")) {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
        } else {
            try {
                JSONObject object = new JSONObject(result);
                requestInfo.setSuccess(object.getBoolean("success"));
                requestInfo.setMsg(object.getString("msg"));
                if (requestInfo.isSuccess()) {
                    JSONObject jsonObject = object.getJSONObject("infor");
                    // A missing infor or orderId throws JSONException. The catch below then
                    // overwrites the server's msg and success, and orderId stays 0.
                    orderId = jsonObject.getInt("orderId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                requestInfo.setSuccess(false);
                requestInfo.setMsg("数据错误："+e.toString());
            }
        }
        requestInfo.setObject(orderId);
        return requestInfo;
    }
}
