/*
 * Posts an order id and the user's token to mark that order as finished on the server. There is no
 * Handler, and the reply is only written to the debug log, so callers get no success or failure
 * signal.
 */
package com.ks.grabone.engineer.thread;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

/**
 * 订单已完成
 */
public class SubmitCompleteServingThread extends Thread {

    private final String SUBMIT_COMPLETE_SERVING_URL = "http://203.0.113.10:8082/api/techie/finished";

    /**
     * The constructor, the only one, always replaces this 0 default.
     */
    private int orderId = 0;

    public SubmitCompleteServingThread(int orderId) {
        this.orderId = orderId;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderid", orderId);
        params.put("token", GrabOneApp.userInfo.getToken());
        LogUtil.LogD("订单已完成向服务端发送的数据："+"   orderid:"+orderId);
        String response = HttpConnUtil.doPost(SUBMIT_COMPLETE_SERVING_URL, params);
        LogUtil.LogD("订单已完成服务端返回的数据：" + response);
    }
}
